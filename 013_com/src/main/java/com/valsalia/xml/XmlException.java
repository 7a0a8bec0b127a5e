package com.valsalia.xml;

/**
 * An XML document or query that can't be read.
 */
public class XmlException extends Exception {
    private static final long serialVersionUID = 1L;

    public XmlException(String message) {
        super(message);
    }
}
