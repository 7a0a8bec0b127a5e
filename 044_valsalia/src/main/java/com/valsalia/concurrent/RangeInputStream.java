/*
 * Presents the bytes from offset to offset plus length of a FileAccessBase as an InputStream.
 * position and mark are relative to offset, reads are clipped to what remains in the window, and
 * SQLException is rethrown as IOException carrying only the message.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * A convenient wrap of file range to provide a InputStream interface.
 *  
 */
public class RangeInputStream extends InputStream {
    FileAccessBase source;
    long offset;
    long length;
    
    long mark;
    long position;

    public RangeInputStream(FileAccessBase source, long offset, long length) {
        this.source=source;
        this.offset=offset;
        this.length=length;
        
        this.mark=0;
        this.position=0;
    }

    public int read() throws IOException {
        try{
            if(position>=length) {
                return -1;
            }
            // A negative result means no byte was read, so position stays put.
            int ret=source.readByteAt(offset+position);
            if(ret>=0) {
             ++position; // step ahead if got byte
            }
            return ret;
        }catch(SQLException ex) {
            throw new IOException(ex.getMessage());
        }
     
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if(len>0 && position>=length) {
            return -1; // end of the range
        }
        // Clips to the window: with length 10 and position 8, a request for 5 bytes asks the
        // source for 2. A zero len at the end passes through instead of returning -1.
        if(len> length-position) {
            len =(int) (length - position); // feed back the length left
        }
        try {
            int n = source.readAt(offset+ position, b, off, len);
            if(n>0) {
                position+=n;
            }
            return n;
        }catch(SQLException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public long skip(long len) throws IOException { // won't handle error/exception
        // Clipped the same way: with length 10 and position 4, skip(100) moves to 10 and returns
        // 6; a negative request returns 0.
        if(len> length-position) {
            len =(int) (length - position); // feed back the length left
        }
   
        if(len<0) {
            len=0; // skip nothing
        } else {
            position+=len; // step ahead
        }
        return len;
    }

    public int available() throws IOException {
        return (int)(length-position);
    }

    public void close() throws IOException {
        this.source=null;
    }

    /**
     * readlimit is ignored; reset can always return to the mark, which starts at 0.
     */
    public synchronized void mark(int readlimit) {
        this.mark=position;
    }

    public synchronized void reset() throws IOException {
        position=mark;
    }

    public boolean markSupported() {
        return true;
    }
}
