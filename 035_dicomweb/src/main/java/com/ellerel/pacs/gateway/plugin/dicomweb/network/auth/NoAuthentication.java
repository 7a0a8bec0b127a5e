/*
 * Leaves connections unchanged for servers that need no credentials, as both methods do nothing.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.Authentication;

import java.net.HttpURLConnection;

public class NoAuthentication implements Authentication {

    @Override
    public void precompute() {}

    @Override
    public void authenticate(HttpURLConnection connection) {}
}
