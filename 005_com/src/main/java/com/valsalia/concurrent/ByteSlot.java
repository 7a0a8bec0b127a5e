/*
 * Holds a byte array, its used length and a dirty flag.
 */
package com.valsalia.concurrent;

public class ByteSlot
{
	public int    length   = 0;
	public byte[] data     = null;
	public boolean  dirty    = false;
}
