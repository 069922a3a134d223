/*
 * Static helpers for XmlPullParser. One looks up an attribute on the current tag; the other reads
 * an element's text.
 */
package com.mivorio.dev245803.app282511;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtils {
    public static String findAttribute(XmlPullParser parser, String name) {
        String attributeValue = "";
        // A null or empty name returns the initial result without scanning any attributes.
        if (name == null || "".equals(name)) {
            return attributeValue;
        }

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String att = parser.getAttributeName(i);
            // Names match ignoring case, and the first match wins.
            if (name.equalsIgnoreCase(att)) {
                attributeValue = parser.getAttributeValue(i);
                break;
            }
        }

        return attributeValue;
    }

    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        result = parser.nextText();
        // nextText normally ends on the element's END_TAG; if it does not, nextTag moves on to the
        // next tag.
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.nextTag();
        }

        return result;
    }
}
