/*
 * Base for cursors over a list of int row values that a subclass stores and exposes through
 * count() and valueAt. A position starts at -1, before the first entry, walks through 0..count()-1
 * and parks at count() past the end. Reads turn the position into a list index, mirrored for the
 * backward direction, and pass it to valueAt. The copyOnWrite flag is only stored here, for
 * subclasses that change the list.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.rowset.RowCursor;

import java.sql.SQLException;

public abstract class IndexedCursor
        implements RowCursor
{
    protected boolean copyOnWrite;
    protected int direction;
    int position = -1;

    protected IndexedCursor(boolean copyOnWrite, int direction)
    {
        this.copyOnWrite = copyOnWrite;
        this.direction = direction;
    }

    public int getCount()
    {
        return count();
    }

    public void reset()
            throws SQLException
    {
        this.position = -1;
    }

    public void moveToEnd()
            throws SQLException
    {
        this.position = count();
    }

    public int getNextIndex()
            throws SQLException
    {
        return this.position + 1;
    }

    /**
     * The ordinal of the current row, 1 for the first, as a bitmap cursor counts its matches.
     */
    public int currentRowOrdinal()
            throws SQLException
    {
        return this.position + 1;
    }

    /**
     * Adds a signed offset and, when it leaves 0..count()-1, clamps to -1 or count() so the next
     * move starts from that edge; with 3 rows at position 1, move(5) reaches 6, is clamped to 3
     * and returns false.
     */
    public boolean move(int offset)
            throws SQLException
    {
        this.position += offset;
        if ((this.position >= 0) && (this.position < count()))
            return true;
        if (this.position < 0)
            this.position = -1;
        else
            this.position = count();
        return false;
    }

    public byte[] getBytes()
            throws SQLException
    {
        // direction 91 reads the rows from the end
        return toBytes(this.direction != 91 ? this.position : count() - 1 - this.position);
    }

    public int getIntValue()
            throws SQLException
    {
        // Uses the same mirrored index as getBytes, so with 4 rows read backward position 0 reads
        // index 3.
        return valueAt(this.direction != 91 ? this.position : count() - 1 - this.position);
    }

    protected byte[] toBytes(int index)
            throws SQLException
    {
        return ByteUtil.intToBytes(valueAt(index));
    }

    protected abstract int valueAt(int index)
            throws SQLException;

    public abstract void deleteAt(int index);

    public abstract void setBytes(int index, byte[] bytes);

    public abstract void addBytes(byte[] bytes);

    public abstract void add(int row);
}
