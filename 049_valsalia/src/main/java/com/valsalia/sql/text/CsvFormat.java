package com.valsalia.sql.text;

/**
 * The layout of a CSV table, as the connection's _CSV_* settings give it: eolBytes separates
 * the fields (_CSV_Separator), separatorBytes ends the lines (_CSV_EOL), commentChar quotes a
 * field (_CSV_Quoter, null for none). name is the comment text written before the data and
 * columnCount its number of lines (_CSV_Comment). hasHeader says the first row holds the
 * column names (_CSV_Header), bufferSize is the column count of an empty file
 * (_CSV_ColumnCount4EmptyFile, 25 unless set, as the XML driver's CharsetDescriptor has it),
 * quoteCount the rows scanned for the column types (maxScanRows) and position those scanned
 * for the column count (maxScanRows4ColumnCount). stuffed (soloMode) and trimmed
 * (readOnlyMode) choose how the text tables read the file; flagE (ignoreDirtyData) and flagD
 * (ignoreDirtyXML) turn bad values into warnings. enabled says the column types are known, so
 * no rows are scanned for them. Written from its callers.
 */
public class CsvFormat {
    public static final byte[] COMMA_BYTES = {','};

    public byte[] eolBytes;
    public Byte commentChar;
    public byte[] separatorBytes;
    public String name;
    public int columnCount;
    public boolean hasHeader;
    public boolean stuffed;
    public boolean trimmed;
    public int quoteCount;
    public int position;
    public boolean flagE;
    public boolean flagD;
    public int bufferSize = 25;
    public boolean enabled = true;

    public CsvFormat(byte[] eolBytes, Byte commentChar, byte[] separatorBytes, String name, int columnCount,
            boolean hasHeader, boolean stuffed, boolean trimmed, int quoteCount, int position, boolean flagE,
            boolean flagD) {
        this.eolBytes = eolBytes;
        this.commentChar = commentChar;
        this.separatorBytes = separatorBytes;
        this.name = name;
        this.columnCount = columnCount;
        this.hasHeader = hasHeader;
        this.stuffed = stuffed;
        this.trimmed = trimmed;
        this.quoteCount = quoteCount;
        this.position = position;
        this.flagE = flagE;
        this.flagD = flagD;
    }

    /** A copy of every setting but enabled, which starts true, as CharsetDescriptor copies. */
    public CsvFormat(CsvFormat other) {
        this(other.eolBytes, other.commentChar, other.separatorBytes, other.name, other.columnCount, other.hasHeader,
                other.stuffed, other.trimmed, other.quoteCount, other.position, other.flagE, other.flagD);
        bufferSize = other.bufferSize;
    }

    /** Whether pattern stands in data at offset, within the length bytes left there. */
    public static boolean matchesAt(byte[] pattern, byte[] data, int offset, int length) {
        if (pattern == null || pattern.length == 0 || pattern.length > length)
            return false;
        for (int i = 0; i < pattern.length; i++)
            if (data[offset + i] != pattern[i])
                return false;
        return true;
    }

    public static boolean containsByte(byte[] bytes, byte b) {
        for (int i = 0; i < bytes.length; i++)
            if (bytes[i] == b)
                return true;
        return false;
    }

    /** A byte that ends a line: one of the line end's bytes, a carriage return or a line feed. */
    public boolean isSeparator(byte b) {
        return b == '\r' || b == '\n' || separatorBytes != null && containsByte(separatorBytes, b);
    }

    /** Whether the field separator stands in data at offset. */
    public boolean matchesEolAt(byte[] data, int offset, int length) {
        return matchesAt(eolBytes, data, offset, length);
    }
}
