package com.valsalia.collect;

/** Values shared as markers: they are compared by identity. */
public final class Constants {
    /** What a wait for a cached resource gives back when its time ran out. */
    public static final Object TIMEOUT = new Object() {
        public String toString() {
            return "TIMEOUT";
        }
    };
    public static final Object TIMED_OUT = TIMEOUT;
    /** The lock key of a whole table, apart from every row's key. */
    public static final byte[] TABLE_KEY = new byte[0];
    public static final byte[] EMPTY_BYTES = new byte[0];
    /** The encoded form of a null value. */
    public static final byte[] NULL_BYTES = new byte[0];
    /** Where an index walk starts: before the first entry. */
    public static final int[] START_POINTERS = {0, 0};
    public static final int[] EMPTY_INT_ARRAY = new int[0];
    /** The remote-control cipher's key when the registry has none of its own; such a registry refuses remote control. */
    public static final byte[] DEFAULT_KEY = {0x48, 0x58, 0x54, 0x54, 0x38, 0x30, 0x32, 0x39};

    private Constants() {
    }
}
