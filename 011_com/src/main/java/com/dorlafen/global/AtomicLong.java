/*
 * Holds a long in a volatile field, so plain reads and writes are seen across threads, while each
 * add-and-return step locks on the instance so concurrent updates are not lost. The increment and
 * decrement variants all route through getAndAdd or addAndGet, and the Number conversions read the
 * current value.
 */
package com.dorlafen.global;

import java.io.Serializable;

public class AtomicLong extends java.lang.Number implements Serializable {
  private static final long VERSION_ID = 1927816293512124184L;
  public final long getValue() {
    return value;
  }

  public final void setValue(long value) {
    this.value = value;
  }

  private volatile long  value;

  public AtomicLong(long value) {
    this.value = value;
  }

  public AtomicLong() {

  }


  public final long getAndIncrement() {
    return getAndAdd(1L);
  }

  public final long getAndDecrement() {
    return getAndAdd(-1L);
  }

  /**
   * Returns the value from before the add. For example, value 5 with l 3 returns 5 and leaves 8.
   * Overflow wraps as Java long arithmetic does.
   */
  public final long getAndAdd(final long l) {
    synchronized (this) {
      long oldValue = value;
      value += l;
      return oldValue;
    }
  }

  public final long incrementAndGet() {
    return addAndGet(1L);
  }

  public final long decrementAndGet() {
    return addAndGet(-1L);
  }

  public final long addAndGet(final long l) {
    synchronized (this) {
      value += l;
      return value;
    }

  }

  public String toString() {
    return Long.toString(getValue());
  }

  public int intValue() {
    // The narrowing cast keeps only the low 32 bits.
    return (int) getValue();
  }

  public long longValue() {
    return getValue();
  }

  public float floatValue() {
    return getValue();
  }

  public double doubleValue() {
    return getValue();
  }
}
