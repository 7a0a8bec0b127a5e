/*
 * Presents a fixed byte range of an AbstractStorage, length bytes starting at offset, as a
 * read-only JDBC Clob decoded with charsetName. Positions and lengths count bytes of that range,
 * not decoded characters. Each read goes to the storage on every call, and every write method
 * throws UnsupportedOperationException.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractStorage;
import com.valsalia.concurrent.RangeInputStream;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class ReadOnlyClob implements Clob
{
    private AbstractStorage source;
    private long offset;
    private long length;
    private String charsetName;

    public ReadOnlyClob(AbstractStorage source, long offset, long length,
                        String charsetName)
    {
        this.source = source;
        this.offset = offset;
        this.length = length;
        this.charsetName = charsetName;
    }

    public String toString()
    {
        return "ReadOnlyClob@" + Integer.toHexString(hashCode());
    }

    /**
     * The byte length given at construction; getSubString and position use the same byte units.
     */
    public long length()
        throws SQLException
    {
        return length;
    }

    /**
     * pos is 1-based and maps to storage byte offset + pos - 1. count is cut to the bytes left, so
     * length 10, pos 8 and count 5 read 3 bytes. Only the bytes readRangeAt reports as read are
     * decoded.
     */
    public String getSubString(long pos, int count)
        throws SQLException
    {
        if ((pos > length) || (pos < 1))
        {
            throw SQLState.SQLException(
                "Starting position for getSubString"
                + " can not be < 1 or >" + length,
                217353);
        }

        // check substring length
        if (count > (length - pos + 1))
        {
            count = (int) (length - pos + 1);
        }

        // perform the read
        var dest = new byte[count];
        var read = source.readRangeAt(offset + (pos - 1), dest, 0, count);

        return StringCodec.decode(dest, 0, read, charsetName);
    }

    /**
     * Decodes the raw range stream with charsetName; an unknown charset name becomes an
     * SQLException.
     */
    public Reader getCharacterStream()
        throws SQLException
    {
        try
        {
            return new InputStreamReader(getAsciiStream(), charsetName);
        }
        catch (UnsupportedEncodingException ex)
        {
            throw SQLState.SQLException(null, ex, 786688);
        }
    }

    /**
     * Returns the stored bytes of the range as they are, with no conversion to ASCII.
     */
    public InputStream getAsciiStream()
        throws SQLException
    {
        return new RangeInputStream(source, offset, length);
    }

    /**
     * The pattern is encoded with charsetName and searched as bytes, so start and the result are
     * byte positions.
     */
    public long position(String pattern, long start)
        throws SQLException
    {
        var searched = StringCodec.encode(pattern, charsetName);
        return ReadOnlyBlob.findBytes(source, offset, length, searched, start);
    }

    public long position(Clob pattern, long start)
        throws SQLException
    {
        // Reads the whole pattern Clob from position 1; its length is cast to int.
        return position(pattern.getSubString(1, (int) pattern.length()), start);
    }

    public int setString(long pos, String str)
        throws SQLException
    {
        throw new UnsupportedOperationException(
            "Method setString() not yet implemented.");
    }

    public int setString(long pos, String str, int offset, int len)
        throws SQLException
    {
        throw new UnsupportedOperationException(
            "Method setString() not yet implemented.");
    }

    public OutputStream setAsciiStream(long pos)
        throws SQLException
    {
        throw new UnsupportedOperationException(
            "Method setAsciiStream() not yet implemented.");
    }

    public Writer setCharacterStream(long pos)
        throws SQLException
    {
        throw new UnsupportedOperationException(
            "Method setCharacterStream() not yet implemented.");
    }

    public void truncate(long len)
        throws SQLException
    {
        throw new UnsupportedOperationException(
            "Method truncate() not yet implemented.");
    }

    /**
     * The storage belongs to the table that handed it in, so there is nothing to release here.
     */
    public void free()
        throws SQLException
    {
    }

    /**
     * Built on getSubString, so the same position rules apply; count is cast to int.
     */
    public Reader getCharacterStream(long pos, long count)
        throws SQLException
    {
        return new java.io.StringReader(getSubString(pos, (int) count));
    }
}
