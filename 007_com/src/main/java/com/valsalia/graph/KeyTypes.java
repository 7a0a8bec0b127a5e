package com.valsalia.graph;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.StringUtil;

import java.sql.SQLException;

/**
 * Stand-in for the collating sequences of compound index tags (IndexRoot). Only the MACHINE
 * sequence, whose keys are the field bytes themselves, is known here: the weight tables of the
 * other sequences are in no file of this program, so a tag that names one is refused when it is
 * opened.
 */
public final class KeyTypes {
    /** The MACHINE sequence. */
    public static final short MACHINE = 0;

    private static final String MACHINE_NAME = "MACHINE";

    private KeyTypes() {
    }

    /** The sequence a tag header names in the eight bytes at offset, padded with zeros; blank is MACHINE. */
    public static short readKeyType(byte[] header, int offset, String encoding) throws SQLException {
        int end = offset;
        while (end < offset + 8 && header[end] != 0) {
            end++;
        }
        String name = StringUtil.decode(header, offset, end - offset, encoding).trim();
        if (name.length() == 0 || name.equalsIgnoreCase(MACHINE_NAME)) {
            return MACHINE;
        }
        throw ExceptionFactory.create("Unsupported collating sequence " + name, 139264);
    }

    /** The name bytes a tag header holds for a sequence. */
    public static byte[] keyTypeBytes(short keyType) {
        return MACHINE_NAME.getBytes();
    }

    /** The key translation table of a sequence; MACHINE keys need none. */
    public static Object keyInfoFor(short keyType) {
        return null;
    }

    /** The byte that pads a key: spaces for character keys, zeros for the others, low and high alike. */
    public static byte padByteFor(short keyType, int sqlType, boolean low) {
        switch (sqlType) {
        case 1:
        case 12:
        case -1:
            return (byte) ' ';
        default:
            return 0;
        }
    }
}
