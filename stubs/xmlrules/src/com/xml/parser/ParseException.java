/*
 * Stand-in for the XML rules library that the feed code was built against, which no registry
 * serves: rules bound to element paths such as /rss/channel/item/[namespace URI]local, called
 * back by a namespace-aware pull parser. Only the members that the app calls.
 */
package com.xml.parser;

/** The document could not be read or is not well-formed XML. */
public class ParseException extends RuntimeException {
    public ParseException(String message) {
        super(message);
    }

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
