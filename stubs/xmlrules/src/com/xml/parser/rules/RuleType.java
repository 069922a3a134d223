/*
 * Stand-in for the XML rules library that the feed code was built against, which no registry
 * serves: rules bound to element paths such as /rss/channel/item/[namespace URI]local, called
 * back by a namespace-aware pull parser. Only the members that the app calls.
 */
package com.xml.parser.rules;

/** What a rule is called back for: a tag's start and end, its attributes, or its text. */
public enum RuleType {
    TAG, ATTRIBUTE, CHARACTER
}
