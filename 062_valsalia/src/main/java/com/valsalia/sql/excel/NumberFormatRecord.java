package com.valsalia.sql.excel;

import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;

/**
 * A cell format (xf element) of an .xlsx stylesheet: the ids of its number format, font, fill
 * and border, and the number format's pattern and formatter once the stylesheet resolves them.
 */
class NumberFormatRecord {
    /**
     * The built-in number formats by id; ids without an entry have none.
     */
    private static final String[] BUILT_IN = new String[50];

    static {
        String[] formats = {"0", "General", "1", "0", "2", "0.00", "3", "#,##0", "4", "#,##0.00",
                "9", "0%", "10", "0.00%", "11", "0.00E+00", "12", "# ?/?", "13", "# ??/??",
                "14", "mm-dd-yy", "15", "d-mmm-yy", "16", "d-mmm", "17", "mmm-yy", "18", "h:mm AM/PM",
                "19", "h:mm:ss AM/PM", "20", "h:mm", "21", "h:mm:ss", "22", "m/d/yy h:mm",
                "37", "#,##0 ;(#,##0)", "38", "#,##0 ;[Red](#,##0)", "39", "#,##0.00;(#,##0.00)",
                "40", "#,##0.00;[Red](#,##0.00)", "45", "mm:ss", "46", "[h]:mm:ss", "47", "mmss.0",
                "48", "##0.0E+0", "49", "@"};
        for (int i = 0; i < formats.length; i += 2)
            BUILT_IN[Integer.parseInt(formats[i])] = formats[i + 1];
    }

    protected int numFmtId;
    protected int fontId;
    protected int fillId;
    protected int borderId;
    protected String formatCode;
    protected Format formatter;
    /**
     * Set for a number format whose text doesn't read back as the same number.
     */
    protected boolean noRoundTrip;

    NumberFormatRecord() {
    }

    NumberFormatRecord(XmlElement xf) {
        numFmtId = XmlParser.getTextAsInt(xf, "numFmtId");
        fontId = XmlParser.getTextAsInt(xf, "fontId");
        fillId = XmlParser.getTextAsInt(xf, "fillId");
        borderId = XmlParser.getTextAsInt(xf, "borderId");
    }

    /**
     * Gives r the built-in format of its id, or the fallback pattern when the id has none; with
     * neither, r keeps no pattern.
     */
    static void setDefaultFormat(NumberFormatRecord r, String fallback) {
        String pattern = r.numFmtId >= 0 && r.numFmtId < BUILT_IN.length && BUILT_IN[r.numFmtId] != null
                ? BUILT_IN[r.numFmtId] : fallback;
        if (pattern == null)
            return;
        FormatPattern format = new FormatPattern(pattern);
        r.formatCode = pattern;
        if (format.isNumber) {
            r.formatter = format.getNumberFormat();
            r.noRoundTrip = !format.roundTrips;
        } else if (format.isDate) {
            r.formatter = format.getDateFormat();
        }
    }

    boolean isDate() {
        return formatter instanceof DateFormat;
    }

    boolean isNumber() {
        return formatter instanceof NumberFormat;
    }

    DateFormat getDateFormat() {
        return (DateFormat) formatter;
    }

    NumberFormat getNumberFormat() {
        return (NumberFormat) formatter;
    }

    /**
     * The SQL type a cell of type shows as under format f: NUMERIC under a number format, DATE,
     * TIME or TIMESTAMP under a date format by the parts its pattern shows, else type itself.
     */
    static int resolveType(NumberFormatRecord f, int type) {
        if (f == null || !(f.isNumber() || f.isDate()))
            return type;
        return f.isNumber() ? java.sql.Types.NUMERIC : FormatPattern.sqlTypeOf(new FormatPattern(f.formatCode), type);
    }
}
