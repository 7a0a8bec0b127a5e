/*
 * Bundles a 128-byte buffer and a 128-char buffer with lengths, offset and state.
 */
package com.dorlafen.io;

public class ParseBuffer 
{
	public byte[] byteBuffer = new byte[128];
	public int byteLength;
	public char[] charBuffer = new char[128];
	public int charOffset;
	public int charLength;
	 
    public int state;
}
