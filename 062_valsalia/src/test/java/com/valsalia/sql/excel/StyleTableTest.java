package com.valsalia.sql.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.xml.XmlElement;
import java.text.DateFormat;
import java.text.NumberFormat;
import org.junit.jupiter.api.Test;

class StyleTableTest {
    /** Cell formats get their custom or built-in number format; a pattern finds its id or gets a new one. */
    @Test
    void cellFormatsResolveTheirNumberFormats() throws Exception {
        XmlElement numFmts = new XmlElement("numFmts");
        numFmts.addChild(element("numFmt", "numFmtId", "164", "formatCode", "yyyy-MM-dd"));
        XmlElement xfs = new XmlElement("cellStyleXfs");
        for (String id : new String[] {"164", "2", "0"})
            xfs.addChild(element("xf", "numFmtId", id, "fontId", "1"));
        XmlElement styles = new XmlElement("styleSheet");
        styles.addChild(numFmts);
        styles.addChild(xfs);

        StyleTable table = new StyleTable(styles, null, null);
        NumberFormatRecord custom = (NumberFormatRecord) table.getEntry(4, 0);
        NumberFormatRecord builtIn = (NumberFormatRecord) table.getEntry(4, 1);
        assertEquals("yyyy-MM-dd", custom.formatCode);
        assertTrue(custom.formatter instanceof DateFormat);
        assertEquals(1, custom.fontId);
        assertEquals("0.00", builtIn.formatCode);
        assertTrue(builtIn.formatter instanceof NumberFormat);
        assertEquals(164, table.getOrAddNumFmtId("yyyy-MM-dd"));
        assertEquals(165, table.getOrAddNumFmtId("0.000"));
    }

    /** A package's parts: overrides by content type (a list for several sheets), relationships by id, the sheets in order. */
    @Test
    void packagePartsAreIndexed() {
        String sheet = OoxmlConstants.WORKSHEET_CONTENT_TYPE;
        XmlElement types = new XmlElement("Types");
        types.addChild(element("Default", "Extension", "xml", "ContentType", "application/xml"));
        types.addChild(element("Override", "PartName", "/xl/workbook.xml", "ContentType", "wb"));
        types.addChild(element("Override", "PartName", "/xl/worksheets/sheet1.xml", "ContentType", sheet));
        XmlElement second = element("Override", "PartName", "/xl/worksheets/sheet2.xml", "ContentType", sheet);
        types.addChild(second);
        com.valsalia.global.ObjectHashtable parts = StyleLoader.loadNumFmtMap(11, types, null, "ContentType", null);
        assertEquals("xl/workbook.xml", OoxmlConstants.resolveTargetOf(parts, "wb", null));
        assertEquals(2, OoxmlConstants.resolveTargetList(parts, sheet).size());
        StyleLoader.removeEntry(parts, sheet, second);
        assertEquals("xl/worksheets/sheet1.xml", OoxmlConstants.resolveTargetOf(parts, sheet, null));

        XmlElement rels = new XmlElement("Relationships");
        rels.addChild(element("Relationship", "Id", "rId2", "Target", "worksheets/sheet2.xml"));
        Relationship rel = (Relationship) StyleLoader.loadNumFmtMap(12, rels, null, "Id", null).get("rId2");
        assertEquals("worksheets/sheet2.xml", rel.targetPath);

        XmlElement sheets = new XmlElement("sheets");
        sheets.addChild(element("sheet", "name", "First", "sheetId", "1", "r:id", "rId1"));
        sheets.addChild(element("sheet", "name", "Second", "sheetId", "2", "r:id", "rId2"));
        XmlElement workbook = new XmlElement("workbook");
        workbook.addChild(sheets);
        com.valsalia.global.ObjectArrayList list = StyleLoader.loadList(14, workbook, null);
        assertEquals("Second", ((SheetEntry) list.getElement(1)).sheetName);
        assertEquals("rId2", ((SheetEntry) list.getElement(1)).relId);
    }

    private static XmlElement element(String name, String... attributes) {
        XmlElement e = new XmlElement(name);
        for (int i = 0; i < attributes.length; i += 2)
            e.setAttribute(attributes[i], attributes[i + 1]);
        return e;
    }
}
