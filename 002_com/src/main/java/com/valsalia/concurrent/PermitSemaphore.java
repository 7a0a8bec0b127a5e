/*
 * A counting semaphore that appends waiting threads to a queue as Waiter objects and hands a
 * released permit directly to the first waiter removed, so new callers cannot take it first. While
 * frozen, no caller gets a permit and released permits are only counted; thaw then passes the
 * counted permits to queued waiters. With a timeout above 0, acquire waits at most that long and
 * reports expiry as InterruptedException.
 */
package com.valsalia.concurrent;

public class PermitSemaphore {
   private int permits;
   private NodeQueue waiters = null;
   private int timeoutMillis = 0;
   private boolean frozen = false;
   private boolean running = true;

   public PermitSemaphore(int permits) {
      this.permits = permits;
      this.waiters = new NodeQueue();
   }

   public PermitSemaphore(int permits, int timeoutMillis) {
      this(permits);
      this.timeoutMillis = timeoutMillis;
   }

   public void acquire() throws InterruptedException {
      if (this.timeoutMillis > 0) {
         if (!this.tryAcquire(this.timeoutMillis)) {
            throw new InterruptedException("Timeout Interrupted Exception: beyond " + this.timeoutMillis + " msecs.");
         }
      } else {
         if (Thread.interrupted()) {
            throw new InterruptedException();
         }

         if (this.tryTake()) {
            return;
         }

         Waiter waiter = new Waiter();
         // Checks permits and enqueues in one synchronized step, so a release between tryTake and
         // this call is not lost; if no permit was taken, waits to be signalled.
         if (!this.acquireOrEnqueue(waiter)) {
            waiter.awaitSignal();
            return;
         }
      }

   }

   public boolean tryAcquire(int millis) throws InterruptedException {
      if (Thread.interrupted()) {
         throw new InterruptedException();
      } else if (this.tryTake()) {
         return true;
      } else if (millis <= 0) {
         return false;
      } else {
         Waiter waiter = new Waiter();
         return this.acquireOrEnqueue(waiter) ? true : waiter.awaitSignalFor(millis);
      }
   }

   public synchronized void freeze() {
      this.frozen = true;
   }

   public synchronized void thaw() {
      if (this.frozen) {
         this.frozen = false;

         // One permit is used per waiter whose signal succeeds; waiters whose signal fails are
         // dropped from the queue.
         while(this.permits > 0) {
            Waiter waiter;
            synchronized(this) {
               waiter = this.waiters.removeFirst();
            }

            if (waiter == null) {
               break;
            }

            if (waiter.signal()) {
               --this.permits;
            }
         }

      }
   }

   protected void stop() {
      this.running = false;
   }

   public synchronized void releaseOne() {
      if (this.frozen) {
         ++this.permits;
      } else {
         // After stop, a release while not frozen neither signals nor adds a permit.
         while(this.running) {
            Waiter waiter;
            synchronized(this) {
               waiter = this.waiters.removeFirst();
            }

            if (waiter == null) {
               ++this.permits;
               return;
            }

            // A waiter whose signal fails is dropped and the next is tried; with an empty queue
            // the permit is kept in the count.
            if (waiter.signal()) {
               return;
            }
         }
      }
   }

   public synchronized void release(int count) {
      if (count < 0) {
         throw new IllegalArgumentException("Negative argument");
      } else {
         for(int index = 0; index < count; ++index) {
            this.releaseOne();
         }

      }
   }

   public synchronized int availablePermits() {
      return this.permits;
   }

   public synchronized boolean hasNoWaiters() {
      return this.waiters.head == null;
   }

   protected synchronized boolean tryTake() {
      if (this.frozen) {
         return false;
      } else {
         boolean taken = this.permits > 0;
         if (taken) {
            --this.permits;
         }

         return taken;
      }
   }

   protected synchronized boolean acquireOrEnqueue(Waiter waiter) {
      if (this.frozen) {
         this.waiters.append(waiter);
         return false;
      } else {
         boolean taken = this.permits > 0;
         if (taken) {
            --this.permits;
         } else {
            this.waiters.append(waiter);
         }

         return taken;
      }
   }
}
