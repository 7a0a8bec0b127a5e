package com.valsalia.sql.text;

/**
 * What is known of one text table: its columns, where its data starts after any signature,
 * comment lines and header, how many columns are visible, the bytes a row takes, and the options
 * it is read with.
 */
class TableInfo {
    ColumnInfo[] columns;
    int dataStart;
    int usedColumns;
    int rowBytes;
    Options options = new Options();

    /** How the text is read: field delimiter, comment lines before the data, header line, type scan. */
    static class Options {
        byte delimiter = ',';
        int commentLines;
        boolean hasHeader = true;
        /** When set, the column types are not inferred from the rows. */
        boolean deferScan;
        /** Rows read to infer the column types; 0 means 32767, negative skips the scan. */
        int maxRows;
    }
}
