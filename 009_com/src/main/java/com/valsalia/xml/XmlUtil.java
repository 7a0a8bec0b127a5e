package com.valsalia.xml;

import com.dorlafen.global.ErrorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads and makes XML documents. Names stay as written, prefixes included.
 */
public final class XmlUtil {
    private XmlUtil() {
    }

    private static DocumentBuilder builder() throws SQLException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            return factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw ErrorFactory.create(e, 393216);
        }
    }

    /** The document the stream holds; the encoding comes from the stream's own declaration. */
    public static ParsedXmlDocument parse(InputStream in, String encoding) throws SQLException {
        try {
            return new ParsedXmlDocument(builder().parse(in));
        } catch (SAXException | IOException e) {
            throw ErrorFactory.create(e, 393216);
        }
    }

    /** A new document of one empty root element. */
    public static XmlDocument createDocument(String rootName, String encoding) {
        try {
            Document document = builder().newDocument();
            document.appendChild(document.createElement(rootName));
            return new XmlDocument(document);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
