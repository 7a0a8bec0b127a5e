/*
 * Byte-array cache key whose identity is the content of key alone. equals and hashCode read only
 * key, so keys with different salt or extra are equal. size() takes its int from the last four
 * bytes of key, or from all of key when it is four bytes or shorter.
 */
package com.valsalia.sql;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ByteCodec;

public class CacheKey extends SizeProvider{
    public byte[] key;
    public final byte[] salt;
    public byte[] extra;
     public int size(){
        if(this.key.length<=4) return ByteCodec.toInt(this.key);
        return ByteCodec.readInt(this.key,this.key.length-4,4);
    }

    public CacheKey(byte[] key,byte[] salt,byte[] extra){
        this.key=key;
        this.salt=ArrayOps.copyBytes(salt);
        this.extra=ArrayOps.copyBytes(extra);
    }

    public boolean equals(Object obj){
        if (obj instanceof CacheKey) {
                return ArrayOps.bytesEqual(this.key,
                                             ( (CacheKey) obj).key);
            } else {
                return false;
            }
    }

    public int hashCode(){
        return java.util.Arrays.hashCode(this.key);
    }


}
