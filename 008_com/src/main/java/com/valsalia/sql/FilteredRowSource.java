package com.valsalia.sql;

import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.io.ConnectionSettings;
import java.sql.SQLException;

/**
 * A BufferedResultSet that merges the pending changes tracked by a lock
 * manager into the rows it presents.
 * 
 */
public class FilteredRowSource extends BufferedResultSet implements RowVisitorTarget {

    /** The filter on rows with a database lock. */
    private LockManager filter;

    /**
     * Construct a result set using rows from a table.
     *
     * @param drv       The current driver.
     * @param sql       The statement text.
     * @param tableName The name of the table to read.
     * @param cursorType
     * @param settings
     */
    public FilteredRowSource(LockManager drv, String sql, QualifiedName tableName, int cursorType,
            ConnectionSettings settings) {
        super(drv, sql, tableName, cursorType, settings);
    }

    /**
     * Registers this row source as an open cursor of the table.
     */
    @Override
    public void setTable(AbstractTable table) {

        super.setTable(table);
        // Besides the base registration, the table also records this source as one of its open
        // cursors.
        table.addOpenCursor(this);
    }

    /**
     * Set the filter used to detect pending and committed updates.
     *
     * @param lockManager The filter.
     */
    @Override
    public void setLockManager(LockManager lockManager) {

        this.filter = lockManager;
    }

    /** Uses the lock id of the filter as the row count when a filter is set. */
    @Override
    protected long countBaseRows(boolean subtractDeleted) throws SQLException {

        // With a filter set, the lock id is the row count and subtractDeleted is ignored.
        return filter == null ? super.countBaseRows(subtractDeleted) : filter.getLockId();
    }

    /** Unchanged only while the filter, if any, is idle. */
    @Override
    protected boolean isUnchanged() {

        // A busy filter makes the rows count as changed even when the base state is unchanged.
        return super.isUnchanged() && (filter == null || filter.isIdle());
    }

    /** Add changes pending in the filter to a row set. */
    @Override
    protected ResultRows mergePending(ResultRows result, ColumnSet columns,
            FilterCondition filter, String tableName) throws SQLException {

        // With no filter or an idle one nothing is pending, so the base merge runs on the rows as
        // given.
        if (this.filter == null || this.filter.isIdle())
            return super.mergePending(result, columns, filter, tableName);

        // Drop rows past the lock id and rows with pending changes.
        LongArrayList filteredRows = new LongArrayList(result.getRowCount());
        boolean unchanged = true;
        MutableInt pos = new MutableInt();
        for ( result.seek(pos); result.advance(pos); ) {
            long recNo = result.readPosition(pos);
            // Records past the lock id are hidden. Records with a pending entry are dropped here
            // and can return through the pending list below.
            if (recNo > this.filter.getLockId()) {
                unchanged = false;
            }
            else if (this.filter.pendingByKey.lookup(ValueConverter.boxLong(recNo)) != null) {
                unchanged = false;
            }
            else {
                filteredRows.onValue(recNo);
            }
        }

        // Add pending rows that match the condition.
        for (int i = 0; i < this.filter.pendingTasks.size(); i += 1) {
            FilterEntry insert = (FilterEntry) this.filter.pendingTasks.get(i);
            // Pending entries whose row is deleted are skipped before loading, so they never reach
            // the condition.
            if (getTable().isNullValue(insert.data))
                continue;
            // The condition reads the values just loaded into the columns, so the load must come
            // before checkCondition.
            columns.setFieldValue(columns.getCurrentRow(), insert);
            if (AbstractTable.checkCondition(filter, getSettings(), tableName)) {
                unchanged = false;
                filteredRows.onValue(insert.rowId);
            }
        }

        // A new ScanResult is built only when a row was dropped or added; otherwise the original
        // result goes on as is.
        if (!unchanged)
            result = new ScanResult(result.alias, filteredRows, result.source);
        return super.mergePending(result, columns, filter, tableName);
    }

    /** Merge uncommitted changes from the lock manager during refill. */
    @Override
    protected void fillFromBuffer(ColumnSet columns) throws SQLException {

        if (filter != null && !filter.isIdle()) {
            boolean[] removed = null;
            for (int i = 0; i < columns.getRowCount(); i += 1) {
                // A pending row replaces the buffered one before the lock-id check.
                FilterEntry entry = (FilterEntry) filter.pendingByKey.lookup(columns.getValue(i));
                if (entry != null)
                    columns.setRawValue(i, entry.data);
                if (ByteConverter.toLong(columns.getValue(i)) > filter.getLockId()) {
                    // The flags are allocated only once the first row has to go.
                    if (removed == null)
                        removed = new boolean[columns.getRowCount()];
                    removed[i] = true;
                }
            }
            if (removed != null) {
                // Compact the remaining rows to the front.
                int out = 0;
                for (int i = 0; i < columns.getRowCount(); i += 1) {
                    if (!removed[i]) {
                        // Rows keep their order. With flags false, true, false, row 2 moves to
                        // slot 1 and the buffer is truncated to 2.
                        if (out != i)
                            columns.setFieldValue(out, columns.rowAt(i));
                        out += 1;
                    }
                }
                columns.setRowCount(out);
            }
        }
        super.fillFromBuffer(columns);
    }

    /** Get the binary value for a specific row and column. */
    public Object getValueAt(long recNo, BinaryValue out) throws SQLException {

        // A pending row for this record is written into out before the base lookup.
        if (filter != null && !filter.isIdle()) {
            FilterEntry entry = (FilterEntry) filter.pendingByKey
                    .lookup(ValueConverter.boxLong(recNo));
            if (entry != null)
                out.setValue(entry.data);
        }
        return super.getRowValue(recNo, out);
    }

    /** Reset and detach from the database lock. */
    @Override
    public void reset() {

        super.reset();
        if (null != filter) {
            // The filter is released and cleared before it registers again as an open cursor, so a
            // repeat call skips this block. A failing registration is ignored.
            filter.releaseWaiter(this);
            filter = null;

            try {
                getTable().addOpenCursor(this);
            } catch (SQLException ignore) {
            }
        }
    }

    /** Detach from the database lock. */
    @Override
    public void close() {

        super.close();
        if (null != filter) {
            // Same detach sequence as reset.
            filter.releaseWaiter(this);
            filter = null;

            try {
                getTable().addOpenCursor(this);
            } catch (SQLException ignore) {
            }
        }
    }

}
