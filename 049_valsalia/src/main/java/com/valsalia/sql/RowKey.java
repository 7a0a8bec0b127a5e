/*
 * A table row's key in byte form, with copies of its key values and alternate values.
 */
package com.valsalia.sql;

public class RowKey {

	/**
	 * 为表关键字内容。<br>
	 */
	public byte[] keyBytes;

	public final Object[] keyValues;

	public Object[] altValues;

	/**
	 * 
	 * @param keyBytes
	 * @param keyValues
	 * @param altValues
	 */
	public RowKey( byte[] keyBytes, Object[] keyValues, Object[] altValues )
	{
		this.keyBytes = keyBytes;
		this.keyValues = com.valsalia.global.ArrayUtil.copyOf( keyValues );
		this.altValues = com.valsalia.global.ArrayUtil.copyOf( altValues );
	}

	public boolean equals( Object obj )
	{
		boolean result = false;
		if ( obj instanceof RowKey )
		{
			RowKey other = ( RowKey ) obj;
			// Equality looks at keyBytes only, so two keys with equal bytes but different values
			// are equal.
			result = com.valsalia.global.ArrayUtil.bytesEqual( keyBytes, other.keyBytes );
		}
		return result;
	}
}
