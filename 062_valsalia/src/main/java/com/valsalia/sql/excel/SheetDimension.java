package com.valsalia.sql.excel;

import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

/**
 * A worksheet's size as its dimension element gives it: ref "A1:C5" is 5 rows and 3 columns, a
 * single cell "A1" one of each. With no element the sheet counts no rows and no columns until
 * its rows are read.
 */
class SheetDimension {
    protected XmlElement element;
    protected int rowCount;
    protected int columnCount;

    SheetDimension(XmlElement element) {
        this.element = element;
        String ref = element == null ? null : XmlParser.getText(element, "ref");
        if (ref != null && ref.length() > 0) {
            String last = ref.substring(ref.indexOf(':') + 1);
            rowCount = CellReferences.rowOf(last) + 1;
            columnCount = CellReferences.columnOf(last) + 1;
        }
    }
}
