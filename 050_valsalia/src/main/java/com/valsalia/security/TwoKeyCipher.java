package com.valsalia.security;

/**
 * Stand-in: this cipher (type 2, a general key and a sub key) is not in this build. It refuses
 * when it is made, so no file is written or read with it.
 */
public class TwoKeyCipher extends BlockCipher {
    public TwoKeyCipher(CipherKey key, CipherKey subKey) {
        throw new UnsupportedOperationException("Encryption method 2 is not available in this build.");
    }

    public void encrypt(byte[] in, int inOffset, int nInputLen, byte[] BufOutput, int offsetOut) {
        throw new UnsupportedOperationException("Encryption method 2 is not available in this build.");
    }

    public void decrypt(byte[] in, int inOffset, int nInputLen, byte[] BufOutput, int offsetOut) {
        throw new UnsupportedOperationException("Encryption method 2 is not available in this build.");
    }
}
