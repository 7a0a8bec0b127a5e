package com.valsalia.security;

/**
 * Stand-in: this cipher (type 3, over the raw key bytes) is not in this build. It refuses when it
 * is made, so no file is written or read with it.
 */
public class RawKeyCipher extends BlockCipher {
    public RawKeyCipher(byte[] key) {
        throw new UnsupportedOperationException("Encryption method 3 is not available in this build.");
    }

    public void encrypt(byte[] in, int inOffset, int nInputLen, byte[] BufOutput, int offsetOut) {
        throw new UnsupportedOperationException("Encryption method 3 is not available in this build.");
    }

    public void decrypt(byte[] in, int inOffset, int nInputLen, byte[] BufOutput, int offsetOut) {
        throw new UnsupportedOperationException("Encryption method 3 is not available in this build.");
    }
}
