package com.dorlafen.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class BlockCipherTest {

    @Test
    void eachAlgorithmPadsEncryptsAndGivesTheDataBack() throws SQLException {
        byte[] data = "eleven byte".getBytes(StandardCharsets.ISO_8859_1);
        for (String algorithm : new String[] { "DES", "TRIDES", "BLOWFISH", "AES" }) {
            BlockCipher cipher = BlockCipher.getInstance("secret key text", algorithm);
            byte[] encrypted = cipher.encrypt(data, 0, data.length);
            int blocks = (data.length + cipher.getBlockSize() - 1) / cipher.getBlockSize();
            // Whole blocks and one byte that counts the padding.
            assertEquals(blocks * cipher.getBlockSize() + 1, encrypted.length, algorithm);
            assertFalse(Arrays.equals(Arrays.copyOf(encrypted, data.length), data), algorithm);
            assertArrayEquals(data, cipher.decrypt(encrypted, 0, encrypted.length), algorithm);
        }
        BlockCipher des = BlockCipher.getInstance("k", "DES");
        byte[] block = "8 bytes!".getBytes(StandardCharsets.ISO_8859_1);
        assertEquals(8, des.encrypt(block, 0, 8).length);
        assertArrayEquals(block, des.decrypt(des.encrypt(block, 0, 8), 0, 8));
    }

    @Test
    void refusesUnknownAlgorithmsAndDataOfTheWrongSize() throws SQLException {
        assertEquals(0, BlockCipher.parseAlgorithm(""));
        assertThrows(SQLException.class, () -> BlockCipher.parseAlgorithm("RC4"));
        BlockCipher des = BlockCipher.getInstance("k", "DES");
        assertThrows(SQLException.class, () -> des.decrypt(new byte[10], 0, 10));
    }
}
