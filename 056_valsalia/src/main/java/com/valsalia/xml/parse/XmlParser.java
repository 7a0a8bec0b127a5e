package com.valsalia.xml.parse;

import com.valsalia.global.ParseList;
import com.valsalia.xml.XmlElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Child elements of a parsed XML element, found by qualified name, and the text they hold.
 */
public final class XmlParser {

    private XmlParser() {
    }

    /** The first child element of that name, or null. */
    public static XmlElement getChild(XmlElement parent, String name) {
        for (Node n = parent.element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(n.getNodeName()))
                return new XmlElement((Element) n);
        return null;
    }

    /** The child elements of that name, in document order. */
    public static ParseList getChildren(XmlElement parent, String name) {
        ParseList list = new ParseList();
        for (Node n = parent.element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(n.getNodeName()))
                list.add(new XmlElement((Element) n));
        return list;
    }

    /** The trimmed text of the named child, or null when there is no such child. */
    public static String getChildText(XmlElement parent, String name) {
        XmlElement child = getChild(parent, name);
        return child == null ? null : child.element.getTextContent().trim();
    }

    /** The int in the named child's text; 0 when the child is absent or empty. */
    public static int getChildInt(XmlElement parent, String name) {
        String s = getChildText(parent, name);
        return s == null || s.length() == 0 ? 0 : Integer.parseInt(s);
    }
}
