/*
 * Base for statements that hand nearly all cursor, row and metadata work to one DbConnection and
 * the table metadata it returns. The constructor binds and registers the connection.
 * closeStatement closes the cursor and the connection, then drops both the connection and the
 * column cache, so the other methods need a statement that is still open. Subclasses supply the
 * cursor through getCursorState, which most delegating methods pass on. Resolved result columns
 * are cached per ColumnRef.
 */
package com.valsalia.sql;

import com.dorlafen.global.HashTableBase;
import com.dorlafen.global.Identifier;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ValueParser;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class StatementBase extends StatementResource
{
    /**
     * One ResultColumn per ColumnRef, so repeated lookups reuse the same column object.
     */
    private HashTableBase columnCache = new HashTableBase();
    protected DbConnection connection;

    protected boolean hasNextRows() throws SQLException
    {
        return getMetaData().hasMoreRows();
    }

    /**
     * When columnRef is null it is taken from the connection by bufferOrdinal. A cache miss
     * creates the column through the connection and stores it. Out-of-range ordinals and SQL
     * errors are swallowed, so callers get null for any failure, the same as for an unknown
     * column.
     */
    protected ResultColumn getColumn(int bufferOrdinal, ColumnRef columnRef)
    {
        ResultColumn result = null;
        try
        {
            if (columnRef == null)
            {
                columnRef = this.connection.getColumnRef(bufferOrdinal);
            }
            if (columnRef != null)
            {
                result = (ResultColumn) this.columnCache.get(columnRef);
                if (result == null)
                {
                    result = this.connection.createColumn(this, bufferOrdinal, columnRef);
                    this.columnCache.put(columnRef, result);
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // treated as no such column
        }
        catch (SQLException e)
        {
            // treated as no such column
        }
        return result;
    }

    /**
     * Looks the identifier up as a table column first. Only if that fails are the pseudo names
     * _rowid_, _LockFlag_ and _values_ tried, so a real column with one of those names wins.
     * Pseudo columns are not cached.
     */
    protected ResultColumn resolveColumn(Identifier id) throws SQLException
    {
        ColumnRef ref = this.connection.findColumn(id);
        if (ref == null)
        {
            if (id.isNamed("_rowid_"))
            {
                return getRowIdColumn();
            }
            if (id.isNamed("_LockFlag_"))
            {
                // Selecting _LockFlag_ is recorded on the cursor state before the column is
                // returned.
                getCursorState().lockFlagSelected = true;
                return new LockFlagColumn(this);
            }
            if (id.isNamed("_values_"))
            {
                return new ValuesColumn(this);
            }
            // Retries with the identifier converted against the table charset: first with no
            // source charset when a client charset is set, then from the client charset when
            // ValueParser.sameText says the two names differ.
            String defaultChema = this.connection.getTableMeta().getCharsetName();
            if (this.connection.clientCharset != null)
            {
                ref = this.connection.findColumn(id.convert(null, defaultChema));
            }
            if ((ref == null) && (!ValueParser.sameText(defaultChema, this.connection.clientCharset, true)))
            {
                ref = this.connection.findColumn(id.convert(this.connection.clientCharset, defaultChema));
            }
        }
        if (ref != null)
        {
            // The ordinal is not used to find the column here, because the ref is already known;
            // it is only passed on to createColumn on a cache miss.
            return getColumn(-2147483648, ref);
        }
        return null;
    }

    public DbConnection getConnection()
    {
        return this.connection;
    }

    public AbstractTable getMetaData() throws SQLException
    {
        return this.connection.getTableMeta();
    }

    protected Object getFieldValue(String columnName) throws SQLException
    {
        return getMetaData().getFieldValue(columnName);
    }

    protected ObjectList queryRows(int top, boolean percent, String where) throws SQLException
    {
        return getMetaData().queryRows(top, percent, where);
    }

    /**
     * Passes null to the superclass, then binds the connection through setConnection and the
     * field, and registers with it.
     */
    protected StatementBase(DbConnection dbConnection, String sqlString)
    {
        super(null);
        setConnection(dbConnection);
        setSql(sqlString);
        this.connection = dbConnection;
        dbConnection.register();
    }

    protected abstract int readRow(ColumnRef[] columns, ResultSet resultSet) throws SQLException;

    protected int executeUpdate(int sqlType, String sql, Object[] args) throws SQLException
    {
        return this.connection.executeUpdate(sqlType, sql, args);
    }

    protected RowSetResult getResultCursor(ColumnSpec columnSpec, int offset) throws SQLException
    {
        return this.connection.query(getCursorState(), columnSpec, offset).withFilter(columnSpec.filter);
    }

    protected RowSetResult openCursor(Object[] values, int[] indexArray, int count) throws SQLException
    {
        return this.connection.openCursor(getCursorState(), values, indexArray, count);
    }

    /**
     * Any SQLException from countRows is swallowed and reported as 0 rows.
     */
    public long getRowCount()
    {
        try
        {
            return countRows(false);
        }
        catch (SQLException e)
        {
            return 0L;
        }
    }

    public long countRows(boolean accurate) throws SQLException
    {
        return this.connection.countRows(accurate);
    }

    protected int getRowIndex() throws SQLException
    {
        return this.connection.getRowIndex();
    }

    protected void skipRows(int offset) throws SQLException
    {
        this.connection.skipRows(offset);
    }

    protected void releaseObject(Object resource)
    {
        if (this.connection != null)
        {
            this.connection.release(resource);
        }
    }

    /**
     * Runs under the instance lock. The finally clears connection even if closing throws, so a
     * second call skips both close calls. The column cache is dropped as well.
     */
    protected void closeStatement(int msec) throws SQLException
    {
        synchronized (this)
        {
            if (this.connection != null)
            {
                try
                {
                    this.connection.closeCursor(getCursorState());
                    this.connection.close(msec);
                }
                finally
                {
                    this.connection = null;
                }
            }
            this.columnCache = null;
        }
    }

    public final boolean isEof() throws SQLException
    {
        return this.connection.getTableMeta().isEof(getCurrentValue());
    }

    protected com.valsalia.concurrent.RowLock takeLock(Object rowKey, Object oldRowValue) throws SQLException
    {
        return this.connection.lockRow(rowKey, oldRowValue);
    }

    protected boolean checkIntegrity(Object op, Object rowValue) throws SQLException
    {
        return this.connection.checkIntegrity(op, rowValue);
    }

    /**
     * While open, equality is defined by the connection alone; a closed statement equals only
     * itself. Any other object is compared directly with that connection.
     */
    public boolean equals(Object obj)
    {
        if (this.connection == null)
        {
            return this == obj;
        }
        if ((obj instanceof StatementBase))
        {
            return this.connection.equals(((StatementBase) obj).connection);
        }
        return this.connection.equals(obj);
    }

    protected void addOperation(int sqlType, ObjectList obs, ObjectList necessaryConstraints, int maxTries, com.valsalia.concurrent.CommandListener commandListener)
    throws SQLException
    {
        this.connection.getTableMeta().addOperation(this, sqlType, obs, necessaryConstraints, maxTries, commandListener);
    }

    protected final int readQuery(boolean buildHierachy, String viewName, String tableName, boolean keepRowIndex, IndexColumn[] columns, int maxRows, int commandId, com.valsalia.concurrent.CommandListener commandListener) throws SQLException
    {
        return 0;
    }

    protected abstract void setRow(int row) throws SQLException;

    /**
     * Subclasses provide the cursor that most of the delegating calls here pass to the connection
     * or the metadata.
     */
    protected abstract Cursor getCursorState();

    public Object getCurrentValue() throws SQLException
    {
        return getCursorState().getCurrentValue();
    }

    public final long getTotalRows() throws SQLException
    {
        return this.connection.getTableMeta().getTotalRows(getCursorState());
    }

    public final boolean isAtEnd() throws SQLException
    {
        return this.connection.getTableMeta().isAtEnd(getCursorState());
    }

    protected final boolean checkRows(boolean refresh) throws SQLException
    {
        return this.connection.checkRows(getCursorState(), refresh);
    }

    protected final boolean matchValue(Object exclude, boolean matched) throws SQLException
    {
        return this.connection.matchValue(exclude, matched);
    }

    protected int getColumnCount() throws SQLException
    {
        return getMetaData().getColumnCount();
    }
}
