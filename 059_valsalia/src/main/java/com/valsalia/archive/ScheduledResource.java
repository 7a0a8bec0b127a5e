/*
 * Defers the registry hand-off of a released resource by scheduling it on a shared TaskScheduler
 * instead of registering at once. scheduleRelease treats a zero delay as 3000 ms and registers
 * immediately for a negative delay. Otherwise it schedules this object with STATE_READY on one of
 * two lazily created static schedulers, chosen by useMainScheduler. When the timer fires,
 * onTimeout registers the resource only for STATE_READY and only when canClose is false, that is,
 * when the resource is still open and in use.
 */
package com.valsalia.archive;

import com.valsalia.global.Releasable;
import com.valsalia.global.TaskScheduler;

import java.sql.SQLException;

public abstract class ScheduledResource
    extends ResourceBase implements Releasable {
  protected static final int STATE_NEW = 1;
  protected static final int STATE_OPEN = 2;
  protected static final int STATE_IDLE = 3;
  protected static final int STATE_CLOSED = 4;
  private static transient Object SCHEDULER_LOCK = new Object();
  protected static final int STATE_READY = 1;
  protected boolean useMainScheduler = true;
  private static transient TaskScheduler mainScheduler = null;
  private static transient TaskScheduler secondaryScheduler = null;

  protected ScheduledResource(String path, String id, int originalCount,
                              int maxCount) throws SQLException {
    super(path, id, originalCount, maxCount);
  }
  protected void scheduleRelease(int delayMillis) throws SQLException {
    if (delayMillis == 0) {
      delayMillis = 3000;
    }
    if (delayMillis < 0) {
      registerSelf();
    }
    else {
      TaskScheduler scheduler;
      // The shared lock ensures each static scheduler is created once across all instances and
      // threads.
      synchronized (SCHEDULER_LOCK) {
        if (useMainScheduler) {
          if (mainScheduler == null) {
            mainScheduler = new TaskScheduler();
          }
          scheduler = mainScheduler;
        }
        else {
          if (secondaryScheduler == null) {
            secondaryScheduler = new TaskScheduler();
          }
          scheduler = secondaryScheduler;
        }
      }
      scheduler.schedule(this, STATE_READY, delayMillis, useMainScheduler);
    }
  }

  public synchronized void onTimeout(int nextState) {
    if (canClose(nextState) || (nextState != STATE_READY)) {
      return;
    }
    try {
      registerSelf();
    }catch(SQLException e){
    }
  }

  /**
   * For STATE_READY, a closed or unused resource may close; every other state always may.
   */
  public boolean canClose(int nextState){
    if (nextState == STATE_READY){
      return isClosed()||(!isInUse());
    }
    return true;
  }
}
