package com.valsalia.sql.text;

import com.valsalia.sql.FormatOptions;

/**
 * What a text table knows of its file, beside the connection's formats it copies: the CSV
 * layout (null for a binary table), the columns, the offset where the records start
 * (headerSize), the bytes of one record, the column count the file was read with (pageSize)
 * and the visible column count, whether columns keep LOB data in the session LOB file (hasLob)
 * and whether the records are variable length with a LOB file of their own (variableLength).
 * Written from the text tables, their cursor and BinaryTableFile.
 */
public class CsvTableState extends FormatOptions {
    public CsvFormat format;
    public ColumnValue[] columns;
    public int headerSize;
    public int recordSize;
    public int pageSize;
    public int visibleColumnCount;
    public boolean hasLob;
    public boolean variableLength;

    public CsvTableState(FormatOptions formats, CsvFormat format) {
        super(formats);
        this.format = format;
    }
}
