package com.valsalia.xml.parse;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.FileHandle;
import com.valsalia.concurrent.PageCache;
import com.valsalia.global.ParseList;
import com.valsalia.xml.XmlDocument;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlParseException;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses an XML file (through the JDK's parser) and finds child elements of a parsed element by
 * qualified name, and the text they hold. Names are matched as written, prefix included.
 */
public final class XmlParser {

    private final XmlDocument document;

    private XmlParser(XmlDocument document) {
        this.document = document;
    }

    public XmlDocument getDocument() {
        return document;
    }

    /** Parses the whole of file, read through cache. */
    public static XmlParser parse(FileHandle file, PageCache cache, boolean validating, ConnectionConfig config)
            throws SQLException {
        byte[] content = new byte[(int) cache.length()];
        cache.read(0L, content);
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(validating);
            Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(content)).getDocumentElement();
            return new XmlParser(new XmlDocument(new XmlElement(root)));
        } catch (Exception e) {
            throw new XmlParseException("Failed to parse " + file + ": " + e.getMessage(), e);
        }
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
