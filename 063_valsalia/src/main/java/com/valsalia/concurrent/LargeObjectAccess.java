/*
 * Base for positioned file access, where subclasses supply seek, sequential read and write,
 * locking and closing. Each public helper takes lockFile, seeks, transfers, then calls unlockFile
 * in a finally block. This keeps another caller of the same handle from getting between the seek
 * and the transfer. The *Unlocked methods expect the caller to hold that lock already, and length
 * and truncate wrap them with it. Errors surface as SQLException, and some helpers also close the
 * handle after a failure.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.NumberCodec;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.sql.SQLException;

public abstract class LargeObjectAccess {

    public abstract void seek(long pos) throws SQLException;
    public abstract int readBytes(byte data[],int offset,int length) throws SQLException;
    public abstract void writeBytes(byte data[],int offset,int length) throws SQLException;
    protected abstract void lockFile() throws SQLException;
    protected abstract void unlockFile();
    public abstract void truncateTo(int newFileLimit) throws SQLException;
    public abstract boolean exists(int index) throws SQLException;
    protected abstract void closeHandle() throws SQLException;
    protected abstract void truncateUnlocked(long newLength) throws SQLException;
    protected abstract long lengthUnlocked() throws SQLException;

    /**
     * Shared by readUnsignedByte, writeByte and writeInt, so each call overwrites what the
     * previous one left.
     */
    protected byte scratch[] = new byte[4];
    
    /**
     * Returns the byte as 0..255, or -1 when the read returned nothing.
     */
    protected final int readUnsignedByte() throws SQLException{
    	if(readBytes(scratch,0,1)>0){
    		return scratch[0]&0xFF;
    	}else{
    		return -1;
    	}
    }
    
    protected final void writeByte(int b) throws SQLException{
    	scratch[0] = (byte)b;
    	writeBytes(scratch,0,1);
    }
    
    protected final void writeInt(int value) throws SQLException{
    	NumberCodec.putInt(value,scratch,0,4);
    	writeBytes(scratch,0,4);
    }

    public final int readAt(long from, byte[] b) throws SQLException {
		return readRange(from,b,0,b.length);
	}
    
    public final void writeAt(long from, byte[] b) throws SQLException {
		writeBytesAt(from,b,0,b.length);
	}
    
    public void writeIntAt(long from, int value) throws SQLException {
		lockFile();
		try{
			seek(from);
			writeInt(value);
		}finally{
			unlockFile();
		}
	}
    
    public final int readRange(long from, byte[] b, int off, int length) throws SQLException {
		lockFile();
		try{
			seek(from);
			return readBytes(b,off,length);
		}finally{
		    unlockFile();
		}
	}

    public void writeBytesAt(long from, byte[] b, int off, int length) throws SQLException {
		lockFile();
		try{
			seek(from);
			writeBytes(b,off,length);
		}finally{
			unlockFile();
		}
	}
    
    public final int readByteAt(long from) throws SQLException {
    	lockFile();
		try{
			seek(from);
			return readUnsignedByte();
		}finally{
			unlockFile();
		}
    }
    
    public final void writeByteAt(long from, int b) throws SQLException {
    	lockFile();
		try{
			seek(from);
			writeByte(b);
		}finally{
			unlockFile();
		}
    }
    
    public void writeTwoArrays(long pos,byte header[],byte data[])throws SQLException{
        lockFile();
        try{
            seek(pos);
            readBytes(header,0,header.length);
            readBytes(data,0,data.length);
        }finally{
            unlockFile();
        }
    }
    
    public void writeTwoArraysUnlocked(long pos,byte header[],byte data[])throws SQLException{
        lockFile();
        try{
            seek(pos);
            writeBytes(header,0,header.length);
            writeBytes(data,0,data.length);
        }finally{
            unlockFile();
        }
    }
    
    public void writeHeader(long pos,int blocks,int length,byte carton[])throws SQLException{
        lockFile();
        try{
            seek(pos);
            writeInt(blocks);
            writeInt(length);
            writeBytes(carton,0,carton.length);
        }finally{
            unlockFile();
        }
    }
    
    public void writeBytesWithByte(long pos,byte data[],byte b)throws SQLException{
        lockFile();
        try{
            seek(pos);
            writeBytes(data,0,data.length);
            writeByte(b);
        }finally{
            unlockFile();
        }
    }

    public void close() throws SQLException {
		closeHandle();
	}

	/**
	 * If closing also fails, the close error is returned with the original chained behind it;
	 * otherwise the original comes back unchanged.
	 */
	protected SQLException closeAfterError(SQLException e){
		try{
			closeHandle();
		}catch(SQLException ex){
			ex.setNextException(e);
			e = ex;
		}
		return e;
	}

	/**
	 * Converts the IOException into an SQLException and closes the handle; a failure while closing
	 * is chained behind the converted exception.
	 */
	protected SQLException wrapIOException(IOException e){
		SQLException ex = SQLState.SQLException(e.toString(),393216);
		try{
			closeHandle();
		}catch(SQLException ex2){
			ex.setNextException(ex2);
		}
		return ex;
	}

	protected void finalize() throws SQLException{
		closeHandle();
	}

	public long length() throws SQLException{
		lockFile();
		try{
			return lengthUnlocked();
		}finally{
			unlockFile();
		}
	}

    /**
     * Copies bytes from fromPos into the builder until a CR or LF, reading 512 bytes at a time.
     * The counter rises once for each byte examined, including the terminator, and once more for
     * the LF of a CR LF pair, so it equals the bytes consumed: for "ab\r\n" it copies "ab" and
     * returns 4.
     */
    public int copyLines(long fromPos,ByteArrayBuilder to) throws SQLException {
        int lines = 0, offset;
        byte buffer[] = new byte[512];
        int read = 0;
        boolean done = false;
        while(((read = readAt(fromPos, buffer))>0) && !done) {
            fromPos += read;
            offset = 0;
            while(offset < read) {
                lines++;
                if(buffer[offset]=='\r' || buffer[offset]=='\n') {
                    done = true;
                    if(buffer[offset]=='\r') {
                        offset++;
                        // A CR at the end of a chunk needs the next chunk to see whether an LF
                        // follows.
                        if(offset==read) {
                            offset = 0;
                            read = readAt(fromPos, buffer);
                        }
                        if(read>0 && buffer[offset]=='\n') {
                            lines++;
                        }
                    }
                    break;
                }
                to.write(buffer,offset++,1);
            }
        }
        return lines;
    }

    public void truncate(long newLength) throws SQLException {
		lockFile();
		try{
			truncateUnlocked(newLength);
		}finally{
			unlockFile();
		}
	}

    public abstract DataRegion lockRegion(Object owner,long offset,long nBytes,boolean shared,int timeout) throws SQLException;

    /** True when the region is locked: TextTableHandle.isLocked reads it so. */
    public abstract boolean isRegionFree(long offset,long nBytes,boolean shared) throws SQLException;

    protected abstract void unlockRegion(long offset,long nBytes) throws SQLException;
}
