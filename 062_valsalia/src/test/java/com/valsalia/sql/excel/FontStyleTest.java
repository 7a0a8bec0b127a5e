package com.valsalia.sql.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.xml.XmlElement;
import org.junit.jupiter.api.Test;

class FontStyleTest {
    /** A font's colour becomes the palette index its styles keep: indexed as written, theme and rgb colours as the nearest palette colour. */
    @Test
    void fontColourIsAPaletteIndex() {
        XmlElement scheme = new XmlElement("a:clrScheme");
        for (String rgb : new String[] {"000000", "FFFFFF", "1F497D", "EEECE1", "4F81BD"}) {
            XmlElement c = new XmlElement("a:accent");
            XmlElement s = new XmlElement("a:srgbClr");
            s.setAttribute("val", rgb);
            c.addChild(s);
            scheme.addChild(c);
        }
        XmlElement elements = new XmlElement("a:themeElements");
        elements.addChild(scheme);
        XmlElement theme = new XmlElement("a:theme");
        theme.addChild(elements);
        FontInfo[] themes = {new FontInfo(theme)};

        assertEquals(10, colour("indexed", "10", themes));
        assertEquals(10, colour("rgb", "FFFE0000", themes));
        assertEquals(8, colour("theme", "1", themes)); // dk1, stored first: black
        assertEquals(9, colour("theme", "0", themes)); // lt1: white
        assertEquals(ExcelUtil.AUTOMATIC, new FontStyle(new XmlElement("font"), themes).colorIndex);
        // A font with no name keeps the default name, so two such fonts compare equal.
        assertEquals(new FontStyle(new XmlElement("font"), themes), new FontStyle(new XmlElement("font"), themes));
    }

    private static int colour(String attribute, String value, FontInfo[] themes) {
        XmlElement font = new XmlElement("font");
        XmlElement color = new XmlElement("color");
        color.setAttribute(attribute, value);
        font.addChild(color);
        return new FontStyle(font, themes).colorIndex;
    }
}
