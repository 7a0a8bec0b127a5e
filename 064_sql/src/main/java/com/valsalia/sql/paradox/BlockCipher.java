package com.valsalia.sql.paradox;

import com.valsalia.util.SqlErrors;

import java.sql.SQLException;

/**
 * Encryption of the blocks of a password-protected Paradox table. The evaluation package reads no
 * encrypted table (ParadoxHeader.readHeader refuses one), so this release has no cipher: every
 * call refuses the same way.
 */
final class BlockCipher {
    private BlockCipher() {
    }

    static void decrypt(byte[] source, byte[] target, int key, int blockSize, short block) throws SQLException {
        throw refused();
    }

    static void encrypt(byte[] source, byte[] target, int key, int blockSize, short block) throws SQLException {
        throw refused();
    }

    private static SQLException refused() {
        return SqlErrors.create("You're using an evaluation package. Only commercial package supports encrypted Paradox table.",
                40960);
    }
}
