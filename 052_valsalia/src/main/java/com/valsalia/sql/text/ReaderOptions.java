package com.valsalia.sql.text;

/**
 * The layout of one text table, written from its callers: its columns, the text format, where the
 * data begins in the file, and the width of the fixed-width row that a record is held in (the sum
 * of the columns' widths, each column starting at its byteLength).
 */
class ReaderOptions {
    /** The table's columns, null until read from the file or its schema. */
    ColumnValue[] columns;

    /** Columns that have a name; columns typed "_StuffedColumn" are left out. */
    int columnCount;

    /** The text format: separator, quote, header and sampling settings. */
    CharsetInfo format;

    /** Byte offset of the first record, past BOM, comment lines and header. */
    int dataStart;

    /** Bytes of a fixed-width row. */
    int rowWidth;

    /**
     * A column is long but not a LOB column, or the layout is a CSV format's whose columns come
     * from the file: long values are kept in a LOB file (the table's LOB file beside a fixed-width
     * file, a temporary one beside a CSV file).
     */
    boolean hasLongColumn;

    /** A column is a LOB column: records are variable-length (the VLI form). */
    boolean variableLength;

    ReaderOptions(CharsetInfo format) {
        this.format = format;
    }
}
