package com.valsalia.sql.access;

/**
 * The page cipher of encrypted Jet 3 and 4 files: each page is RC4 with the file's 4-byte key
 * XORed with the page number (least significant byte first). RC4 is its own inverse.
 */
class PageDecrypter {
    private final int pageSize;
    private final byte[] fileKey;

    PageDecrypter(int pageSize, byte[] fileKey) {
        this.pageSize = pageSize;
        this.fileKey = fileKey.clone();
    }

    /** Decrypts the page at offset of data in place. */
    void decrypt(int pageNumber, byte[] data, int offset) {
        byte[] plain = encrypt(pageNumber, data, offset);
        System.arraycopy(plain, 0, data, offset, pageSize);
    }

    /** The page at offset of data, run through the page's cipher, as a new array. */
    byte[] encrypt(int pageNumber, byte[] data, int offset) {
        byte[] key = fileKey.clone();
        for (int i = 0; i < key.length && i < 4; i++) {
            key[i] ^= (byte) (pageNumber >>> (8 * i));
        }
        int[] state = new int[256];
        for (int i = 0; i < 256; i++) {
            state[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + state[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
        }
        byte[] result = new byte[pageSize];
        for (int n = 0, i = 0, j = 0; n < pageSize; n++) {
            i = (i + 1) & 0xff;
            j = (j + state[i]) & 0xff;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
            result[n] = (byte) (data[offset + n] ^ state[(state[i] + state[j]) & 0xff]);
        }
        return result;
    }
}
