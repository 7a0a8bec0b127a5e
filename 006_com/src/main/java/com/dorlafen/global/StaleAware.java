package com.dorlafen.global;

/**
 * Something a timer closes once its time has passed, unless it changed since the timer was set:
 * the timer keeps the modification count it saw.
 */
public interface StaleAware {
	boolean isModifiedSince(int modCount);

	boolean isConnectionClosed(int modCount);

	void closeIfStale(int modCount);
}
