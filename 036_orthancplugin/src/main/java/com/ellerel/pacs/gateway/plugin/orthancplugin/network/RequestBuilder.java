/*
 * Builds Request objects for paths under a fixed API address, adding HTTP Basic credentials and a
 * connect timeout to each connection. A GET request keeps the connection's default method, while a
 * POST request sets the method and, when a body is given, writes it as UTF-8 JSON before the
 * Request is returned. The body is therefore already sent by the time the caller reads the
 * response.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.network;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestBuilder {
    private static final Logger log = LoggerFactory.getLogger(RequestBuilder.class);

    /**
     * Connect timeout in milliseconds, i.e. 60 seconds.
     */
    private static final Integer HTTP_REQUEST_TIMEOUT = 60_000;
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String apiAddress;
    private final String userName;
    private final String password;

    public RequestBuilder(String apiAddress, String userName, String password) {
        this.apiAddress = apiAddress;
        this.userName = userName;
        this.password = password;
    }

    public Request buildRequest(String action, RequestMethod method) {
        return buildRequest(action, method, null);
    }

    public Request buildRequest(String action, RequestMethod method, Object requestBody) {
        String fullAddress = apiAddress + action;
        try {
            URL url = new URL(fullAddress);
            // Logs only whether a password is set, not its value; the password must not be null
            // here.
            log.debug("Request to url {}, user: '{}', password: {}", fullAddress, userName, !password.isEmpty());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Authorization", getBasicAuthorization(userName, password));
            connection.setConnectTimeout(HTTP_REQUEST_TIMEOUT);

            // Any method other than POST leaves the connection's default GET.
            if (method == RequestMethod.POST) {
                connection.setRequestMethod("POST");
                setConnectionBody(connection, requestBody);
            }

            return new Request(connection);
        } catch (IOException e) {
            log.debug("Failed request to url {}, user: '{}', password: {}, body: {}", fullAddress, userName, !password.isEmpty(), requestBody);
            throw new OrthancPluginException("Failed request", e);
        }
    }

    private static void setConnectionBody(HttpURLConnection connection, Object requestBody) throws IOException {
        // With a null body nothing is written, and the POST goes out with no content type.
        if (requestBody != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-type", "application/json");
            String requestBodyString = MAPPER.writeValueAsString(requestBody);
            log.debug("Request Body: {}", requestBodyString);
            byte[] requestBodyBytes = requestBodyString.getBytes(StandardCharsets.UTF_8);
            // Length comes from the UTF-8 bytes, not the string's characters, because non-ASCII
            // characters take more than one byte.
            connection.setRequestProperty("Content-Length", Integer.toString(requestBodyBytes.length));
            try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
                wr.write(requestBodyBytes);
            }
        }
    }

    private static String getBasicAuthorization(String userName, String password) {
        // E.g. user "a" and password "b" give "Basic YTpi", the Base64 of "a:b".
        String userPassword = userName + ":" + password;
        return "Basic " + Base64.getEncoder().encodeToString(userPassword.getBytes(StandardCharsets.UTF_8));
    }
}
