package com.valsalia.concurrent;

import java.io.IOException;
import java.nio.channels.FileLock;

/**
 * A lock on a byte range of a file, taken for a record or a whole table.
 */
public class RecordLock {
  private final FileLock lock;

  public RecordLock(FileLock lock) {
    this.lock = lock;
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
