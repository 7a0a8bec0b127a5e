package com.valsalia.sql.excel;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

import java.sql.SQLException;

/**
 * An .xlsx comments part: its authors and one CommentEntry per comment of its commentList.
 */
class CommentTable {
    ObjectArrayList authors = new ObjectArrayList();
    ObjectArrayList comments = new ObjectArrayList();

    CommentTable(XmlElement root, FontInfo[] themes) throws SQLException {
        XmlElement authorList = XmlParser.getChild(root, "authors");
        if (authorList != null) {
            ObjectArrayList names = XmlParser.getNodes(authorList, "author");
            for (int i = 0; i < names.size(); i++) {
                this.authors.add(((XmlElement)names.getElement(i)).getText());
            }
        }
        XmlElement commentList = XmlParser.getChild(root, "commentList");
        if (commentList != null) {
            ObjectArrayList items = XmlParser.getNodes(commentList, "comment");
            for (int i = 0; i < items.size(); i++) {
                this.comments.add(new CommentEntry((XmlElement)items.getElement(i), themes));
            }
        }
    }
}
