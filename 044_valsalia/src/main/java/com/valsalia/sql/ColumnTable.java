package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.ObjectIntHashtable;
import com.valsalia.rowset.RowWriter;

import java.sql.SQLException;

/**
 * A table whose rows come from a result set already built: the result of a subquery in FROM, or a
 * result set that a statement hands over as a table. The subclass gives the result set through
 * getCursor; the columns are described once by initColumns, each owned by this table, so a column
 * evaluates to the value of the result set's current row. The row id of a row is its 1-based row
 * number.
 */
public abstract class ColumnTable extends AbstractRowSet {
    private ColumnInfo[] columns;
    private transient ObjectIntHashtable columnIndex;

    protected ColumnTable(String name) {
        super(name);
    }

    protected abstract CachedResultSet getCursor() throws SQLException;

    /**
     * One column per entry of columnValues: a column description, a select item or a value. An
     * aliased item takes its alias as the column name.
     */
    protected void initColumns(Object[] columnValues, String label) {
        ColumnInfo[] infos = ColumnInfo.fromValues(columnValues, label);
        columns = new ColumnInfo[infos.length];
        for (int i = 0; i < infos.length; i++) {
            String name = infos[i].getAlias() != null ? infos[i].getAlias() : infos[i].getTypeDeclaration();
            columns[i] = new ColumnInfo(this, this, i, name, infos[i]);
        }
        columnIndex = null;
    }

    protected int getColumnTotal() {
        return columns.length;
    }

    protected ColumnInfo getColumnAt(int i) {
        return columns[i];
    }

    protected ColumnInfo getColumnByName(String name) throws SQLException {
        if (columnIndex == null) {
            columnIndex = ColumnInfo.buildLookup(columns);
        }
        int i = columnIndex.get(name);
        if (i < 0) {
            int dot = name.indexOf('.');
            if (dot > 0 && dot < name.length() - 1 && name.substring(dot + 1).equalsIgnoreCase("_rowid_")) {
                return newMetaData();
            }
            return name.equalsIgnoreCase("_rowid_") ? newMetaData() : null;
        }
        return columns[i];
    }

    public Object getValue(ColumnInfo meta, int row, String enc) throws SQLException {
        return getCursor().getObject(meta.getPosition() + 1);
    }

    /** The number of rows of the result set; the cursor keeps its row. */
    public int getColumnCount() {
        try {
            CachedResultSet rs = getCursor();
            int row = rs.getRow();
            boolean after = row == 0 && rs.isAfterLast();
            int count = rs.last() ? rs.getRow() : 0;
            if (row > 0) {
                rs.absolute(row);
            } else if (after) {
                rs.afterLast();
            } else {
                rs.beforeFirst();
            }
            return count;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public int fetchCount(boolean skipNull) throws SQLException {
        return getColumnCount();
    }

    /** The 1-based number of the current row, 0 before the first. */
    public int getRowCount() throws SQLException {
        return getCursor().getRow();
    }

    public void reset() throws SQLException {
        getCursor().beforeFirst();
    }

    public void release() throws SQLException {
        getCursor().afterLast();
    }

    /** Moves by offset rows; true when the cursor lands on a row. */
    public boolean isNull(int offset) throws SQLException {
        return getCursor().relative(offset);
    }

    public byte[] getRowBytes() throws SQLException {
        return ByteUtil.toBytes(getRowCount());
    }

    public boolean writeRow(byte[] rowId) throws SQLException {
        return getCursor().absolute(ByteUtil.toInt(rowId));
    }

    public boolean writeStream(RowWriter out) throws SQLException {
        return getCursor().absolute(out.getLength());
    }
}
