/*
 * Coordinates two Semaphores that are switched open and closed, so that callers from one group of
 * modes are admitted while the other group queues. All switching happens under this object's
 * monitor, while the blocking acquire in lock runs outside it, so unlock can still get in. A
 * caller must unlock with a mode from the same group it locked with, since each branch returns a
 * permit to one semaphore only.
 */
package com.valsalia.storage;

/*
ShareLock 由两个 Semaphore 组成：模式 0、1、4 使用 sharedLock，其余模式使用 exclusiveLock。
timeout 不大于 0 时不计时；否则超过期限后 lock() 抛出 InterruptedException。
lock(int mode) 按模式获取锁，不能立即获得时排队等待；被中断或超时则恢复两个锁的开关状态后重新抛出。
unlock(int mode) 按模式释放锁。

模式：0:未锁定 1:共享锁 2:预留锁 3:未定锁 4:排他锁 5:刷新 6:关闭
*/
public class ShareLock {
  public final static int LOCK_NONE = 0;
  public final static int LOCK_SHARED = 1;
  public final static int LOCK_RESERVED = 2;
  public final static int LOCK_PENDING = 3;
  public final static int LOCK_EXCLUSIVE = 4;
  public final static int LOCK_FLUSH = 5;
  public final static int LOCK_CLOSE = 6;
  private long timeout = 0;


  private Semaphore exclusiveLock;
  /**
   * At the full count of 100000 there is no holder; unlock compares against it to spot the last
   * holder.
   */
  private static final int EXCLUSIVE_PERMITS = 100000;// 许可数足够大，可由多方同时持有
  private Semaphore sharedLock;
  private static final int SHARED_PERMITS = 1;

  public ShareLock() {
    this(0);
  }

  public ShareLock(long timeout) {
    this.timeout = timeout;
    exclusiveLock = new Semaphore(EXCLUSIVE_PERMITS, timeout);
    sharedLock = new Semaphore(SHARED_PERMITS, timeout);
    // Both start closed, so the first lock call decides which one opens, and a caller whose side
    // is closed queues.
    exclusiveLock.close();
    sharedLock.close();
  }

  public void lock(int mode) throws InterruptedException {
    try {
      switch (mode) {
        default: // LOCK_RESERVED, LOCK_PENDING, LOCK_FLUSH, LOCK_CLOSE
        {
          synchronized (this) {
            sharedLock.close(); /////即使 sharedLock可用也不acquire，以关闭流口。
            // Its one permit back with nobody queued means sharedLock has no holder or waiter.
            // Example: A holds LOCK_SHARED and B asks for LOCK_RESERVED, so B queues on
            // exclusiveLock; A's unlock then finds sharedLock free and reopens exclusiveLock,
            // which signals B.
            if (sharedLock.availablePermits() == SHARED_PERMITS
                && sharedLock.isQueueWaitEmpty()) {
              exclusiveLock.reopen();
            }
            else {
              exclusiveLock.close();
            }
          }
          // Runs outside the monitor so that a waiting caller doesn't keep unlock out.
          exclusiveLock.acquire();
        }
        break;

        case LOCK_NONE:
        case LOCK_SHARED:
        case LOCK_EXCLUSIVE: {
          synchronized (this) {
            exclusiveLock.close();
            if (exclusiveLock.availablePermits() == EXCLUSIVE_PERMITS) {
              sharedLock.reopen();
            }
            else {
              sharedLock.close();
            }
          }
          sharedLock.acquire();
        }
        break;
      }
    }
    catch (InterruptedException ex) {
      synchronized (this) {
        rollback(ex);
      }
    }
  }

  /**
   * 锁是否是解锁状态
   * @return boolean
   */
  public synchronized boolean isLocked(){
    return exclusiveLock.isQueueWaitEmpty() && (exclusiveLock.availablePermits() == EXCLUSIVE_PERMITS) &&
           sharedLock.isQueueWaitEmpty() && (sharedLock.availablePermits() == SHARED_PERMITS);
  }



  /**
   * Reopens whichever side is fully free, preferring exclusiveLock when nobody queues on
   * sharedLock, so waiters left behind by the failed caller don't stay parked.
   */
  private void rollback(InterruptedException itex) throws InterruptedException {
    exclusiveLock.close();
    sharedLock.close();
    if (sharedLock.availablePermits() == SHARED_PERMITS
        && exclusiveLock.availablePermits() == EXCLUSIVE_PERMITS) {
      if (sharedLock.isQueueWaitEmpty()) {
        exclusiveLock.reopen();
      }
      else {
        sharedLock.reopen();
      }
    } else if (sharedLock.availablePermits() == SHARED_PERMITS) {
      exclusiveLock.reopen();
    }
    else if (exclusiveLock.availablePermits() == EXCLUSIVE_PERMITS) {
      sharedLock.reopen();
    }
    else {
      System.out.println("Debug Message: a serious error about ShareLock");
    }
    throw itex;
  }
  public synchronized void unlock(int mode) {
    switch (mode) {
      default: // LOCK_RESERVED, LOCK_PENDING, LOCK_FLUSH, LOCK_CLOSE
      {
        exclusiveLock.close();
        // Adding one counts the permit about to be released, so a true result means this caller is
        // the last holder, as in 99999 + 1.
        if (exclusiveLock.availablePermits() + 1 == EXCLUSIVE_PERMITS) {
          if (exclusiveLock.isQueueWaitEmpty() || !sharedLock.isQueueWaitEmpty()) {
            sharedLock.reopen();
          }
        }
        else {
          if (sharedLock.isQueueWaitEmpty()) {
            exclusiveLock.reopen();
          }
        }
        exclusiveLock.release();
      }
      break;

      case LOCK_NONE:
      case LOCK_SHARED:
      case LOCK_EXCLUSIVE: {
        sharedLock.close();
        if (sharedLock.availablePermits() + 1 == SHARED_PERMITS
            && sharedLock.isQueueWaitEmpty()) {
          exclusiveLock.reopen();
        }
        else {
          sharedLock.reopen();
        }
        // If sharedLock was reopened while waiters are queued, this release signals the next one
        // directly; while it is closed, the release only restores the count.
        sharedLock.release();
      }
      break;
    }
  }

}
