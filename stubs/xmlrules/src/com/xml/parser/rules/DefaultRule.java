/*
 * Stand-in for the XML rules library that the feed code was built against, which no registry
 * serves: rules bound to element paths such as /rss/channel/item/[namespace URI]local, called
 * back by a namespace-aware pull parser. Only the members that the app calls.
 */
package com.xml.parser.rules;

/** A rule for one element path; subclasses override the callback of their type. */
public class DefaultRule implements ElementRule {
    private final RuleType type;
    private final String locationPath;
    private final String[] attributeNames;

    public DefaultRule(RuleType type, String locationPath, String... attributeNames) {
        if (type == null || locationPath == null || locationPath.isEmpty() || locationPath.endsWith("/")) {
            throw new IllegalArgumentException("a rule needs a type and a path without a trailing '/': " + locationPath);
        }
        if (type == RuleType.ATTRIBUTE && (attributeNames == null || attributeNames.length == 0)) {
            throw new IllegalArgumentException("an attribute rule needs attribute names: " + locationPath);
        }
        this.type = type;
        this.locationPath = locationPath;
        this.attributeNames = attributeNames;
    }

    public RuleType getType() {
        return type;
    }

    public String getLocationPath() {
        return locationPath;
    }

    public String[] getAttributeNames() {
        return attributeNames;
    }

    /** TAG: true at the start tag, false at the end tag. */
    public void handleTag(boolean isStartTag, Object user) {
    }

    /** ATTRIBUTE: each listed attribute in order, null when the tag lacks it. */
    public void handleParsedAttribute(int index, String value, Object user) {
    }

    /** CHARACTER: the element's text. */
    public void handleParsedCharacters(String text, Object user) {
    }
}
