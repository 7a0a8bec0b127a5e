/*
 * Turns each row of an inner select into one output row per index file whose column in that row is
 * non-null. The startKey column of such a row holds the value read from that file, and the endKey
 * column holds the file's name. prepareTable must run first: it rewrites the select list and
 * records the output positions. runPlan then opens the inner select and builds the column
 * metadata. openResultSet fills a MemoryResultSet once, on its first call, and releaseIndex frees
 * whichever of the plan and the result is still held.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.storage.CancelToken;
import com.valsalia.storage.StorageConfig;
import com.valsalia.aggregate.NamedValue;
import com.valsalia.sql.common.BaseResultSet;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;

class IndexResultSet extends RowCursor {
    private Object owner;
    private ColumnRef startKey;
    private ColumnRef endKey;
    private String[] tableNames;
    private SelectIntoOutfile table;
    private PreparedResult p;
    private ColumnInfo[] columns;
    private MemoryResultSet r;
    private int[] indexColumns;
    /**
     * -1 means the key column has not been placed yet; prepareTable always sets both.
     */
    private int exactColumnIndex = -1, otherColumnsIndex = -1;

    protected IndexResultSet(Object fromClause, ColumnRef startKey, ColumnRef endKey,
            ObjectArrayList indexFiles, String queryTag, StorageConfig config) throws SQLException {
        super(queryTag, config);

        this.owner = fromClause;
        this.startKey = startKey;
        this.endKey = endKey;
        tableNames = new String[indexFiles.getSize()];
        indexFiles.copyInto(tableNames);
    }

    protected SelectIntoOutfile prepareTable(SelectIntoOutfile in) throws SQLException {
        ObjectArrayList columns = new ObjectArrayList(0);
        IntList update = new IntList();
        // Key columns are deleted from in.columns while it is walked, so i is stepped back at 106
        // to visit the element that shifted into slot i.
        for (int i = 0; i < in.columns.getSize(); i++) {
            Object column = in.columns.getElement(i);
            if (column instanceof NamedValue) {
                NamedValue vf = (NamedValue) column;
                NamedValue vf2 = new NamedValue(vf.getIdent());
                vf2.setAlias(vf.getAlias());
                columns.add(vf2);
                // Columns that match neither key pass through unchanged, and update records their
                // output position.
                if (!this.startKey.matches(vf.getIdent()) &&
                        !this.endKey.matches(vf.getIdent())) {
                    update.addIndex(columns.getSize() - 1);
                } else {
                    if (startKey.matches(vf.getIdent())) {
                        // A key column is not read from the inner select; its value is filled per
                        // index file in openResultSet.
                        exactColumnIndex = columns.getSize() - 1;
                    } else {
                        otherColumnsIndex = columns.getSize() - 1;
                    }
                    in.columns.deleteIndex(i);
                    i--;
                }
            } else if (column != null) {
                columns.add(new NamedValue(column.toString()));
                update.addIndex(columns.getSize() - 1);
            }
        }
        // Key columns that were not selected are appended after all other output columns.
        if (exactColumnIndex < 0) {
            columns.add(new NamedValue(startKey));
            exactColumnIndex = columns.getSize() - 1;
        }
        if (otherColumnsIndex < 0) {
            columns.add(new NamedValue(endKey));
            otherColumnsIndex = columns.getSize() - 1;
        }
        // indexColumns[i] is the output position of the i-th column of the inner select.
        this.indexColumns = update.toIntArray();

        // One trailing inner column per index file is appended, in the same order as tableNames.
        for (int i = 0; i < this.tableNames.length; i++) {
            in.columns.add(new NamedValue(tableNames[i]));
        }

        in.buffer.set(0, owner);
        table = in;

        // The returned outer select reads from this cursor through its buffer.
        ObjectArrayList select = new ObjectArrayList(1);
        select.add(this);
        SelectIntoOutfile s = new SelectIntoOutfile(null, null, columns, null);
        s.buffer = select;
        return s;
    }

    protected void runPlan(ResourceHolder in, ResourceHolder select, int queryType,
            StorageConfig config) throws SQLException {
        WrappedTable t2 = new WrappedTable(select);
        try {
            // The caller's entries go to the wrapped table, and the finally block clears them from
            // the holder whether or not openSelect succeeds.
            if (in.entries != null) {
                t2.entries = in.entries;
            }
            p = ConnectionUtil.openSelect(0, null, table, t2, queryType, true, config);
        } finally {
            if (in.entries != null) {
                in.entries = null;
            }
        }

        // There are pass-through columns plus the two key columns, which matches the list built in
        // prepareTable.
        columns = new ColumnInfo[indexColumns.length + 2];
        for (int i = 0; i < indexColumns.length; i++) {
            columns[indexColumns[i]] = ColumnValue.toColumn(t2.values[i], config.charset);
        }

        int maxSize = 0;
        // maxSize is the longest text among the trailing file columns. Lengths 4 and 7 give 7,
        // which becomes the precision of the endKey column.
        for (int j = indexColumns.length; j < t2.values.length; j++) {
            ColumnValue fld = (ColumnValue) ((NamedValue) t2.values[j]).getValue();
            int sint = fld.getText().length();
            if (sint > maxSize) {
                maxSize = sint;
            }
        }

        // The first file column supplies the type, precision and scale of the startKey column.
        ColumnValue keyFld = (ColumnValue) ((NamedValue) t2.values[indexColumns.length])
                .getValue();
        columns[exactColumnIndex] = new ColumnInfo(null, 9, startKey.getName(), keyFld.getSqlType(), 1,
                keyFld.getPrecision(),
                keyFld.getScale(),
                keyFld.getJdbcCategory(),
                keyFld.getOriginalName());
        columns[otherColumnsIndex] = new ColumnInfo(null, 9, endKey.getName(), 12, 0, maxSize, 0, 0,
                keyFld.getOriginalName());
        super.setColumns(columns, false, config.charset);
    }

    @Override
    protected ResultSet openResultSet() throws SQLException {
        // The rows are built only once, and later calls return the same MemoryResultSet.
        if (r == null) {
            BaseResultSet rs = ConnectionUtil.select(false, p, new CancelToken(""),
                    null, 0, 0, false, false, p.statement.handle.connProps);
            ObjectArrayList array = new ObjectArrayList();
            int count = getColumnCount(), rsCount = rs.getColumnCount();
            Object[] row = new Object[count];
            try {
            while (rs.next()) {
                for (int i = 0; i < indexColumns.length; i++) {
                    row[indexColumns[i]] = rs.getObject(i + 1);
                }
                for (int i = 0; i < tableNames.length; i++) {
                    // Inner columns are 1-based, and the file columns are the last
                    // tableNames.length columns. With rsCount 5 and two files, i = 0 reads column
                    // 4 and i = 1 reads column 5.
                    row[exactColumnIndex] = rs.getObject(rsCount - tableNames.length + i + 1);
                    if (row[exactColumnIndex] != null) {
                        row[otherColumnsIndex] = tableNames[i];
                        array.add(row);
                        // The stored row is copied so the next file's value does not overwrite it.
                        // The pass-through values carry over into the copy.
                        row = ArrayUtil.copy(row);
                    }
                }
            }
            } finally {
                rs.close();
            }
            r = new MemoryResultSet(columns, array, p.statement.handle.connProps.charset);
            try {
                // After the plan is released, p is nulled even if release throws, so releaseIndex
                // will not release it a second time.
                p.release(-1);
            } finally {
                p = null;
            }
        }
        return r;
    }

    @Override
    protected void releaseIndex(int type) throws SQLException {
        super.releaseIndex(type);
        // The plan is still held here only if openResultSet never ran.
        if (p != null) {
            try {
                p.release(type);
            } finally {
                p = null;
            }
        }
        if (r != null) {
            try {
                r.close();
            } catch (SQLException ex) {
                // A failed close is swallowed. The finally block still clears r.
                return;
            } finally {
                r = null;
            }
        }
    }
}
