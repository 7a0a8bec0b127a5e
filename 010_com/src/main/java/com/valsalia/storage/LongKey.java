/*
 * Wraps a long key; equals matches another LongKey or any Number whose longValue equals it.
 */
package com.valsalia.storage;

class LongKey extends WaitSignal{
    long key;
    LongKey(long key){
    	this.key=key;
    }
    public boolean equals(Object o){
        if (o!=null){
            if (o instanceof LongKey)
                return key==((LongKey)o).key;
            else
                if (o instanceof Number) return key==((Number)o).longValue();
        }
        return false;
    }
}
