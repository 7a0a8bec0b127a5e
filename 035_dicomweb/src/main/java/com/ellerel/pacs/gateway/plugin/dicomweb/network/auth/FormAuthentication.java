/*
 * Authenticates requests with a session cookie obtained by posting a login form to a separate
 * address. The cookie is cached and fetched again through a new login whenever it is missing or
 * has expired, either in precompute or lazily when authenticate asks for it. A login opens a
 * connection through the supplied wrapper, writes the login and password fields as the POST body,
 * and hands the connection to a login request that picks out the cookie with the configured name.
 * I/O and plugin failures during a login are rethrown as this class's authentication exception.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.LoginRequest;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.QueryParamsBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormAuthentication implements Authentication {
    private static final Logger LOG = LoggerFactory.getLogger(FormAuthentication.class);
    private String username;
    private String password;
    private String apiAddress;
    private String cookieName;
    private ConnectionWrapper wrapper;
    /**
     * Cached login cookie, null until the first login and replaced on each refresh.
     */
    private HttpCookie cookie;

    public FormAuthentication(
            String apiAddress,
            String cookieName,
            String username,
            String password,
            ConnectionWrapper wrapper) {
        this.apiAddress = apiAddress;
        this.cookieName = cookieName;
        this.username = username;
        this.password = password;
        this.wrapper = wrapper;
    }

    @Override
    public void precompute() {
        prepareCookieIfNeeded();
    }

    @Override
    public void authenticate(HttpURLConnection connection) {
        connection.setRequestProperty("Cookie", getCookie());
    }

    private void prepareCookieIfNeeded() {
        // HttpCookie reports a cookie without a max-age as never expired, so such a cookie is
        // reused for the lifetime of this instance.
        if (cookie == null || cookie.hasExpired()) {
            refreshCookie();
        }
    }

    private void refreshCookie() {
        LOG.debug("Refreshing cookies from {}", CommonUtils.getDump(apiAddress));
        // Try-with-resources closes the login request once the cookie has been read, even when
        // reading throws.
        try (LoginRequest request = getLoginRequest()) {
            cookie = request.getSuccessResponseCookie();
            LOG.debug("Cookies refreshed, got {}", cookie != null ? cookie.getName() : null);
        }
    }

    String getCookie() {
        prepareCookieIfNeeded();
        // Formats one name=value pair for the Cookie header, so name "SESSION" and value "abc"
        // give "SESSION=abc".
        return cookie.getName() + "=" + cookie.getValue();
    }


    LoginRequest getLoginRequest() {
        try {
            HttpURLConnection connection = wrapper.openConnection(apiAddress);
            // POST and doOutput must be set before the body is written, because HttpURLConnection
            // only allows getOutputStream once output is enabled.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            writeRequestParametersToConnection(connection);
            return new LoginRequest(connection, cookieName);
        } catch (IOException | DicomWebPluginException e) {
            // Wraps both failure kinds so that callers see a single authentication exception type
            // carrying the cause.
            throw new DicomWebPluginAuthenticationException("Cookie refresh failed", e);
        }
    }

    void writeRequestParametersToConnection(HttpURLConnection connection) throws IOException {
        // Closing the stream completes the request body before the login request reads the
        // response.
        try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
            wr.write(getLoginQuery().getBytes(StandardCharsets.UTF_8));
        }
    }

    private String getLoginQuery() {
        return new QueryParamsBuilder()
                .addParamField("login", username)
                .addParamField("password", password)
                .build();
    }

    /**
     * The private constructor lets only this class create it, while callers can still catch it as
     * a plugin exception.
     */
    static final class DicomWebPluginAuthenticationException extends DicomWebPluginException {
        private DicomWebPluginAuthenticationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

}
