package com.valsalia.sql.text;

/**
 * The layout of a CSV table: field separator, quote character, line separator, the comment lines
 * before the data, whether the first line holds the column names, and how many rows are scanned
 * to find the column count and types. The connection holds the defaults from its properties;
 * each table works on a copy.
 */
public class Session {
    public static final byte[] DEFAULT_SEPARATOR = {','};

    public byte[] separator;
    public Byte quoter;
    public byte[] lineSeparator;
    /** The comment text that precedes the data, and its count of lines. */
    public String comment;
    public int commentLines;
    /** The first line holds the column names. */
    public boolean header;
    public boolean soloMode;
    public boolean readOnlyMode;
    /** Rows scanned for the column types: 0 all, -1 none. */
    public int maxScanRows;
    /** Rows scanned for the column count. */
    public int maxScanRowsForColumnCount;
    public boolean ignoreDirtyData;
    public boolean ignoreDirtyXml;
    /** Column count of a table whose file is empty. */
    public int emptyFileColumnCount = 1;
    /** Compare the header line with the defined columns instead of scanning the rows. */
    public boolean checkHeaderMatch;
    /** Collect the widest value of each column while scanning. */
    public boolean sizeByScan;
    /** Take a value enclosed in quotes, and holding none, straight from the line. */
    public boolean stripQuotes;
    /** The settings may be shared by the tables that read them, so their layout is cached (FixedWidthTextTable.getCachedStructure). */
    public boolean shareable;

    public Session(byte[] separator, Byte quoter, byte[] lineSeparator, String comment, int commentLines,
            boolean header, boolean soloMode, boolean readOnlyMode, int maxScanRows,
            int maxScanRowsForColumnCount, boolean ignoreDirtyData, boolean ignoreDirtyXml) {
        this.separator = separator;
        this.quoter = quoter;
        this.lineSeparator = lineSeparator;
        this.comment = comment;
        this.commentLines = commentLines;
        this.header = header;
        this.soloMode = soloMode;
        this.readOnlyMode = readOnlyMode;
        this.maxScanRows = maxScanRows;
        this.maxScanRowsForColumnCount = maxScanRowsForColumnCount;
        this.ignoreDirtyData = ignoreDirtyData;
        this.ignoreDirtyXml = ignoreDirtyXml;
    }

    public Session(Session other) {
        this(other.separator, other.quoter, other.lineSeparator, other.comment, other.commentLines, other.header,
                other.soloMode, other.readOnlyMode, other.maxScanRows, other.maxScanRowsForColumnCount,
                other.ignoreDirtyData, other.ignoreDirtyXml);
        emptyFileColumnCount = other.emptyFileColumnCount;
        checkHeaderMatch = other.checkHeaderMatch;
        sizeByScan = other.sizeByScan;
        stripQuotes = other.stripQuotes;
        shareable = other.shareable;
    }

    /**
     * The line ends a file is read by when its separator is none or a mix of CR and LF: either
     * byte ends a line, as the platform's separator does on the release's home platform (CRLF), so
     * LF, CR and CRLF files read alike on any platform.
     */
    public static final byte[] ANY_LINE_END = {'\r', '\n'};

    /** Whether b is one of the line separator's bytes. */
    public static boolean isTerminator(byte[] lineSeparator, byte b) {
        return matchesByte(lineSeparator, b);
    }

    public static boolean matchesByte(byte[] bytes, byte b) {
        for (byte x : bytes)
            if (x == b)
                return true;
        return false;
    }

    /** Whether the bytes at offset, of which length remain, start with pattern. */
    public static boolean matchesAt(byte[] pattern, byte[] buffer, int offset, int length) {
        if (pattern == null || pattern.length > length)
            return false;
        for (int i = 0; i < pattern.length; i++)
            if (buffer[offset + i] != pattern[i])
                return false;
        return true;
    }

    /** A line separator byte: a value holding it must be quoted. */
    public boolean isSpecialByte(byte b) {
        return b == '\r' || b == '\n' || matchesByte(lineSeparator, b);
    }

    /** The separator starts at offset: a value holding it must be quoted. */
    public boolean isSpecialAt(byte[] buffer, int offset, int length) {
        return matchesAt(separator, buffer, offset, length);
    }
}
