package com.valsalia.xml.util;

import com.valsalia.xml.ElementListener;
import com.valsalia.xml.XmlElement;

import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Finds elements by their qualified names.
 */
public final class XmlSearch {
    /** Attribute names are given as written ("w:val"). */
    public static final int ATTRIBUTE_MODE = 1;

    private XmlSearch() {
    }

    /** The first child element of that name, or null. */
    public static XmlElement findChild(XmlElement parent, String name) {
        for (Node n = parent.getElement().getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(name))
                return new XmlElement((Element) n);
        return null;
    }

    /**
     * Hands each element of that name under root, in document order, to the listener, until it
     * gives false.
     */
    public static boolean visitElements(int type, ElementListener listener, Object context, XmlElement root, String name) throws SQLException {
        return visit(type, listener, context, root.getElement(), name);
    }

    private static boolean visit(int type, ElementListener listener, Object context, Element element, String name) throws SQLException {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            if (((Element) n).getTagName().equals(name) && !listener.onElement(type, new XmlElement((Element) n), context))
                return false;
            if (!visit(type, listener, context, (Element) n, name))
                return false;
        }
        return true;
    }
}
