/*
 * A one-shot signal whose state leaves waiting for either signaled or timed out under the object's
 * monitor, so a signal and a timeout cannot both succeed. signal wakes a waiter only while it is
 * still waiting, and waitFor reports whether the signal came.
 */
package com.valsalia.storage;

class WaitSignal {
   static final int STATE_WAITING = 1;
   static final int STATE_SIGNALED = 2;
   static final int STATE_TIMEOUT = 3;
   int state;

   WaitSignal() {
      this.state = STATE_WAITING;
   }

   protected synchronized boolean signal() {
      if (this.state != STATE_WAITING) {
         return false;
      } else {
         this.state = STATE_SIGNALED;
         this.notify();
         return true;
      }
   }

   /**
    * m is a limit in milliseconds, and 0 or less times out at once. The loop waits again for the
    * time left after early wakeups.
    */
   protected synchronized boolean waitFor(int m) throws InterruptedException {
      if (this.state != STATE_WAITING) {
         return this.state == STATE_SIGNALED;
      } else if (m <= 0) {
         this.state = STATE_TIMEOUT;
         return false;
      } else {
         long remaining = (long)m;
         long start = System.currentTimeMillis();

         try {
            while(true) {
               this.wait(remaining);
               if (this.state != STATE_WAITING) {
                  return true;
               }

               remaining = (long)m - (System.currentTimeMillis() - start);
               if (remaining <= 0L) {
                  this.state = STATE_TIMEOUT;
                  return false;
               }
            }
         } catch (InterruptedException e) {
            // An interrupt before the signal marks a timeout and is rethrown; after the signal it
            // is kept as the thread's flag and counts as success.
            if (this.state == STATE_WAITING) {
               this.state = STATE_TIMEOUT;
               throw e;
            } else {
               Thread.currentThread().interrupt();
               return true;
            }
         }
      }
   }

   protected synchronized void awaitSignal() throws InterruptedException {
      try {
         while(this.state == STATE_WAITING) {
            this.wait();
         }
      } catch (InterruptedException e) {
         if (this.state == STATE_WAITING) {
            this.state = STATE_TIMEOUT;
            throw e;
         } else {
            Thread.currentThread().interrupt();
         }
      }

   }
}
