package com.valsalia.sql.excel;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

/**
 * Reads the sections of an .xlsx stylesheet by the tag ids StyleTable keeps them under: 0 fonts,
 * 1 fills, 2 borders, 3 cellXfs, 4 cellStyleXfs, 5 dxfs, 6 tableStyles, 7 colors, 13 numFmts.
 */
class StyleLoader {
    private static final String[] SECTIONS = {"fonts", "fills", "borders", "cellXfs", "cellStyleXfs",
            "dxfs", "tableStyles", "colors"};

    /**
     * The entries of a section in order: FontStyle, FillStyle, CellBorders and NumberFormatRecord
     * for fonts, fills, borders and cell formats, the elements themselves for the others; null
     * when the stylesheet has no such section.
     */
    static ObjectArrayList loadList(int tag, XmlElement styles, FontInfo[] themes) {
        XmlElement section = XmlParser.getChild(styles, SECTIONS[tag]);
        if (section == null)
            return null;
        ObjectArrayList list = new ObjectArrayList();
        Object child;
        for (int i = 0; (child = section.getChild(i)) != null; i++) {
            if (!(child instanceof XmlElement))
                continue;
            XmlElement e = (XmlElement) child;
            switch (tag) {
            case 0:
                list.add(new FontStyle(e, themes));
                break;
            case 1:
                list.add(new FillStyle(e));
                break;
            case 2:
                list.add(new CellBorders(e, themes));
                break;
            case 3:
            case 4:
                list.add(new NumberFormatRecord(e));
                break;
            default:
                list.add(e);
            }
        }
        return list;
    }

    /**
     * The custom number formats of a numFmts element (NumberFormat2), keyed by the text of their
     * key attribute.
     */
    static ObjectHashtable loadNumFmtMap(int tag, XmlElement numFmts, FontInfo[] themes, String key,
            XmlParser parser) {
        ObjectHashtable map = new ObjectHashtable();
        Object child;
        for (int i = 0; (child = numFmts.getChild(i)) != null; i++) {
            if (child instanceof XmlElement)
                map.put(XmlParser.getText((XmlElement) child, key), new NumberFormat2((XmlElement) child));
        }
        return map;
    }
}
