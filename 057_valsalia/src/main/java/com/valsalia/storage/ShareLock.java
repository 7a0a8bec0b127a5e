/*
 * Builds a read/write lock from two CountingSemaphores. MODE_READ, MODE_READ_SHARED and MODE_SYNC
 * acquire sharedLock, which has one permit, and other modes acquire exclusiveLock, which has
 * 100000. Under the monitor, lock and release pause or resume each semaphore from the permits held
 * and the waiters queued. Both semaphores start paused, and an interrupted acquire goes to
 * recover, which restores the gating before rethrowing.
 */
package com.valsalia.storage;

public class ShareLock
{
  public static final int MODE_READ = 0;
  public static final int MODE_READ_SHARED = 1;
  public static final int MODE_WRITE = 2;
  public static final int MODE_READ_WRITE = 3;
  public static final int MODE_SYNC = 4;
  public static final int MODE_EXCLUSIVE = 5;
  public static final int MODE_WRITE_ONLY = 6;
  private int mode = MODE_READ;
  
  private CountingSemaphore exclusiveLock;
  private static final int SHARED_PERMITS = 100000;
  private CountingSemaphore sharedLock;
  private static final int EXCLUSIVE_PERMITS = 1;
  private boolean closed = false;

  public ShareLock() {
    this(MODE_READ);
  }
  public ShareLock(int mode) {
    this.mode = mode;
    exclusiveLock = new CountingSemaphore(SHARED_PERMITS,mode);
    sharedLock = new CountingSemaphore(EXCLUSIVE_PERMITS,mode);
    exclusiveLock.pause();
    sharedLock.pause();
  }

  protected void finalize() {
    close();
    exclusiveLock = null;
    sharedLock = null;
  }

  public boolean isClosed() {
    return closed;
  }

  public synchronized void close() {
    closed = true;
    this.exclusiveLock.shutdown();
    this.sharedLock.shutdown();
  }
  
  /**
   * Releases the current mode before locking the new one, so another thread can acquire in
   * between.
   */
  public void acquire(int curMode, int newMode) throws InterruptedException {
    release(curMode);
    lock(newMode);
  }
  
  public synchronized boolean isUnlocked() {
    return ( this.exclusiveLock.isWaiterQueueEmpty() && this.exclusiveLock.availablePermits() == SHARED_PERMITS && 
             this.sharedLock.isWaiterQueueEmpty() && this.sharedLock.availablePermits() == EXCLUSIVE_PERMITS);
  }

  public void lock(int mode) throws InterruptedException {
    try {
      // The wait for the permit is outside the monitor, so a holder can still release meanwhile.
      CountingSemaphore target;
      synchronized (this) {
        if (mode == MODE_READ || mode == MODE_READ_SHARED || mode == MODE_SYNC) {
            this.exclusiveLock.pause();

            // sharedLock opens only while every exclusiveLock permit is free.
            if (this.exclusiveLock.availablePermits() == SHARED_PERMITS) {
                this.sharedLock.resume();
            } else {
                this.sharedLock.pause();
            }                        
            target = this.sharedLock;
        } else {
            this.sharedLock.pause();

            // exclusiveLock opens only when sharedLock's single permit is free and no thread waits
            // on it.
            if (this.sharedLock.availablePermits() == EXCLUSIVE_PERMITS && this.sharedLock.isWaiterQueueEmpty()) {
                this.exclusiveLock.resume();
            }else{
                this.exclusiveLock.pause();
            }
            target = this.exclusiveLock;
        }
      }
      target.acquire();
    }catch(InterruptedException ex){ 
        recover(ex);
    } 
  }

  // Restores a consistent semaphore state after an interrupted acquire, then rethrows
  private synchronized void recover(InterruptedException ex) throws InterruptedException{
      this.exclusiveLock.pause();
      this.sharedLock.pause();  

      // Reopens whichever semaphore is fully free, preferring exclusiveLock when both are free and
      // nothing waits on sharedLock; if neither is fully free, both stay paused.
      if (this.sharedLock.availablePermits() == EXCLUSIVE_PERMITS && this.exclusiveLock.availablePermits() == SHARED_PERMITS) {
          if (this.sharedLock.isWaiterQueueEmpty())
              this.exclusiveLock.resume();
          else
              this.sharedLock.resume();                
      } else if (this.sharedLock.availablePermits() == EXCLUSIVE_PERMITS) {
          this.exclusiveLock.resume();
      } else if (this.exclusiveLock.availablePermits() == SHARED_PERMITS) {
          this.sharedLock.resume();
      }else{
          System.out.println("Debug Message: a serious error about ShareLock");
      }
      throw ex;
  }

  public synchronized void release(int mode) {
    if (mode == MODE_READ || mode == MODE_READ_SHARED || mode == MODE_SYNC) {
       this.sharedLock.pause();
       // The sum is 1 only while the caller still holds the permit released below; with no waiter
       // left, exclusiveLock opens, otherwise sharedLock is reopened.
       if (this.sharedLock.availablePermits() + EXCLUSIVE_PERMITS == EXCLUSIVE_PERMITS && this.sharedLock.isWaiterQueueEmpty()) {
           this.exclusiveLock.resume();
       }else{
           this.sharedLock.resume();            
       }  
       this.sharedLock.release();
    } else {
       this.exclusiveLock.pause();
       // True when 99999 permits are free, so the caller is the last holder; sharedLock then opens
       // if nobody waits for exclusiveLock or someone waits for sharedLock.
       if (this.exclusiveLock.availablePermits() + EXCLUSIVE_PERMITS == SHARED_PERMITS) {
           if (this.exclusiveLock.isWaiterQueueEmpty() || !this.sharedLock.isWaiterQueueEmpty()) {
               this.sharedLock.resume();
           }
       }else{
           if (this.sharedLock.isWaiterQueueEmpty()) {
               this.exclusiveLock.resume();
           }
       }
       this.exclusiveLock.release();
    }
   }
}
