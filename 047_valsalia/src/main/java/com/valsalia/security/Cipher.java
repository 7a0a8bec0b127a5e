package com.valsalia.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The fingerprint of a database's commit area (SharedAccessDatabase.getFileIdentifiers, which tells the
 * users' commit counters as they are and with this user's cleared apart by it): its MD5 digest.
 */
public class Cipher {
	private Cipher() {
	}

	public static byte[] apply(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
