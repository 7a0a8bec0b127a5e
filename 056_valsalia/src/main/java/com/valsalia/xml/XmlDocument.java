package com.valsalia.xml;

/**
 * A parsed XML document, by its root element.
 */
public class XmlDocument {

    public final XmlElement root;

    public XmlDocument(XmlElement root) {
        this.root = root;
    }
}
