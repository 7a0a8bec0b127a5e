/*
 * Describes a slice of a byte array through public, mutable array, offset and length fields.
 */
package com.valsalia.global;

public class ByteRange {

    public byte[] bytes;
    public int offset;
    public int length;

    public ByteRange( byte[] bytes, int offset, int length ) {
        this.bytes = bytes;
        this.offset = offset;
        this.length = length;
    }

    public int hashCode() {
        // Hashing on offset alone keeps equal ranges, which must share an offset, in one bucket.
        return offset;
    }

    public boolean equals( Object o ) {
        if ( this == o )
            return true;
        if ( o instanceof ByteRange ) {
            ByteRange cb = (ByteRange) o;
            return offset == cb.offset &&
                   ArrayUtil.equalBytes( bytes, cb.bytes ) &&
                   length == cb.length;
        }
        return false;
    }

}
