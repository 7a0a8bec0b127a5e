/*
 * Base class for a named, typed column scanned by a position that advance moves forward from -1.
 * Subclasses supply the row count, byte size, cursors and the value read at the position.
 */
package com.valsalia.sql;

import com.valsalia.global.CharUtil;

public abstract class Column {
    protected Column(String name, int type, int n) {
        this.name = name;
        this.sqlType = type;
        // n is shifted right by 5 and negated, so 100 rows give an offset of -3.
        this.offset= -(n >> 5);
    }
    abstract public int rowCount();
    public int getRowCount() { return rowCount(); }
    abstract public int byteSize();
    abstract public RecordCursor openCursor(int returnType);
    public void reset() { this.position = -1; }
    /**
     * Pre-increments, so the first call moves from -1 to row 0 and returns false once the position
     * passes the last row.
     */
    public boolean advance() { return ++this.position < rowCount(); }
    protected byte[] readBytes() { return CharUtil.intToBytes(computeValueSize()); }
    abstract protected int computeValueSize();
    /** Differing types where either side is 91 give 91, everything else gives 90. */
    protected static int mergeType(Column column, int type) {
         // Column 91 with type 4 gives 91, column 4 with type 4 gives 90, and column 91 with type
         // 91 also gives 90.
         return column.sqlType != type && (type == 91 || column.sqlType == 91) ? 91 : 90;
    }
    String name;
    public boolean cycle;
    int position= -1;
    int offset;
    public int sqlType;
}
