/*
 * Holds a byte array alongside a key and a value. count reads an int from the array's tail, and
 * equality compares only the array contents. The key and value pass through copyValue on
 * construction, while data is stored as given.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.CloneableValue;

public class BytesValue extends Countable {

    public byte[] data;
    public final Object key;
    public Object value;

    // reads at most the last four bytes of data as an int
    public int count() {
        if( data.length <= 4 ) return ByteUtils.toInt( data );
        else return ByteUtils.getInt( data, data.length - 4, 4 );
    }

    /**
     * Byte arrays and Object arrays go to ByteArrayUtil.copy, CloneableValue instances are cloned,
     * and any other value, null included, is returned as is.
     */
    public static Object copyValue( Object value ) {
        if( value instanceof byte[] ) {
            return ByteArrayUtil.copy( (byte[])value );
        }
        else if( value instanceof CloneableValue ) {
            return ((CloneableValue)value).clone();
        }
        else if( value instanceof Object[] ) {
            return ByteArrayUtil.copy( (Object[])value );
        }
        return value;
    }

    public BytesValue( byte[] data, Object key, Object value ) {
        this.data = data;
        this.key = copyValue( key );
        this.value = copyValue( value );
    }

    public boolean equals( Object o ) {
        if( o instanceof BytesValue ) {
            return ByteArrayUtil.areEqual( data, ( (BytesValue)o ).data );
        }
        else return false;
    }
}
