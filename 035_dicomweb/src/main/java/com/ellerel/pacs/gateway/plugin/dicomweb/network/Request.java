/*
 * Wraps one HttpURLConnection: returns the success body as a raw stream or as JSON parsed by one
 * shared ObjectMapper, and closing it disconnects.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class Request implements Closeable {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    protected final HttpURLConnection connection;

    public Request(HttpURLConnection connection) {
        this.connection = connection;
    }

    /**
     * Gives null for 204, the parsed JSON for 200, and throws for any other status.
     * try-with-resources accepts a null stream.
     */
    public <T> T getSuccessResponse(TypeReference<T> responseType) {
        try (InputStream in = getSuccessResponseInputStream()) {
            return getSuccessResponse(responseType, in);
        } catch (IOException e) {
            throw new DicomWebPluginRequestException("Request failed", e);
        }
    }

    /**
     * Being static synchronized, this locks on Request.class, so JSON parsing runs one request at
     * a time across all threads.
     */
    private static synchronized <T> T getSuccessResponse(TypeReference<T> responseType, InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return null;
        }
        return MAPPER.readValue(inputStream, responseType);
    }

    /**
     * The caller must close the returned stream. Only 200 and 204 are accepted, so for example a
     * 206 throws with the URL in the message.
     */
    public InputStream getSuccessResponseInputStream() {
        try {

            switch (connection.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    return connection.getInputStream();
                case HttpURLConnection.HTTP_NO_CONTENT:
                    return null;
                default:
                    throw new DicomWebPluginRequestException("Unexpected response code " + connection.getResponseCode() + " from URL '" + connection.getURL() + "'");
            }

        } catch (IOException e) {
            throw new DicomWebPluginRequestException("File download failed", e);
        }

    }

    @Override
    public void close() {
        connection.disconnect();
    }

    static final class DicomWebPluginRequestException extends DicomWebPluginException {

        DicomWebPluginRequestException(String message, Throwable cause) {
            super(message, cause);
        }

        DicomWebPluginRequestException(String message) {
            super(message);
        }
    }

}
