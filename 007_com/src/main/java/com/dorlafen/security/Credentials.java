package com.dorlafen.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** HTTP credentials. */
public final class Credentials {
    private Credentials() {
    }

    /** The value of a basic Authorization header for the account. */
    public static String basicAuth(String user, String password) {
        String account = (user == null ? "" : user) + ":" + (password == null ? "" : password);
        return "Basic " + Base64.getEncoder().encodeToString(account.getBytes(StandardCharsets.UTF_8));
    }
}
