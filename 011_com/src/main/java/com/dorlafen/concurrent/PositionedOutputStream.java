/*
 * Adapts a StreamSource to OutputStream: each call writes at a running position that starts at 0
 * and grows by the bytes written.
 */
package com.dorlafen.concurrent;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

class PositionedOutputStream extends OutputStream
{
    private StreamSource stream;

    /**
     * Current position pointer.
     */
    protected int position;
    protected byte[] oneByte = new byte[1];

    protected PositionedOutputStream(StreamSource stream) throws SQLException
    {
        stream.skipTo(0);
        this.stream = stream;
    }

    public void write(int b) throws IOException
    {
        oneByte[0] = (byte) b;
        try
        {
            stream.writeAt(this.position, oneByte, 0, 1);
        }
        catch (SQLException e)
        {
            // Only the message survives the conversion to IOException, and position does not move
            // when the write fails.
            throw new IOException(e.getMessage());
        }
        this.position++;
    }

    public void write(byte[] bytes, int off, int len) throws IOException
    {
        // Arguments are checked as OutputStream.write documents. The (off + len) < 0 test catches
        // int overflow, as with off 1 and len Integer.MAX_VALUE.
        if (bytes == null)
        {
            throw new NullPointerException();
        }
        else if (off < 0 || off > bytes.length || len < 0
                || (off + len) > bytes.length || (off + len) < 0)
        {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0)
        {
            return;
        }
        try
        {
            this.stream.writeAt(this.position, bytes, off, len);
        }
        catch (SQLException e)
        {
            throw new IOException(e.getMessage());
        }
        this.position += len;
    }
}
