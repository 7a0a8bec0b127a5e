/*
 * Sends a gzip-compressed JSON POST to a license server and returns the status code and the
 * decompressed body. makePOST checks its input and sets up the connection. getResponse then
 * chooses the normal or the error stream by status code, and both paths end in readResultStream.
 * Connection failures surface as LicenseException, but failures while reading the response are
 * only logged, so a caller may get a result that carries just a status.
 */
package com.ellerel.license.server;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.server.types.LicenseServerResponseData;
import com.ellerel.license.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LicenseServer {
    private static final Logger log = LoggerFactory.getLogger(LicenseServer.class);
    private LicenseServer() {
    }

    /**
     * Null data is rejected, but an empty string is allowed: no body is written, and the request
     * is still sent once the response code is requested.
     */
    public static LicenseServerResponseData makePOST(String url, String data){
        log.debug("Try connect:{} with data:{}", url, data);
        if (CommonUtils.isEmpty(url)){
            log.error("Missing request URL");
            throw new LicenseException("Missing request URL");
        }
        if (data == null){
            throw new LicenseException("Missing request data");
        }
        // Any failure in this block, a malformed URL included, is rethrown as a LicenseException
        // with a generic message; the cause appears only in the log.
        try {
            var urlForGetRequest = new URL(url);
            var connection = (HttpURLConnection) urlForGetRequest.openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("POST");
            // These headers declare a gzip request body and ask for a gzip reply, matching the
            // GZIP streams used to write and read.
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("Content-Encoding", "gzip");
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json;charset=UTF-8");
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setInstanceFollowRedirects(true);
            if (!data.isEmpty()) {
                // Closing the writer writes the gzip trailer and closes the request stream, which
                // must happen before the response is read.
                try (OutputStreamWriter osw = new OutputStreamWriter(new GZIPOutputStream(connection.getOutputStream()), StandardCharsets.UTF_8)) {
                    osw.write(data);
                }
            }
            return getResponse(connection);
        } catch (Exception e) {
            log.error("Failed to open connection to "+url, e);
            throw new LicenseException("Failed to connection with license server");
        }
    }


    private static LicenseServerResponseData getResponse(HttpURLConnection connection) {
        var result = new LicenseServerResponseData();
        try {
            var responseCode = connection.getResponseCode();
            result.setStatus(responseCode);
            // A 204 has no body, so the result keeps only its status. Codes below 300, including
            // 1xx, read the normal stream; all others, such as 404, read the error stream.
            if (responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
                if (responseCode < 300) {
                    setInputStreamResult(result, connection);
                } else {
                    setErrorStreamResult(result, connection);
                }
            }
        } catch (Exception e) {
            log.error("Failed to get response from license server ", e);
        }
        log.debug("Response:{}", result);
        return result;
    }

    private static void setInputStreamResult(LicenseServerResponseData result, HttpURLConnection connection) throws IOException {
        try (InputStream stream = connection.getInputStream()) {
            readResultStream(result, stream);
        }
    }

    private static void setErrorStreamResult(LicenseServerResponseData result, HttpURLConnection connection) throws IOException {
        try (var stream = connection.getErrorStream()) {
            readResultStream(result, stream);
        }
    }

    private static void readResultStream(LicenseServerResponseData result, InputStream stream) throws IOException {
        StringBuilder response;
        response = new StringBuilder();
        // The body is always decoded as gzip, whatever encoding the server actually used.
        try (var reader =  new InputStreamReader(new GZIPInputStream(stream), StandardCharsets.UTF_8)) {
            int l;
            var tmp = new char[1024];
            while ((l = reader.read(tmp)) != -1) {
                response.append(tmp, 0, l);
            }
        }
        result.setBody(response.toString());
    }


    /**
     * Only 200 and 204 count as good, so 201 or 302 returns true.
     */
    public static boolean isBadStatus(int statusCode){
        return statusCode != 200 && statusCode != 204;
    }
}
