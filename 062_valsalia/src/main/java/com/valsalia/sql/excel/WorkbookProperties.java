package com.valsalia.sql.excel;

import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

/**
 * The workbookPr element of an .xlsx workbook: dateSystem is 1 when its dates count from 1904
 * (date1904 "1" or "true"), else 0.
 */
class WorkbookProperties {
    int dateSystem;

    WorkbookProperties(XmlElement workbookPr) {
        if (workbookPr != null) {
            String date1904 = XmlParser.getText(workbookPr, "date1904");
            if ("1".equals(date1904) || "true".equalsIgnoreCase(date1904)) {
                this.dateSystem = 1;
            }
        }
    }
}
