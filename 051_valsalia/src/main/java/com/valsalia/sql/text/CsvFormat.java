package com.valsalia.sql.text;

/**
 * How a CSV table file is written: the byte between values, the quote around them (null for
 * none), whether the first line names the columns, and soloMode.
 */
public class CsvFormat {
    /** The quote a format starts with. */
    public static final Byte DEFAULT_STYLE = Byte.valueOf((byte) '"');

    public byte separator;
    public Byte quoter;
    public boolean header;
    public boolean soloMode;

    public CsvFormat(byte separator, Byte quoter, boolean header, boolean soloMode) {
        this.separator = separator;
        this.quoter = quoter;
        this.header = header;
        this.soloMode = soloMode;
    }

    /** A copy that can be changed without changing other. */
    public CsvFormat(CsvFormat other) {
        this(other.separator, other.quoter, other.header, other.soloMode);
    }
}
