package com.valsalia.global;

/**
 * Bytes both ends of a driver socket send first: a fixed header, then the protocol version.
 * A peer that sends other bytes is refused.
 */
public final class ProtocolConstants {

    private ProtocolConstants() {
    }

    public static final byte[] HEADER = {'V', 'S', 'Q', 'L'};

    public static final byte[] VERSION = {1, 0};
}
