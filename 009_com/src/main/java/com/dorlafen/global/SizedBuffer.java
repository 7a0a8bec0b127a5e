/*
 * Pairs an int count with a ByteBuilder in two final public fields.
 */
package com.dorlafen.global;

public class SizedBuffer {
    public final int count;
    public final ByteBuilder buffer;

    public SizedBuffer(int count, ByteBuilder buffer) {
        this.count = count;
        this.buffer = buffer;
    }
}
