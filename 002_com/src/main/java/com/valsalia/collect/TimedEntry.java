package com.valsalia.collect;

/**
 * An item waiting in CacheCleaner: its owner, the item's id and the time left before release. Two
 * entries for the same owner and id are the same entry.
 */
class TimedEntry {
  final CacheKey owner;
  final int id;
  int delay;

  TimedEntry(CacheKey owner, int id, int delay) {
    this.owner = owner;
    this.id = id;
    this.delay = delay;
  }

  public boolean equals(Object obj) {
    return obj instanceof TimedEntry && ((TimedEntry) obj).owner == owner && ((TimedEntry) obj).id == id;
  }

  public int hashCode() {
    return System.identityHashCode(owner) * 31 + id;
  }
}
