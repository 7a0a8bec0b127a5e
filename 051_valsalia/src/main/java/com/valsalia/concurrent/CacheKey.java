/*
 * Cache entry keyed by a long position, carrying its data bytes; equality compares positions only,
 * and the hash truncates the position to int.
 */
package com.valsalia.concurrent;

import com.valsalia.global.HashEntry;

class CacheKey extends HashEntry{
    long position;
    byte[] data;

    protected CacheKey(long newposition, byte[] newbuf){
        position = newposition;
        data = newbuf;
    }
    public boolean equals(Object newkey){
        return position==((CacheKey)newkey).position;
    }

    public int hashCode(){
        return (int)position;
    }

}
