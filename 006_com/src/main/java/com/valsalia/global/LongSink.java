package com.valsalia.global;

/**
 * Takes longs one by one, such as the row numbers an iterator writes out.
 */
public interface LongSink {
	public void writeLong(long value);
}
