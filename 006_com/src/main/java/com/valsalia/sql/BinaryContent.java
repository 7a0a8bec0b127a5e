/*
 * Keeps a byte array plus a transient source reference and a transient integer-keyed property map.
 * setData and setDataRange copy bytes into this object's own array and then drop source and
 * properties, so properties must be attached with putProperty after the data is set. copyFrom
 * copies the bytes first, then takes over the other object's source and a clone of its map. clone
 * replaces only the array, using ByteArrayUtil.copy, and shares source and properties; equals
 * compares the bytes alone.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.IntObjectMap;

/**
 * 存放一段字节数据及其附加属性。
 */
public class BinaryContent implements Cloneable
{
	/**
	 * 存放的字节数据。
	 */
	private byte[] data;

	public transient ByteSource source;
	/**
	 * 附加属性
	 */
	public transient IntObjectMap properties;
	public byte[] getData(){return data;}
	public int copyFrom(BinaryContent lob)
	{
		if(lob==null)
		{
			this.data=null;
			this.source=null;
			this.properties=null;//clear out
			return 0;
		}
		else
		{
			int len=setData(lob.data);
			this.source=lob.source;
			this.properties=lob.properties;
			if(properties!=null)
				properties=(IntObjectMap)properties.clone();
			return len;
		}
	}
	public int setData(byte[] data)
	{
		if(data==null)
		{
			this.data=null;
			source=null;
			properties=null;
			return 0;
		}
		else
			return setDataRange(data, 0, data.length);
	}
	public int setDataRange(byte[] data,int offset,int len)
	{
		// The array is reused only when it is exactly len bytes long; a 10-byte array with len 4
		// gets a fresh 4-byte array.
		if (this.data == null||this.data.length!=len)
		{
			this.data = new byte[len];
		}
		System.arraycopy(data, offset, this.data, 0, len);
		source=null;
		properties=null;
		return len;
	}
	public void putProperty(int key,Object value)
	{
		if(properties==null)
			properties=new IntObjectMap();
		properties.put(key,value);
	}
	/**
	 * 创建一个指定大小的空数据对象。
	 */
	public BinaryContent(int size)
	{
		data=new byte[size];
	}
	/**
	 * 创建一个含有指定值的数据对象。
	 */
	public BinaryContent(byte[] data)
	{
		this.data = data;
	}
	public Object clone()
	{
		BinaryContent ret=null;
		try
		{
			ret=(BinaryContent)super.clone();
			if(data!=null)
				ret.data=com.dorlafen.global.ByteArrayUtil.copy(data);
		}
		catch(CloneNotSupportedException ex)
		{
			ex.printStackTrace();
		}
		return ret;
	}

	public boolean equals(Object obj)
	{
		if(!(obj instanceof BinaryContent))
			return false;
		BinaryContent bv=(BinaryContent)obj;
		if(ByteArrayUtil.areEqual(data, bv.data))
		{
			
		}
		else
			return false;
		return true;
	}
}
