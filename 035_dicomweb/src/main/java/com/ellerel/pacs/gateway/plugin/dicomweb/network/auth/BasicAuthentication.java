/*
 * Adds an HTTP Basic Authorization header to outgoing connections, built once from the username
 * and password and then reused for every later request. precompute lets callers build it before
 * the first request, and authenticate builds it on demand otherwise.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.Authentication;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BasicAuthentication implements Authentication {

    private String username;
    private String password;
    /**
     * Null until first built and never reset, so the header always reflects the constructor's
     * credentials.
     */
    private String authorizationHeader;

    public BasicAuthentication(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public void precompute() {
        prepareHeaderIfNeeded();
    }

    @Override
    public void authenticate(HttpURLConnection connection) {
        prepareHeaderIfNeeded();
        connection.setRequestProperty("Authorization", authorizationHeader);
    }

    private void prepareHeaderIfNeeded() {
        if (authorizationHeader == null) {
            // Both parts are encoded as UTF-8 before Base64, so "user:pass" becomes "Basic
            // dXNlcjpwYXNz".
            String raw = username + ":" + password;
            byte[] encoded = Base64.getEncoder().encode(raw.getBytes(StandardCharsets.UTF_8));
            authorizationHeader = "Basic " + new String(encoded, StandardCharsets.UTF_8);
        }
    }
}
