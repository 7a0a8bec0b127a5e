package com.dorlafen.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class AesEngineTest {

	private static byte[] bytes(int length, int factor) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			b[i] = (byte) (i * factor + 1);
		}
		return b;
	}

	private static byte[] jce(byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	@Test
	void encryptsAsStandardAesAndDecryptsBack() throws Exception {
		for (int keyLength : new int[] { 16, 24, 32 }) {
			byte[] key = bytes(keyLength, 7);
			for (int n : new int[] { 1, 16, 40 }) {
				byte[] data = bytes(n, 13);
				byte[] encrypted = new AesEngine(key).encryptBytes(data, 0, n);
				assertArrayEquals(jce(key, data), encrypted);
				assertArrayEquals(data, new AesEngine(key).decryptBytes(encrypted, 0, encrypted.length));
			}
		}
		assertNull(new AesEngine(bytes(16, 7)).encryptBytes(new byte[0], 0, 0));
	}

	@Test
	void shortKeyIsPaddedWithItsPositions() throws Exception {
		byte[] key = bytes(5, 3);
		byte[] padded = new byte[16];
		for (int i = 0; i < 16; i++) {
			padded[i] = i < 5 ? key[i] : (byte) i;
		}
		byte[] data = bytes(20, 11);
		assertArrayEquals(jce(padded, data), new AesEngine(key).encryptBytes(data, 0, data.length));
	}

	@Test
	void damagedLastBlockIsRefused() throws Exception {
		byte[] key = bytes(16, 7);
		byte[] encrypted = new AesEngine(key).encryptBytes(bytes(10, 5), 0, 10);
		encrypted[encrypted.length - 1] ^= 0x55;
		SQLException e = assertThrows(SQLException.class,
				() -> new AesEngine(key).decryptBytes(encrypted, 0, encrypted.length));
		assertTrue(e.getMessage().contains("padded"));
	}
}
