/*
 * Builds an in-memory result set from a VALUES clause. The constructor normalises the value list
 * into rows, checks every row against the column-name list and derives column descriptors from the
 * first row. It then wraps the rows in a MemoryResultSet, which getResultSet returns unchanged and
 * releaseResources closes.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.aggregate.Converter;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.ObjectSize;
import java.sql.ResultSet;
import java.sql.SQLException;

class ValuesStatement
    extends ResultSetCursor
{
    private MemoryResultSet result;

    protected ValuesStatement(String tablename, ObjectArrayList keys,
                              ObjectArrayList values, ConnectionInfo i18n,
                              String lctype) throws SQLException
    {
        super(tablename, i18n);
        //VALUES 只有一个列，后跟若干常数，这样也可以
        if (keys.size() == 1 && values.size() > 1 &&
            ! (values.getElement(0) instanceof Object[]))
        {
            // With keys [x] and values 1, 2, 3, this gives three one-column rows.
            ObjectArrayList rows2 = new ObjectArrayList(values.size());
            for (int i = 0; i < values.size(); i++)
                rows2.add( (Object)new Object[]
                          {
                          values.getElement(i)});
            values = rows2;
        }
        ObjectArrayList rows = new ObjectArrayList(values.size());

        // A list of arrays means many rows, each needing one value per column; otherwise the flat
        // list is a single row.
        if (values.size() > 0 && values.getElement(0) instanceof Object[])
        {
            for (int i = 0; i < values.size(); i++)
            {
                if (! (values.getElement(i) instanceof Object[]))
                {
                    throw ErrorFactory.create(
                        "Values Grammar Error: column list must correspond to value list.",
                        270337);
                }
                Object[] row = (Object[])values.getElement(i);
                if (row.length != keys.size())
                {
                    throw ErrorFactory.create(
                        "Values Grammar Error: column list must correspond to value list.",
                        270337);
                }
                rows.add( (Object)row);
            }
        }
        else
        {
            if (values.size() != keys.size())
            {
                throw ErrorFactory.create(
                    "Values Grammar Error: column list must correspond to value list.",
                    270337);
            }
            // With keys a and b, values 1, 2 give the single row {1, 2} while 1, 2, 3 throws. An
            // empty value list throws unless the column list is also empty.
            rows.add( (Object)values.toArray());
        }

        Object[] cols;
        if (rows.size() > 0)
        {
            cols = new Object[keys.size()];
            Object[] inner = (Object[])rows.getElement(0);
            for (int iCol = 0; iCol < keys.size(); iCol++)
            {
                // A null in the first row leaves that column as its bare key. Only non-null
                // first-row values supply a type and length; later rows are not consulted.
                if (inner[iCol] == null)
                {
                    cols[iCol] = keys.getElement(iCol);
                }
                else
                {
                    cols[iCol] = new ColumnDescriptor(null, 0, (String)keys.getElement(iCol),
                                       ObjectSize.sizeOf(inner[iCol]),
                                       java.sql.ResultSetMetaData.
                                       columnNullable,
                                       Converter.lengthOf(inner[iCol],
                        32),
                                       0,
                                       0,
                                       lctype
                        );
                }
            }
        }
        else
        {
            cols = keys.toArray();
        }
        super.initColumns(cols, false, lctype);
        // Descriptors pass through ResultColumn.fromValues before the rows are wrapped.
        result = new MemoryResultSet(ResultColumn.fromValues(cols, lctype),
                                     rows, lctype);
    }

    protected ResultSet getResultSet() throws SQLException
    {
        return result;
    }

    protected void releaseResources(int threadId) throws SQLException
    {
        // After the parent's release, the result is closed with errors ignored and then dropped,
        // so a second call does nothing more here.
        super.releaseResources(threadId);
        if (result != null)
        {
            try
            {
                result.close();
            }
            catch (SQLException ex)
            {
            }
            finally
            {
                result = null;
            }
        }
    }

}
