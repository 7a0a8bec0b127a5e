/*
 * Collects release requests from CacheOwner objects and starts one worker thread on demand to poll
 * them every sleepMillis. enqueue and run share the requests list under lock. run moves finished
 * entries into expired while holding the lock, then calls releaseIfIdle without holding it. Once
 * the queue has stayed empty long enough, the thread stops, and the next enqueue starts a fresh
 * one.
 */
package com.valsalia.global;

/**
 * Background worker that counts each queued request down by sleepMillis per pass. It calls releaseIfIdle
 * on the owner once the owner reports pending requests for the index or the count runs out, and it stops itself
 * after a long enough idle spell.
 */
public class CacheReaper extends StoppableTask {
    
    private ObjectList requests = new ObjectList(5);
    private ObjectList expired = new ObjectList(5);
    
    private int sleepMillis = 5;
    private static int idleLimit = 500;
    
    public void enqueue(CacheOwner owner, int index, int capacity) {
        CacheKey request = new CacheKey(owner, index, capacity);
        synchronized (this.lock) {
            // If an equal request is already queued, it keeps its place and takes the new
            // capacity, which restarts its countdown instead of adding a duplicate.
            int posn = this.requests.indexOf(request);
            if (posn < 0) {
                this.requests.add(request);
            } else {
                ((CacheKey)this.requests.getRaw(posn)).capacity = capacity;
            }
            if (!this.isRunning()) {
                new Thread(this).start();
                // wait until the worker thread has registered itself
                while (!this.isRunning()) {
                    try {
                        Thread.sleep(1L);
                    }
                    catch (InterruptedException exception) {
                    }
                }
            }
        }
    }
    
    public void run() {
        // The loop below keeps going until this.thread is cleared.
        this.thread = Thread.currentThread();
        int idleTime = 0;
        while (this.thread != null) {
            Thread current;
            synchronized (this.lock) {
                current = this.thread;
            }
            try {
                if (current != null) {
                    Thread.sleep(this.sleepMillis);
                }
            }
            catch (InterruptedException exception) {
            }
            try {
                int i;
                synchronized (this.lock) {
                    i = this.requests.size() - 1;
                }
                // Walks from the end so that remove(i) never shifts an entry that is still to be
                // visited.
                while (i >= 0) {
                    CacheKey request;
                    synchronized (this.lock) {
                        request = (CacheKey)this.requests.getRaw(i);
                    }
                    boolean pending = request.owner.hasPendingRequests(request.index);
                    synchronized (this.lock) {
                        // With capacity 12 and sleepMillis 5, the count goes 12, 7, 2. On the
                        // third pass 2 is not above 5, so the request expires.
                        if (!pending && request.capacity > this.sleepMillis) {
                            request.capacity -= this.sleepMillis;
                        } else {
                            this.expired.add(this.requests.remove(i));
                        }
                    }
                    --i;
                }
                // Only this thread touches expired, so the owner callbacks run without holding the
                // lock.
                i = this.expired.size() - 1;
                while (i >= 0) {
                    CacheKey expiredRequest = (CacheKey)this.expired.remove(i);
                    expiredRequest.owner.releaseIfIdle(expiredRequest.index);
                    --i;
                }
                synchronized (this.lock) {
                    if (this.requests.size() == 0) {
                        idleTime += this.sleepMillis;
                        // With the defaults, idleTime reaches 505 after 101 empty passes. Only
                        // then is the limit of 500 exceeded.
                        if (idleTime > idleLimit) {
                            this.stop();
                            return;
                        }
                    } else {
                        idleTime = 0;
                    }
                }
            }
            catch (NullPointerException exception) {
            }
            catch (IndexOutOfBoundsException exception) {}
        }
    }
}
