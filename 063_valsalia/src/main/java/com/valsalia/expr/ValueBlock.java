package com.valsalia.expr;

/**
 * A block of row values; index selects the current row.
 */
public class ValueBlock
{
    public int index=0;
    public byte[ ][ ] bytes;
    public Object[ ][ ] values;
    
    /**
     * Reads from the row selected by index, not by an argument.
     */
    public  Object valueAt(int columnIndex)
    {
        return values[ index ][ columnIndex ];
    }

    public void clear()
    {
        bytes = null;
        values = null;
    }
    
    /**
     * Drops both arrays so the row data is not held on to.
     */
    protected void finalize()
    {
        clear();
    }
}
