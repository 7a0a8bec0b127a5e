package com.valsalia.global;

/**
 * Numbers to and from bytes, most significant byte first.
 */
public class ByteConverter
{
	public static byte[] toBytes(int value)
	{
		return new byte[] { (byte)(value>>>24),(byte)(value>>>16),(byte)(value>>>8),(byte)value };
	}

	public static byte[] toBytes(long value)
	{
		byte[] ret=new byte[8];
		for(int i=7;i>=0;--i) { ret[i]=(byte)value; value>>>=8; }
		return ret;
	}

	public static int toInt(byte[] bytes)
	{
		int ret=0;
		for(int i=0;i<bytes.length;++i) ret=(ret<<8)|(bytes[i]&0xff);
		return ret;
	}

	/** The len bytes (at most 4) from off as an int, most significant byte first. */
	public static int readInt(byte[] buf,int off,int len)
	{
		int ret=0;
		for(int i=0;i<len;++i) ret=(ret<<8)|(buf[off+i]&0xff);
		return ret;
	}

	/** The len bytes (at most 8) from off as a long, most significant byte first. */
	public static long readLong(byte[] buf,int off,int len)
	{
		long ret=0;
		for(int i=0;i<len;++i) ret=(ret<<8)|(buf[off+i]&0xff);
		return ret;
	}

	/** Writes the len low bytes of value from off, most significant byte first. */
	public static void putNumber(long value,byte[] buf,int off,int len)
	{
		for(int i=len-1;i>=0;--i) { buf[off+i]=(byte)value; value>>>=8; }
	}
}
