/*
 * Lays an ActiveBlockCache over a scrollable result set. setSession asks the source table to
 * attach this query, and setFilter keeps the cache it is handed. While a non-empty filter is set,
 * the row count, emptiness test, row merge, buffer fill and single-value fetch each consult it
 * before deferring to the base class. onOpen and onClose both take this query off the filter's
 * pending list, drop the field and ask the handler to attach again.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Result set whose rows can be overlaid by a ActiveBlockCache filter. A row that has an entry in the
 * filter index takes its values from that entry's key instead of the base rows.
 */
public class FilteredQuery extends ScrollableResultSet {

    private ActiveBlockCache filter;

    public FilteredQuery(com.valsalia.sql.Transaction transaction,
                         java.lang.String sql,
                         com.valsalia.sql.ConnectionProperties properties,
                         int maxRows,
                         com.valsalia.concurrent.ConnectionConfig config) {

        super(transaction, sql, properties, maxRows, config);
    }

    public void setSession(AbstractTable source) {
        // The source must be an ExtendedTable, or the cast throws ClassCastException.
        super.setSession(source);
        try {
            ((ExtendedTable) source).attachFilter(this);
        }catch (SQLException ex) {
        }
    }

    protected void setFilter(ActiveBlockCache f) {
        filter = f;
    }

    /**
     * With a filter, the count is the filter's maximum size, whatever restrict says.
     */
    protected int baseRowCount(boolean restrict) throws SQLException {
        if (filter == null) {
            return super.baseRowCount(restrict);
        }
        return filter.getMaxSize();
    }

    /**
     * Empty only when the base buffer is empty and there is either no filter or an empty one.
     */
    protected boolean isBufferEmpty() {
        return super.isBufferEmpty() &&
            (filter == null || filter.isEmpty());
    }

    protected RowIterator mergeBufferedRows(RowIterator iter,
                                            IntBlockBuffer block,
                                            ColumnCondition cond,
                                            int bo,
                                            String enc) throws SQLException {

        // Rows held by the filter are taken out; its pending entries that match the condition are added.
        if (filter != null && !filter.isEmpty()) {
            com.dorlafen.global.IntList nr = new com.dorlafen.global.IntList(
                iter.getLength());
            // Stays 1 while the base list is untouched; any dropped or added row sets it to 0, and
            // only then is a new ResultRows built from nr with the iterator's name and direction.
            // For base rows 1, 2, 3 where row 2 has an index entry, nr becomes [1, 3].
            int rr = 1;
            iter.reset();
            while (iter.hasNext()) {
                int i = iter.getIndex();
                // Rows past the filter's maximum size are dropped, as are rows that have an index
                // entry.
                if (i > filter.getMaxSize()) {
                    rr = 0;
                    continue;
                }
                KeyEntry mark = (KeyEntry) filter.index.get(i);
                if (mark != null) {
                    rr = 0;
                    continue;
                }
                //put to nr.
                nr.add(i);
            }

            KeyEntry m1;
            // Each active entry whose left key the handler lacks is bound into the block and
            // tested against cond; a match appends its typeCode after the kept base rows.
            for (int i = 0; i < filter.active.size(); i++) {
                m1 = (KeyEntry) filter.active.get(i);
                if (!getHandler().contains(m1.left)) {
                    bindRow(block, m1);
                    if (com.valsalia.data.RowUtil.matches(cond, 96, enc)) {
                        rr = 0;
                        nr.add(m1.typeCode);
                    }
                }
            }

            if (rr == 0) {
                iter = new ResultRows(iter.name, nr, iter.direction);
            }
        }

        return super.mergeBufferedRows(iter, block, cond, bo, enc);
    }

    /**
     * Slot i of the first block.state slots takes the left key of the entry for row i0+i. With i0
     * at 10 and an entry only at row 11, just blocks[1] is copied, and the base fill then runs for
     * the same block.
     */
    protected void fillRowBuffer(int i0,IntBlockBuffer block) throws SQLException {

        if (filter != null && !filter.isEmpty()) {
            KeyEntry m1;
            for (int i = 0; i < block.state; i++) {
                m1 = (KeyEntry) filter.index.get(i0 + i);
                if (m1 == null) {
                    continue;
                }
                else {
                    block.blocks[i].copyFrom(m1.left);
                }
            }
        }

        super.fillRowBuffer(i0,block);
    }

    /**
     * When row i has an entry, dest gets its left key and o becomes the length of dest's data
     * before the base fetch runs.
     */
    public int fetchValue(int i,BinaryContent dest,int o) throws SQLException{
        if (filter != null && !filter.isEmpty()) {
            KeyEntry m;
            m = (KeyEntry) filter.index.get(i);
            if (m != null) {
                dest.copyFrom(m.left);
                o = dest.getData().length;
            }
        }
        return super.fetchValue(i,dest,o);
    }

    public void onOpen() {
        super.onOpen();
        if (filter != null) {
            filter.removePending(this);
            filter = null;
            try {
                getHandler().attachFilter(this);
            }catch (SQLException ex) {
            }
        }
    }

    public void onClose() {
        super.onClose();
        if (filter != null) {
            filter.removePending(this);
            filter = null;

            try {
                getHandler().attachFilter(this);
            }catch (SQLException ex) {
            }
        }
    }
}
