/*
 * Defers the closing of a reader: scheduleClose either closes it at once or puts it on one of two
 * cleaner queues shared by all readers, picked by useFirstQueue and created on first use under
 * queueLock. release with event 1 closes the reader at once when canRelease answers false.
 * canRelease only vetoes event 1, and does so while the owner is busy or the reader is not idle.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public abstract class AbstractReader extends ConditionInfo implements com.valsalia.collect.CacheKey {
   protected static final int ACTION_FLUSH = 1;
   protected static final int ACTION_SYNC = 2;
   protected static final int ACTION_CLOSE = 3;
   protected static final int ACTION_DROP = 4;
   /**
    * Guards the lazy creation of both shared queues, so concurrent first calls build only one of
    * each.
    */
   private static transient Object queueLock = new Object();
   protected static final int STATE_IDLE = 1;
   private int closeDelay;
   protected boolean useFirstQueue = true;
   private static transient com.valsalia.collect.CacheCleaner primaryQueue = null;
   private static transient com.valsalia.collect.CacheCleaner secondaryQueue = null;

   protected AbstractReader(String name, String path, int mode, int timeout, int closeDelay) throws SQLException {
      super(name, path, mode, timeout);
      this.closeDelay = closeDelay;
   }

   protected void scheduleClose(int delay) throws SQLException {
      // A delay of 0 stands for the closeDelay given at construction; a negative result from
      // either source closes the reader now.
      if (delay == 0) {
         delay = this.closeDelay;
      }

      if (delay < 0) {
         this.closeNow();
      } else {
         com.valsalia.collect.CacheCleaner queue;
         synchronized(queueLock) {
            if (this.useFirstQueue) {
               if (primaryQueue == null) {
                  primaryQueue = new com.valsalia.collect.CacheCleaner();
               }

               queue = primaryQueue;
            } else {
               if (secondaryQueue == null) {
                  secondaryQueue = new com.valsalia.collect.CacheCleaner();
               }

               queue = secondaryQueue;
            }
         }

         // Enqueued outside queueLock, so only the queue lookup is serialised.
         queue.enqueue(this, 1, delay, this.useFirstQueue);
      }

   }

   public synchronized void release(int event) {
      if (!this.canRelease(event) && event == 1) {
         try {
            this.closeNow();
         } catch (SQLException e) {
         }
      }

   }

   public boolean canRelease(int event) {
      if (event == 1) {
         return this.owner.isBusy() || !this.isIdle();
      } else {
         return true;
      }
   }
}
