package com.valsalia.concurrent;

/**
 * What StoreFactory needs to open a store: the time a store waits for a lock, in milliseconds.
 */
public class StoreConfig{
  public int timeout;
}
