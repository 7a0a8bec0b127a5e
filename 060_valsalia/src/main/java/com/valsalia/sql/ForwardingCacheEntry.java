/*
 * A CacheEntry registered under its own bid that passes every overridden call (position, rows,
 * size, flush, open state, bytes, mode) to a wrapped entry.
 */
package com.valsalia.sql;

class ForwardingCacheEntry extends CacheEntry {

  CacheEntry delegate;

  public ForwardingCacheEntry(String bid, CacheEntry delegate) {
    // The delegate's owner is read here, before the field is set, so the delegate must be
    // non-null.
    super(bid, delegate.owner, 0);
    this.delegate = delegate;
  }

  
  @Override
  public int readPosition(){
    return delegate.readPosition();
  }

  
  @Override
  public ResultHandle getItem(int row) {
    return delegate.getItem(row);
  }

  
  @Override
  public int getSize() {
    return delegate.getSize();
  }

  
  @Override
  public void flush() {
    delegate.flush();
  }

  
  @Override
  public boolean isOpen() {
    return delegate.isOpen();
  }

  
  @Override
  protected byte[] readAll() {
    return delegate.readAll();
  }

  
  @Override
  protected int getMode() {
    return delegate.getMode();
  }

}
