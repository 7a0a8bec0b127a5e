/*
 * Expires cache keys from their ObjectCache after a time-to-live, using a background thread.
 * schedule adds or refreshes an entry under lock and starts the thread when none is running. run
 * wakes every intervalMillis and moves due entries to expired: those whose time is up, whose key
 * changed or whose owner closed. It then calls expire on each one. The thread stops itself once
 * the list has stayed empty past maxIdleMillis.
 */
package com.dorlafen.global;

/**
 * Expiry cleaner for cached objects.
 */
public class ExpiryCleaner extends BackgroundTask {

    private ObjectArrayList entries = new ObjectArrayList(5);
    private ObjectArrayList expired = new ObjectArrayList(5);
    private int intervalMillis = 15;
    private static int maxIdleMillis = 7500;
    private boolean pending = false;

    /**
     * Schedules KEY of OBJECTCACHE for removal after EXPIRY milliseconds,
     * or updates the remaining time of an already scheduled entry.
     */
    public void schedule(ObjectCache objectCache, int key, int expiry, boolean daemon) {
        // Matched through indexOf. A match keeps its position and only has its remaining time
        // reset to expiry.
        CacheEntry ce = new CacheEntry(objectCache, key, expiry);
        synchronized (lock) {
            int index = entries.indexOf(ce);
            if (index < 0) {
                entries.add(ce);
            } else {
                ((CacheEntry) entries.getElement(index)).expiry = expiry;
            }
            //start if not already started
            if (!isRunning()) {
                // pending covers the gap between start and run setting thread, so a second caller
                // waits instead of starting another thread. It spins while holding lock, but run
                // sets thread without taking lock.
                if (pending) {
                    //wait until the pending thread is running
                    while (!isRunning()) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    pending = true;
                    Thread thread = new Thread(this);
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.setDaemon(daemon);
                    thread.start();
                }
            }
        }
    }

    public void run() {
        pending = false;
        thread = Thread.currentThread();

        int idleMillis = 0;
        while (thread != null) {

            Thread local_th = null;
            synchronized (lock) {
                local_th = thread;
            }

            try {
                if (local_th != null) {
                    Thread.sleep(intervalMillis);
                }
            } catch (InterruptedException e) {
            }

            try {
                int index;
                //scan for expired entries
                synchronized (lock) {
                    // Scanning backwards means a removal at index shifts only entries already
                    // visited. Entries that schedule appends during a scan are picked up on the
                    // next tick.
                    index = entries.getSize() - 1;
                }
                while (index >= 0) {
                    CacheEntry ce = (CacheEntry) entries.getElement(index);
                    // Example: with intervalMillis 15 and expiry 40, two ticks leave 25 and then
                    // 10. The third tick sees 10 <= 15 and expires the entry.
                    if (ce.cache.isChanged(ce.key) || ce.cache.isOwnerClosed(ce.key) || ce.expiry <= intervalMillis) {
                        //add entry to sweep
                        synchronized (lock) {
                            // schedule may have changed the list since the size was read, so the
                            // entry is taken at index only if it is still there. Otherwise it is
                            // removed by value.
                            if ((entries.getSize() > index) && (entries.getElement(index)) == ce) {
                                expired.add(entries.removeIndex(index));
                            } else if (entries.removeObject(ce)) {
                                expired.add(ce);
                            }
                        }
                    } else {
                        //decrement ttl ticks
                        ce.expiry -= intervalMillis;
                    }

                    index--;
                }

                //clear expired entries from cache
                index = expired.getSize() - 1;
                while (index >= 0) {
                    // Only run touches expired, so this sweep needs no lock.
                    CacheEntry ce = (CacheEntry) expired.removeIndex(index);
                    ce.cache.expire(ce.key);
                    index--;
                }

                //check for idle task completion
                synchronized (lock) {
                    if (entries.getSize() == 0) {
                        //one more idle cycle
                        idleMillis += intervalMillis;
                        // Example: with 15 ms ticks and maxIdleMillis 7500, the 501st empty tick
                        // (7515 ms) stops the thread. A later schedule starts a new one.
                        if (idleMillis > maxIdleMillis) {
                            stop();
                            break;
                        }
                    } else {
                        //cancel idle status
                        idleMillis = 0;
                    }
                }
            } catch (NullPointerException e) {
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }

}
