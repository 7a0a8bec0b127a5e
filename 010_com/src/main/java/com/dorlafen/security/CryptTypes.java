package com.dorlafen.security;

/**
 * The ciphers that stored data can be encrypted with, by number: 1 DES, 2 triple DES, 3
 * Blowfish, 4 AES.
 */
public final class CryptTypes {
    private CryptTypes() {
    }

    public static final int NONE = 0;
    public static final int DES = 1;
    public static final int TRIDES = 2;
    public static final int BLOWFISH = 3;
    public static final int AES = 4;

    /** The number of the cipher NAME, case ignored; 0 for none or an unknown name. */
    public static int parse(String name) {
        if (name == null) {
            return NONE;
        }
        String n = name.trim().toUpperCase();
        if (n.equals("DES")) {
            return DES;
        }
        if (n.equals("TRIDES") || n.equals("TRIPLEDES") || n.equals("DESEDE") || n.equals("3DES")) {
            return TRIDES;
        }
        if (n.equals("BLOWFISH")) {
            return BLOWFISH;
        }
        if (n.equals("AES") || n.equals("AES128")) {
            return AES;
        }
        return NONE;
    }
}
