/*
 * Reads and writes two package parts whose contents are held by a TableContext rather than by
 * POI's own model: the comments part and the styles part, chosen by kind. On commit each is
 * written only when the context reports a change. On read, the styles XML is parsed into a
 * StyleSheet that is handed to the context. Any other kind falls back to POIXMLDocumentPart.
 */
package com.valsalia.sql.word;

import com.dorlafen.global.CharBuilder;
import com.valsalia.xml.ParsedXmlDocument;
import com.valsalia.xml.XmlUtil;
import com.valsalia.xml.util.XmlWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import javax.xml.namespace.QName;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.ooxml.POIXMLException;
import org.apache.poi.ooxml.POIXMLTypeLoader;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.xmlbeans.XmlOptions;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTComments;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyles;

class WordDocumentPart extends POIXMLDocumentPart {
    // 4 = comments part, 109 = styles part
    private int kind;
    private TableContext document;

    /**
     * type is stored as kind; document is the context that supplies and receives the part
     * contents.
     */
    protected WordDocumentPart(int type, PackagePart rel, TableContext document) {
        super(rel);
        this.document = document;
        this.kind = type;
    }

    @Override
    protected void commit() throws IOException {
        if (kind == 4) {
            if (!document.isCommentsChanged())
                return;
            XmlOptions xmlOptions2 = new XmlOptions(
                    POIXMLTypeLoader.DEFAULT_XML_OPTIONS);
            // Names the saved root element comments in the CTComments namespace, so the bean is
            // saved as a full comments document instead of an xml-fragment.
            xmlOptions2.setSaveSyntheticDocumentElement(new QName(
                    CTComments.type.getName().getNamespaceURI(), "comments"));
            // Save the part contents
            OutputStream out = getPackagePart().getOutputStream();
            document.getComments().save(out, xmlOptions2);
            out.close();
        } else if(kind == 109) {
            if (!document.isStylesChanged())
                return;
            XmlOptions xmlOptions1 = new XmlOptions(
                    POIXMLTypeLoader.DEFAULT_XML_OPTIONS);
            xmlOptions1.setSaveSyntheticDocumentElement(new QName(
                    CTStyles.type.getName().getNamespaceURI(), "styles"));

            // Save the part contents
            OutputStream out = getPackagePart().getOutputStream();
            // Styles are serialized from the StyleSheet's own XmlDocument as UTF-8; a SQLException
            // from the writer is rethrown as IOException to fit commit's signature.
            StyleSheet stylesheet = document.getStyleSheet();
            try {
                stylesheet.xmlDocument.write(new XmlWriter(out),
                        new CharBuilder(), "UTF-8");
            } catch (SQLException e) {
                throw new IOException(e);
            }
            out.close();
        } else
            super.commit();
    }

    @Override
    protected void onDocumentRead() throws IOException {
        // Only the styles part is parsed here. The input stream is closed in finally, and a parse
        // failure becomes a POIXMLException.
        if(kind == 109) {
            InputStream ins = getPackagePart().getInputStream();
            try {
                ParsedXmlDocument doc = XmlUtil.parse(
                        ins, null);
                StyleSheet sheet = new StyleSheet(doc);
                document.setStyleSheet(sheet);
            } catch (SQLException e) {
                throw new POIXMLException("Unable to read styles", e);
            } finally {
                ins.close();
            }
         } else
             super.onDocumentRead();
    }
}
