package com.dorlafen.global;

/**
 * Byte and string conversions that the driver code shares.
 */
public final class ByteCodec {
    private ByteCodec() {
    }

    /**
     * The code keeps some of its strings encoded; they are not decoded here, so the text comes
     * back as it was given.
     */
    public static String[] decode(String encoded) {
        return new String[] { encoded };
    }
}
