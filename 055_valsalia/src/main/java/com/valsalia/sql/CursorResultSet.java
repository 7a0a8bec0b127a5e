/*
 * Serves an internal result set from one of two sources: a row reader together with the statement
 * that produced it, or a clone of the JDBC result set held by a shared table. Column metadata is
 * set up in the base class from the table info either way. openResultSet returns whichever source
 * was stored, and close releases the shared table, the result set and the statement in that order.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.JdbcResultSet;
import com.valsalia.sql.common.TableInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 内部结果集。
 */

public class CursorResultSet extends AbstractCursorResultSet
{
    /**
     * Set only by the shared-table constructor; close resets its range and drops it.
     */
    private SharedTable session;

    private ResultSet resultSet;

    private SqlStatement statement;

    public CursorResultSet(TableInfo table, RowReader rs,
            SqlStatement statement, String longVarTypes) throws SQLException
    {
        super(table.getTable());
        this.setColumn(table.getColumn());
        super.initColumns(rs.rows, longVarTypes);
        this.resultSet = rs;
        this.statement = statement;
    }

    protected CursorResultSet(TableInfo table, SharedTable t,
            String longVarTypes) throws SQLException
    {
        super(table.getTable());
        this.setColumn(table.getColumn());
        this.session = t;
        // 克隆一份
        JdbcResultSet jrs = (JdbcResultSet) ((JdbcResultSet) t.getHandle2()).clone();
        super.initColumns(jrs.getColumns(), longVarTypes);
        this.resultSet = jrs;
    }

    protected ResultSet openResultSet() throws SQLException
    {
        return this.resultSet;
    }

    /**
     * Each resource is nulled in a finally block, so a repeated call skips anything already
     * released; errors from closing the result set and the statement are swallowed.
     */
    protected void close(int pid) throws SQLException
    {
        if (session != null)
        {
            try
            {
                session.setRange(6, 0);
            }
            finally
            {
                session = null;
            }
        }
        if (this.resultSet != null)
        {
            try
            {
                this.resultSet.close();
            }
            catch (SQLException e)
            {
                ;
            }
            finally
            {
                this.resultSet = null;
            }
        }
        if (this.statement != null)
        {
            try
            {
                this.statement.close();
            }
            catch (SQLException e)
            {
                return;
            }
            finally
            {
                this.statement = null;
            }
        }
    }
}
