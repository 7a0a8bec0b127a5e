package com.dorlafen.global;

/**
 * Background sweeper that counts down scheduled entries and releases them once they are
 * due or no longer blocked or reserved. It stops after staying idle long enough.
 */
public class ResourceSweeper extends LoopWorker {
	private final Object lock = new Object();
    
	private ObjectArrayList pending = new ObjectArrayList(5);
	
	private ObjectArrayList expired = new ObjectArrayList(5);

    /** Sleep time between sweeps, in milliseconds. */
    private int interval = 15;

    /** Idle time after which the sweeper stops, in milliseconds. */
    private static int MAX_IDLE = 7500;

    private int idleTime = 0;

    /**
     * Schedules an entry, or updates the countdown of an already scheduled one.
     */
    public void schedule(Grid bitMap, int isBlocked, int aKey, boolean isSwap) {
        // Whether an entry is already scheduled depends on PositionKey equality. For an existing
        // entry, only its countdown is reset to aKey.
        PositionKey ned = new PositionKey(bitMap, isBlocked, aKey);
        synchronized (lock) {
            int index = pending.indexOf(ned);
            if (index < 0) {
                pending.add(ned);
            } else {
            	PositionKey kk = (PositionKey) pending.get(index);
                kk.column = aKey;
            }
            ensureRunning(1, isSwap);
        }
    }
    
    @Override
    protected boolean step() {
        try {
        	int i;
        	synchronized (lock) {
            	i = pending.size() - 1;
        	}
            // Walks downward so takeAt(i) cannot shift entries still to be visited.
            for (;i >= 0; i--) {
            	PositionKey nev = (PositionKey) pending.get(i);
                // An entry counts down only while it is neither blocked nor reserved. With
                // interval 15, a countdown of 40 goes to 25, then 10, and expires on the third
                // sweep.
                if (!nev.owner.canHandle(nev.row) && !nev.owner.isHeld(nev.row) && nev.column > this.interval) {
                    synchronized (lock) {
                        nev.column -= this.interval;
                    }
                } else {
                	synchronized (lock) {
                		// Under the lock, the slot is checked again, since schedule may have
                		// changed the list; otherwise the entry is removed by value.
                		if (pending.size() > i && pending.get(i) == nev) {
                			expired.add(pending.takeAt(i));
                		} else if (pending.removeObject(nev) >= 0) {
                			expired.add(nev);
                		}
                	}
                }
            }
            // Release happens outside the lock, after pending has been updated.
            for (int i1 = expired.size() - 1; i1 >= 0; i1--) {
            	PositionKey sp3 = (PositionKey) expired.takeAt(i1);
                sp3.owner.handleEvent(sp3.row);
            }
        	synchronized (lock) {
                // Stop the thread once nothing was pending for longer than MAX_IDLE.
            	if (pending.size() == 0) {
                    idleTime += interval;
            		// Once pending stays empty past 7500 ms, which at interval 15 is after 501
            		// empty sweeps, sweep returns false.
            		if (idleTime > MAX_IDLE) {
            			return false;
            		}
            	} else {
            		idleTime = 0;
            	}
        	}
        } catch (NullPointerException x) {
            // Entries changed concurrently; retry on the next sweep.
        } catch (IndexOutOfBoundsException x) {
        }
        if (this.interval > 0) {
            try {
                Thread.sleep(this.interval);
            } catch (InterruptedException x) {
                // An interrupt during the sleep stops the sweeper.
                return false;
            }
        }
        return true;
    }
}
