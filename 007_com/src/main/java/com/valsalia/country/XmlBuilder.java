package com.valsalia.country;

import com.dorlafen.global.ExprList;
import com.valsalia.xml.DocumentBody;
import com.valsalia.xml.XmlDeclaration;

/**
 * Builds the XML forest of the XMLAGG aggregate: each value is appended in turn, a document by its
 * content, and a copy of the declaration of the last document met is returned.
 */
final class XmlBuilder {
    private XmlBuilder() {
    }

    /** Null values add nothing; the encoding is the statement's, passed on with each value. */
    static XmlDeclaration append(ExprList forest, XmlDeclaration decl, Object value, String encoding) {
        if (value instanceof DocumentBody) {
            DocumentBody doc = (DocumentBody) value;
            if (doc.header != null) {
                // A copy, so what the caller sets on it does not change the document's own header.
                decl = new XmlDeclaration();
                decl.version = doc.header.version;
                decl.encoding = doc.header.encoding;
                decl.standalone = doc.header.standalone;
            }
            value = doc.getDelegate();
        }
        if (value != null) {
            forest.add(value);
        }
        return decl;
    }
}
