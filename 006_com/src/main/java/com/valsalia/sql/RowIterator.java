/*
 * Base for forward iterators over row indexes. Subclasses supply size and the current index. The
 * writeTo helpers rewind and drain the iterator into an int list, byte vector or long sink.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteUtils;

public abstract class RowIterator
{

    protected RowIterator(String name, int direction, int count)
    {
        position = -1;
        this.name = name;
        this.direction = direction;
        // Stores the negated count divided by 32, so a count of 100 gives selectivity -3.
        selectivity = -(count >> 5);
    }

    public int getLength()
    {
        return getSize();
    }

    public abstract int getSize();

    public abstract int getByteLength();

    public abstract SequenceCursor createCursor(int i);

    public void reset()
    {
        position = -1;
    }

    public boolean hasNext()
    {
        // Starting from -1, the first call moves to 0. The position keeps rising past the end with
        // each false result.
        return ++position < getSize();
    }

    protected byte[] getBytes()
    {
        return ByteUtils.toBytes(getIndex());
    }

    protected abstract int getIndex();

    protected long getLong()
    {
        return getIndex();
    }

    protected static int selectCode(RowIterator d, int order)
    {
        // Returns 81 only when the two directions differ and one of them is 81. Direction 80 with
        // order 81 gives 81, and 81 with 81 gives 80.
        return d.direction != order && (order == 81 || d.direction == 81) ? 81 : 80;
    }

    protected void writeTo(com.dorlafen.global.IntList output)
    {
        // Each writeTo rewinds first, so it always emits every entry from the start.
        reset();
        while(hasNext()) 
            output.add(getIndex());
    }

    protected void writeTo(com.valsalia.collection.IntVector output)
    {
        reset();
        while(hasNext()) 
            output.add(getBytes());
    }

    protected void writeTo(com.valsalia.global.LongSink output)
    {
        reset();
        while(hasNext()) 
            output.writeLong(getLong());
    }

    public boolean active;
    String name;
    public int direction;
    int selectivity;
    int position;
}
