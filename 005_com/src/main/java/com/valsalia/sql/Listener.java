/*
 * Callback contract whose implementers receive objects through onData and a separate no-argument
 * onEnd notification.
 */
package com.valsalia.sql;

public interface Listener{

  public abstract void onData(Object obj);

  public abstract void onEnd();
  
}
