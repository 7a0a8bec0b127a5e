/*
 * Holds a counter in slot 1 of a long pair that is allocated on the first set. Reads return 0
 * until then.
 */
package com.valsalia.sql;

public class  CounterState {
  public transient int[] intValues = new int[] {-1,0};
  public transient long[] longValues;
  public transient com.dorlafen.global.IntObjectList stream;
  /**
   * The cast to int drops the high bits of a larger stored value.
   */
  public int getIntValue () {return this.longValues == null ? 0 : (int)this.longValues[1];}
  public long getLongValue () {return this.longValues == null ? 0L : this.longValues[1];}
  public void setValue (long n) {if (this.longValues == null) this.longValues = new long[2]; this.longValues[1] = n;}
}
