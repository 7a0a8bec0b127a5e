/*
 * Holds the column definitions and layout flags of one text table, along with its CsvFormat. The
 * static keys name hidden columns that carry format settings, two of which match the
 * _CSV_Separator and _CSV_Header columns SchemaIni generates.
 */
package com.valsalia.sql.text;

class CsvTableInfo {
    static final String stuffedColumnMarker = "_StuffedColumn";
    static final String csvSeparatorKey = "_CSV_Separator";
    static final String csvQuoterKey = "_CSV_Quoter";
    static final String csvHeaderKey = "_CSV_Header";

    CsvColumn[] columns;
    int columnCount;
    int recordWidth;
    int keyColumnIndex;
    boolean hasQuotedFields;
    boolean hasHeaderRow;
    boolean stuffedColumns;
    CsvFormat format;
    CsvTableInfo(CsvFormat format) {
        this.format = format;
    }
}
