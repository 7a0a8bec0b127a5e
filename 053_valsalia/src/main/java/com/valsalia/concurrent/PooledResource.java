package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * A resource shared through a ResourcePool under a key, such as an open archive
 * (CompressedFileHandle): its name, path, type, lock timeout and owner, how many hold it, and
 * whether it is still open; the last release closes it (closeResources).
 */
public abstract class PooledResource {

  protected final String name;
  protected final String path;
  protected final int resourceType;
  protected final int timeout;
  protected final Object owner;

  String key;
  int holders;
  private boolean closed;

  protected PooledResource(String name, String path, int resourceType, int timeout, Object owner) {
    this.name = name;
    this.path = path;
    this.resourceType = resourceType;
    this.timeout = timeout;
    this.owner = owner;
  }

  /** What the resource is, for messages. */
  protected abstract String describe();

  protected abstract ResourcePool getPool();

  /** Closes what the resource holds, once nobody holds it. */
  public abstract void closeResources() throws SQLException;

  /** Readies a shared resource for another holder's open mode. */
  public abstract boolean checkState(int openMode) throws SQLException;

  public String getName() {
    return name;
  }

  protected void ensureOpen() throws SQLException {
    if (closed)
      throw SQLState.SQLException("Failed to access " + describe() + " " + name + " for it has been closed.", 393216);
  }

  /** Gives the resource back to its pool; mode and owner are those it was opened with. */
  public void release(int mode, Object owner) throws SQLException {
    getPool().release(this);
  }

  void markClosed() {
    closed = true;
  }
}
