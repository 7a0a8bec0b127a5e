/*
 * Wraps one opened HTTP connection and turns its reply into a result: getSuccessResponse takes the
 * stream from getSuccessInputStream and maps its JSON to the requested type, while any other
 * status becomes an OrthancPluginException carrying the server's error text. Call close after
 * reading to disconnect.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.network;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class Request implements Closeable {
    /**
     * Shared by every instance and configured once in the static block, so empty strings and empty
     * arrays map to null objects and unknown JSON fields are ignored.
     */
    private static ObjectMapper mapper = new ObjectMapper();
    static {
        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true)
                .configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private final HttpURLConnection connection;

    public Request(HttpURLConnection connection) {
        this.connection = connection;
    }

    public <T> T getSuccessResponse(TypeReference<T> responseType) {
        try (InputStream is = getSuccessInputStream()) {
            // A 204 reply gives a null stream, so the caller gets null rather than a parse error.
            return is != null ? mapper.readValue(is, responseType) : null;
        } catch (IOException e) {
            throw new OrthancPluginException("Failed to map data", e);
        }
    }

    public InputStream getSuccessInputStream() throws IOException {
        // Reading the status sends the request if not yet sent; e.g. 404 throws "Request responded
        // with code 404. " plus the error body.
        int responseCode = connection.getResponseCode();
        switch (responseCode) {
            case 200:
                return connection.getInputStream();
            case 204:
                return null;
            default:
                throw new OrthancPluginException(
                        "Request responded with code " + responseCode + ". "
                                + readErrorBody()
                );
        }
    }

    private String readErrorBody() {
        // Returns an empty string when there is no error stream or reading fails, so building the
        // exception message never throws.
        try (InputStream es = connection.getErrorStream()) {
            if (es == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = es.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
