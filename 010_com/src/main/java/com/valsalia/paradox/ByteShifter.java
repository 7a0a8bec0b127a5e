package com.valsalia.paradox;

/**
 * Moves a run of bytes within one array, as the index pages and row buffers open or close a gap
 * for an entry.
 */
public final class ByteShifter {
    private ByteShifter() {
    }

    /** Moves the LENGTH bytes of DATA at FROM to TO; the two ranges may overlap. */
    public static void shiftRange(byte[] data, int from, int to, int length) {
        System.arraycopy(data, from, data, to, length);
    }
}
