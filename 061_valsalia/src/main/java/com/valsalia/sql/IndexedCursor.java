package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.rowset.RowCursor;

import java.sql.SQLException;

public abstract class IndexedCursor
        implements RowCursor
{
    protected boolean copyOnWrite;
    protected int direction;
    /**
     * -1 means before the first row, and count() means after the last.
     */
    int position = -1;

    protected IndexedCursor(boolean paramBoolean, int paramInt)
    {
        this.copyOnWrite = paramBoolean;
        this.direction = paramInt;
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
     * On leaving the range the position is clamped to -1 or count(). With count 3 and position 1,
     * move(5) gives position 3 and returns false.
     */
    public boolean move(int paramInt)
            throws SQLException
    {
        this.position += paramInt;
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
        return valueAt(this.direction != 91 ? this.position : count() - 1 - this.position);
    }

    protected byte[] toBytes(int paramInt)
            throws SQLException
    {
        return ByteUtil.intToBytes(valueAt(paramInt));
    }

    protected abstract int valueAt(int paramInt)
            throws SQLException;

    public abstract void deleteAt(int paramInt);

    public abstract void setBytes(int paramInt, byte[] paramArrayOfByte);

    public abstract void addBytes(byte[] paramArrayOfByte);

    public abstract void add(int paramInt);
}
