package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Base of the row sources a statement reads (tables, result sets, joins): named by the statement
 * (its alias), each gives its current row's key and bytes.
 */
public abstract class ByteSource extends com.valsalia.sql.common.TableName {

    /** The JDBC result type and concurrency the source's rows are read with (AbstractResultSet takes its table's). */
    protected int resultSetType = java.sql.ResultSet.TYPE_FORWARD_ONLY;
    protected int concurrency = java.sql.ResultSet.CONCUR_READ_ONLY;

    protected ByteSource(String name) {
        super(name);
    }

    protected void setResultSetType(int type) {
        resultSetType = type;
    }

    protected void setConcurrency(int concurrency) {
        this.concurrency = concurrency;
    }

    /**
     * Hands the source, at index among a query's FROM sources, the query's conditions and the plan
     * of each (their sides' costs, as indexStatus answered them): a source that answers indexStatus
     * leaves them as they are.
     */
    protected void applyCost(int index, com.valsalia.global.ObjectList conditions,
            com.valsalia.global.ObjectList plans, int flags, int emptyMode) throws SQLException {
    }

    /** The kind of result the source gives: its kind of storage. */
    protected int getResultType() throws SQLException {
        return getStorageType();
    }

    /**
     * Row hooks of a source that reads a table through a row holder (ResultImpl): drop the rows
     * held, write them back, whether row what is held, go to the record of a key. A source that
     * holds no rows has nothing to drop or write; a key is its bookmark.
     */
    public void clearRows() throws SQLException {
    }

    public void flush() throws SQLException {
    }

    public boolean isSet(int what) throws SQLException {
        return false;
    }

    public boolean addRowBytes(byte[] key) throws SQLException {
        return moveToBookmark(key);
    }

    public boolean addRow(com.valsalia.store.KeySource reader) throws SQLException {
        return moveToBookmark(com.valsalia.global.ArrayUtil.toBytes(reader.getKey()));
    }

    /** A result of rows counts no update (-1, as JDBC's getUpdateCount). */
    protected int getUpdateCount() throws SQLException {
        return -1;
    }

    /**
     * The kind of storage the source reads, as ExpressionBinder2 picks the row list a key range
     * fills by it: 4 for an XML table (XmlTable); 0 for a source that names none.
     */
    protected int getStorageType() {
        return 0;
    }

    /**
     * The index rows of the table the source reads, as DatabaseConnection lists them for
     * getIndexInfo (info type 3 or 4); none for a source that keeps no index (XmlTable's too).
     */
    protected com.valsalia.global.ObjectList getIndexList(int infoType, boolean unique, String charset) throws SQLException {
        return new com.valsalia.global.ObjectList(0);
    }

    /** The catalog of the table the source reads; null where its name is not qualified. */
    public String getCatalogName() {
        return null;
    }

    /** The schema of the table the source reads; null where its name is not qualified. */
    public String getSchemaName() {
        return null;
    }

    public String getAlias() {
        return alias;
    }

    /** The named column's value in the first row (a variable that ExpressionBinder2.getVariable reads); null with no row. */
    public Object readValue(String column) throws SQLException {
        beforeFirst();
        return skip(1) ? getValue(findColumn(column), 32, null) : null;
    }

    /** The record number (row id) of the current row. */
    public abstract int getRecordNumber() throws SQLException;

    /** Frees what the source holds; type tells why (as CursorStateBase.release's status). */
    protected abstract void release(int type) throws SQLException;

    protected abstract com.valsalia.sql.common.ColumnDescriptor findColumn(String name) throws SQLException;

    protected abstract com.valsalia.sql.common.ColumnDescriptor getColumn(int index);

    protected abstract int getColumnCount();

    public abstract int getRowCount();

    public abstract int getRowCount(boolean moveRows) throws SQLException;

    public abstract void beforeFirst() throws SQLException;

    public abstract void afterLast() throws SQLException;

    public abstract byte[] getBookmark() throws SQLException;

    public abstract boolean moveToBookmark(byte[] bookmark) throws SQLException;

