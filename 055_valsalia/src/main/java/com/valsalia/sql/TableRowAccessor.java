/*
 * Reads values from one row of a BaseTable. setRow stores a row index plus a byte array and
 * offset, and the reading methods hand that position to the table. Each reader goes through
 * getOpenTable, which throws a SQLException when the table reports isLocked, so no read reaches a
 * table in that state.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class TableRowAccessor implements ValueReader
{
    private transient BaseTable table;
    public transient int rowIndex;
    private transient byte[] rowData;
    private transient int rowOffset;
    
    /**
     * Guards every read. The error text names the table, and the numeric code is passed to
     * SQLState unchanged.
     */
    private BaseTable getOpenTable() throws SQLException {
        if (this.table.isLocked()) {
            throw SQLState.SQLException(new StringBuffer().append("Failed to access table ").append(this.table.getName()).append(" for it has been closed.").toString(), 393216);
        }
        return this.table;
    }
    
    public int getRowIndex() {
        return this.rowIndex;
    }
    
    public int available() {
        return this.rowIndex;
    }
    
    public TableRowAccessor(final BaseTable table) {
        this.table = table;
    }
    
    /**
     * Only stores the references. rowData is not copied, so changes the caller makes to that array
     * show up in later reads.
     */
    public void setRow(final int rowIndex, final byte[] rowData, final int rowOffset) {
        this.rowIndex = rowIndex;
        this.rowData = rowData;
        this.rowOffset = rowOffset;
    }
    
    public boolean isBeforeFirst() throws SQLException {
        return this.getOpenTable().compareKeyBytes(this.rowData, this.rowOffset);
    }
    
    public boolean isAfterLast() throws SQLException {
        return this.getOpenTable().isLocked(this.rowIndex);
    }
    
    public Object readValue(final Row columnDescriptor, final int n, final String s) throws SQLException {
        return this.getOpenTable().decodeField(this.rowData, this.rowOffset, columnDescriptor, n, s);
    }
}
