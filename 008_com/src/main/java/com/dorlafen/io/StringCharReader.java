/*
 * Reads chars as a CharStream from a window of a String that spans offset up to the exclusive end.
 * read advances pos, counted from the window start; readAt reads at a given window position
 * without moving pos; encodedLength steps pos back.
 */
package com.dorlafen.io;

import com.dorlafen.global.CharStream;

import java.sql.SQLException;

/**
 * char stream read implementation
 */

public final class StringCharReader implements CharStream
{
    private int     pos;
    private String  str;
    private int     offset;
    private int     end;

    public StringCharReader( String str )
    {
        this( str, 0, str.length() );
    }

    public StringCharReader( String str, int offset, int len )
    {
        this.str = str;
        this.offset = offset;
        // For "hello" with offset 1 and len 3 the window is "ell" and end is 4.
        this.end = offset + len;
    }
    
    public StringCharReader subSequence(int offset, int len) {
    	// The new window's offset counts from this window's start.
    	return new StringCharReader(str, this.offset + offset, len);
    }

    @Override
    public int read( char[] cbuf, int off, int len )
        throws SQLException
    {
        if (pos >= end - offset) { return -1; }
        // Shortens len to what remains; a 3-char window with pos 2 and len 5 reads 1 char.
        if (pos + len > end - offset) { len = end - offset - pos; }

        str.getChars( pos + offset, pos + offset + len, cbuf, off );
        pos += len;

        return len;
    }

    /**
     * Implements the random read API.
     */
    @Override
    public int readAt(long offset2, char[] cbuf, int off, int len)
            throws SQLException {
    	// The position is cast to int and pos stays unchanged.
    	int os = (int)offset2;
        if (os >= end - offset) { return -1; }
        if (os + len > end - offset) { len = end - offset - os; }

        str.getChars( os + offset, os + offset + len, cbuf, off );
        int next = os + len;

        return len;
    }

    @Override
    public int encodedLength( int charLength )
    {
        // Moves pos back by charLength, capped at pos - offset, and returns the amount moved.
        if ( (pos - offset) < charLength ) { charLength = pos - offset; }
        pos = pos - charLength;

        return charLength;
    }

    @Override
    public String getName() { return "UTF-8"; }

    @Override
    public void close() throws SQLException { str = null; }

    /**
     * Read 1 char only.
     *
     * @return -1 for EOF, other wise return a char code less than 0x10000.
     * @throws SQLException Signals that an SQL exception has occurred.
     */
    public int readChar() throws SQLException {
		// Returns the char as an int from 0 to 0xFFFF, or -1 at the end.
		char[] buf = new char[1];
    	int rc = read(buf,0,1);
    	if(rc == -1) {
    		return -1;
    	}
    	else {
    		return buf[0];
    	}
	}

}
