package com.dorlafen.io;

/**
 * Holds a byte buffer together with a count and a completion flag.
 * 
 *
 */
public class ByteBufferHolder{
	public int count = 0;
	/**
	 * data is null and complete is false until set; count is kept separately from data.length.
	 */
	public byte[] data = null;
	public boolean complete = false;
	
}
