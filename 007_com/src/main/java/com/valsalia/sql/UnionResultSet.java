/*
 * Concatenates two result sets behind one cursor. The constructor switches both to
 * scroll-insensitive, and cached ones to read-only, so they can be placed by absolute row. Column
 * metadata is copied from the first set. moveCursor turns a combined position into a row of either
 * set and copies that set's current row. Closing closes both, and serialization writes the type,
 * the column definitions and both sets in a fixed order that readObject reads back.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Shows the rows of first followed by the rows of second. cursorPosition is a 0-based index over both, -1
 * before the first row and the total count after the last.
 */
public class UnionResultSet extends com.dorlafen.sql.BaseResultSet
{

    //~ Instance/static variables .............................................................................

    protected com.dorlafen.sql.BaseResultSet second;
    protected com.dorlafen.sql.BaseResultSet first;

    private static final long serialVersion = 3L;

    //~ Methods ...............................................................................................

    protected boolean moveCursor(int rx) throws SQLException
    {
        int    i;

        checkOpen();
        cursorPosition += rx;

        if (cursorPosition < 0)
        {
            // Any negative position snaps back to -1, before the first row.
            beforeStart();
            return false;
        }

        if (cursorPosition < (i = first.getRowCount(true)))
        {
            // absolute is 1-based, so a combined position of 2 reads row 3 of first.
            first.absolute(cursorPosition + 1);
            currentRow = first.getCurrentRow();
            return true;
        }

        // Example: first has 3 rows and cursorPosition is 4, so this is row 1 of second, reached with
        // absolute(2).
        i = cursorPosition - i;

        if (i >= second.getRowCount(true))
        {
            // Past the end, cursorPosition is parked at the total row count.
            afterEnd();
            return false;
        }

        second.absolute(i + 1);
        currentRow = second.getCurrentRow();
        return true;
    }

    public String getSqlString()
    {
        // Uses first's SQL text only.
        return first.getSqlString();
    }

    public UnionResultSet(com.dorlafen.sql.BaseResultSet query1, com.dorlafen.sql.BaseResultSet query2)
                   throws SQLException
    {
        this.first = query1;
        this.second = query2;
        // Both sets must be scroll-insensitive because moveCursor places them by absolute row.
        query1.setResultType(ResultSet.TYPE_SCROLL_INSENSITIVE);

        if (query1 instanceof CachedResultSet)
        {
            ((CachedResultSet) query1).setConcurrencyMode(ResultSet.CONCUR_READ_ONLY);
        }

        query2.setResultType(ResultSet.TYPE_SCROLL_INSENSITIVE);

        if (query2 instanceof CachedResultSet)
        {
            ((CachedResultSet) query2).setConcurrencyMode(ResultSet.CONCUR_READ_ONLY);
        }

        // Column metadata comes from query1 only. query2's columnDefs are not consulted.
        columnSpecs = query1.getColumnInfos();
        columnDefs = query1.getColumns();
        cursorPosition = -1;
        columnMap = buildColumnMap(columnSpecs);
    }

    public void close() throws SQLException
    {
        // Marked closed first. The finally block closes second even if closing first throws, and
        // each field is nulled after its close.
        closed = true;

        try
        {
            if (first != null)
            {
                first.close();
                first = null;
            }
        }
        finally
        {
            if (second != null)
            {
                second.close();
                second = null;
            }
        }
    }

    public int getRowCount(boolean refresh) throws SQLException
    {
        // Sums both counts, for example 3 + 2 = 5, which is also the position afterEnd parks at.
        return first.getRowCount(refresh) + (second.getRowCount(refresh));
    }

    protected void afterEnd() throws SQLException
    {
        cursorPosition = getRowCount(true);
        currentRow = null;
    }

    protected void beforeStart() throws SQLException
    {
        cursorPosition = -1;
        currentRow = null;
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        try
        {
            // A scroll-sensitive type is written as scroll-insensitive, and any other type is
            // written unchanged.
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

            int count = columnDefs.length;

            out.writeInt(count);

            for (int i = 0; i < count; i++)
            {
                out.writeObject(columnDefs[i]);
            }

            out.writeObject(first);
            out.writeObject(second);
        }
        catch (SQLException ex)
        {
            throw new IOException(ex.getMessage());
        }
    }

    private void readObject(ObjectInputStream in)
                     throws SQLException, IOException, ClassNotFoundException
    {
        // The stored type is read to keep the stream in step, then the set is made
        // scroll-insensitive whatever was written.
        setResultType(in.readInt());
        setResultType(ResultSet.TYPE_SCROLL_INSENSITIVE);

        int count = in.readInt();

        columnDefs = new com.dorlafen.sql.Column[count];
        // columnSpecs shares the same array as columnDefs.
        columnSpecs = (com.dorlafen.sql.Column[]) columnDefs;

        for (int i = 0; i < count; i++)
        {
            columnDefs[i] = (com.dorlafen.sql.Column) in.readObject();
        }

        first = (com.dorlafen.sql.BaseResultSet) in.readObject();
        second = (com.dorlafen.sql.BaseResultSet) in.readObject();
        // 1000 is the value of ResultSet.FETCH_FORWARD.
        fetchDirection = 1000;

        cursorPosition = -1;
        // The cursor starts before the first row, and the name lookup map is rebuilt from the
        // column array just read.
        columnMap = buildColumnMap(columnSpecs);
    }
}
