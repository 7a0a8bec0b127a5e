package com.valsalia.global;

/**
 * byte array as key in a hash table
 * 
 */
public class ByteArrayKey
{
	//  hash code should has been calculated before using this key.
	public byte[]	bytes;
	public int		hash;
	public int		offset;

	/**
	 * hash is taken as given, not computed here. Callers must derive it from the same content so
	 * that keys which are equal also hash alike.
	 */
	public ByteArrayKey(byte[] bytes, int hash, int offset)
	{
		this.bytes = bytes;
		this.hash = hash;
		this.offset = offset;
	}

	public int hashCode()
	{
		return hash;
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj instanceof ByteArrayKey) {
			ByteArrayKey ki = (ByteArrayKey) obj;
			return hash == ki.hash && ArrayUtil.compare(bytes, ki.bytes) == 0 
				&& offset==ki.offset;
		}
		return false;
	}

}
