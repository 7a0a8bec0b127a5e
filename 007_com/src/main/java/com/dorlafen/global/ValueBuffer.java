package com.dorlafen.global;

/** Bytes a value is encoded into. */
public class ValueBuffer extends ByteBuilder {
    /** What a decoder gives when it finds no value. */
    public static final Object NO_VALUE = Sentinels.NO_VALUE;

    public void appendInt(byte b) {
        append(b);
    }
}
