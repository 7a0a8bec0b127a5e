package com.valsalia.sql;

/**
 * The sort key of a text under collation code 2: each byte as a two-byte weight (a space is 7 2,
 * as the null key of that collation shows), then the four section ends (1); untranslate reads the
 * bytes back from such a key.
 */
final class FallbackTranslator {
    private FallbackTranslator() {
    }

    static byte[] translate(byte[] text, int length) {
        byte[] key = new byte[text.length * 2 + 4];
        int k = 0;
        for (byte b : text) {
            int c = b & 0xFF;
            key[k++] = (byte) (c < 0x20 ? 6 : 7);
            key[k++] = (byte) (c < 0x20 ? c + 2 : c - 0x1E);
        }
        while (k < key.length)
            key[k++] = 1;
        return key.length > length ? java.util.Arrays.copyOf(key, length) : key;
    }

    static byte[] untranslate(byte[] key) {
        byte[] text = new byte[key.length / 2];
        int n = 0;
        for (int k = 0; k + 1 < key.length && key[k] > 1; k += 2)
            text[n++] = (byte) (key[k] == 6 ? (key[k + 1] & 0xFF) - 2 : (key[k + 1] & 0xFF) + 0x1E);
        return java.util.Arrays.copyOf(text, n);
    }
}
