package com.dorlafen.msg;

/**
 * The bytes both ends of a message channel exchange first: a fixed header and the protocol
 * version; a peer that sends other bytes is refused.
 */
public final class ProtocolMagic {
    public static final byte[] HEADER_MAGIC = {(byte) 0xDF, 'M', 'S', 'G'};

    public static final byte[] VERSION_MAGIC = {0, 1};

    private ProtocolMagic() {
    }
}
