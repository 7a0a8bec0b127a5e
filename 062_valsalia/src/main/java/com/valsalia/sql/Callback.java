package com.valsalia.sql;

/**
 * Receives values one by one and a notification at the end.
 */
public interface Callback {
  /**
   * Called once for each value, before onEnd.
   */
  public void onValue(Object key);

  public void onEnd();
}
