package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Shows the rows of first followed by the rows of second. cursor is a 0-based index over both, -1
 * before the first row and the total count after the last.
 */
public class UnionResultSet extends BaseResultSet
{

    //~ Instance/static variables .............................................................................

    protected com.dorlafen.sql.ResultSetBase second;
    protected com.dorlafen.sql.ResultSetBase first;

    private static final long serialVersion = 3L;

    //~ Methods ...............................................................................................

    protected boolean moveRelative(int rx) throws SQLException
    {
        // Moves by rx rows, then positions the matching part with absolute, which counts from 1,
        // hence the +1 below.
        int    i;

        ensureOpen();
        cursor += rx;

        if (cursor < 0)
        {
            resetRowCount();
            return false;
        }

        if (cursor < (i = first.countRows(true)))
        {
            first.absolute(cursor + 1);
            currentRow = first.getCurrentRow();
            return true;
        }

        // Example: first has 3 rows and cursor is 4, so this is row 1 of second, reached with
        // absolute(2).
        i = cursor - i;

        if (i >= second.countRows(true))
        {
            // Past the end, cursor is parked at the total row count.
            refreshRowCount();
            return false;
        }

        second.absolute(i + 1);
        currentRow = second.getCurrentRow();
        return true;
    }

    public String getSqlString()
    {
        return first.getSqlString();
    }

    public UnionResultSet(com.dorlafen.sql.ResultSetBase query1, com.dorlafen.sql.ResultSetBase query2)
                   throws SQLException
    {
        this.first = query1;
        this.second = query2;
        // Both parts are made scrollable and, when cached, read-only, because moving relies on
        // absolute positioning and row counts.
        query1.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);

        if (query1 instanceof CachedResultSet)
        {
            ((CachedResultSet) query1).setConcurrency(ResultSet.CONCUR_READ_ONLY);
        }

        query2.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);

        if (query2 instanceof CachedResultSet)
        {
            ((CachedResultSet) query2).setConcurrency(ResultSet.CONCUR_READ_ONLY);
        }

        // Column metadata comes from query1 only. query2's columns are not consulted.
        visibleColumns = query1.getVisibleColumns();
        columns = query1.getColumns();
        cursor = -1;
        columnMap = com.dorlafen.sql.Column.buildColumnMap(columns);
    }

    public void close() throws SQLException
    {
        // References are cleared after closing, so a second close skips them.
        closed = true;

        if (first != null)
        {
            first.close();
            first = null;
        }

        if (second != null)
        {
            second.close();
            second = null;
        }
    }

    public int countRows(boolean refresh) throws SQLException
    {
        return first.countRows(refresh) + (second.countRows(refresh));
    }

    protected void refreshRowCount() throws SQLException
    {
        cursor = countRows(true);
        currentRow = null;
    }

    protected void resetRowCount() throws SQLException
    {
        cursor = -1;
        currentRow = null;
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        try
        {
            // Scroll-sensitive is written as scroll-insensitive. Forward-only and any other type
            // are written unchanged.
            switch (getType())
            {
                case ResultSet.TYPE_SCROLL_INSENSITIVE :
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    out.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);

                    break;
                case ResultSet.TYPE_FORWARD_ONLY:
                default: 
                    out.writeInt(getType());                   
            }

            int count = columns.length;

            out.writeInt(count);

            for (int i = 0; i < count; i++)
            {
                out.writeObject(columns[i]);
            }

            out.writeObject(first);
            out.writeObject(second);
        }
        catch (SQLException ex)
        {
            // Only the message of the SQLException is carried over.
            throw new IOException(ex.getMessage());
        }
    }

    private void readObject(ObjectInputStream in)
                     throws SQLException, IOException, ClassNotFoundException
    {
        // The stored type is read and then replaced, so a restored set is always
        // scroll-insensitive.
        setResultSetType(in.readInt());
        setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);

        int count = in.readInt();

        columns = new com.dorlafen.sql.Column[count];
        // visibleColumns shares the same array as columns.
        visibleColumns = columns;

        for (int i = 0; i < count; i++)
        {
            columns[i] = (com.dorlafen.sql.Column) in.readObject();
        }

        first = (com.dorlafen.sql.ResultSetBase) in.readObject();
        second = (com.dorlafen.sql.ResultSetBase) in.readObject();
        // 1000 is ResultSet.FETCH_FORWARD.
        fetchDirection = 1000;

        cursor = -1;
        columnMap = com.dorlafen.sql.Column.buildColumnMap(columns);
    }
}
