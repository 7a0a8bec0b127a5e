package com.valsalia.xml.parse;

import com.valsalia.xml.SchemaException;

public interface CharInput {
	/**
	 * Reads characters into the buffer.
	 * @return number of characters read, or -1 at the end
	 * @exception SchemaException Failed on IO operation
	 */
	public int read(char[] cbuf, int off, int len)  throws SchemaException;
	/**
	 * Moves the read position back and returns how far it actually moved.
	 */
	public int skip(int off);
}
