package com.dorlafen.io;

import com.dorlafen.global.CharStream;

import java.sql.SQLException;

/**
 * Reads again a part of a document's text: the LENGTH chars from START of what a charset reader
 * reads, through its random reads, as a parser re-parses one node's range.
 */
public class SubReader implements CharStream
{
    private final CharStream base;
    private final long start;
    private final long length;
    private long pos;

    public SubReader( CharsetReader base, long start, long length )
    {
        this( (CharStream) base, start, length );
    }

    /** A part of the part PARENT reads, START counted from its start. */
    public SubReader( SubReader parent, long start, long length )
    {
        this( parent.base, parent.start + start, length );
    }

    private SubReader( CharStream base, long start, long length )
    {
        this.base = base;
        this.start = start;
        this.length = length;
    }

    @Override
    public int read( char[] chars, int offset, int len ) throws SQLException
    {
        int n = readAt( pos, chars, offset, len );
        if( n > 0 ) { pos += n; }
        return n;
    }

    /** Reads at a position of the part; -1 past its end. */
    @Override
    public int readAt( long position, char[] chars, int offset, int len ) throws SQLException
    {
        if( position >= length ) { return -1; }
        if( position + len > length ) { len = (int) ( length - position ); }
        return base.readAt( start + position, chars, offset, len );
    }

    /** Steps back over chars read, no further than the part's start. */
    @Override
    public int encodedLength( int charLength )
    {
        if( pos < charLength ) { charLength = (int) pos; }
        pos -= charLength;
        return charLength;
    }

    @Override
    public String getName( ) { return base.getName( ); }

    /** The whole text's reader stays open for its owner. */
    @Override
    public void close( ) { }
}
