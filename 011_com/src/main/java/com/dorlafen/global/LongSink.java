package com.dorlafen.global;

/**
 * Takes longs handed to it one at a time.
 */
public interface LongSink {
    void accept(long value);
}
