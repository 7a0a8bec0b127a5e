/*
 * Runs one low-priority background thread that counts down scheduled entries and hands each one
 * back to its owner through recycle once its time runs out or owner.isBusy reports its position.
 * schedule adds or refreshes an entry under lock and starts the thread when needed. run wakes
 * every sleepInterval, moves due entries from activeEntries to expiredEntries, recycles them
 * outside the lock, and stops itself after a long stretch with no entries.
 */
package com.valsalia.global;

/**
  * A class that removes different objects after different intervals.
  * It consumes some resources, because it's waking up once every sleepInterval milliseconds
  */
public class ExpiryWorker extends ThreadHolder
{
  private ObjectArrayList activeEntries=new ObjectArrayList(5);
  private ObjectArrayList expiredEntries=new ObjectArrayList(5);
  private int sleepInterval=15; //.001sec
  /**
   * idleTime grows by sleepInterval on each empty cycle, so with 15 it takes 501 empty cycles in a
   * row (7515 > 7500) before the thread stops.
   */
  private static int maxIdleCycles=7500; //7.5sec
  private boolean started=false;
  public void schedule(CacheKey owner,int position,int interval,boolean daemon)
  {
    PairKey key=new PairKey(owner,position,interval);
    synchronized(lock)
    {
      int idx=activeEntries.indexOf(key);
      if (idx<0) // adding new entry
      {
        activeEntries.add(key);
      }
      else // updating existing entry
      {
        PairKey k=(PairKey)activeEntries.getElement(idx);
        // An equal key that is already queued has its countdown reset to interval instead of being
        // added a second time.
        k.hash=interval;
      }
      if (!isRunning())
      {
        if (started)
        {
          // A thread was started but has not yet set itself running, so polling here keeps a
          // second thread from being started.
          while(!isRunning()) try { Thread.sleep(1); } catch(InterruptedException e) { }
        }
        else
        {
          started=true;
          Thread thr=new Thread(this);
          thr.setPriority(Thread.MIN_PRIORITY);
          thr.setDaemon(daemon);
          thr.start();
        }
      }
      return;
    }
  }
  public void run()
  {
    started=false;
    thread=Thread.currentThread();
    int idleTime=0;
    int i;
    PairKey cachedObj;
    while (thread!=null)
    {
      Thread currThread;
      synchronized(lock)
      {
        currThread=thread;
      }
      try
      {
        if (currThread!=null) Thread.sleep(sleepInterval);
      }
      catch (InterruptedException e) { }
      try
      {
        // Moving released or timed-out entries to the expired list
        synchronized(lock)
        {
          i=activeEntries.size()-1;
        }
        while (i>=0)
        {
          cachedObj=(PairKey)activeEntries.getElement(i);
          // hash holds the time left: with interval 100 it goes 85, 70, 55, 40, 25, 10, and the
          // entry expires on the seventh pass, once it is at most sleepInterval.
          if (cachedObj.owner.isBusy(cachedObj.position) || cachedObj.hash<=sleepInterval)
          {
            synchronized(lock)
            {
              // i was read outside the lock, so the slot is checked again before removal; if the
              // entry has moved, it is removed wherever it now sits.
              if (activeEntries.size()>i && activeEntries.getElement(i)==cachedObj)
              {
                expiredEntries.add(activeEntries.removeAt(i));
              }
              else
              {
                if (activeEntries.remove(cachedObj))
                {
                  expiredEntries.add(cachedObj);
                }
              }
            }
          }
          else
          {
            synchronized(lock) { cachedObj.hash-=sleepInterval; }
          }
          i--;
        }
        // Time to close and dispose all expired objects
        i=expiredEntries.size()-1;
        // Releases happen outside the lock, so owner.recycle does not block schedule.
        while (i>=0)
        {
          cachedObj=(PairKey)expiredEntries.removeAt(i);
          cachedObj.owner.recycle(cachedObj.position);
          i--;
        }
        synchronized(lock)
        {
          if (activeEntries.size()==0)
          {
            idleTime+=sleepInterval;
            if (idleTime>maxIdleCycles)
            {
              stopThread();
              return;
            }
          }
          else
          {
            idleTime=0;
          }
        }
      }
      catch (NullPointerException npe) { }
      catch (IndexOutOfBoundsException iobe) { }
    }
  }
}
