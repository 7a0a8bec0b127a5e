/*
 * Byte-array key that orders itself by ArrayUtil.compareBytes against a raw byte[] or another
 * ByteKey, with helpers for whole, ranged and first-byte comparisons.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntSink;

public abstract class ByteKey implements IntSink,Comparable
{
    public byte[] data;
    protected ByteKey(byte[] theData)
    {
	data=theData;
    }
    public int compareTo(Object obj)
    {
	if (obj instanceof byte[])
	    return ArrayUtil.compareBytes(data,(byte[])obj);
	return ArrayUtil.compareBytes(data,((ByteKey)obj).data);
    }
    public int compareData(byte[] buf)
    {
	return ArrayUtil.compareBytes(data,buf);
    }
    public int compareDataRange(byte[] buf, int off, int len)
    {
	return ArrayUtil.compareRange(data,buf,off,len);
    }
    public int compareFirstByte(byte theByte)
    {
	// Both bytes are masked with 0xFF to compare as unsigned 0–255, so 0x80 (128) sorts after 0x7F
	// (127); data must hold at least one byte.
	return (((int)data[0])&0xFF)-(((int)theByte)&0xFF);
    }
    public abstract void setLength(int len);
}
