package com.valsalia.paradox;

/**
 * Moves a run of bytes inside one array; source and target may overlap.
 */
public final class ByteArrays {
    private ByteArrays() {
    }

    public static void move(byte[] array, int from, int to, int length) {
        if (length > 0) {
            System.arraycopy(array, from, array, to, length);
        }
    }
}
