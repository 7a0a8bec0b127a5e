/*
 * Pushes row data into a list of RowEntry objects for one AbstractTable. bindEntry binds an entry
 * and sets dirty, and each update method returns at once while dirty is false, so updates flow
 * only after a bind and stop after clearAll. Every update loads the row bytes into the shared
 * TableCursor2 buffer and reads the entry's value under a lock on that buffer, then stores the
 * converted value outside the lock. scanUpdates walks the table's records to fill one entry.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class RecordUpdater {
    protected TableCursor2 buffer = null;
    protected com.valsalia.global.ObjectList entries = new com.valsalia.global.ObjectList();
    protected boolean dirty = false;

    protected RecordUpdater(AbstractTable table) {
        ownerTable = table;
        buffer = new TableCursor2(table);
    }

    /**
     * Clears entry state, then drops the list itself; the null check makes a second flush do
     * nothing.
     */
    public synchronized void flush() {
        if (entries != null) {
            clearAll();
            entries = null;
        }
    }

    public synchronized void clearAll()
    {
        for (int i = 0; i < entries.size(); i++) {
            ((RowEntry) entries.get(i)).clearState();
        }
        dirty = false;
    }

    public synchronized void updateAll(int updateCount, byte values[], int rowSize, String locale) throws SQLException {
        if (!dirty) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            updateEntry((RowEntry) entries.get(i), updateCount, values, rowSize, locale);
        }
    }

    public synchronized void updateEach(int record, byte values[], int rowSize, String locale)
            throws SQLException {
        if (!dirty) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            applyUpdate((RowEntry) entries.get(i), record, values, rowSize, locale);
        }
    }

    public void updateAllWith(int record, byte values[], int rowSize, byte values2[], int rowSize2, String locale) throws SQLException {
        updateList(entries, record, values, rowSize, values2, rowSize2, locale);
    }

    /**
     * Each entry gets two writes for the same record: first values through the fallback put, then
     * values2 through putValue.
     */
    public synchronized void updateList(com.valsalia.global.ObjectList list, int record, byte values[], int rowSize, byte values2[], int rowSize2, String locale)
            throws SQLException {
        if (!dirty) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            applyUpdate((RowEntry) list.get(i), record, values, rowSize, locale);
            updateEntry((RowEntry) list.get(i), record, values2, rowSize2, locale);
        }
    }


    public synchronized void bindEntry(RowEntry entry, com.valsalia.global.RowIterable index, com.valsalia.expr.Condition parts, byte data[][], int column) throws SQLException {
        entry.bind(this, column);
        dirty = true;
        entry.writeRow(index, parts, data);
    }

    protected void updateEntry(RowEntry iterator, int rows, byte values[], int rowSize, String locale) throws SQLException {
        Object value;
        // setData and getValue share one lock so no other caller can load different row bytes into
        // buffer between the two; putValue then runs after the lock is released.
        synchronized (buffer)
        {
            buffer.setData(rows, values, rowSize);
            value = com.valsalia.expr.ValueOps.convertValue(iterator.getValue(), 0, locale);
        }
        iterator.putValue(value, rows, locale);
    }

    protected void updateWithRow(RowEntryWithRow realTs, int rows, byte values[], int rowSize, String locale, int rowCount) throws SQLException {
        Object value;
        synchronized (buffer)
        {
            buffer.setData(rows, values, rowSize);
            value = com.valsalia.expr.ValueOps.convertValue(realTs.getValue(), 0, locale);
        }
        realTs.insertRange(value, rows, locale, rowCount);
    }

    private void applyUpdate(RowEntry iterator, int updateCount, byte values[], int rowSize, String locale)
            throws SQLException {
        Object value;
        synchronized (buffer)
        {
            buffer.setData(updateCount, values, rowSize);
            value = com.valsalia.expr.ValueOps.convertValue(iterator.getValue(), 0, locale);
        }
        iterator.putValueFallback(value, updateCount, locale);
    }

    /**
     * 扫描表中的每条记录并写入 entry
     */
    protected void scanUpdates(RowEntry entry, int rowCount) throws SQLException {
        // In-memory entries whose value has size 1 take the ranged insert with the row count.
        // Everything else goes through updateEntry.
        boolean rie = (entry instanceof RowEntryWithRow) && com.valsalia.expr.ValueOps.objectSize(entry.getValue(), 1) == 1;
        String locale = ownerTable.getCharsetName();
        // A one-row block, reused for every record read in the loop.
        RecordBlock rowData = new RecordBlock(1, ownerTable.getRowLimit(), ownerTable.getSectorSize());
        int startRowCount = ownerTable.fetchRows(true, rowCount);
        for (int i = 1; i <= startRowCount; i++) {
            // The row count is refetched when the loop reaches its last known row, so rows
            // reported later are still visited; e.g. with 3 rows known, i = 3 fetches again and
            // the loop goes on to 4 if more are reported.
            if (i + 1 > startRowCount) {
                startRowCount = ownerTable.fetchRows(true, rowCount);
            }
            // Records for which readRecords returns zero or less are skipped.
            if (ownerTable.readRecords(null, i, 1, rowData, 0) <= 0) {
                continue;
            }
            if (rie) {
                updateWithRow((RowEntryWithRow) entry, i, rowData.data, 0, locale, startRowCount);
            } else {
                updateEntry(entry, i, rowData.data, 0, locale);
            }
        }
    }

    private AbstractTable ownerTable;
}
