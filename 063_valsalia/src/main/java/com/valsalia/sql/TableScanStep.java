package com.valsalia.sql;

import com.valsalia.global.NumberCodec;

import java.sql.SQLException;

/**
 * A row set that reads its rows through a table statement (missing from the first commit, written
 * from its subclasses CursorResultSet and TextTable, from the connection, which registers the
 * statement with its transaction, and from the planner, which asks it for the table's indexes,
 * opens index conditions, locks and unlocks a record or the table, and updates and deletes the
 * current record through it): statement is that table statement, command the row set's name.
 * Over a record-numbered table (the text table's ResultTable statement) it moves, reads, locks and
 * writes through that statement's members for the record buffer it stands on, whose row is the
 * record number and whose key is that number's bytes; CursorResultSet does the same through a
 * keyed RecordStatement.
 */
public abstract class TableScanStep extends BaseRowSet {
    protected AbstractTableStatement statement;
    private final ScanOptions options = new ScanOptions();

    /** The scan's own flags: forced is set when the query calls the engine's function 90 on it. */
    static class ScanOptions {
        boolean forced;
    }

    ScanOptions getOptions() {
        return options;
    }

    protected TableScanStep(AbstractTableStatement statement, String command) {
        super(command);
        this.statement = statement;
    }

    /** The buffer of the current row: a record buffer or a key position state. */
    protected abstract UpdateCallback getCurrentRow();

    private ResultTable table() {
        return (ResultTable) statement;
    }

    private RecordBuffer buffer() {
        return (RecordBuffer) getCurrentRow();
    }

    /** Locks the record of that key (the whole table for an empty key) for owner; false where it can't be had. */
    protected boolean matchesKey(Object owner, byte[] key) throws SQLException {
        return table().setCell(owner, NumberCodec.toInt(key));
    }

    /** Lets owner's lock on the record of that key (or on the table) go. */
    protected boolean equalsKey(Object owner, byte[] key) throws SQLException {
        return table().appendRow(owner, NumberCodec.toInt(key));
    }

    public Object getValue(ColumnInfo column, int n, String encoding) throws SQLException {
        return table().getCellValue(buffer(), (ColumnDescriptor) column, n, encoding);
    }

    public int getRowCount() throws SQLException {
        return statement.getSize();
    }

    /** The row count, fetched again first where reFetch is set (the statement's setTransaction). */
    public int getRowCount(boolean reFetch) throws SQLException {
        return statement.setTransaction(reFetch);
    }

    public void beforeFirst() throws SQLException {
        table().resetRow(buffer());
    }

    public void afterLast() throws SQLException {
        table().moveToEnd(buffer());
    }

    /** The current record's number, which the statement keeps in its record buffer (getRowNumber). */
    public int getRowLength() {
        try {
            return table().getRowNumber(buffer());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean moveToPosition(int n) throws SQLException {
        return table().moveBy(buffer(), n);
    }

    public byte[] getRowKey() throws SQLException {
        return NumberCodec.toBytes(getRowLength());
    }

    public boolean setRowKey(byte[] key) throws SQLException {
        return table().moveTo(NumberCodec.toInt(key), buffer(), 1);
    }

    public boolean setRowRecord(RowLocator locator) throws SQLException {
        return table().moveTo(locator.getRowNumber(), buffer(), 1);
    }

    /** The positions one index condition keeps: the statement opens it, as the first of several is (lookupChain). */
    protected BaseValue createColumnSource(Condition condition, int n) throws SQLException {
        return statement.openCursor(getCurrentRow(), condition, n, true).getCell(condition.valueIndex);
    }

    /** Whether the table has an index for an operator on that expression text: its statement asks the table. */
    protected int executeUpdate(int operator, String sql, Object[] args) throws SQLException {
        return statement.executeUpdate(operator, sql, args);
    }

    /** Whether the table's index on that expression text is unique: its statement asks the table. */
    protected boolean isSupported(String sql) throws SQLException {
        return statement.hasObject(sql);
    }

    /**
     * Opens several index conditions of the table together (the planner's conditions at those indexes): the
     * statement's prepareCursor, as the first opens the positions and each later one narrows them.
     */
    protected BaseValue openConditions(Object[] conditions, int[] indexes, int n) throws SQLException {
        return statement.prepareCursor(getCurrentRow(), conditions, indexes, n);
    }

    /** Empties the table through the statement (countRows, the table's lookupIndex, as TRUNCATE does). */
    protected int repair() throws SQLException {
        return statement.countRows();
    }

    /**
     * Writes an UPDATE's values into the current record (the planner's UPDATE): the columns, their
     * new and old values, the value kinds, whether a deleted record is undeleted first, and the
     * lock type, handed to the table through its statement (ResultTable.applyRowsTo).
     */
    protected boolean updateRow(int[] columns, Object[] values, Object[] oldValues, int[] functions, boolean undelete, int lockType) throws SQLException {
        return table().applyRowsTo(buffer(), getRowLength(), columns, values, oldValues, functions, undelete, lockType);
    }

    /** Marks the current record deleted, or undeleted for false (ResultTable.setScrolling). */
    protected boolean deleteRow(boolean delete) throws SQLException {
        return table().setScrolling(getRowLength(), delete);
    }

    /** Holds the table for a whole-table step (the pack of its deleted records), as the statement's countRows does. */
    protected void lockCurrent() throws SQLException {
        statement.enterRead();
        try {
            statement.lock(1);
        } catch (SQLException e) {
            statement.exitRead();
            throw e;
        }
    }

    /** Lets the hold of lockCurrent go. */
    protected void unlockCurrent() throws SQLException {
        statement.exitRead();
    }

    /** The table's name as its statement was opened on it (its file's full name). */
    protected String getIndex() {
        return statement.getDatabaseName();
    }

    /** Lets the table statement go; the table is released when its last user lets go. */
    protected void closeResources(int n) throws SQLException {
        statement.releaseBackend(n);
    }
}
