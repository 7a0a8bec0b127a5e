package com.valsalia.sql.text;

import com.valsalia.sql.FormatSettings;

/**
 * The layout of a text table: its columns and their byte positions in a record, the record
 * length, where the data starts in the file, the CSV layout (null for a data file), whether
 * columns hold LOBs, and the connection's number and date formats the values are read with. With
 * lightStructure each record carries one more byte, its existence flag.
 */
class ColumnMeta extends FormatSettings {
    protected Session session;
    protected DbColumn[] columns;
    protected int columnCount;
    protected int recordLength;
    protected int dataOffset;
    protected boolean hasLob;
    protected boolean hasLobValue;
    protected boolean lightStructure;
    /** Records vary in length and are read through VariableLengthCursor (FixedWidthTextTable). */
    protected boolean variableLength;
    /** The columns were found from the file's lines rather than defined. */
    protected boolean columnsReady;
    /** The layout was made from the CSV settings alone, for a directory table, not read from a file (CursorFactory). */
    protected boolean synthetic;

    protected ColumnMeta(FormatSettings settings, Session session) {
        super(settings == null ? new FormatSettings() : settings);
        this.session = session;
    }
}
