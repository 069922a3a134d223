/*
 * Stand-in for the XML rules library that the feed code was built against, which no registry
 * serves: rules bound to element paths such as /rss/channel/item/[namespace URI]local, called
 * back by a namespace-aware pull parser. Only the members that the app calls.
 */
package com.xml.parser.rules;

public interface ElementRule {
    RuleType getType();

    String getLocationPath();

    String[] getAttributeNames();

    void handleTag(boolean isStartTag, Object user);

    void handleParsedAttribute(int index, String value, Object user);

    void handleParsedCharacters(String text, Object user);
}