    /**
     * The _rowid_ column (slot -1): the record number of the current row, as an INTEGER, which
     * a result gives for that name whatever columns it has (AbstractResultSet, JoinCursor,
     * CursorRowSource).
     */
    protected com.valsalia.sql.common.ColumnDescriptor getRowIdColumn() {
        return new com.valsalia.sql.common.ColumnDescriptor(this, -1, "_rowid_", java.sql.Types.INTEGER,
                java.sql.ResultSetMetaData.columnNoNulls, 4, 10, 0, null) {
            @Override
            public Object getValue(int mode, String encoding) throws SQLException {
                return getRecordNumber();
            }
        };
    }

    /**
     * Moves to the row a cursor of row ids holds (the row an index search or a key range found,
     * ExpressionBinder2's scans): its bytes are this source's bookmark of that row.
     */
    public boolean moveTo(ScrollableCursor position) throws SQLException {
        return moveToBookmark(position.getCurrentBytes());
    }

    public abstract boolean skip(int offset) throws SQLException;

    /** Whether the current row is marked deleted. */
    public abstract boolean isDeleted() throws SQLException;

    public abstract Object getValue(com.valsalia.sql.common.ColumnDescriptor col, int actualColType, String colName) throws SQLException;

    /**
     * How this source can search the named column (an index over it: above 0, 2 for the row id);
     * 0 for a source that keeps no index, as IndexedQuery gives with none.
     */
    protected int indexStatus(int kind, String column, Object[] args) throws SQLException {
        return 0;
    }

    /**
     * The rows a condition on an indexed column selects, as a cursor of row ids (IndexedQuery and
     * AbstractResultSet search their indexes); a source whose indexStatus is 0 has none to search.
     */
    protected ScrollableCursor getValueSet(Condition condition, int mode) throws SQLException {
        throw new SQLException("Table " + getTableName() + " has no index to search.");
    }

    /**
     * Adds a catalog row for each column of source whose name matches columnPattern, as
     * DatabaseConnection lists a table's and a view's columns: type 2 the 8 columns of
     * DatabaseMetaData.getColumnPrivileges, any other type the first 18 of getColumns.
     */
    public static void collectRows(int type, com.valsalia.global.ObjectList rows, ByteSource source, String catalog,
            String schema, String columnPattern) throws SQLException {
        // the table's own name, as getTables lists it: a table's source is named by its full name
        String table = source.getTableName();
        String prefix = source.getCatalogName() == null ? source.getSchemaName()
                : source.getSchemaName() == null ? source.getCatalogName() : source.getCatalogName() + '.' + source.getSchemaName();
        if (prefix != null && table != null)
            table = com.valsalia.sql.common.NameUtil.unqualify(table, prefix);
        for (int i = 0; i < source.getColumnCount(); i++) {
            com.valsalia.sql.common.ColumnDescriptor column = source.getColumn(i);
            String name = column.getName();
            if (columnPattern != null && columnPattern.length() > 0 && !"%".equals(columnPattern)
                    && !com.valsalia.compare.LikeMatcher.matches(name.toLowerCase(), columnPattern.toLowerCase()))
                continue;
            if (type == 2) {
                rows.add(new Object[] { catalog, schema, table, name, null, "", "SELECT, INSERT, UPDATE, REFERENCES", "YES" });
                continue;
            }
            Object def = column.getDefaultValue();
            rows.add(new Object[] { catalog, schema, table, name, column.getType(),
                    com.valsalia.sql.common.TypeUtil.typeName(column.getType(), column.isUnsigned()),
                    column.getPrecision() > 0 ? column.getPrecision() : column.getLength(), null,
                    Math.max(column.getScale(), 0), 10, column.getNullable(), null,
                    def == null ? null : def.toString(), null, null, column.getLength(), i + 1,
                    column.getNullable() == java.sql.ResultSetMetaData.columnNullable ? "YES" : "NO" });
        }
    }

    /** The length of this source's bookmark, a record number's 4 bytes. */
    public int recordLength() {
        return 4;
    }

    /** Puts the bookmark of the current row into its slot (level) of a row being built. */
    public void writeTo(com.valsalia.expr.BinaryWriter writer, byte[] row, int level) throws SQLException {
        writer.putPosition(row, level, getBookmark());
    }
}
