package com.dorlafen.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The value of an HTTP Basic Authorization header for a user and password.
 */
public final class CredentialEncoder {
	private CredentialEncoder() {
	}

	public static String encode(String user, String password) {
		String pair = (user == null ? "" : user) + ":" + (password == null ? "" : password);
		return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.ISO_8859_1));
	}
}
