package com.valsalia.xml.parse;

import com.valsalia.global.ParseList;
import com.valsalia.xml.XmlNode;

/**
 * The counts and element lists of an XFD section node, read as XmlReader reads them.
 */
public final class XmlUtil {

    private XmlUtil() {
    }

    public static int getInt(XmlNode node, String name) {
        return XmlReader.getInt(node, name);
    }

    /** The child elements of that name. */
    public static ParseList getElements(XmlNode node, String name) {
        return XmlReader.getChildren(node, name);
    }
}
