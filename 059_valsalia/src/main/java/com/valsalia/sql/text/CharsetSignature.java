package com.valsalia.sql.text;

/**
 * The byte-order marks a text file may begin with, and the charset each names. UTF-32 marks are
 * checked before UTF-16 ones, which they begin with.
 */
class CharsetSignature {
    private static final String[] NAMES = {"UTF-32BE", "UTF-32LE", "UTF-8", "UTF-16BE", "UTF-16LE"};
    private static final byte[][] SIGNATURES = {
        {0, 0, (byte) 0xFE, (byte) 0xFF},
        {(byte) 0xFF, (byte) 0xFE, 0, 0},
        {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF},
        {(byte) 0xFE, (byte) 0xFF},
        {(byte) 0xFF, (byte) 0xFE},
    };

    /** The index of the mark the leading bytes begin with, or -1. */
    static int detect(byte[] leader) {
        for (int i = 0; i < SIGNATURES.length; i++) {
            byte[] sig = SIGNATURES[i];
            int j = 0;
            while (j < sig.length && j < leader.length && leader[j] == sig[j]) {
                j++;
            }
            if (j == sig.length) {
                return i;
            }
        }
        return -1;
    }

    static byte[] getSignature(int index) {
        return SIGNATURES[index];
    }

    static String getCharsetName(int index) {
        return NAMES[index];
    }
}
