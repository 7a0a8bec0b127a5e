package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class RandomAccessInputStream extends InputStream {
	
	FileAccess source;
	long offset, length;
	long position;
	long markPosition;
	
	public RandomAccessInputStream(FileAccess source, long offset, long length) {
		this.source = source;
		this.offset = offset;
		this.length = length;
		markPosition = 0;
		position = 0;
	}

	/**
	 * Reads the next byte of data from this input stream. The value
	 * byte is returned as an <code>int</code> in the range
	 * <code>0</code> to <code>255</code>.
	 *
	 * @return     the next byte of data, or <code>-1</code> if the end of the
	 *             stream is reached.
	 * @exception  IOException  if an I/O error occurs.
	 */
	public int read() throws IOException {
		try {
			if(position>=length) return -1;
			int b=source.readByteAt(offset + position);
			if(b>=0) position++;
			return b;
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Reads up to <code>len</code> bytes of data from this input stream
	 * into an array of bytes.
	 *
	 * @param      b     the buffer into which the data is read.
	 * @param      off   the start offset of the data.
	 * @param      len   the maximum number of bytes read.
	 * @return     the total number of bytes read into the buffer.
	 * @exception  IOException  if an I/O error occurs.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		if(len>0 && position>=length) return -1;
		if(len>length-position) len=(int)(length-position);
		try {
			int count = source.readAt(offset + position, b, off, len);
			if(count>0) position+=count;
			return count;
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Skips over and discards <code>n</code> bytes of data from the
	 * input stream, at most up to the end of the stream.
	 * The actual number of bytes skipped is
	 * returned. If <code>n</code> is negative, no bytes are skipped.
	 *
	 * @param      n   the number of bytes to be skipped.
	 * @return     the actual number of bytes skipped.
	 * @exception  IOException  if an I/O error occurs.
	 */
	public long skip(long n) throws IOException {
		if(n>length-position) n=(int)(length-position);
		if(n<0){
			n=0;
		}
		else{
			position+=n;
		}
		return n;

	}

	/**
	 * Returns the number of bytes that can be read from this input
	 * stream without blocking.
	 *
	 * @return     the number of bytes that can be read from the input stream
	 *             without blocking.
	 * @exception  IOException  if an I/O error occurs.
	 */
	public int available() throws IOException {
		return (int) (length - position);
	}

	/**
	 * Closes this input stream.
	 *
	 * @exception  IOException  if an I/O error occurs.
	 */
	public void close() throws IOException {
		source = null;
	}
	
	public synchronized void mark(int readlimit) {
		markPosition = position;
	}

	/**
	 * Repositions this stream to the position at the time the
	 * <code>mark</code> method was last called on this input stream.
	 *
	 * @see        java.io.InputStream#mark(int)
	 */
	public synchronized void reset() throws IOException {
		position = markPosition;
	}

	/**
	 * Tests if this input stream supports the <code>mark</code>
	 * and <code>reset</code> methods. The <code>markSupported</code> method
	 * of <code>InputStream</code> returns <code>false</code>.
	 *
	 * @return  <code>true</code> since this stream supports the mark
	 *          and reset methods.
	 * @see     java.io.InputStream#mark(int)
	 * @see     java.io.InputStream#reset()
	 */
	public boolean markSupported() {
		return true;
	}

}
