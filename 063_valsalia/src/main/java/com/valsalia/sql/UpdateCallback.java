/*
 * Holds offset × limit grids of flags and values along with a count, and clears rows of flags by
 * range.
 */
package com.valsalia.sql;

public abstract class UpdateCallback
{
    public UpdateCallback(int offset, int limit, int count)
    {
        super();
        this.offset = offset;
        this.rows = limit;
        this.count = count;
        // Both grids have offset rows of rows columns each, so clearRange positions must lie below
        // offset.
        this.flags = new boolean[offset][rows];
        this.values = new Object[offset][rows];

    }

    /**
     * Clears the flags of <code>count</code> entries starting at
     * <code>position</code>.
     */
    public void clearRange(int position, int count)
    {
        if (count == 1)
        {
            for (int i = 0; i < rows; i++)
            {
                flags[position][i] = false;
            }
        }
        else
        {
            // Clears rows position to position + count - 1, e.g. position 2 and count 3 clear rows
            // 2, 3 and 4; count 0 clears none, and values are left as they are.
            int end = count + position;
            for (int r = position; r < end; r++)
            {
                for (int i = 0; i < rows; i++)
                {
                    flags[r][i] = false;
                }
            }
        }
    }

    public transient boolean dirty = false;
    public int offset;
    public int count;
    public int rows;
    public int cols;
    public int size;

    public Object[][] values = null;
    public boolean[][] flags = null;
}
