/*
 * Keeps a Word styles XML document together with an index of its w:style elements by their
 * w:styleId value. A sheet is either built empty, with a w:styles root carrying the r and w
 * namespace declarations, or wrapped around a parsed document. In the second case
 * XmlSearch.visitElements calls onElement for each w:style element to fill the index. addStyle and
 * addStyleCopy append to the root and index in one step, and mergeFrom copies another sheet into a
 * newly built one that is still empty.
 */
package com.valsalia.sql.word;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ObjectHashMap;
import com.valsalia.xml.ElementListener;
import com.valsalia.xml.XmlDocument;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlUtil;
import com.valsalia.xml.util.XmlSearch;

import java.sql.SQLException;

public class StyleSheet implements ElementListener {
    protected XmlDocument xmlDocument;
    /**
     * Maps each w:styleId string to its w:style element; filled by onElement and addStyle.
     */
    private ObjectHashMap styleMap = new ObjectHashMap(16, true);

    private static final int TYPE_STYLE = 1;

    private boolean created = false;
    /**
     * Positions match the TYPE_ constants below, so getStyleType returns 1 for a w:type of
     * "table".
     */
    private static final String[] STYLE_TYPE_NAMES = { "paragraph", "table",
            "character", "numbering" };
    protected static final int TYPE_PARAGRAPH = 0;
    protected static final int TYPE_TABLE = 1;
    protected static final int TYPE_CHARACTER = 2;
    protected static final int TYPE_NUMBERING = 3;

    protected XmlElement getDocDefaults() {
        return XmlSearch.findChild(xmlDocument.getRootElement(), "w:docDefaults");
    }

    protected XmlElement getLatentStyles() {
        return XmlSearch.findChild(xmlDocument.getRootElement(), "w:latentStyles");
    }

    protected boolean isNewEmpty() {
        return created && styleMap.size() == 0;
    }

    /**
     * Does nothing unless this sheet came from the no-argument constructor and has indexed no
     * style, and the source has both w:docDefaults and w:latentStyles. In that case it copies the
     * source root and re-indexes the copied w:style elements.
     */
    protected void mergeFrom(StyleSheet source) {
        if (!isNewEmpty())
            return;
        if (source.getDocDefaults() == null)
            return;
        if (source.getLatentStyles() == null)
            return;
        xmlDocument.getRootElement().copyFrom(source.xmlDocument.getRootElement());

        try {
            XmlSearch.visitElements(TYPE_STYLE, this, null, xmlDocument.getRootElement(), "w:style");
        } catch (SQLException x) {
        }
    }

    StyleSheet() {
        created = true;
        xmlDocument = XmlUtil.createDocument("w:styles", "UTF-8");
        xmlDocument.getRootElement().addAttribute("xmlns:r",
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships",
                XmlSearch.ATTRIBUTE_MODE);
        xmlDocument.getRootElement().addAttribute("xmlns:w",
                "http://schemas.openxmlformats.org/wordprocessingml/2006/main",
                XmlSearch.ATTRIBUTE_MODE);
    }

    StyleSheet(XmlDocument document) throws SQLException {
        this.xmlDocument = document;
        XmlSearch.visitElements(TYPE_STYLE, this, null, this.xmlDocument.getRootElement(),
                "w:style");
    }

    @Override
    public boolean onElement(int type, XmlElement e, Object context)
            throws SQLException {
        switch (type) {
        case TYPE_STYLE:
            // An element without a w:styleId attribute is not indexed.
            String styleId = e.getAttribute("w:styleId", 0, XmlSearch.ATTRIBUTE_MODE);
            if (styleId != null)
                styleMap.put(styleId, e);
            break;
        }
        return true;
    }

    protected XmlElement getStyle(String styleID) {
        return (XmlElement) styleMap.get(styleID);
    }

    protected static String getStyleId(XmlElement style) {
        return style.getAttribute("w:styleId", 0, XmlSearch.ATTRIBUTE_MODE);
    }

    private static void setStyleId(XmlElement style, String styleID) {
        style.setAttribute("w:styleId", 0, XmlSearch.ATTRIBUTE_MODE, styleID);
    }

    protected void addStyle(XmlElement style) {
        xmlDocument.getRootElement().appendChild(style);
        String styleID = style.getAttribute("w:styleId", 0, XmlSearch.ATTRIBUTE_MODE);
        if (styleID != null)
            styleMap.put(styleID, style);
    }

    /**
     * Indexes a clone of pattern, so the pattern element itself is not appended here; a null
     * styleId keeps whatever id the clone already carries.
     */
    protected void addStyleCopy(XmlElement pattern, String styleId) {
        XmlElement style = (XmlElement) pattern.clone();
        if (styleId != null)
            setStyleId(style, styleId);
        addStyle(style);
    }

    /**
     * Returns -1 when w:type is absent; otherwise returns the position of its value in
     * STYLE_TYPE_NAMES, e.g. "character" gives TYPE_CHARACTER, 2.
     */
    protected static int getStyleType(XmlElement style) {
        String type = style.getAttribute("w:type", 0, XmlSearch.ATTRIBUTE_MODE);
        if (type != null)
            return ArrayUtil.indexOf(STYLE_TYPE_NAMES, type);
        return -1;
    }
}
