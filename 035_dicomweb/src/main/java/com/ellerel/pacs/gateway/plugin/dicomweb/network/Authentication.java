/*
 * Adds credentials to connections: RequestBuilder calls precompute once and authenticate on each
 * new connection.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import java.net.HttpURLConnection;

public interface Authentication {

    void precompute();

    void authenticate(HttpURLConnection connection);

}
