package com.dorlafen.global;

/**
 * Bytes already serialized, which SerialBuffer copies as they are.
 */
public class SerialBufferHolder {
    public final SerialBuffer buffer;

    public SerialBufferHolder(SerialBuffer buffer) {
        this.buffer = buffer;
    }
}
