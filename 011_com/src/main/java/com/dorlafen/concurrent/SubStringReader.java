/*
 * Reads chars from a window of a String, either in sequence from p or at a given position through
 * readAt, which leaves p unchanged.
 */
package com.dorlafen.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.TextSource;

/**
 * TextSource over the window of text that starts at offset and holds limit chars. p is the read
 * position within that window.
 */
public final class SubStringReader implements TextSource
{
    private String text;
    private int p = 0;
    private int offset = 0;
    private int limit;

    public SubStringReader(String str)
    {
        this(str, 0, str.length());
    }

    public SubStringReader(String s, int start, int length)
    {
        text = s;
        offset = start;
        // positions are relative to offset
        limit = length;
    }

    public SubStringReader subReader(int start, int count)
    {
        return new SubStringReader(text, offset + start, count);
    }

    public int read(char[] buf, int offset, int length) throws SQLException
    {
        if (p >= limit)
        {
            return -1;
        }
        // Reads stop at limit. With limit 10, p 8 and length 5, two chars are copied and p becomes
        // 10, after which -1 is returned.
        int size = p + length > limit ? (limit - p) : length;
        text.getChars(p + this.offset, p + this.offset + size, buf, offset);
        p += size;
        return size;
    }

    public int readAt(long position, char[] buf, int offset, int length)
	    throws SQLException
    {
        int pos = (int) position;
        if (pos >= limit)
        {
            return -1;
        }
        int size = pos + length > limit ? (limit - pos) : length;
        text.getChars(pos + this.offset, pos + this.offset + size, buf, offset);
        int tmp = pos + size;
        return size;
    }

    public int skip(int length)
    {
        int move;
        // Moves p backward, not forward: it goes back by length, or to 0 when p is smaller, and
        // returns the distance moved.
        if (p < length)
        {
            move = p;
        }
        else
        {
            move = length;
        }
        p -= move;
        return move;
    }

    public String getEncoding()
    {
        return "UTF-8";
    }

    public void close() throws SQLException
    {
        // With text dropped, a later read that reaches getChars throws NullPointerException.
        text = null;
    }

    public int readChar() throws SQLException
    {
        char[] tmp = new char[1];
        // The char comes back as a non-negative int, so -1 can only mean the end of the window.
        if (read(tmp, 0, 1) == -1)
        {
            return -1;
        }
        return tmp[0];
    }
}
