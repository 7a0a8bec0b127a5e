package com.valsalia.xml;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An element of an XmlDocument, named and addressed by its qualified names ("w:style").
 */
public class XmlElement implements Cloneable {
    private Element element;

    public XmlElement(Element element) {
        this.element = element;
    }

    public Element getElement() {
        return element;
    }

    public String getName() {
        return element.getTagName();
    }

    /** The attribute's value, or null where the element has none of that name. */
    public String getAttribute(String name, int index, int mode) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public void setAttribute(String name, int index, int mode, String value) {
        element.setAttribute(name, value);
    }

    public void addAttribute(String name, String value, int mode) {
        element.setAttribute(name, value);
    }

    /** Adds the child at the end; an element of another document is copied into this one. */
    public void appendChild(XmlElement child) {
        Node node = child.element;
        if (node.getOwnerDocument() != element.getOwnerDocument())
            node = element.getOwnerDocument().importNode(node, true);
        element.appendChild(node);
        child.element = (Element) node;
    }

    /** Takes the attributes and children of source in place of its own. */
    public void copyFrom(XmlElement source) {
        while (element.getFirstChild() != null)
            element.removeChild(element.getFirstChild());
        NamedNodeMap own = element.getAttributes();
        for (int i = own.getLength() - 1; i >= 0; i--)
            element.removeAttributeNode((Attr) own.item(i));
        NamedNodeMap attributes = source.element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
            element.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        for (Node n = source.element.getFirstChild(); n != null; n = n.getNextSibling())
            element.appendChild(element.getOwnerDocument().importNode(n, true));
    }

    /** A deep copy, not yet in the document. */
    @Override
    public Object clone() {
        return new XmlElement((Element) element.cloneNode(true));
    }
}
