package com.valsalia.concurrent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resources shared by key (CompressedFileHandle's open archives): acquire gives the one open under
 * the key, readied for the caller's mode, or has the factory open it; the last release closes it.
 */
public class ResourcePool {

  private final CompressedHandleFactory factory;
  private final Map<String, PooledResource> open = new HashMap<String, PooledResource>();

  public ResourcePool(CompressedHandleFactory factory) {
    this.factory = factory;
  }

  public synchronized Object acquire(String key, int type, VirtualFile file, int mode, ConnectionInfo info)
      throws SQLException {
    PooledResource r = open.get(key);
    if (r != null)
      r.checkState(mode);
    else {
      r = factory.create(type, file, mode, info);
      r.key = key;
      open.put(key, r);
    }
    r.holders++;
    return r;
  }

  synchronized void release(PooledResource r) throws SQLException {
    if (--r.holders > 0 || open.get(r.key) != r)
      return;
    open.remove(r.key);
    r.markClosed();
    r.closeResources();
  }

  /** Closes every resource, held or not. */
  public void clear() {
    List<PooledResource> all;
    synchronized (this) {
      all = new ArrayList<PooledResource>(open.values());
      open.clear();
    }
    for (PooledResource r : all) {
      r.markClosed();
      try {
        r.closeResources();
      } catch (SQLException e) {
      }
    }
  }
}
