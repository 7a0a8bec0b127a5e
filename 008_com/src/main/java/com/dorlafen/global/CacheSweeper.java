package com.dorlafen.global;

/**
 * Background task that counts down registered slots and fires their event
 * once they are accepted, rejected or run out of time.
 */
public class CacheSweeper extends BackgroundTask {
	private ObjectArrayList entries = new ObjectArrayList(5);

	private ObjectArrayList expired = new ObjectArrayList(5);

	/**
	 * sleep time per iteration, also subtracted from each slot's count
	 */
	private int intervalMillis = 15;

	/**
	 * idle time after which the task stops
	 */
	private static int MAX_IDLE = 30 * 250;

	/**
	 * accumulated idle time
	 */
	private int idleCount = 0;

	public void register(IntVisitor owner, int index, int count,
			boolean shouldEnsureEffect) {

		Slot slot = new Slot(owner, index, count);
		synchronized (lock) {
			// An equal slot that is already registered gets its count reset instead of a second
			// entry.
			int pos = entries.indexOf2(slot);
			if (pos < 0) {
				entries.append(slot);
			} else {
				Slot existed = ((Slot) entries.get(pos));
				existed.count = count;
			}

			start(1, shouldEnsureEffect);
		}
	}

	@Override
	protected boolean iterate() {
		try {
			int size;
			synchronized (lock) {
				// The size is taken under the lock; slots appended after this point are seen on
				// the next pass.
				size = entries.size() - 1;
			}
			// walk from the end so that removals keep lower indexes valid
			for (int i = size; i >= 0; i--) {
				Slot slot = (Slot) entries.get(i);

				// For example, count 40 with interval 15 becomes 25, then 10, and expires on the
				// third pass.
				if (!slot.owner.isAccepted(slot.index)
						&& !slot.owner.isRejected(slot.index)
						&& slot.count > intervalMillis) {
					slot.count = slot.count - intervalMillis;
				}

				// finished or expired
				else {
					synchronized (lock) {
						if (entries.size() > i && entries.get(i) == slot) {
							expired.append(entries.removeAndGet(i));
						} else if (entries.indexOf(slot) >= 0) {
							// the slot has moved to another position
							expired.append(slot);
						}
					}
				}
			}

			// Events fire after every lock in this pass has been released.
			for (int i = expired.size() - 1; i >= 0; i--) {
				Slot slot = (Slot) expired.removeAndGet(i);
				slot.owner.onEvent(slot.index);
			}

			/**
			 * stop after being idle for longer than MAX_IDLE
			 */
			synchronized (lock) {
				if (entries.size() == 0) {
					// With MAX_IDLE 7500 and steps of 15, the task stops on the 501st empty pass.
					idleCount += intervalMillis;
					if (idleCount > MAX_IDLE) {
						return false;
					}
				} else {
					idleCount = 0;
				}
			}

		}
		catch (NullPointerException oncImpossible) {
		} catch (IndexOutOfBoundsException oncImpossible) {
		}
		
		
		if (intervalMillis > 0) {
			try {
				Thread.sleep(intervalMillis);
			} catch (InterruptedException e) {
				// An interrupt ends the task.
				return false;
			}
		}

		return true;
	}
}
