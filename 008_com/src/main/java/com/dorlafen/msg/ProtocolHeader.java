package com.dorlafen.msg;

/**
 * What both ends of a message connection send first: a signature, then the protocol version.
 */
public final class ProtocolHeader {
    public static final byte[] SIGNATURE = { 'D', 'M', 'S', 'G' };
    public static final byte[] VERSION = { 3, 1 };

    private ProtocolHeader() {
    }
}
