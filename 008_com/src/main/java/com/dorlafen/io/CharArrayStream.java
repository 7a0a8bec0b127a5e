package com.dorlafen.io;

import com.dorlafen.global.CharStream;

/**
 * Reads a document's text held in memory as chars; a part of it is read through slice, as a
 * parser re-parses one node's range.
 */
public class CharArrayStream implements CharStream
{
    private final char[] chars;
    private final int offset;
    private final int end;
    private int pos;

    public CharArrayStream( char[] chars, int offset, int length )
    {
        this.chars = chars;
        this.offset = offset;
        this.end = offset + length;
    }

    /** The LENGTH chars from START, counted from this reader's own start. */
    public CharArrayStream slice( int start, int length )
    {
        return new CharArrayStream( chars, offset + start, length );
    }

    @Override
    public int read( char[] cbuf, int off, int len )
    {
        int n = readAt( pos, cbuf, off, len );
        if( n > 0 ) { pos += n; }
        return n;
    }

    @Override
    public int readAt( long position, char[] cbuf, int off, int len )
    {
        if( offset + position >= end ) { return -1; }
        if( offset + position + len > end ) { len = (int) ( end - offset - position ); }
        System.arraycopy( chars, (int) ( offset + position ), cbuf, off, len );
        return len;
    }

    @Override
    public int encodedLength( int charLength )
    {
        if( pos < charLength ) { charLength = pos; }
        pos -= charLength;
        return charLength;
    }

    @Override
    public String getName( ) { return "UTF-8"; }

    @Override
    public void close( ) { }
}
