/*
 * Wraps another Column under a new name and the source's sqlType, passing each row-count, cursor,
 * size, reset, advance and value call straight to the source, so position and iteration state are
 * shared with it.
 */
package com.valsalia.sql;

class ForwardingResultSet extends Column
{
    Column delegate;

    public ForwardingResultSet(String name, Column source)
    {
        // The size argument is 0; byteSize and every other query are answered by delegate.
        super(name, source.sqlType, 0);
        delegate = source;
    }

    public int rowCount()
    {
        return delegate.rowCount();
    }

    public RecordCursor openCursor(int offset)
    {
        return delegate.openCursor(offset);
    }

    public int byteSize()
    {
        return delegate.byteSize();
    }

    public void reset()
    {
        delegate.reset();
    }

    public boolean advance()
    {
        return delegate.advance();
    }

    protected byte[] readBytes()
    {
        return delegate.readBytes();
    }

    protected int computeValueSize()
    {
        return delegate.computeValueSize();
    }
}
