/*
 * Wraps a byte array with a transient IndexState locator and attribute map. Writes through
 * assignRange reset both, and copies made by copyFrom or clone get their own byte array.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.CopyableObject;
import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.SqlTypes;

public class ValueBytes implements CopyableObject {
	private byte[] bytes;
	public transient IndexState locator;
	public transient IntHashMap attributes;
	
	public byte[] getBytes() {
		return bytes;
	}
	
	/**
	 * Returns a ValueBytes' internal array without copying, or casts the value to a byte array.
	 */
	public static byte[] toBytes(Object value) {
		if( value instanceof ValueBytes ) {
			return ( (ValueBytes)value ).bytes;
		}
		return (byte[])value;
	}
	
	public void setValue( Object value ) {
		if( value instanceof ValueBytes ) {
			copyFrom( (ValueBytes)value );
		} else {
			setBytes( (byte[])value );
		} 
	}
	
	/**
	 * Bytes are copied first because setBytes clears locator and attributes; only then is the
	 * locator shared and the attribute map cloned. A null source empties all three.
	 */
	public void copyFrom( ValueBytes value ) {
		if( value == null ) {
			bytes = null;
			locator = null;
			attributes = null;
		} else {
			setBytes( value.bytes );
			locator = value.locator;
			attributes = value.attributes;
			if( attributes != null ) {
				attributes = (IntHashMap)attributes.clone();
			}
		}
	}
	public void setBytes( byte[] value ) {
		if( value == null ) {
			bytes = null;
			locator = null;
			attributes = null;
		} else {
			assignRange( value , 0 , value.length );
		}
	}
	
	/**
	 * Only shortens: zero or less shares the common empty array, a smaller length copies the
	 * prefix into a new array, and a length at or above the current size changes nothing.
	 */
	public void truncate( int newLength ) {
		if( newLength <= 0 ) {
			bytes = SqlTypes.EMPTY_BYTES;
		} else if( newLength < bytes.length ) {
			assignRange( bytes , 0 , newLength );
		}
	}

	/**
	 * Reuses the current array when it already has exactly length bytes: 4 bytes assigned over 4
	 * keep the array, 3 allocate a new one. Zero shares SqlTypes.EMPTY_BYTES.
	 */
	public void assignRange(byte[] newValue, int offset, int length) {
		if (length == 0) {
		  bytes = SqlTypes.EMPTY_BYTES;
		}
		else {
			if (bytes == null || bytes.length != length) {
			  bytes = new byte[length];
			}
			System.arraycopy(newValue, offset, bytes, 0, length);
		}
		locator = null;
		attributes = null;
	}
	
	public void setAttribute( int attr , Object value ) {
		if( attributes == null  ) {
			attributes = new IntHashMap();
		}
		attributes.put(attr , value);
	}


    /**
     * Zero or less leaves bytes null rather than empty.
     */
    public ValueBytes(int length) {
        if (length > 0) {
            bytes = new byte[length];
        }
    }

	public ValueBytes( byte[] value ) {
		bytes = value;
	}
    /**
     * Copies the bytes but shares locator and attributes with the original.
     */
    public Object clone(){
        ValueBytes newInstance = null;
        try {
            newInstance = (ValueBytes) super.clone();
            if(bytes != null)
                newInstance.bytes = ArrayUtil.copyOf(bytes);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return newInstance;
    }

    /**
     * Compares byte contents only; locator and attributes are ignored.
     */
    public boolean equals(Object that) {
        return that instanceof ValueBytes &&
                ArrayUtil.arrayEquals(bytes, ( (ValueBytes) that).bytes);

    }

}
