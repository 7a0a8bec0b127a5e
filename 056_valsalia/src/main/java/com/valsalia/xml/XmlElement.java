package com.valsalia.xml;

import org.w3c.dom.Element;

/**
 * An element of a parsed XML document, with its qualified name, such as "xfd:xfdfile".
 */
public class XmlElement extends XmlNode {

    public XmlElement(Element element) {
        super(element);
    }

    public String getName() {
        return element.getNodeName();
    }
}
