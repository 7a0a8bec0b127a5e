/*
 * Holds the settings for reading a text table: the quote, separator, comment and end-of-line
 * strings, the column count, the header and fixed-length flags, the scan row count, decimals and
 * the stuffing flag, with defaults named by the constants. One constructor sets each value and the
 * other copies an existing instance. matchesAt tests whether a byte pattern, such as a separator,
 * appears at a given index of a byte array.
 */
package com.valsalia.sql.text;

class CsvOptions
{

    protected static final String CSV_INDEX_NAME = "CSVINDEX";
    protected static final String CSI_SUFFIX = "csi";
    protected static final String COMMA = ",";
    protected static final boolean DEFAULT_SWITCH = false;
    protected static final int DEFAULT_SCAN_LIMIT = 20;
    protected static final int DEFAULT_CACHE_SIZE = 64;

    String quoter;

    String comment;

    String separator;

    String eolMarker;

    int columnCount;

    boolean hasHeader;

    /**
     * The field-by-field constructor leaves this at 25; only the copy constructor carries over a
     * different value.
     */
    int defaultWidth = 25;

    boolean fixedLength;

    boolean quoted;

    int scanRows;

    int decimals;

    boolean stuffed;

    boolean headerEnabled;

    /**
     * Neither constructor assigns this, so every new instance, copies included, starts enabled
     * whatever the source held.
     */
    boolean enabled = true;

    /**
     * A one-byte pattern is compared at index without looking at len. A longer pattern matches
     * only when len covers all of it: pattern \r\n at index 1 of a\r\n matches with len 2 but not
     * with len 1. An empty pattern matches whenever len is not negative.
     */
    protected static boolean matchesAt(byte[] pattern, byte[] array, int index, int len)
    {
        switch (pattern.length)
        {
            case 1:
                return array[index] == pattern[0];
            default:
                if (len >= pattern.length)
                {
                    for (int i = 0; i < pattern.length; i++)
                    {
                        if (array[i + index] != pattern[i])
                        {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
        }
    }

    protected CsvOptions(String quoter, String separator, String comment, String eolMarker,
                         int columnCount, boolean hasHeader, boolean fixedLength, boolean quoted,
                         int scanRows, int decimals, boolean stuffed, boolean headerAsMarker)
    {
        this.quoter = quoter;
        this.separator = separator;
        this.comment = comment;
        this.eolMarker = eolMarker;
        this.columnCount = columnCount;
        this.hasHeader = hasHeader;
        this.fixedLength = fixedLength;
        this.quoted = quoted;
        this.scanRows = scanRows;
        this.decimals = decimals;
        this.stuffed = stuffed;
        this.headerEnabled = headerAsMarker;
    }

    protected CsvOptions(CsvOptions source)
    {
        this.quoter = source.quoter;
        this.separator = source.separator;
        this.comment = source.comment;
        this.eolMarker = source.eolMarker;
        this.columnCount = source.columnCount;
        this.hasHeader = source.hasHeader;
        this.defaultWidth = source.defaultWidth;
        this.fixedLength = source.fixedLength;
        this.quoted = source.quoted;
        this.scanRows = source.scanRows;
        this.decimals = source.decimals;
        this.stuffed = source.stuffed;
        this.headerEnabled = source.headerEnabled;
    }
}
