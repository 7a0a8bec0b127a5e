/*
 * Holds a cell's column, row and value. The visit methods shift the column or row by one when it
 * lies at or past a given index. The value's runtime type gives the SQL type.
 */
package com.valsalia.sql.excel;

class CellToken implements CellInfo
{
    private int column;
    private int row;
    private Object value;

    public int getColumn()
    {
        return this.column;
    }

    public int getRow() {
        return this.row;
    }

    public void visitFormat(int index)
    {
        // Shifts up at or past the index: with index 3, column 3 becomes 4 and column 2 stays.
        if (this.column >= index)
            this.column += 1;
    }

    public void visitCell(int index) {
        // Shifts down only strictly past the index: with index 3, column 5 becomes 4 and column 3
        // stays.
        if (this.column > index)
            this.column -= 1;
    }

    public void visitRow(int index) {
        if (this.row >= index)
            this.row += 1;
    }

    public void visitSheet(int index) {
        if (this.row > index)
            this.row -= 1;
    }

    public Object getValue() {
        return value;
    }

    protected CellToken(int column, int row, Object value) {
        this.column = column;
        this.row = row;
        this.value = value;
    }

    public int getType() {
        // Derived from the value's runtime type, so it changes if a different kind of value is
        // stored.
        return com.valsalia.sql.common.TypeNames.typeOf(this.value);
    }

    protected static boolean isReferenceOperand(CellInfo cellInfo)
    {
        // True only for RangeRecord, IndexedToken and StyledAttribute instances; null gives false
        // because instanceof fails.
        if (((cellInfo instanceof RangeRecord)) || ((cellInfo instanceof IndexedToken)) || ((cellInfo instanceof StyledAttribute)))
        {
            return true;
        }return false;
    }
}
