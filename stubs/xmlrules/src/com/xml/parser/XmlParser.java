/*
 * Stand-in for the XML rules library that the feed code was built against, which no registry
 * serves: rules bound to element paths such as /rss/channel/item/[namespace URI]local, called
 * back by a namespace-aware pull parser. Only the members that the app calls.
 */
package com.xml.parser;

import com.xml.parser.rules.RuleType;
import com.xml.parser.rules.ElementRule;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Walks a document with a namespace-aware pull parser, keeps the path of the current element
 * ("/" + "[namespace URI]" when there is one + local name, per level) and calls the rules bound to
 * that path: at a start tag the TAG rules (true), then the ATTRIBUTE rules; at text that is not
 * only white space the CHARACTER rules; at an end tag the TAG rules (false).
 */
public class XmlParser {
    private final Map<String, List<ElementRule>> rules = new HashMap<String, List<ElementRule>>();
    private volatile boolean stopped = false;

    public XmlParser(ElementRule... elementRules) {
        if (elementRules == null || elementRules.length == 0) {
            throw new IllegalArgumentException("no rules");
        }
        for (ElementRule rule : elementRules) {
            String key = rule.getType() + rule.getLocationPath();
            List<ElementRule> bound = rules.get(key);
            if (bound == null) {
                bound = new ArrayList<ElementRule>();
                rules.put(key, bound);
            }
            bound.add(rule);
        }
    }

    /** Ends a parse in progress after the current event. */
    public void stop() {
        stopped = true;
    }

    public void parse(InputStream in, Object user) throws ParseException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(in, null);
            StringBuilder path = new StringBuilder();
            List<Integer> levels = new ArrayList<Integer>();
            for (int event = xpp.next(); event != XmlPullParser.END_DOCUMENT && !stopped; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG) {
                    levels.add(path.length());
                    path.append('/').append(qualified(xpp.getNamespace(), xpp.getName()));
                    String current = path.toString();
                    for (ElementRule rule : bound(RuleType.TAG, current)) {
                        rule.handleTag(true, user);
                    }
                    for (ElementRule rule : bound(RuleType.ATTRIBUTE, current)) {
                        String[] names = rule.getAttributeNames();
                        for (int i = 0; i < names.length; i++) {
                            rule.handleParsedAttribute(i, attribute(xpp, names[i]), user);
                        }
                    }
                }
                else if (event == XmlPullParser.TEXT && xpp.getText().trim().length() > 0) {
                    for (ElementRule rule : bound(RuleType.CHARACTER, path.toString())) {
                        rule.handleParsedCharacters(xpp.getText(), user);
                    }
                }
                else if (event == XmlPullParser.END_TAG) {
                    for (ElementRule rule : bound(RuleType.TAG, path.toString())) {
                        rule.handleTag(false, user);
                    }
                    path.setLength(levels.remove(levels.size() - 1));
                }
            }
        }
        catch (XmlPullParserException e) {
            throw new ParseException(e.getMessage(), e);
        }
        catch (IOException e) {
            throw new ParseException(e.getMessage(), e);
        }
    }

    private List<ElementRule> bound(RuleType type, String path) {
        List<ElementRule> bound = rules.get(type + path);
        return bound != null ? bound : new ArrayList<ElementRule>();
    }

    private static String qualified(String namespace, String name) {
        return namespace == null || namespace.isEmpty() ? name : "[" + namespace + "]" + name;
    }

    /** An attribute name is "local" or "[namespace URI]local". */
    private static String attribute(XmlPullParser xpp, String name) {
        if (name.startsWith("[")) {
            int end = name.indexOf(']');
            return xpp.getAttributeValue(name.substring(1, end), name.substring(end + 1));
        }
        return xpp.getAttributeValue(null, name);
    }
}
