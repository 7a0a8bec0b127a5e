package com.valsalia.concurrent;

/**
 * What a store is opened on (StoreFactory.open): it names the file the store reads and writes.
 */
public abstract class StoreSource{
  public abstract String getFileName();
}
