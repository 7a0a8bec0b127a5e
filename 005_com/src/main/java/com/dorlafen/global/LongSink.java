/*
 * Callback that accepts primitive long values one at a time.
 */
package com.dorlafen.global;

public interface LongSink {
	void add(long lng);
}
