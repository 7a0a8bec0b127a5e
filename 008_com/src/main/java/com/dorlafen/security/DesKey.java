package com.dorlafen.security;

/**
 * An 8-byte DES key made from len bytes of a key text: the first eight bytes, with zeros after a
 * shorter text. When checkParity is set, each byte is given odd parity as DES keys carry it.
 */
public class DesKey {
    final byte[] bytes = new byte[8];

    public DesKey(byte[] key, int offset, int len, boolean checkParity) {
        System.arraycopy(key, offset, bytes, 0, Math.min(len, 8));
        if (checkParity) {
            for (int i = 0; i < 8; i++) {
                int b = bytes[i] & 0xfe;
                bytes[i] = (byte) (Integer.bitCount(b) % 2 == 0 ? b | 1 : b);
            }
        }
    }
}
