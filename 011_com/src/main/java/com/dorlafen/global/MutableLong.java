/*
 * Holds a single long that callers change in place; the getAnd methods return the prior value and
 * the others return the new one. No method synchronizes, and arithmetic wraps on overflow as plain
 * long math does.
 */
package com.dorlafen.global;

public class MutableLong {
  private long value;
  
	public long getValue() { return value; }
	public void setValue(long value) { this.value = value; }
  public final long getAndSet(long newValue) { long old=value; value=newValue; return old; }
  public final long getAndAdd(long add) { long old=value; value+=add; return old; }
  public final long addAndGet(long add) { return value+=add; }
  public final void add(long add) { value+=add; }
  public final long incrementAndGet() { return ++value; }
  public final void increment() { ++value; }
  public final long decrementAndGet() { return --value; }
  public final void decrement() { --value; }
  public final long getAndIncrement() { return value++; }
  public String toString() { return Long.toString(value); }
}
