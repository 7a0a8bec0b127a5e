package com.valsalia.sql.paradox;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * The block cipher of encrypted (password-protected) tables: the data and index blocks
 * (decrypt/encrypt, keyed by the header's key and the block number) and the MB file in 256-byte
 * units (decode/encode). This evaluation release reads no encrypted table (ParadoxHeader.readHeader
 * refuses a non-zero key), so the cipher refuses as well.
 */
final class ParadoxCipher {

    private ParadoxCipher() {
    }

    static void decrypt(byte[] source, byte[] target, int key, int blockSize, short block) throws SQLException {
        throw refused();
    }

    static void encrypt(byte[] source, byte[] target, int key, int blockSize, short block) throws SQLException {
        throw refused();
    }

    static void decode(byte[] source, byte[] target, int key, int length) throws SQLException {
        throw refused();
    }

    static void encode(byte[] source, byte[] target, int key, int length) throws SQLException {
        throw refused();
    }

    private static SQLException refused() {
        return SQLState.SQLException("You're using an evaluation package. Only commercial package supports encrypted Paradox table.", 40960);
    }
}
