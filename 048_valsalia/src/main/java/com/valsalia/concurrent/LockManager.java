package com.valsalia.concurrent;

import com.valsalia.util.ObjectList;

/**
 * A lock manager used for internal sync. usage.
 */
class LockManager
{
  /**
   * The keys of the held locks.
   */
  ObjectList table=ObjectList.newArrayList(10);

  /**
   * Acquire a lock if it is free. If the lock is held by another thread,
   * wait for a given timeout.
   * @param lockKey Long
   * @param timeout int
   * @return boolean acquired the lock? false if the lock is still been used.
   */
  protected boolean acquireWithTimeout(Long lockKey,int timeout)
  {
    // A timeout of zero means a default of 1000 ms.
    if(timeout==0)
      timeout=1000;
    while(true)
    {
      // This check runs without the lock. tryAcquire checks again under synchronization, so losing
      // a race just loops.
      if(!table.contains(lockKey))
      {
        if(tryAcquire(lockKey))
          return true;
      }
      else
      {
        // Each poll costs 5 ms. A timeout of 20 gives up after five sleeps. A negative timeout
        // fails at once while the key is held.
        if(timeout<0)
          return false;

        timeout-=5;
        try
        {
          // An interruption is ignored and polling goes on.
          Thread.sleep(5);
        }
        catch(InterruptedException ex)
        {
        }
      }
    }
  }

  /**
   * Try to acquire a lock of the given key. If the lock is free,
   * just acquire(add) it as being held; if the lock is held by
   * another object,acquiring fails.
   *
   * Synchronizing is used to protect table insertions(added).
   * @param key Long
   * @return boolean acquired the lock?
   */
  protected boolean tryAcquire(Long key)
  {
    synchronized(table)
    {
      // The check and the add happen under one monitor, so only one caller can add a given key.
      if(!table.contains(key))
      {
        table.add(key);
        return true;
      }
      else
      {
        return false;
      }
    }
  }

  /**
   * Release a lock it holds before.
   * @param key Long
   * @return boolean
   */
  protected boolean release(Long key)
  {
     synchronized (table)
     {
       // The key is removed without any check of who added it. An unheld key returns false.
       int index=table.indexOf(key);
       if(index<0)
       {
         return false;
       }
       else
       {
         table.removeAt(index);
         return true;
       }
     }
  }

  /**
   * Wait for the release of a lock designated by a Long key.
   * @param key Long the key.
   * @param timeout int
   * @return boolean timeout?
   */
  protected boolean awaitFree(Long key,int timeout)
  {
    if(timeout==0)
      timeout=1000;
    while(table.contains(key))
    {
      if(timeout<0)
      {
        // The result is inverted: true means the timeout ran out. This only waits and never
        // acquires.
        return true;
      }
      else{
        timeout-=5;
        try
        {
          Thread.sleep(5);
        }
        catch(InterruptedException ex)
        {
        }
      }
    }
    return false;
  }
}
