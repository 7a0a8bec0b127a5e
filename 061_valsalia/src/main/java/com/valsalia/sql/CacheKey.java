/*
 * Cache key whose equality and hash depend only on keyBytes. The params and extras arrays are
 * copied on construction and carried along but never compared.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import java.util.Arrays;

public class CacheKey {
    /**
     * This field is public and mutable, but it must not change while the key is in a hash-based
     * map, because hashCode and equals read it.
     */
    public byte[]   keyBytes;
    public final   Object[] params;
    public Object[]   extras;
    public CacheKey(byte[] keyBytes,Object[] params,Object[] extras){
    	this.keyBytes=keyBytes;
    	this.params=ArrayUtil.copyOf(params);
    	this.extras=ArrayUtil.copyOf(extras);
    }
    public boolean equals(Object other){
    	if(other instanceof CacheKey){
    		CacheKey that=(CacheKey)other;
    		//compare bytes only 
            return ArrayUtil.equalBytes(keyBytes, that.keyBytes);
    	}
    	return false;
    }
    public int hashCode(){
    	return Arrays.hashCode(keyBytes);
    }
}
