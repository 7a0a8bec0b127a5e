package com.dorlafen.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * HTTP authentication headers.
 */
public final class HttpAuth {
    private HttpAuth() {
    }

    /** The Basic Authorization header value of USER and PASSWORD. */
    public static String authorizationHeader(String user, String password) {
        String pair = (user == null ? "" : user) + ":" + (password == null ? "" : password);
        return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
    }
}
