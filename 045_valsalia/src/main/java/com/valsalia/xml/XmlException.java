package com.valsalia.xml;

/** A failure of the XML engine: parsing or running a query. */
public class XmlException extends Exception {
    public XmlException(String message) {
        super(message);
    }
}
