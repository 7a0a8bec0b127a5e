package com.valsalia.sql.word;

import java.sql.SQLException;

import org.apache.poi.xwpf.usermodel.XWPFComments;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTComments;

/**
 * One Word document as its nodes see it: the POI document, its style sheet and comments, and
 * whether they were changed since it was read.
 */
public class TableContext {
    private final XWPFDocument document;
    private StyleSheet styleSheet;
    private boolean stylesChanged;
    private boolean commentsChanged;

    public TableContext(XWPFDocument document) {
        this.document = document;
    }

    public XWPFDocument getDocument() {
        return document;
    }

    /** The style sheet read with the document, or a new empty one. */
    public StyleSheet getStyleSheet() {
        if (styleSheet == null)
            styleSheet = new StyleSheet();
        return styleSheet;
    }

    public void setStyleSheet(StyleSheet styleSheet) {
        this.styleSheet = styleSheet;
    }

    public boolean isStylesChanged() {
        return stylesChanged;
    }

    public boolean isCommentsChanged() {
        return commentsChanged;
    }

    public void setCommentsChanged(boolean commentsChanged) {
        this.commentsChanged = commentsChanged;
    }

    /** The comments part of the document, or null where it has none. */
    public CTComments getComments() {
        XWPFComments comments = document.getDocComments();
        return comments == null ? null : comments.getCtComments();
    }

    /**
     * Brings something that source refers to into this document and gives its reference here. For
     * kind 109, a style: the style of that id is copied from source's style sheet unless this one
     * has it already. Other references stay as they are.
     */
    public Object copyReference(TableContext source, int kind, Object reference) throws SQLException {
        if (kind == 109 && reference != null && source != this) {
            String id = reference.toString();
            if (getStyleSheet().getStyle(id) == null) {
                com.valsalia.xml.XmlElement style = source.getStyleSheet().getStyle(id);
                if (style != null) {
                    getStyleSheet().addStyleCopy(style, id);
                    stylesChanged = true;
                }
            }
        }
        return reference;
    }
}
