package com.dorlafen.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The value of an HTTP Authorization header for basic authentication.
 */
public final class AuthHeader {
    private AuthHeader() {
    }

    public static String build(String user, String password) {
        String pair = (user == null ? "" : user) + ':' + (password == null ? "" : password);
        return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
    }
}
