/*
 * Holds a single short changed in place, with old-value and new-value accessors; compound
 * assignment narrows each result back to short, so values wrap.
 */
package com.dorlafen.global;

public class MutableShort {
	private short value;

	public short getValue() { return value; }
	public void setValue(short value) { this.value = value; }
  public final short getAndSet(short newValue) { short old = value; value = newValue; return old; }
  public final short getAndAdd(short add) { short old = value; value+=add; return old; }
  public final short addAndGet(short add) { return value+=add; }
  public final void add(short add) { value+=add; }
  /**
   * Returns an int, but the short has already wrapped, so 32767 comes back as -32768.
   */
  public final int incrementAndGet() { return ++value; }
  public final void increment() { ++value; }
  public final short decrementAndGet() { return --value; }
  public final void decrement() { --value; }
  public final short getAndIncrement() { return value++; }
}
