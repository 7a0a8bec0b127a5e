/*
 * Wraps an int key with parameter and extra arrays, each passed through BinarySearch.copy.
 * Equality and hashing look only at the int key, so two instances with the same key but different
 * arrays are equal.
 */
package com.valsalia.sql;

import com.valsalia.global.BinarySearch;

public class CacheKey {
    public int key;
    public final Object[]params;
    public Object[]extras;
    public CacheKey(int sqlType,Object[]params,Object[]extras) {
        this.key=sqlType;
        this.params= BinarySearch.copy(params);
        this.extras= BinarySearch.copy(extras);
    }
    /**
     * 忽略对象内容的等于操作符，只比较key
     * @param obj Object
     * @return boolean
     */
    @Override
    public boolean equals(Object obj) {
    	if(obj instanceof CacheKey) {
    		return key==((CacheKey)obj).key;
    	}
    	return false;
    }
    @Override
    public int hashCode() {
    	return key;
    }
}
