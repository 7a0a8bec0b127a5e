package com.valsalia.xml;

import org.w3c.dom.Document;

/**
 * An XmlDocument read from a stream.
 */
public class ParsedXmlDocument extends XmlDocument {
    public ParsedXmlDocument(Document document) {
        super(document);
    }
}
