package com.valsalia.sql.excel;

import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

/**
 * A custom number format of an .xlsx stylesheet (a numFmt element): its id and its pattern. It
 * equals its pattern, so the format map can be searched by pattern.
 */
class XlsxNumberFormat {
    protected int numFmtId;
    protected FormatPattern format;

    XlsxNumberFormat(XmlElement numFmt) {
        numFmtId = XmlParser.getTextAsInt(numFmt, "numFmtId");
        String code = XmlParser.getText(numFmt, "formatCode");
        format = new FormatPattern(code == null ? "General" : code);
    }

    public boolean equals(Object o) {
        if (o instanceof XlsxNumberFormat)
            return format.pattern.equals(((XlsxNumberFormat) o).format.pattern);
        return format.pattern.equals(o);
    }

    public int hashCode() {
        return format.pattern.hashCode();
    }
}
