/*
 * Wraps one sheet element of the workbook XML and reads its name, numeric id and relationship id.
 * It keeps the element so that a new relationship id can be written back under the same attribute
 * prefix.
 */
package com.valsalia.sql.excel;

import com.valsalia.concurrent.VirtualFile;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

/**
 * Excel .xlsx 工作表条目。xl\workbook.xml's &lt;sheet&gt;
 */

class SheetEntry {
    protected XmlElement element;
    protected String sheetName; // name
    protected int sheetId; // sheetId

    protected String relId; // 如 rId1
    protected boolean hidden;

    protected String relPrefix = "r";

    protected VirtualFile mutex;

    /** The calcChain part has cells of this sheet. */
    protected boolean inCalcChain;

    // 设置relId
    public void setRelId(String relId) {
        this.relId = relId;
        // Writes to the attribute under relPrefix, so an element read with d3p1:id is updated
        // there and not under r:id.
        element.setAttribute(relPrefix + ":id", relId);
    }

    SheetEntry(XmlElement element) {
        this.element = element;
        // name="工作表1" sheetId="1" state="hidden" r:id="rId1"
        sheetName = XmlParser.getText(element, "name");
        sheetId = XmlParser.getTextAsIntOrMinusOne(element, "sheetId");

        relId = XmlParser.getText(element, this.relPrefix + ":id");
        // Fallback when there is no r:id attribute: a d3p1:id value is used instead, and relPrefix
        // is switched for later writes.
        if (relId == null) {
            String n = XmlParser.getText(element,"d3p1:id");
            if(n != null) {
                relPrefix = "d3p1";
                relId = n;
            }
        }
    }
}
