/*
 * Tracks keys, each pairing a handle with an index and a remaining lifespan. On each step it
 * shortens every lifespan by decayStep and moves a key to the expired list once its owner reports
 * the flag set or clear, or once its lifespan runs out. Expired keys then get setFlag on their
 * owner outside the lock. The entries list is shared with track under lock, and step returns false
 * once the list has stayed empty for longer than maxIdle.
 */
package com.dorlafen.global;

public class ExpiryCleaner extends BackgroundTask {

    private ObjectList entries = new ObjectList(5);
    private ObjectList expired = new ObjectList(5);
    private int decayStep = 15;
    /**
     * Static, so every cleaner shares the same idle limit; with decayStep 15 it is passed after
     * 501 empty steps, when idleTime reaches 7515.
     */
    private static int maxIdle = 7500;
    private int idleTime = 0;


    public void track(Handle h, int offset, int lifespan, boolean wakeup) {
        OwnedKey k = new OwnedKey(h,offset,lifespan);
        synchronized (lock) {
            // Tracking an equal key again only resets its kind to the new lifespan instead of
            // adding a second entry.
            int pos = entries.indexOf(k);
            if (pos < 0) {
                entries.add(k);
            } else {
                k = (OwnedKey)entries.get3(pos);
                k.kind = lifespan;
            }
            start(1, wakeup);
        }
    }

    protected boolean step(){
        try {
            int size;
            synchronized (lock) {
                size = entries.length() - 1;
            }
            // Walks from the end so that removing the current entry does not shift entries still
            // to be visited.
            for(int i= size; i>= 0;i--) {
                OwnedKey k = (OwnedKey)entries.get3(i);
                if (k.owner.isFlagSet(k.index) ||
                    k.owner.isFlagClear(k.index)){
                    synchronized (lock) {
                        // The list may have changed while unlocked, so the key is removed by
                        // position only if it still sits there, and otherwise by equality.
                        if (entries.length() >i &&
                            entries.get3(i) == k) {
                            expired.add(entries.getOrNull(i));
                        } else {
                            if (entries.remove(k)) {
                                expired.add(k);
                            }
                        }
                    }
                } else if (k.kind > decayStep) {
                    // A lifespan of 40 becomes 25 and then 10; on the third step 10 does not
                    // exceed 15, so the key expires.
                    k.kind -= decayStep;
                } else {
                    synchronized (lock) {
                        if (entries.length() >i &&
                            entries.get3(i) == k) {
                            expired.add(entries.getOrNull(i));
                        } else {
                            if (entries.remove(k)) {
                                expired.add(k);
                            }
                        }
                    }
                }
            }
            for (int i = expired.length()-1; i >= 0; i--){
                OwnedKey k = (OwnedKey)expired.getOrNull(i);
                k.owner.setFlag(k.index);
            }

            synchronized (lock) {
                if (entries.length() == 0) {
                    idleTime += decayStep;
                    if (idleTime > maxIdle) {
                        return false;
                    }
                } else {
                    idleTime = 0;
                }
            }
        } catch (NullPointerException e) {
        } catch (IndexOutOfBoundsException e){
        }

        // If the pass above ends early on a NullPointerException or IndexOutOfBoundsException, the
        // step still sleeps and returns true.
        try {
            Thread.sleep(decayStep);
        } catch (InterruptedException e) {
        }
        return true;
    }
}
