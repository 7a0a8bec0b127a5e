/*
 * Presents a cached result set as a column table and owns that result set and its statement, so
 * dispose releases both. The result set must be non-null, since its column values build the
 * columns.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

public class ClosingResult extends ColumnTable 
{
    private String label2;
    private CachedResultSet primary;
    private JdbcStatement secondary;

    public ClosingResult(QualifiedName name, CachedResultSet rs,
            JdbcStatement st, String label2)
    {
        super(name.getTableName());

        setLabel(name.getLabel());

        this.primary = rs;
        this.secondary = st;

        super.initColumns(primary.columnValues, label2);
    }

    protected CachedResultSet getCursor() throws SQLException 
    {
        return primary;
    }

    protected void dispose(int ss) throws SQLException
    {
        // Each resource is closed on its own, so a failure closing the result set still lets the
        // statement close. The exception is dropped and the field is nulled in finally, so a
        // second dispose does nothing and getCursor then returns null.
        if (primary != null)
        {
            try 
            {
                primary.close();
            } 
            catch (SQLException e) 
            {
            } 
            finally 
            {
               primary = null;
            }
        }
        if (secondary != null)
        {
            try 
            {
                secondary.close();
            } 
            catch (SQLException e) 
            {
            }
            finally 
            {
               secondary = null;
            }
        }
    }
}
