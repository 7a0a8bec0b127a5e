package com.valsalia.sql.text;

import com.valsalia.sql.FormatSettings;

/**
 * The layout of one text table: the format settings it converts values with, its CSV options (null
 * for a fixed-length or binary table), its columns and the size of a record, and where the data
 * starts in the file.
 */
public class TableDescriptor extends FormatSettings {
    /** The CSV options, or null. */
    public CursorOptions options;
    /** Whether the options came from the connection's template rather than a schema. */
    public boolean fromTemplate;
    public int columnCount;
    public PaddedColumn[] columns;
    /** The bytes of a record, with its marker byte when it has one. */
    public int recordSize;
    /** The byte offset of the first record: the bytes of the file's header. */
    public int dataStart;
    /** Whether a record ends with a marker byte, and whether columns keep values in a lob file. */
    public boolean hasMarker;
    public boolean hasLob;
    public boolean needsLob;
    /** Whether the columns have been read from the file's header or first rows. */
    public boolean initialized;
    /** The rows of the table, as far as they are known. */
    public int rowCount;

    public TableDescriptor(FormatSettings settings, CursorOptions options) {
        super(settings);
        this.options = options;
    }
}
