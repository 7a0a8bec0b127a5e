package com.valsalia.concurrent;

import java.io.IOException;
import java.nio.channels.FileLock;

/**
 * A lock on a byte range of a file, taken for a record or a whole table.
 */
public class RecordLock {
  private final Object owner;
  private final FileLock lock;

  public RecordLock(Object owner, FileLock lock) {
    this.owner = owner;
    this.lock = lock;
  }

  public Object getOwner() {
    return owner;
  }

  /** Releases the lock; null, or a lock already gone with its file, is passed over. */
  public static void release(RecordLock lock) {
    if (lock != null && lock.lock.isValid()) {
      try {
        lock.lock.release();
      } catch (IOException ignored) {
        // the channel closed under it, which released it as well
      }
    }
  }
}
