package com.valsalia.xml;

import org.w3c.dom.Element;

/**
 * An element of a parsed XML document, such as a node of an XFD layout, over the JDK's DOM
 * element.
 */
public class XmlNode {

    public final Element element;

    public XmlNode(Element element) {
        this.element = element;
    }
}
