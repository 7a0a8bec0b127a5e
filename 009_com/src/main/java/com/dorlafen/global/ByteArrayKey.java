/*
 * Wraps a byte array with a hash and flags supplied by the caller, so the array can act as a
 * hash-map key.
 */
package com.dorlafen.global;

public class ByteArrayKey {
    public byte[] getBytes() {
        return bytes ;
    }

    /**
     * The hash is taken as given, not computed from the bytes, and the array is stored as passed.
     * Two keys with matching bytes and flags but different hash values are unequal.
     */
    public ByteArrayKey(byte[] data, int h, int l) {
        bytes = data ;
        hash = h ;
        flags = l ;
    }

    public int hashCode() {
        return hash ;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true ;
        } else if (o instanceof ByteArrayKey) {
            ByteArrayKey ak = (ByteArrayKey)o ;
            return this.hash == ak.hash && ArrayUtil.equalBytes(this.bytes, ak.bytes) &&
                    this.flags == ak.flags;
        } else {
            return false ;
        }
    }

    private byte[] bytes ;
    public int hash ;
    public int flags ;


}
