package com.dorlafen.global;

/**
 * A release queued in DelayedFlushTask: the store, its key and the delay left in milliseconds.
 * Two items are equal when they name the same key of the same store.
 */
class PendingItem {
	final Store store;
	final int key;
	int delay;

	PendingItem(Store store, int key, int delay) {
		this.store = store;
		this.key = key;
		this.delay = delay;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof PendingItem && ((PendingItem) other).store == store && ((PendingItem) other).key == key;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(store) * 31 + key;
	}
}
