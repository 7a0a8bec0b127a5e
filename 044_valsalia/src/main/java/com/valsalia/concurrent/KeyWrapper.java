package com.valsalia.concurrent;

/**
 * Wraps a key object. A wrapper equals another wrapper with an equal key,
 * or any object equal to its key.
 */
class KeyWrapper extends SignalWaiter{
    Object key;
    
    KeyWrapper(Object key){
        this.key=key;
    }
    
    /**
     * key must be non-null. A wrapper also equals its bare key, but the bare key's own equals
     * decides the reverse comparison.
     */
    public boolean equals(Object other){
        if(other!=null){
            if(other instanceof KeyWrapper){
                return key.equals(((KeyWrapper)other).key);
            }else{
                return key.equals(other);
            }
        }else{
            return false;
        }
    }
}
