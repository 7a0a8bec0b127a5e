package com.valsalia.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The pages an index keeps in memory, by page number: at most capacity of them, the one used
 * longest ago dropped first. tableSize is the hash table's first size.
 */
public class PageCache {

  private final LinkedHashMap<Integer, Object> pages;

  public PageCache(int tableSize, final int capacity) {
    pages = new LinkedHashMap<Integer, Object>(tableSize, 0.75f, true) {
      @Override
      protected boolean removeEldestEntry(Map.Entry<Integer, Object> eldest) {
        return size() > capacity;
      }
    };
  }

  public synchronized Object get(int page) {
    return pages.get(page);
  }

  public synchronized void put(int page, Object node) {
    pages.put(page, node);
  }

  public synchronized void remove(int page) {
    pages.remove(page);
  }

  public synchronized void clear() {
    pages.clear();
  }
}
