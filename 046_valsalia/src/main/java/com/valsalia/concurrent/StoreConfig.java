package com.valsalia.concurrent;

/**
 * What StoreFactory needs to open a store: the time a store waits for a lock, in milliseconds,
 * and the encryption of new files (null for none).
 */
public class StoreConfig{
  public int timeout;
  public CryptInfo cryptInfo;
}
