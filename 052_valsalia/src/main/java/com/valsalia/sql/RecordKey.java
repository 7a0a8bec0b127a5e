/*
 * Holds a key with copies of two bounds arrays. Equality compares only the key bytes, so lists can
 * find entries by key alone.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtils;

public class RecordKey {
    public byte[] data;
    public final byte[] lowerBound;
    public byte[] upperBound;

    public RecordKey(byte[] key, byte[] foundKey,
                        byte[] bookmark) {
        this.data = key;
        this.lowerBound = ArrayUtils.copyBytes(foundKey);
        this.upperBound = ArrayUtils.copyBytes(bookmark);
    }
    public boolean equals(Object other){
        if(other instanceof RecordKey)
            return 0 == ArrayUtils.compareBytes(data, ((RecordKey)other).data);
		return false;
	}
}
