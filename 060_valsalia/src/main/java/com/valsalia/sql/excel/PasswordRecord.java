/*
 * Stores a 16-bit password hash through ShortRecord, either as read from a record or computed from
 * a password string. The hash is built from the code-page bytes of the password.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.CodePageConverter;

class PasswordRecord extends ShortRecord {
    protected PasswordRecord(int op, ByteArrayBuilder data) {
        super(op, data);
    }

    protected PasswordRecord(String password, String codepage) {
        super(19, computeHash(password, codepage));
    }

    private static short computeHash(String password, String codepage) {
        short passwordHash = 0;
        // A null password yields hash 0.
        if (password == null) {
            return passwordHash;
        }

        byte[] chars = CodePageConverter.encode(password, codepage);

        // Each byte is rotated left i + 1 places within 15 bits and XORed in. For example, byte
        // 0x41 at index 0 becomes 0x82.
        for (int i = 0; i < chars.length; i++) {
            // The byte is taken as unsigned, so a negative byte does not sign-extend.
            int shifted = rotateBits(chars[i] & 0xFF, i + 1);
            passwordHash = (short) (passwordHash ^ shifted);
        }

        // After the loop, the byte count and a fixed constant are XORed into the result.
        passwordHash = (short) (passwordHash ^ chars.length);
        passwordHash = (short) (passwordHash ^ 52811);

        return passwordHash;
    }

    // rotates left within the low 15 bits
    private static int rotateBits(int x, int timesToRotate) {
        int ret = x & 0x7FFF;

        while (timesToRotate > 0) {
            // Bit 14 leaving the 15-bit window is carried back into bit 0.
            if ((ret & 0x4000) != 0) {
                ret = (ret << 1 & 0x7FFF);
                ret++;
            } else {
                ret = (ret << 1 & 0x7FFF);
            }

            timesToRotate--;
        }
        return ret;
    }
}
