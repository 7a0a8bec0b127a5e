package com.valsalia.sql.text;

/**
 * How the CSV files of a connection are laid out and read: the _CSV_ settings and the scanning
 * limits a connection reads from its properties (see TextDatabase), copied for each table.
 */
public class CursorOptions {
    /** The field separator, the quote (null for none) and the end of a line. */
    public String separator;
    public String quoter;
    public String eol;
    /** The predefined comment at the top of a file, and the number of lines it takes. */
    public String comment;
    public int commentIndex;
    /** The number of columns of a table whose file is empty. */
    public int emptyFileColumnCount;
    /** Whether the first line holds the column names. */
    public boolean header;
    public boolean soloMode;
    public boolean readOnlyMode;
    /**
     * The rows scanned to find the column types (0 all, below 0 none), and the rows scanned for the
     * widest row (0 all; below 0 the column count is fixed at its negative).
     */
    public int maxScanRows;
    public int maxScanRows4ColumnCount;
    public boolean ignoreDirtyData;
    public boolean ignoreDirtyXML;
    /** Whether the header names are checked against the columns the table defines. */
    public boolean checkHeader;
    /** Whether a bad value only gives a warning, and whether a bad row is skipped. */
    public boolean warnOnly;
    public boolean skipInvalid;
    /** Whether values too large for the row stay in the file and are read from there. */
    public boolean keepLargeValuesInFile;
    /** Whether column widths and scales are taken from the scanned rows. */
    public boolean autoSize;
    /** Whether the separator is one char, and whether quotes inside values are escaped. */
    public boolean singleChar;
    public boolean escaped;
    /** Whether these are the connection's own options rather than a table's copy. */
    public boolean owned = true;
    /**
     * Whether a linked table's definition is complete and may be handed out, whether a linked
     * table's deleted rows are skipped by its cursor, whether the definition stays in the shared
     * table cache, and whether the column types are left unsampled when a large file is opened.
     */
    public boolean ready = true;
    public boolean skipDeleted;
    public boolean cacheable = true;
    public boolean deferred;

    public CursorOptions(String separator, String quoter, String eol, String comment, int emptyFileColumnCount,
                         boolean header, boolean soloMode, boolean readOnlyMode, int maxScanRows,
                         int maxScanRows4ColumnCount, boolean ignoreDirtyData, boolean ignoreDirtyXML) {
        this.separator = separator;
        this.quoter = quoter;
        this.eol = eol;
        this.comment = comment;
        this.emptyFileColumnCount = emptyFileColumnCount;
        this.header = header;
        this.soloMode = soloMode;
        this.readOnlyMode = readOnlyMode;
        this.maxScanRows = maxScanRows;
        this.maxScanRows4ColumnCount = maxScanRows4ColumnCount;
        this.ignoreDirtyData = ignoreDirtyData;
        this.ignoreDirtyXML = ignoreDirtyXML;
    }

    /** A copy of OTHER, for one table to change. */
    public CursorOptions(CursorOptions other) {
        this(other.separator, other.quoter, other.eol, other.comment, other.emptyFileColumnCount, other.header,
            other.soloMode, other.readOnlyMode, other.maxScanRows, other.maxScanRows4ColumnCount,
            other.ignoreDirtyData, other.ignoreDirtyXML);
        this.commentIndex = other.commentIndex;
        this.checkHeader = other.checkHeader;
        this.warnOnly = other.warnOnly;
        this.skipInvalid = other.skipInvalid;
        this.keepLargeValuesInFile = other.keepLargeValuesInFile;
        this.autoSize = other.autoSize;
        this.singleChar = other.singleChar;
        this.escaped = other.escaped;
        this.owned = false;
        this.ready = other.ready;
        this.skipDeleted = other.skipDeleted;
        this.cacheable = other.cacheable;
        this.deferred = other.deferred;
    }

    /** Whether PATTERN stands in BUFFER at OFFSET, within the LENGTH bytes left there. */
    public static boolean matchesAt(byte[] pattern, byte[] buffer, int offset, int length) {
        if (pattern.length > length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (buffer[offset + i] != pattern[i]) {
                return false;
            }
        }
        return true;
    }
}
