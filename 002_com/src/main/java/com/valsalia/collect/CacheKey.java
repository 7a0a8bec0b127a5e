package com.valsalia.collect;

/**
 * An owner of something CacheCleaner releases after a delay. The cleaner counts down the delay of
 * an item while canRelease answers false for its id, then calls release; each owner's release
 * checks its own state again before it lets the item go.
 */
public interface CacheKey {
  boolean canRelease(int id);

  void release(int id);
}
