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

    private static XmlElement element(String name, String... attributes) {
        XmlElement e = new XmlElement(name);
        for (int i = 0; i < attributes.length; i += 2)
            e.setAttribute(attributes[i], attributes[i + 1]);
        return e;
    }
}
