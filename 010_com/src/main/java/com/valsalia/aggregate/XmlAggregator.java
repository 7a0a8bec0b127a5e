package com.valsalia.aggregate;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectListBase;
import com.valsalia.xml.CharacterData;
import com.valsalia.xml.Document;
import com.valsalia.xml.DocumentRef;
import com.valsalia.xml.Fragment;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlText;
import com.valsalia.xml.parse.XmlReader;

import java.sql.SQLException;

/**
 * Joins XML values into the content of one XML value, as XMLAGG does: documents give their root
 * element, fragments their nodes, text is read as XML content.
 */
public final class XmlAggregator {
    private XmlAggregator() {
    }

    /**
     * Appends the nodes of VALUE to LIST and returns the declaration of the result: DOC, or, when
     * DOC is null, that of a document VALUE is.
     */
    public static DocumentRef appendNode(ObjectArrayList list, DocumentRef doc, Object value, String charset) throws SQLException {
        if (value == null) {
            return doc;
        }
        if (value instanceof Document) {
            Document d = (Document) value;
            if (d.root != null) {
                list.add(d.root);
            }
            return doc == null ? d.ref : doc;
        }
        if (value instanceof Fragment) {
            addContent(list, ((Fragment) value).getValue());
            return doc;
        }
        if (value instanceof DocumentRef) {
            return doc == null ? (DocumentRef) value : doc;
        }
        if (value instanceof XmlElement || value instanceof CharacterData) {
            list.add(value);
            return doc;
        }
        if (value instanceof String) {
            Fragment f = XmlReader.parseContent((String) value);
            if (f != null) {
                addContent(list, f.getValue());
            }
            return doc;
        }
        list.add(new XmlText(value.toString()));
        return doc;
    }

    private static void addContent(ObjectArrayList list, Object content) {
        if (content instanceof ObjectListBase) {
            ObjectListBase l = (ObjectListBase) content;
            for (int i = 0; i < l.getSize(); i++) {
                list.add(l.get(i));
            }
        } else if (content != null) {
            list.add(content);
        }
    }
}
