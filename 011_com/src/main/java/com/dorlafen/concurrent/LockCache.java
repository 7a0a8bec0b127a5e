/*
 * Shares region locks between callers: an acquire for the same target, offset, length and lock
 * kind reuses a pooled entry and retains it; otherwise the storage takes a new lock, which is
 * pooled. The pool monitor guards both the list and the identity map of kinds.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.ObjectArrayList;

import java.sql.SQLException;
import java.util.IdentityHashMap;
import java.util.Map;

public class LockCache
{
  private ObjectArrayList pool;
  /**
   * Shared flag of each pooled lock, keyed by identity.
   */
  private Map<PooledLock, Boolean> kinds;

  public LockCache ()
  {
    pool = new ObjectArrayList ();
    kinds = new IdentityHashMap<PooledLock, Boolean> ();
  }

  @Override
  protected void finalize () throws SQLException
  {
    clear ();
  }

  public void clear () throws SQLException
  {
    synchronized (pool)
    {
      // Only forgets the entries; release is not called on them.
      pool.clear ();
      kinds.clear ();
    }
  }

  public RegionLockHandle acquire (ChunkReader storage, Object target, long offset, long length, boolean shared,
    int timeoutSeconds) throws SQLException
  {
    synchronized (pool)
    {
      for (int i = 0; i < pool.size (); i++)
      {
        PooledLock lock = (PooledLock) pool.getChecked (i);
        RegionLockHandle rl = lock.handle;
        // Matches on target identity (==), offset, length and lock kind.
        if (rl.getTarget () == target && rl.getOffset () == offset && rl.getLength () == length
          && Boolean.valueOf (shared).equals (kinds.get (lock)))
        {
          lock.retain ();
          return lock;
        }
      }
      // The storage lock call runs while the pool monitor is held, so other acquire, release and
      // clear calls wait for it.
      RegionLockHandle h = storage.lock (target, offset, length, shared, timeoutSeconds);
      PooledLock lock = new PooledLock (h, this);
      pool.add (lock);
      kinds.put (lock, Boolean.valueOf (shared));
      return lock;
    }
  }

  protected void release (PooledLock lock)
  {
    synchronized (pool)
    {
      int pos = pool.indexOf (lock);
      if (pos >= 0)
        pool.deleteAt (pos);
      kinds.remove (lock);
    }
  }
}
