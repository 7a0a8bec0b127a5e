/*
 * Caches one window of a file in a caller-supplied slice of a byte array, blockSize bytes long
 * from bufferOffset. The window is tracked as the inclusive file range bufferStart..bufferEnd,
 * with -1 meaning empty. Small writes collect in the window and mark it dirty, and flush writes
 * them to a BlockFile opened on first need. Reads outside the window flush first, then load the
 * aligned block that holds the position. setBuffer must be called before use, since blockSize and
 * the window come only from it.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

public class CachedRegionReader {
	
	private File file;
	private BlockFile blockWriter = null;
	private byte[] buffer;
	private int bufferOffset;
	private int blockSize;
	private boolean dirty = false;
	private long bufferStart = -1, bufferEnd = -1;
	
	public CachedRegionReader(File file) {
		this.file = file;
	}
	
	/**
	 * Flushes pending bytes from the old window before swapping, so dirty data is written from the
	 * buffer it was collected in. It then marks the new window empty.
	 */
	public void setBuffer(byte[] buffer, int bufferOffset
	    , int blockSize) throws SQLException {
		flush();
		bufferEnd = -1;
		bufferStart = -1;
		this.buffer = buffer;
		this.bufferOffset = bufferOffset;
		this.blockSize = blockSize;
	}
	
	protected void finalize() {
		close();
	}
	
	public void close() {
		if(blockWriter!=null) {
			blockWriter.close();
			blockWriter = null;
		}
		file = null;
		buffer = null;
	}
	
	public void flush() throws SQLException {
		if(dirty) {
			if(blockWriter==null) blockWriter = new BlockFile(file);
			// Writes bufferEnd-bufferStart+1 bytes, the length of the inclusive range.
			blockWriter.write(bufferStart, buffer, bufferOffset
			    , (int)(bufferEnd-bufferStart)+1);
			dirty = false;
		}
	}
	
	public long length() throws SQLException {
	    long len = 0;
	    if(blockWriter != null) len = blockWriter.length();
	    // Counts dirty bytes past the file's end, so a file not yet created reports bufferEnd+1.
	    if(dirty && bufferEnd+1>len) len = bufferEnd+1;
	    return len;
	}

	public void writeAt(long startAt, byte[] buffer
	    , int offset, int length) throws SQLException {
	    if(dirty) {
	        // A write joins the dirty window when it starts inside it or right after its last byte
	        // and still ends within blockSize bytes of bufferStart. For example, window 100..149
	        // with blockSize 64 takes a 10-byte write at 150 (150-100+10=60) but not at 160 (70).
	        if(startAt >= bufferStart && startAt <= bufferEnd+1
	            && blockSize >= (int)(startAt-bufferStart)+length) {
	                System.arraycopy( buffer, offset, this.buffer
	                    , bufferOffset+(int)(startAt-bufferStart), length);
	                if(startAt+length-1>bufferEnd) {
	                    bufferEnd = startAt+length-1;
	                }
	                return;
	            }else {
	                flush();
	            }
	    }
		// A write that fits becomes the new dirty window at the start of the slice, replacing any
		// clean cached range.
		if(length<= blockSize) {
		    System.arraycopy( buffer, offset, this.buffer
		        , bufferOffset, length);
			dirty = true;
			bufferStart = startAt;
			bufferEnd = bufferStart+length-1;
		}else {
		    // Larger writes go straight to the file, and an overlapping cached window is emptied
		    // so later reads reload it.
		    if(blockWriter == null) blockWriter = new BlockFile(file);
		    blockWriter.write( startAt, buffer, offset, length);
		    if(startAt <= bufferEnd && startAt+length>bufferStart) {
				bufferStart=bufferEnd=-1;
		    }
		}
	}
	
	public int readAt(long startAt, byte[] buffer
	    , int offset, int length) throws SQLException {
	    // Without a file, only the window can serve data, and a miss returns -1.
	    if(blockWriter==null) {
	        if(startAt < bufferStart || startAt > bufferEnd) return -1;
	    }else {
	    	flush();
	        if(startAt < bufferStart || startAt > bufferEnd) {
	            // Loads the blockSize-aligned block that holds startAt; for example, startAt 300
	            // with blockSize 128 loads from 256.
	            long start = startAt/blockSize*blockSize;
	            int read = blockWriter.read( start, this.buffer, this.bufferOffset
	                , blockSize );
	            bufferStart = start;
	            bufferEnd = start+read-1;
	            // Still a miss when the file ends before startAt.
	            if(startAt < bufferStart || startAt > bufferEnd ) return -1;
	        }
	    }
	    // Bytes the window holds from startAt through bufferEnd.
	    int nread = (int)(bufferEnd - startAt)+1;
	    if( nread >= length) {
	        System.arraycopy(this.buffer
	            , this.bufferOffset+(int)(startAt-bufferStart), buffer, offset, length);
	        return length;
	    }else {
	        System.arraycopy(this.buffer
	            , this.bufferOffset+(int)(startAt-bufferStart), buffer, offset, nread);
	        int step;
	        // Reads the rest by recursing from the byte after the window. A -1 there returns only
	        // the bytes copied so far.
	        if( (step = readAt(bufferEnd+1, buffer, offset+nread, length-nread)) >0) nread+=step;
	        return nread;
	    }
	}
	
    /**
     * Loads the aligned block around startAt into the window ahead of a read, and does nothing
     * until a file exists.
     */
    public void prefetch(long startAt) throws SQLException {
		if(dirty) {
			flush();
		}
		if(blockWriter==null) return;
        if(startAt < bufferStart || startAt > bufferEnd) {
            long start = startAt/blockSize*blockSize;
            int read = blockWriter.read(start, buffer, bufferOffset
                , blockSize);
            bufferStart = start;
            bufferEnd = start+read-1;
        }
    }
}
