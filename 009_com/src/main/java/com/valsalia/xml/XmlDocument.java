package com.valsalia.xml;

import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.ErrorFactory;
import com.valsalia.xml.util.XmlWriter;

import java.sql.SQLException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * An XML document: its root element, written out in a charset.
 */
public class XmlDocument {
    protected final Document document;

    public XmlDocument(Document document) {
        this.document = document;
    }

    public XmlElement getRootElement() {
        return new XmlElement(document.getDocumentElement());
    }

    /** Writes the document to the writer's stream, with an XML declaration of the charset. */
    public void write(XmlWriter writer, CharBuilder buffer, String charset) throws SQLException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, charset);
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(writer.getStream()));
        } catch (TransformerException e) {
            throw ErrorFactory.create(e, 393216);
        }
    }
}
