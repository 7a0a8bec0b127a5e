/*
 * Wraps another CacheEntry under a new name and forwards the length, item, byte-count, reset,
 * hasNext and conversion calls to it.
 */
package com.valsalia.sql;

class DelegatingTable extends CacheEntry {
    
    CacheEntry delegate;
    
    public DelegatingTable(String name, CacheEntry delegate) {
        // The superclass receives the delegate's length field once, while getLength() asks the
        // delegate on every call.
        super(name, delegate.length, 0); 
        this.delegate = delegate;
    }
    
    public int getLength() {
        return delegate.getLength();    
    }
    
    public ResultCursor getItemAt(int index) {
        return delegate.getItemAt( index );
    }
    
    public int getByteCount() {
        return delegate.getByteCount();    
    }
    
    public void reset() {
        delegate.reset();    
    }
    
    public boolean hasNext() {
        return delegate.hasNext();    
    }
    protected byte[] toBytes() {
        return delegate.toBytes();
    }
    protected int toInt() {
        return delegate.toInt();
    }
}
