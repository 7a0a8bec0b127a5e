/*
 * Mutable holder pairing a byte array with its used length and a ready flag.
 */
package com.valsalia.storage;

public class ByteBlock{
	public int length=0;
	public byte data[]=null;
	public boolean ready=false;
}
