/*
 * Holds a BLOB entirely in memory as one byte array, built from any object that
 * ValueConverter.toBytes accepts, using the charset given at construction. Reads and writes use
 * JDBC's 1-based positions, which are translated to 0-based array offsets. setBytes grows the
 * array when a write runs past its end. free drops the data and marks the object closed, so later
 * checked calls throw. setObject and setSource replace the whole contents, the path a
 * LobOutputStream has back into this object.
 */
package com.dorlafen.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;

public class ByteArrayBlob implements Blob, LobSetter {


	/**
	 * Called at the start of the public readers and writers; after free it throws with code
	 * 139264.
	 */
	private synchronized void checkOpen() throws SQLException {
		if(closed)
			throw SqlErrors.create("Invalid operation on closed BLOB", 139264);
	}

	private synchronized byte[] getBytesInternal() {
		return data;
	}

	/**
	 * Set only by free and never cleared, so a freed blob cannot be reopened.
	 */
	private boolean closed=false;

	private byte[] data;
	/**
	 * Kept so that setSource converts later objects with the same charset as the constructor did.
	 */
	private String charset;
	public ByteArrayBlob(Object obj, String charset)throws SQLException {
		this.charset=charset;
		setSource(obj);
	}

	byte[] buffer;
	public String toString() {
		return data.toString();
	};

	public void setObject(int parameterIndex, Object x) throws SQLException {
		// Only parameter index 1 is honoured; any other index is ignored without error.
		if(parameterIndex==1) {
			setSource(x);
		}
	}

	public void setSource(Object obj)throws SQLException {
		// Null becomes an empty array, so data stays non-null until free.
		if(obj==null){
			this.data=JdbcTypes.EMPTY_BYTES;
		}else{
			this.data=ValueConverter.toBytes(obj,this.charset);
		}
	}






	/* (non-Javadoc)
	 * @see java.sql.Blob#length()
	 */
	public long length() throws SQLException {
		checkOpen();
		return getBytesInternal().length;
	}



	/* (non-Javadoc)
	 * @see java.sql.Blob#getBytes(long, int)
	 */
	public byte[] getBytes(long pos, int length) throws SQLException {
		checkOpen();
		// An empty blob returns its own empty array before the position check, so even pos 0 is
		// accepted when there are no bytes.
		if(data.length == 0)
			return data;
		if(pos > data.length || pos < 1)
			throw SqlErrors.create("Position 'pos' can not be < 1 or >"+data.length,
					217353);
		// Clips the request at the end: with 10 bytes, pos 8 and length 5 give 10-8+1 = 3 bytes,
		// from offsets 7 to 9.
		if(length > data.length-pos+1)
			length = (int)(data.length-pos+1);
		byte[] ret=new byte[length];
		System.arraycopy(data,(int)(pos-1),ret, 0, length);
		return ret;

	}

	/* (non-Javadoc)
	 * @see java.sql.Blob#getBinaryStream()
	 */
	public InputStream getBinaryStream() throws SQLException {
		checkOpen();
		return new ByteArrayInputStream(getBytesInternal());
	}

	/* (non-Javadoc)
	 * @see java.sql.Blob#position(byte[], long)
	 */
	public long position(byte[] pattern, long start) throws SQLException {
		checkOpen();
		if(start > data.length || start < 1)
			throw SqlErrors.create("Starting position for search can not be < 1 or >"+data.length,
					217353);
		// Linear scan from the 0-based start. The first test stops as soon as fewer bytes remain
		// than the pattern needs, returning -1 without reading past the end.
		for(int i=(int)(start-1);i < data.length;i++) {
			if(pattern.length > data.length-i)
				return -1;
			else if(pattern.length == 0 || data[i] == pattern[0]) {
				boolean foundIt=true;
				for(int p=1;p < pattern.length;p++) {
					if(data[i+p] != pattern[p]) {
						foundIt=false;
						break;
					}
				}
				// Converts back to a 1-based position; a match at index 2 returns 3.
				if(foundIt)
					return i+1;
			}
		}
		return -1;
	}

	/* (non-Javadoc)
	 * @see java.sql.Blob#position(java.sql.Blob, long)
	 */
	public long position(Blob pattern, long start) throws SQLException {
		// Reads the whole pattern blob into an array and delegates to the byte-array search.
		return position(pattern.getBytes(1, (int)pattern.length()), start);
	}

	/* (non-Javadoc)
	 * @see java.sql.Blob#setBytes(long, byte[])
	 */
	public int setBytes(long pos, byte[] bytes) throws SQLException {
		// A null array maps to length 0, and the overload then returns 0.
		return setBytes(pos,bytes,0,bytes == null ? 0 : bytes.length);
	}

	/* (non-Javadoc)
	 * @see java.sql.Blob#setBytes(long, byte[], int, int)
	 */
	public int setBytes(long pos, byte[] srcBytes, int offset, int len) throws SQLException {
		checkOpen();
		if(srcBytes == null) {
			if(len > 0)
				throw SqlErrors.create("byte[] to set can not be NULL can not be null",
						217353);
			else
				return 0;
		}
		if(pos < 1)
			throw SqlErrors.create("Starting position for setBytes can not be < 1",
					217353);
		// Grows the array with zero fill when the write runs past the end. For 4 bytes, pos 3 and
		// len 5, the write needs 3-1+5 = 7 bytes, so data is copied to length 7 before the bytes
		// are placed.
		if((int)pos-1+len > data.length)
			data=Arrays.copyOf(data, (int)pos-1+len);
		ArrayUtil.copyBytesAt(srcBytes,offset,data,(int)pos-1,len);
		return len;
	}

	/* (non-Javadoc)
	 * @see java.sql.Blob#setBinaryStream(long)
	 */
	public OutputStream setBinaryStream(long pos) throws SQLException {
		checkOpen();
		if(pos < 1)
			throw SqlErrors.create("Starting position for setBinaryStream can not be < 1",
					217353);
		LobOutputStream os=new LobOutputStream(this);
		// Pre-loads the stream with the first pos-1 existing bytes, so the caller's bytes follow
		// that kept prefix.
		os.write(data, 0, (int)(pos-1));
		return os;
	}

	/* (non-Javadoc)
	 * @see java.sql.Blob#truncate(long)
	 */
	public void truncate(long len) throws SQLException {
		checkOpen();
		// Keeps only the first len bytes, taken through ArrayUtil.subBytes.
		data=ArrayUtil.subBytes(data, 0, (int)len);
	}

	/* (non-Javadoc)
	 * @see java.sql.Blob#free()
	 */
	public synchronized void free() throws SQLException {
		 // Dropping the array lets it be collected; closed then makes the checked methods throw.
		 data=null;
		closed=true;
	}

	/* (non-Javadoc)
	 * @see java.sql.Blob#getBinaryStream(long, long)
	 */
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		checkOpen();
		// Checks against the current length. With 10 bytes and pos 4, length can be at most 7,
		// since 4-1+7 = 10.
		if(pos > length() || pos < 1)
			throw SqlErrors.create("Position 'pos' can not be < 1 or >"+length(),
					217353);
		else if(pos-1+length > length())
			throw SqlErrors.create("'pos+length'can not be larger than the BLOB's length",
					217353);
		// ByteArrayInputStream reads over the current internal array from offset pos-1 without
		// copying it.
		return new ByteArrayInputStream(getBytesInternal(),(int)(pos-1), (int)length);
	}

}
