/*
 * Serves characters from a slice of a char array. read copies forward from offset plus a position
 * counted inside the slice, and skip moves that position back toward the slice start.
 */
package com.valsalia.xml.parse;

import com.valsalia.xml.SchemaException;

public final class CharArrayInput implements CharInput{
	private int 	position;
	private char[] 	buffer;
	private int 	offset;
	private int 	limit;
	
	public CharArrayInput(final char[] buf) {
		this(buf,0,buf.length);
	}
	
	public CharArrayInput(final char[] buf,final int ofst,final int len) {
		this.buffer	= buf;
		this.offset	= ofst;
		this.limit 	= len;
	}
	
	protected CharArrayInput subInput(final int ofst,final int len) {
		return new CharArrayInput(buffer,offset+ofst,len);
	}
		
	/**
	 * Copies from buffer[offset+position], at most as many chars as remain before limit, so asking
	 * for 10 with 4 left returns 4. Once position reaches limit it returns -1.
	 */
	public int read(final char[] buf,final int ofst,int len) throws SchemaException {
		if (position>=limit) {
			return -1;
		}
		if (position+len>limit) {
			len = limit-position;
		}
		System.arraycopy(buffer,position+offset,buf,ofst,len);
		position += len;
		return len;
	}

	/**
	 * Steps the position back, not forward, and clamps e to the current position, so skip(5) at
	 * position 3 returns 3.
	 */
	public int skip(int e) {
		if (position < e) {
			e = position;
		}
		position -= e;
		return e;
	}
}
