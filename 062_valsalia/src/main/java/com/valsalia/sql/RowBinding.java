/*
 * Binds a row number and an array of values to a row set, so values can be read by column index
 * from the array rather than from the row set; setRow replaces both, and the name text comes from
 * the source.
 */
package com.valsalia.sql;

import com.valsalia.global.Textual;
import java.sql.SQLException;

public class RowBinding
    implements RowSource, Textual
{
    private transient AbstractRowSet2 source;
    //当前绑定行的行号。
    public transient int rowNumber;
    private transient Object[] rowValues;

    private AbstractRowSet2 getSource() throws SQLException
    {
        return source;
    }

    public String asText()
    {
        return source.asText();
    }

    //获取当前绑定行的行号。
    public int getRowNumber()
    {
        return rowNumber;
    }

    public int getRecordCount()
    {
        // Returns the bound row number, the same value as getRowNumber.
        return rowNumber;
    }

    public RowBinding(AbstractRowSet2 source)
    {
        this.source = source;
    }

    public void setRow(int rowNumber, Object[] rowValues)
    {
        this.rowNumber = rowNumber;
        this.rowValues = rowValues;
    }

    public boolean hasNext() throws SQLException
    {
        // True only while no values are bound, that is before setRow or after setRow with a null
        // array.
        return rowValues == null;
    }

    public Object getValue(ResultColumn column, int lx,
                           String bindName) throws SQLException
    {
        Object ret = null;
        // A missing array or an index past its end gives null rather than an exception: index 3 of
        // a 3-value row returns null.
        if (rowValues != null && rowValues.length > column.getIndex())
        {
            ret = rowValues[column.getIndex()];
        }
        return ret;
    }
}
