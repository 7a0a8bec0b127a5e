package com.valsalia.sql.excel;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

/**
 * Reads the sections of an .xlsx stylesheet by the tag ids StyleTable keeps them under: 0 fonts,
 * 1 fills, 2 borders, 3 cellXfs, 4 cellStyleXfs, 5 dxfs, 6 tableStyles, 7 colors, 13 numFmts;
 * and the package parts XlsxWorkbook reads: 11 the content types' overrides, 12 the
 * relationships, 14 the workbook's sheets, 15 a worksheet's columns.
 */
class StyleLoader {
    private static final String[] SECTIONS = {"fonts", "fills", "borders", "cellXfs", "cellStyleXfs",
            "dxfs", "tableStyles", "colors"};

    /**
     * The entries of a section in order: FontStyle, FillStyle, CellBorders and NumberFormatRecord
     * for fonts, fills, borders and cell formats, the elements themselves for the others; null
     * when the stylesheet has no such section. Tag 14 gives a workbook's sheets as SheetEntry.
     */
    static ObjectArrayList loadList(int tag, XmlElement styles, FontInfo[] themes) {
        XmlElement section = XmlParser.getChild(styles, tag == 14 ? "sheets" : SECTIONS[tag]);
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
            case 14:
                list.add(new SheetEntry(e));
                break;
            default:
                list.add(e);
            }
        }
        return list;
    }

    /**
     * Tag 15: a worksheet's column ranges (ColumnInfo) from its cols element, looked for before
     * the child named stop; null where the sheet has none.
     */
    static ObjectArrayList createColumnList(int tag, XmlElement worksheet, String stop, FontInfo[] themes) {
        XmlElement cols = XmlParser.getChildByAttr(worksheet, "cols", stop);
        if (cols == null)
            return null;
        ObjectArrayList list = new ObjectArrayList();
        Object child;
        for (int i = 0; (child = cols.getChild(i)) != null; i++) {
            if (child instanceof XmlElement)
                list.add(new ColumnInfo((XmlElement) child));
        }
        return list;
    }

    /**
     * The custom number formats of a numFmts element (XlsxNumberFormat), keyed by the text of their
     * key attribute. Tag 12 gives a rels part's Relationship entries, and tag 11 a content types
     * part's Override entries (PartOverride), which addEntry keeps in a list where a content type
     * has more than one part.
     */
    static ObjectHashtable loadNumFmtMap(int tag, XmlElement numFmts, FontInfo[] themes, String key,
            XmlParser parser) {
        ObjectHashtable map = new ObjectHashtable();
        Object child;
        for (int i = 0; (child = numFmts.getChild(i)) != null; i++) {
            if (!(child instanceof XmlElement))
                continue;
            XmlElement e = (XmlElement) child;
            if (tag == 11) {
                if ("Override".equals(e.getName()))
                    addEntry(map, key, new PartOverride(e));
            } else {
                map.put(XmlParser.getText(e, key), tag == 12 ? new Relationship(e) : new XlsxNumberFormat(e));
            }
        }
        return map;
    }

    /**
     * Adds a part under the text of its key attribute; a second part under one key turns the
     * entry into a list of them.
     */
    static void addEntry(ObjectHashtable map, String key, PartOverride entry) {
        String name = XmlParser.getText(entry.source, key);
        Object old = map.get(name);
        if (old == null) {
            map.put(name, entry);
        } else if (old instanceof ObjectArrayList) {
            ((ObjectArrayList) old).add(entry);
        } else {
            ObjectArrayList list = new ObjectArrayList();
            list.add(old);
            list.add(entry);
            map.put(name, list);
        }
    }

    /**
     * Removes the part equal to entry (a PartOverride is equal to the element it was read from)
     * from those under name; a list left with one part goes back to that part.
     */
    static void removeEntry(ObjectHashtable map, String name, Object entry) {
        Object old = map.get(name);
        if (old instanceof ObjectArrayList) {
            ObjectArrayList list = (ObjectArrayList) old;
            for (int i = 0; i < list.size(); i++) {
                if (list.getElement(i).equals(entry)) {
                    list.removeAt(i);
                    break;
                }
            }
            if (list.size() == 1)
                map.put(name, list.getElement(0));
        } else if (old != null && old.equals(entry)) {
            map.remove(name);
        }
    }
}
