/*
 * A query cursor that, once closeStatement gives it a RecordFilter, shows that filter's pending
 * changes on top of the stored data. The row count comes from the filter, the bytes of changed
 * records replace the stored bytes on reads, and added entries that match the condition are merged
 * into query results. The cursor counts as ready only when the filter has nothing pending. On
 * detach or release it leaves the filter and asks the table to refresh it.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.StatementOptions;
import com.valsalia.expr.Evaluator;
import com.valsalia.sql.common.NamedTable;
import com.valsalia.util.IntList;

import java.sql.SQLException;

public class IndexedFilterTable extends QueryCursor {
    private RecordFilter filter = null;

    public IndexedFilterTable(DbConnection con, String id, NamedTable pstmt, int sensitivity, StatementOptions lockMode) {
        super(con, id, pstmt, sensitivity, lockMode);
    }

    /**
     * Right after attaching, the table refreshes this cursor through its CachedTable form.
     */
    public void attach(BaseTable table) {
        super.attach(table);
        ((CachedTable)table).refreshCursor(this);
    }

    protected void setFilter(RecordFilter filter) {
        this.filter = filter;
    }

    protected int getRowCount(boolean estimate) throws SQLException {
        // While a filter is set, the filter's row count replaces the table's.
        return this.filter == null ? super.getRowCount(estimate) : this.filter.getRowCount();
    }

    protected boolean isReady() {
        // False while the filter still has pending entries.
        return super.isReady() && (this.filter == null || this.filter.isEmpty());
    }

    /**
     * With pending entries, each result rowid is kept unless it is past the filter's row count or
     * has a changed entry. Added entries that are not deleted and that match par are appended. If
     * anything was dropped or added, a new EmptyRows built from the kept rowids replaces the
     * result. Either way the result then goes through the superclass filter.
     */
    protected QueryResult filterRows(QueryResult result, Request req, QueryParams par, int opts, String encoding) throws SQLException {
        int allMatch;
        if (this.filter != null && !this.filter.isEmpty()) {
            IntList rowids = new IntList(result.size());
            allMatch = 1;
            result.rewind();

            while(true) {
                if (!result.hasNext()) {
                    // add pending entries that match the condition
                    for(int n = 0; n < this.filter.addedEntries.size(); ++n) {
                        FilterEntry entry = (FilterEntry)this.filter.addedEntries.get(n);
                        if (!this.getTable().isDeleted(entry.data, 0, entry.data.length)) {
                            // The entry's data is loaded into req so the condition below is tested
                            // against that entry.
                            this.loadEntry(req, entry);
                            if (Evaluator.isTrue(par, 32, encoding)) {
                                allMatch = 0;
                                rowids.add(entry.rowid);
                            }
                        }
                    }

                    if (allMatch == 0) {
                        // When allMatch is still 1, the original result goes on unchanged.
                        result = new EmptyRows(result.key, rowids, result.order);
                    }
                    break;
                }

                int rowid = result.next();
                if (rowid > this.filter.getRowCount()) {
                    allMatch = 0;
                } else if ((FilterEntry)this.filter.changedEntries.get(rowid) != null) {
                    allMatch = 0;
                } else {
                    rowids.add(rowid);
                }
            }
        }

        return super.filterRows(result, req, par, opts, encoding);
    }

    /**
     * For each record in the batch, a changed entry's bytes overwrite that record's slot at n *
     * recordLength and set its length, before the superclass runs.
     */
    protected void fillFilteredData(int firstRecordId, Request req) throws SQLException {
        if (this.filter != null && !this.filter.isEmpty()) {
            for(int n = 0; n < req.recordCount; ++n) {
                FilterEntry entry = (FilterEntry)this.filter.changedEntries.get(firstRecordId + n);
                if (entry != null) {
                    System.arraycopy(entry.data, 0, req.buffer, n * req.recordLength, entry.data.length);
                    req.lengths[n] = entry.data.length;
                }
            }
        }

        super.fillFilteredData(firstRecordId, req);
    }

    /**
     * If the record has a changed entry, its bytes are copied to the start of buffer and its
     * length replaces bufferSize before the superclass read.
     */
    public int readFiltered(int recordId, byte[] buffer, int bufferSize) throws SQLException {
        if (this.filter != null && !this.filter.isEmpty()) {
            FilterEntry entry = (FilterEntry)this.filter.changedEntries.get(recordId);
            if (entry != null) {
                bufferSize = entry.data.length;
                System.arraycopy(entry.data, 0, buffer, 0, bufferSize);
            }
        }

        return super.readFiltered(recordId, buffer, bufferSize);
    }

    /**
     * onRelease does the same steps. In both, a failed refresh is ignored so detaching still
     * completes.
     */
    public void onDetach() {
        super.onDetach();
        if (this.filter != null) {
            this.filter.removeCursor(this);
            this.filter = null;
            try {
                this.getTable().refreshCursor(this);
            } catch (SQLException e) {
                ;
            }

        }
    }

    public void onRelease() {
        super.onRelease();
        if (this.filter != null) {
            this.filter.removeCursor(this);
            this.filter = null;

            try {
                this.getTable().refreshCursor(this);
            } catch (SQLException e) {
                ;
            }

        }
    }
}
