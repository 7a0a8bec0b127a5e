package com.valsalia.sql.excel;

import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

/**
 * One c element of an .xlsx calcChain part: the sheet of the cell, given by its i attribute or,
 * when that is absent, the sheet of the entry before it.
 */
class CalcChainEntry {
    int sheetId;

    CalcChainEntry(XmlElement c, int lastSheetId) {
        String i = XmlParser.getText(c, "i");
        this.sheetId = i != null ? Integer.parseInt(i) : lastSheetId;
    }
}
