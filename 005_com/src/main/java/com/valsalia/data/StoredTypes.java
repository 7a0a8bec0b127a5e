package com.valsalia.data;

import java.sql.SQLException;
import java.sql.Types;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;

/**
 * Stand-in for the collating sequences of compound index tags. Only the MACHINE sequence, whose
 * keys are the field bytes themselves, is known here: the weight tables of the other sequences
 * are not part of this program, so a tag that names one is refused when it is opened.
 */
public class StoredTypes {
    /** The MACHINE sequence. */
    public static final short MACHINE = 0;

    private static final String MACHINE_NAME = "MACHINE";

    /** Reads the sequence name of a tag header, eight bytes at offset, padded with zeros. */
    public static short readStoredType(byte[] header, int offset, String charset) throws SQLException {
        int end = offset;
        while (end < offset + 8 && header[end] != 0) {
            end++;
        }
        String name = StringUtil.newString(header, offset, end - offset, charset).trim();
        if (name.length() == 0 || name.equalsIgnoreCase(MACHINE_NAME)) {
            return MACHINE;
        }
        throw SqlErrors.createSqlException("Unsupported collating sequence " + name, 139264);
    }

    /** The name bytes written into a tag header for a sequence. */
    public static byte[] encodeStoredType(short storedType) {
        return MACHINE_NAME.getBytes();
    }

    /** The key mapping table of a sequence; MACHINE keys need none. */
    public static Object defaultValueOf(short storedType) {
        return null;
    }

    /**
     * The byte that pads a key: spaces for character keys, zeros for the others. The same byte
     * serves as the low and the high pad under MACHINE.
     */
    public static byte padByteFor(short storedType, int sqlType, boolean low) {
        switch (sqlType) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            return (byte) ' ';
        default:
            return 0;
        }
    }
}
