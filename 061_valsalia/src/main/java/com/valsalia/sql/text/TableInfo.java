package com.valsalia.sql.text;

import com.valsalia.sql.PropertySettings;

import java.text.NumberFormat;

/**
 * A text table's structure (in no file), written from the text tables that fill and read it: its
 * columns and their places in the fixed-width row image, the row length, where the rows start in
 * the file (dataOffset for a text file, headerLength for a binary one), the format of a CSV
 * file (null for a binary table) and the connection's settings.
 */
class TableInfo {
    PropertySettings settings;
    CsvSettings format;
    TextColumn[] columns;
    int columnCount;
    int visibleColumnCount;
    int recordLength;
    int headerLength;
    int dataOffset;
    boolean hasLob;
    boolean hasComputedColumns;
    boolean variableLength;
    /** Made for an indexed file from a copy of the caller's format. */
    boolean derived;
    /** The number format that DOUBLE values are read with; null reads them plainly. */
    NumberFormat numberFormat;
    /** The key layout of a table opened with a simple one-column key; nothing sets it yet. */
    Layout layout;

    TableInfo(PropertySettings settings, CsvSettings format) {
        this.settings = settings;
        this.format = format;
    }

    static class Layout {
        boolean simple;
        int[] keyColumns;
        Object filter;
        boolean shared;
    }
}
