/*
 * Counts concurrent users of a named resource with a UsageCounter and hands the resource to a
 * registry when it is released. The constructor acquires the initial count at once, so
 * construction can fail the same way acquire does. acquire and acquireCount first reject a closed
 * resource and turn an interrupted wait into SQLException. release returns the count and, while
 * the counter still reports the resource in use, calls scheduleRelease. In this class
 * scheduleRelease registers the resource under its path right away, and subclasses override that
 * step to defer it. finalize removes the resource from the registry.
 */
package com.valsalia.archive;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public abstract class ResourceBase implements ManagedResource {
  private String id = null;
  protected UsageCounter semaphore = null;
  protected abstract ResourceRegistry getRegistry();
  public String getId() {
    return id;
  }
  protected String path = null;

  /**
   * Appends only the path, not the id or type name.
   */
  public StringBuffer appendTo(StringBuffer buffer) {
    return buffer.append(path);
  }
  protected String typeName() {
    return "object";
  }

  public ResourceBase(String path, String id, int count, int maxCount) throws SQLException {
    this.path = path;
    this.id = id;
    semaphore = new UsageCounter(maxCount);
    acquire(count);
  }

  protected void finalize() throws SQLException {
    unregisterSelf();
  }
  public void checkOpen() throws SQLException {
    if (semaphore.isClosed()) {
      throw SQLState.
          SQLException(new StringBuffer().append("Failed to access ").append(
              typeName()).append(" ").append(id).append(
              " for it has been closed.").toString(), 0x60000);
    }
  }
  public void acquire(int newCount) throws SQLException {
    checkOpen();
    try {
      semaphore.acquire(newCount);
    }
    catch (InterruptedException ex) {
      throw SQLState.
          SQLException(new StringBuffer().append(ex.getMessage()).append(
              " to acquire ").append(typeName()).append(" ").append(id).
                       toString(), 721152);
    }
  }
  public synchronized void release(int count, int delay) throws SQLException {
    if (semaphore != null) {
      semaphore.release(count);
      if (semaphore.isInUse()) {
        scheduleRelease(delay);
      }
    }
  }
  protected void scheduleRelease(int delay) throws SQLException {
    registerSelf();
  }
  protected void registerSelf() throws SQLException {
    getRegistry().add(path, this);
  }
  public boolean isClosed() {
    return semaphore.isClosed();
  }
  public void unregisterSelf() throws SQLException {
    getRegistry().remove(this);
  }
  public synchronized void reset() {
    semaphore.reset();
  }
  public boolean isInUse() {
    return semaphore.isInUse();
  }
  public void acquireCount(int expectedFreeCount, int waitTime) throws
      SQLException {
    checkOpen();
    try {
      semaphore.acquireCount(expectedFreeCount, waitTime);
    }
    catch (InterruptedException ex) {
      throw SQLState.SQLException(ex.getMessage(), 721152);
    }
  }
  public Object getAttachment() {
    return null;
  }
}
