package com.valsalia.util;

/**
 * Values that stand for a condition rather than data.
 */
public final class Markers {
	/** What a wait that ran out of time gives back. */
	public static final Object TIMED_OUT = new Object();
	/** The row key that stands for the whole table when it is locked. */
	public static final byte[] TABLE_KEY = { 0, 0, 0, 0 };

	private Markers() {
	}
}
