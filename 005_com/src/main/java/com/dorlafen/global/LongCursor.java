/*
 * Extends LongSink with a readable long position and an advance taking a long length.
 */
package com.dorlafen.global;

public interface LongCursor extends LongSink {

	public long getPosition();

	public long advance(long length);

}
