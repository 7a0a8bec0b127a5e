package com.dorlafen.global;

/**
 * A background task which flushes a buffer after a delay.
 */
public class DelayedFlushTask extends BackgroundTask {
	/* pending flushes (can be added to asynchronously) */
    private ObjectList pending = new ObjectList(5);
	/* to-retry flushes */
	private ObjectList retry = new ObjectList(5);
	
	private int intervalMs = 15;
	/**
	 * Shared by all instances. At 15 ms per step this allows 500 empty steps before the thread
	 * ends.
	 */
	private static int maxIdleMs = 7500;
	private int idleMs = 0;
	/**
	 * Enqueue the key for flushing after the specified delay.
	 * 
	 * @param key
	 * @param delay
	 */
	public void enqueue(Store store, int key, int delay, boolean isMaster) {
		PendingItem item = new PendingItem(store, key, delay);
		synchronized(lock) {
			// An item already pending only has its delay reset instead of being queued twice.
			int i = pending.indexOf(item);
			if(i < 0) {
	    		pending.add(item);
			} else {
				/* replace the existing item's delay */
				item = (PendingItem)pending.getAt(i);
				item.delay = delay;
			}
			// Does nothing while the thread is running. The thread is a daemon unless isMaster is
			// true.
			start(Thread.MIN_PRIORITY, isMaster);
		}
	}
	@Override
	protected boolean step() {
		try {
			int i;
			synchronized(lock) {
				i = pending.size() - 1;
			}
			/* iterate over the list of pending requests */
			PendingItem item;
			for( ; i >= 0 ; i--) {
				// Items are decremented each step until done. For example, a delay of 40 becomes
				// 25, then 10, and is flushed on the third step.
				item = (PendingItem)pending.getAt(i);
				if(item.store.supports(item.key)
				|| item.store.hasPending(item.key)
				|| (item.delay <= intervalMs)) {
					/* timed out or finished, remove from list */
					synchronized(lock) {
						// Other threads may have added to pending since i was read, so the item is
						// checked at its index first and looked up by identity otherwise.
						if(pending.size() > i && pending.getAt(i) == item) {
							retry.add(pending.fetchAt(i));
						} else if(pending.removeObject(item)) {
							retry.add(item);
						}
					}
				} else {
					item.delay -= intervalMs;
				}
			}
			// Flushes run outside the lock so that enqueue is not blocked by store I/O.
			for(i = retry.size() - 1; i >= 0 ; i--) {
				item = (PendingItem)retry.fetchAt(i);
				item.store.release(item.key);
			}
			synchronized(lock) {
				if(pending.size() == 0) {
					idleMs += intervalMs;
					if(idleMs > maxIdleMs) {
						// Ending the loop lets the thread exit; a later enqueue starts a new one.
						return false;
					}
				} else {
					idleMs = 0;
				}
			}
		} catch(NullPointerException npe) {
		} catch(IndexOutOfBoundsException ioobe) {}
		try {
            Thread.sleep(intervalMs);
        } catch(InterruptedException e) {}
		return true;
	}
}
