/*
 * Adds indexed read access by long position, plus a size, to LongCallback's value sink.
 */
package com.dorlafen.global;

public abstract interface LongSequence extends LongCallback {
    public abstract long size();

    public abstract long get(long index);
}
