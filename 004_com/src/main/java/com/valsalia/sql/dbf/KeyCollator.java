package com.valsalia.sql.dbf;

import com.dorlafen.global.StringCodec;

/**
 * Orders character keys as the index's collating sequence does, and reads the sequence an index
 * names. This release carries the MACHINE sequence only: keys compare byte by byte, unsigned,
 * for every code page, and a key's bytes are its weights. An index built under another sequence
 * (GENERAL and the national ones, whose weight tables are in no file of this part) is read with
 * MACHINE weights.
 */
final class KeyCollator {
    /** MACHINE, the only sequence with its weights here. */
    static final short MACHINE = 0;
    /** Any other sequence an index names. */
    static final short OTHER = 1;

    private KeyCollator() {
    }

    static int compare(int codePage, byte[] a, int aOffset, int aLength, byte[] b, int bOffset, int bLength) {
        int n = Math.min(aLength, bLength);
        for (int i = 0; i < n; i++) {
            int x = a[aOffset + i] & 0xFF;
            int y = b[bOffset + i] & 0xFF;
            if (x != y) {
                return x - y;
            }
        }
        return aLength - bLength;
    }

    /** The sequence named by the eight bytes at offset: MACHINE when blank or so named. */
    static short readKind(byte[] data, int offset, String charset) {
        String name = StringCodec.decode(data, offset, 8, charset).trim();
        int zero = name.indexOf('\0');
        if (zero >= 0) {
            name = name.substring(0, zero).trim();
        }
        return name.length() == 0 || name.equalsIgnoreCase("MACHINE") ? MACHINE : OTHER;
    }

    /** The weight table of a sequence: none, as MACHINE keys are their own weights. */
    static Object defaultValueOf(short kind) {
        return null;
    }

    /**
     * The byte that pads a character key: a space under MACHINE, zero under a weighted sequence;
     * other key types pad with zero. left is whether the byte is written before the value.
     */
    static byte padByte(short kind, int sqlType, boolean left) {
        switch (sqlType) {
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:
            case java.sql.Types.LONGVARCHAR:
                return kind == MACHINE ? (byte) ' ' : 0;
            default:
                return 0;
        }
    }

    /** The weights of a key under MACHINE: its bytes, cut to length. */
    static byte[] encode(byte[] value, int length) {
        if (value.length <= length) {
            return value;
        }
        byte[] cut = new byte[length];
        System.arraycopy(value, 0, cut, 0, length);
        return cut;
    }

    /** The bytes of a key from its MACHINE weights. */
    static byte[] decode(byte[] weights) {
        return weights;
    }

    /** The name an index header stores for a sequence. */
    static byte[] nameOf(short kind) {
        return "MACHINE".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }
}
