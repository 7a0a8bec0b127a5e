/*
 * Reads the session cookie from a login response. On 200 or 202 it searches the Set-Cookie headers
 * for the configured cookie name and returns the first match. Any other status, an empty name, or
 * a missing cookie throws DicomWebPluginRequestException.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class LoginRequest extends Request {

    private final String cookieName;

    public LoginRequest(HttpURLConnection connection, String cookieName) {
        super(connection);
        this.cookieName = cookieName;
    }

    public HttpCookie getSuccessResponseCookie() {
        try {
            // getResponseCode sends the request if it has not been sent yet. Its IOException is
            // wrapped below.
            switch (connection.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_ACCEPTED:
                    return extractCookie();
                default:
                    throw new DicomWebPluginRequestException("Unexpected response code " + connection.getResponseCode());
            }

        } catch (IOException e) {
            throw new DicomWebPluginRequestException("Request failed", e);
        }

    }

    private HttpCookie extractCookie() {
        // The name is checked only after a successful response, so an empty name is found only
        // after the login round trip.
        if (cookieName == null || cookieName.isEmpty()) {
            throw new DicomWebPluginRequestException("Session cookie name not configured");
        }
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        // HttpCookie.parse splits a header that holds several cookies. The first header containing
        // a cookie with a matching name wins.
        for (String cookieStringValue : headerFields.getOrDefault("Set-Cookie", Collections.emptyList())) {
            Optional<HttpCookie> cookie = HttpCookie
                    .parse(cookieStringValue)
                    .stream()
                    .filter(item -> cookieName.equals(item.getName()))
                    .findFirst();
            if (cookie.isPresent()) {
                return cookie.get();
            }
        }
        // The message shows the raw Set-Cookie values, or null when there were none.
        throw new DicomWebPluginRequestException("Session cookie missing in Set-Cookie = " + headerFields.get("Set-Cookie"));
    }

}
