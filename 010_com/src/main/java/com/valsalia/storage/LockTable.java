/*
 * Grants exclusive locks on long keys, one owner per key. Queued waiters are served in arrival
 * order as each lock is released. acquire waits outside the monitor on locks, so release can run
 * meanwhile and hand the lock over.
 */
package com.valsalia.storage;

import com.dorlafen.global.LinkedObjectList;
import com.valsalia.global.LongHashMap;

public class LockTable {
   private LinkedObjectList waiters = null;
   private LongHashMap locks = null;

   public LockTable() {
      this.waiters = new LinkedObjectList();
      this.locks = new LongHashMap(103);
   }

   public boolean acquire(long lock, int timeout) {
      // An interrupted thread gets false at once, and its interrupt flag is cleared. A key already
      // held makes even its holder wait, so locks are not reentrant.
      if (Thread.interrupted()) {
         return false;
      } else {
         LongKey waiter = new LongKey(lock);
         synchronized(this.locks) {
            if (this.locks.get(lock) == null) {
               waiter.state = 2;
               this.locks.put(lock, waiter);
               return true;
            } else {
               this.waiters.addLast(waiter);
            }
         }

         try {
            return waiter.waitFor(timeout);
         } catch (InterruptedException e) {
            return false;
         }
      }
   }

   public boolean isLocked(long lock) {
      synchronized(this.locks) {
         return this.locks.containsKey(lock);
      }
   }

   public boolean release(long lock) {
      synchronized(this.locks) {
         boolean found = this.locks.remove(lock) != null;

         // Hand the lock to the first waiter that has not timed out yet
         int i;
         while(this.waiters.size() > 0 && (i = this.waiters.indexOf(new Long(lock))) >= 0) {
            LongKey newWaiter = (LongKey)this.waiters.removeIndex(i);
            if (newWaiter.signal()) {
               this.locks.put(lock, newWaiter);
               break;
            }
         }

         // True only if the key was held.
         return found;
      }
   }
}
