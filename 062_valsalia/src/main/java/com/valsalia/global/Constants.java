package com.valsalia.global;

/**
 * Shared values of the driver.
 */
public final class Constants {
    /**
     * The first bytes of every remote connection, then the protocol version.
     */
    public static final byte[] HEADER = {'V', 'S', 'Q', 'L'};
    public static final byte[] PROTOCOL_VERSION = {0, 0, 0, 1};

    public static final Integer ZERO = Integer.valueOf(0);
    public static final Integer ONE = Integer.valueOf(1);

    public static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * The lock key of a whole table; no row id has these bytes.
     */
    public static final byte[] TABLE_LOCK_KEY = {-1, -1, -1, -1};

    /**
     * What a wait that ran out of time hands back instead of its object.
     */
    public static final Object TIMED_OUT = new Object();

    private Constants() {
    }
}
