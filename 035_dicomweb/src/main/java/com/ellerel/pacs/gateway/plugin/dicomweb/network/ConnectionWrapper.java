/*
 * Opens HttpURLConnections for full URLs. When configured to skip SSL verification, it gives each
 * HTTPS connection its own hostname verifier and socket factory that accept any hostname and any
 * server certificate. Any IOException while parsing the URL or opening the connection, including a
 * malformed address, becomes a plugin exception.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionWrapper {

    private static final Logger LOG = LoggerFactory.getLogger(ConnectionWrapper.class);

    private final boolean disableSslVerification;

    public ConnectionWrapper(boolean disableSslVerification) {
        this.disableSslVerification = disableSslVerification;
    }

    public HttpURLConnection openConnection(String fullAddress) {
        try {
            URL url = new URL(fullAddress);
            LOG.debug("Accessing '{}'", url);
            // openConnection does not contact the server yet, so callers can still set
            // authentication and headers before first use.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only connections using the "https" protocol are cast to HttpsURLConnection; plain
            // HTTP connections are returned unchanged.
            if (disableSslVerification && "https".equals(url.getProtocol())) {
                relaxCertificateVerification((HttpsURLConnection) conn);
            }
            return conn;
        } catch (IOException e) {
            LOG.error("Can not connect to {}", getDump(fullAddress), e);
            throw new DicomWebPluginConnectionWrapperException("Failure connecting to server");
        }
    }

    /**
     * Only this connection is changed, because the verifier and socket factory are set on it
     * rather than as JVM-wide defaults.
     */
    private static void relaxCertificateVerification(HttpsURLConnection connection) {
        try {
            HostnameVerifier allHostsValid = (hostname, session) -> true;
            connection.setHostnameVerifier(allHostsValid);
            TrustManager[] trustAllCerts = new TrustManager[] {
                    new X509TrustManager() {

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[]{};
                        }

                        @Override
                        public void checkClientTrusted(X509Certificate[] certs, String authType) {
                            // do nothing
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] certs, String authType) {
                            // do nothing
                        }
                    }
            };

            // A new TLS context, with the accept-all trust manager, is built for every connection.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            connection.setSSLSocketFactory(sc.getSocketFactory());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // The hostname verifier is already replaced at this point; only the socket factory
            // stays at its default, with the default certificate checks.
            LOG.warn("Unable to configure acceptance of self-signed SSL certificates", e);
        }
    }

    static final class DicomWebPluginConnectionWrapperException extends DicomWebPluginException {

        private DicomWebPluginConnectionWrapperException(String message) {
            super(message);
        }

    }

}
