package com.valsalia.crypto;

/**
 * The RC4 stream cipher the database pages and file header are encoded with. setKey starts a new
 * key stream; apply and applyTo XOR bytes with the stream, which encodes and decodes alike.
 */
public class StreamCipher {
    private final int[] state = new int[256];
    private int i;
    private int j;

    public void setKey(byte[] key) {
        for (int k = 0; k < 256; k++) {
            state[k] = k;
        }
        for (int k = 0, m = 0; k < 256; k++) {
            m = (m + state[k] + (key[k % key.length] & 0xff)) & 0xff;
            int t = state[k];
            state[k] = state[m];
            state[m] = t;
        }
        i = 0;
        j = 0;
    }

    private int next() {
        i = (i + 1) & 0xff;
        j = (j + state[i]) & 0xff;
        int t = state[i];
        state[i] = state[j];
        state[j] = t;
        return state[(state[i] + state[j]) & 0xff];
    }

    /** Encodes the bytes from off up to off + len, or to the end of the array, in place. */
    public void apply(byte[] buf, int off, int len) {
        int end = Math.min(buf.length, off + len);
        for (int k = off; k < end; k++) {
            buf[k] ^= next();
        }
    }

    /** Encodes len bytes from src at off into dst at dstOff, up to the end of src. */
    public void applyTo(byte[] src, int off, int len, byte[] dst, int dstOff) {
        int n = Math.min(len, src.length - off);
        for (int k = 0; k < n; k++) {
            dst[dstOff + k] = (byte) (src[off + k] ^ next());
        }
    }
}
