/*
 * Delays and batches the release of cached entries on a background worker thread. enqueue records
 * an (owner, id, delay) entry in pending under lock, or resets the delay of an equal pending
 * entry, and starts a low-priority thread running this object when none is alive. Each round, run
 * sleeps pollIntervalMs, moves entries that their owner can release, or whose delay has run down,
 * from pending to expired, then calls release on each expired entry. After pending has stayed
 * empty for more than maxIdleMs, the thread calls stop() and ends; the next enqueue starts a new
 * one.
 */
package com.valsalia.collect;

/**清理过期对象
 * 这个线程到一定的空闲时间之后就会被结束，当有新的对象需要清理(isRunning()为false时)时重启。
 */
public class CacheCleaner extends LockedWorker {

  /**存储正在清理的对象
   * @see TimedEntry
   * @see TimedEntry#owner
   */
  private ObjectList pending = new ObjectList(5);

  /**过期对象池
   * @see TimedEntry#owner
   */
  private ObjectList expired = new ObjectList(5);

  /**轮询间隔,毫秒<br>
   * 当pending中有元素需要轮询时，线程将睡眠指定的时间；
   * 当pending中的元素均已释放并且空闲累计时间超过最大空闲时间maxIdleMs之后，退出循环<br>
   * 默认为15毫秒
   */
  private int pollIntervalMs = 15;

  /**最大空闲时间<br>
   * 当pending中的元素均已释放并且空闲累计时间超过最大空闲时间maxIdleMs之后，退出循环<br>
   * 默认为7500毫秒
   */
  private static int maxIdleMs = 7500;

  /**清理线程已创建但尚未开始运行。
   */
  private boolean running = false;

  /**将需要清理的对象加入到清理传送带上。
   * @param owner 清理该对象的所有者。
   * @param id 清理该对象。
   * @param delayMs 延迟清理的时间。毫秒
   * @param daemon 当前线程是否设置为daemon,
   * @see TimedEntry#owner
   * @see TimedEntry#id
   * @see LockedWorker#isRunning()
   * @see Thread#setDaemon(boolean)
   */
  public void enqueue(CacheKey owner, int id, int delayMs, boolean daemon) {
    TimedEntry newOne = new TimedEntry(owner, id, delayMs);
    synchronized(lock) {
      int at = pending.indexOf(newOne);
      if (at < 0) {
        pending.add(newOne);
      } else {//当同一个对象已在等待清理时，重置延迟清理的时间
        ((TimedEntry)pending.get(at)).delay = delayMs;
      }
      // The running flag covers the gap between start() and run() clearing it: a second caller in
      // that gap waits in 1 ms sleeps, still holding lock, until isRunning() reports true, instead
      // of starting a second thread.
      if (!isRunning()) {//if the thread does not alive
        if (running) {
          while (!isRunning()) {
            try {Thread.sleep(1L);} catch (InterruptedException ie) {}
          }
        } else {
          running = true;
          Thread cleanTh = new Thread(this);
          cleanTh.setPriority(Thread.MIN_PRIORITY);
          cleanTh.setDaemon(daemon);
          cleanTh.start();
        }
      }//if the thread does not alive
    }//sync
  }

  public void run() {
    running = false;
    this.worker = Thread.currentThread();
    TimedEntry entry;
    int idle = 0;
    while (this.worker != null) {
      Thread current;
      synchronized(lock){
        current = this.worker;
      }
      try {
        if (current != null) {
          Thread.sleep(pollIntervalMs);
        }
      } catch (InterruptedException ie) {}
        // pending.get(i) below is read outside lock, so entries added by enqueue during the scan
        // are only seen in the next round.
        try {
          int i, ihi;
            synchronized(lock) {
              ihi = pending.getCount()-1;
            }
            for (i=ihi; i>=0; --i) {
              entry = (TimedEntry)pending.get(i);
              if (!entry.owner.canRelease(entry.id)) {
                // If the owner can already release, the entry leaves at once. Otherwise the delay
                // counts down by one poll per round. For example, 40 ms with 15 ms polls goes 25,
                // then 10, and the entry leaves in the third round.
                if (entry.delay > pollIntervalMs) {
                  entry.delay -= pollIntervalMs;
                  continue;
                }
              }
              synchronized(lock) {
                // Index i may be stale because other threads can change pending outside lock. The
                // entry is removed by position only if it is still at i; otherwise it is searched
                // for by equality.
                if ( (pending.getCount() > i) && (pending.get(i)==entry)) {
                  expired.add(pending.remove(i));
                } else if(pending.removeElement(entry)) {
                  expired.add(entry);
                }
              }
            }//for

            for (i=expired.getCount()-1; i>=0; --i) {
              entry = (TimedEntry)expired.remove(i);
              entry.owner.release(entry.id);
            }//for
            synchronized(lock){
              if (pending.getCount() == 0) {
                idle += pollIntervalMs;
                // With 15 ms polls, the thread stops after 501 consecutive empty rounds (7515 >
                // 7500). Any non-empty round resets the count.
                if (idle > maxIdleMs) {
                  stop();
                  return;
                }
              } else {
                idle = 0;
              }
            }
      } catch (NullPointerException npe) {
      } catch (IndexOutOfBoundsException iobe) {
      }
    }//while
  }//run

}
