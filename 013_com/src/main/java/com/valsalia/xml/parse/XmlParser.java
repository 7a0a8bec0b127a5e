package com.valsalia.xml.parse;

import com.dorlafen.global.SqlErrors;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads XML text into an XmlResult.
 */
public final class XmlParser {
    private XmlParser() {
    }

    /** A well-formed document; anything else fails. */
    public static XmlResult parse(String text) throws SQLException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document d = f.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
            return new XmlResult(d);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw SqlErrors.create("Invalid XML: " + e.getMessage(), 139264);
        }
    }

    /**
     * Text that is no document on its own: several elements, or text around them, read as the
     * content of one element; what still fails to read becomes that element's text.
     */
    public static XmlResult parseLenient(String text) {
        try {
            return new XmlResult(parse("<xml>" + text + "</xml>").getNode().getFirstChild());
        } catch (SQLException e) {
            try {
                Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                d.appendChild(d.createElement("xml")).setTextContent(text);
                return new XmlResult(d.getDocumentElement());
            } catch (ParserConfigurationException e2) {
                throw new IllegalStateException(e2);
            }
        }
    }
}
