/*
 * Stand-in for the XML rules library that the feed code was built against, which no registry
 * serves: rules bound to element paths such as /rss/channel/item/[namespace URI]local, called
 * back by a namespace-aware pull parser. Only the members that the app calls.
 */
package com.a.a.a;

import com.xml.parser.rules.ElementRule;

/** A rule for one element path; subclasses override the callback of their type. */
public class a implements ElementRule {
    private final c type;
    private final String locationPath;
    private final String[] attributeNames;

    public a(c type, String locationPath, String... attributeNames) {
        if (type == null || locationPath == null || locationPath.isEmpty() || locationPath.endsWith("/")) {
            throw new IllegalArgumentException("a rule needs a type and a path without a trailing '/': " + locationPath);
        }
        if (type == c.ATTRIBUTE && (attributeNames == null || attributeNames.length == 0)) {
            throw new IllegalArgumentException("an attribute rule needs attribute names: " + locationPath);
        }
        this.type = type;
        this.locationPath = locationPath;
        this.attributeNames = attributeNames;
    }

    public c getType() {
        return type;
    }

    public String getLocationPath() {
        return locationPath;
    }

    public String[] getAttributeNames() {
        return attributeNames;
    }

    /** TAG: true at the start tag, false at the end tag. */
    public void a(boolean isStartTag, Object user) {
    }

    /** ATTRIBUTE: each listed attribute in order, null when the tag lacks it. */
    public void a(int index, String value, Object user) {
    }

    /** CHARACTER: the element's text. */
    public void a(String text, Object user) {
    }
}
