/*
 * Hands out ids from a counter shared by the whole process, seeded with the clock and wrapping
 * back to 1; each instance also holds one id set by its owner.
 */
package com.dorlafen.msg;

import com.dorlafen.global.DateTimeUtil;

public class IdSource {
  private static final transient Object LOCK = new Object();

  private static transient int idCounter = (int) DateTimeUtil.currentMillis() &
      0x7fffffff;

  private int id;

  public static int nextId() {
    synchronized (LOCK) {
      if (idCounter == Integer.MAX_VALUE) {
        idCounter = 0;
      }
      return ++idCounter;
    }
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }
}
