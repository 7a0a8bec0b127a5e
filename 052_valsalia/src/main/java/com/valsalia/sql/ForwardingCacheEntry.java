/*
 * A cache entry that passes each method it overrides (size, streams, length, flushing, dirty
 * state, bytes, type, iteration and writes) to a wrapped entry, so it can sit under its own key
 * while sharing the other entry's data.
 */
package com.valsalia.sql;

class ForwardingCacheEntry
    extends CacheEntry {
  CacheEntry delegate;

  public ForwardingCacheEntry(String key, CacheEntry delegate) {
    // Takes the delegate's mode and passes 0 as the third argument; getLength still reports the
    // delegate's length.
    super(key, delegate.mode, 0);
    this.delegate = delegate;
  }

  public int size() {
    return delegate.size();
  }

  public ResultSetHandle getStream(int capacity) {
    return delegate.getStream(capacity);
  }

  public int getLength() {
    return delegate.getLength();
  }

  public void flush() {
    delegate.flush();
  }

  public boolean isDirty() {
    return delegate.isDirty();
  }

  protected byte[] getBytes() {
    return delegate.getBytes();
  }

  protected int getType() {
    return delegate.getType();
  }

  public void reset() {
    delegate.reset();
  }

  public boolean hasNext() {
    return delegate.hasNext();
  }

  public int next() {
    return delegate.next();
  }

  public byte[] current() {
    return delegate.current();
  }
  public void write(int index, byte[] bookmark) {
    delegate.write(index, bookmark);
  }
  public void append(byte[] bookmark) {
    delegate.append(bookmark);
  }
  public void remove(int index) {
    delegate.remove(index);
  }
}
