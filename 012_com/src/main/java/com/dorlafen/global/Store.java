package com.dorlafen.global;

/**
 * Something that DelayedFlushTask releases after a delay, by key: a remote connection that closes
 * once no statement uses it.
 */
public interface Store {
	byte[] getBuffer();

	/**
	 * Whether the key needs no waiting at all.
	 */
	boolean supports(int key);

	/**
	 * Whether the key still has work pending, so that the delayed release is moot.
	 */
	boolean hasPending(int key);

	/**
	 * Releases what the key names.
	 */
	void release(int key);
}
