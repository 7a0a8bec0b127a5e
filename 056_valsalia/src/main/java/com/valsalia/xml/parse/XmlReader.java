package com.valsalia.xml.parse;

import com.valsalia.global.ParseList;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the attributes and child elements of an XML node by their qualified names, such as
 * "xfd:segment-size". An absent attribute reads as "" for a string, 0 for a number, false for a
 * flag.
 */
public final class XmlReader {

    private XmlReader() {
    }

    public static String getString(XmlNode node, String name) {
        return node.element.getAttribute(name);
    }

    public static int getInt(XmlNode node, String name) {
        String s = getString(node, name).trim();
        return s.length() == 0 ? 0 : Integer.parseInt(s);
    }

    /** "yes" and "true" are set, in any case. */
    public static boolean getBoolean(XmlNode node, String name) {
        String s = getString(node, name).trim();
        return s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("true");
    }

    /** The first child element of that name, or null. */
    public static XmlNode getChild(XmlNode node, String name) {
        for (Node n = node.element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(n.getNodeName()))
                return new XmlElement((Element) n);
        return null;
    }

    /** The child elements of that name, in document order. */
    public static ParseList getChildren(XmlNode node, String name) {
        ParseList list = new ParseList();
        for (Node n = node.element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(n.getNodeName()))
                list.add(new XmlElement((Element) n));
        return list;
    }
}
