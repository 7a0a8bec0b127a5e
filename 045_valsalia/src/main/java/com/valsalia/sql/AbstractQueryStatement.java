/*
 * Index-aware query support shared by query statements. lookupIndex reports the bit size of the
 * IndexMap entry for a key name; when the key is absent and match keys are given, it calls
 * QueryOptions.ensureIndex and looks again. buildCursor resolves a ColumnSpec's index, opens or
 * scans a RowCursor and fetches from it. Both methods read the indexes field set through
 * setIndexes, and buildCursor expects it to be non-null. The executor given at construction goes
 * into each key resolution, cursor open and index scan.
 */
package com.valsalia.sql;

import com.dorlafen.global.LongList;
import com.dorlafen.global.SqlException;
import com.valsalia.concurrent.TaskExecutor;
import com.valsalia.c.SqlUtil;

import java.sql.SQLException;

public abstract class AbstractQueryStatement extends NamedObject implements Queryable {
    /**
     * timeout is not used; the estimate is countRecords(quick).
     */
    public long estimateRows(boolean quick, int timeout) throws SQLException {
        return countRecords(quick);
    }

    public int getBufferSize() {
        return 0x1000;
    }

    private QueryOptions options;

    public QueryOptions getOptions() {
        return options;
    }

    public void setOptions(QueryOptions options) {
        this.options = options;
    }

    private transient IndexMap indexes = null;

    public IndexMap getIndexes() {
        return indexes;
    }

    public void setIndexes(IndexMap indexes) {
        this.indexes = indexes;
    }

    private TaskExecutor executor;

    protected AbstractQueryStatement(String name, TaskExecutor executor) {
        super(name);
        this.executor = executor;
    }

    /**
     * Returns 0 when no index map is set. If the key is still missing, indexOf results -1 and -2
     * give 2 and any other negative gives 0.
     */
    protected int lookupIndex(int expr, String keyName, Object[] matchKeys) throws SQLException {
        if (indexes == null) {
            return 0;
        }

        int idx = indexes.indexOf(keyName);
        if (idx < 0) {
            if (null != matchKeys) {
                QueryOptions.ensureIndex(this, expr, keyName, matchKeys, 0);
                idx = indexes.indexOf(keyName);
            }
        }

        if (idx < 0) {
            return (-2 == idx || -1 == idx ? 2 : 0);
        } else {
            return ((IndexEntry) indexes.get(idx)).getBitSize();
        }
    }

    protected RowSetResult buildCursor(ColumnSpec spec, int limit) throws SQLException {

        String sourceName = null;
        int indexIdx = indexes.indexOf(spec.indexName);
        Object val = IndexHelper.resolveKey(indexes, indexIdx, spec, executor, sourceName);
        String keyName = ColumnSpec.buildKey(spec, val);
        Object observedKeys = null;

        RowCursor cursor;

        // -1 and -2 open a cursor through CursorFactory instead of scanning an index; any other
        // negative index is an internal error.
        if (indexIdx == -2 || indexIdx == -1) {

            cursor = CursorFactory.open(this, spec, val, keyName, executor);

        } else if (indexIdx < 0) {

            throw SqlException.create("Inner error on query with index expression", 393216);

        } else {

            cursor = ((ScannableIndex) indexes.get(indexIdx)).scan(this, spec, val, keyName, limit, executor, sourceName);

            // Bit 1 of flags re-filters the scanned rows into a list of row ids. The cursor is
            // then replaced by a PositionCursor over that list, which keeps the scan's columns.
            if ((spec.flags & 1) != 0) {
                LongList results = new LongList(1000L);
                cursor.reset();
                while (cursor.advance()) {
                    if (matchesKey(cursor.getKey()) && !isAtEnd() && SqlUtil.filter(spec, limit, sourceName)) {
                        results.add(cursor.getRowId());
                    }
                }

                cursor = new PositionCursor(keyName, results, cursor.columns);
            }
        }

        return cursor.fetch(spec.fetchLimit);
    }

}
