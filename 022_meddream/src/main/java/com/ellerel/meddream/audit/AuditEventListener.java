/*
 * Receives audit events from the Spring context, marshals each event's AuditMessage to single-line
 * XML, wraps it in a syslog message (LOCAL0, NOTICE) and sends it to the configured audit server.
 * The transport is chosen on each send from the audit properties: plain TCP with newline framing,
 * direct TLS, or TLS tunnelled through an HTTP proxy with CONNECT. afterPropertiesSet must run
 * before any TLS send, because it builds the SSL socket factory from the key and trust stores once
 * and both TLS senders reuse it. Every send opens a new socket, writes one message and closes it;
 * send failures are logged, not rethrown.
 */
package com.ellerel.meddream.audit;

import com.cloudbees.syslog.Facility;
import com.cloudbees.syslog.MessageFormat;
import com.cloudbees.syslog.Severity;
import com.cloudbees.syslog.SyslogMessage;
import com.ellerel.meddream.Constants;
import com.ellerel.meddream.audit.model.AuditEvent;
import com.ellerel.meddream.audit.model.generated.dicom.AuditMessage;
import com.ellerel.meddream.configuration.audit.AuditConfiguration;
import com.ellerel.meddream.configuration.audit.AuditProperties;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.awaitility.Awaitility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class AuditEventListener implements ApplicationListener<AuditEvent>, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(AuditEventListener.class);

    private final AuditProperties auditProperties;
    private final AuditConfiguration auditConfiguration;
    /**
     * Stays null unless TLS is enabled; only the TLS senders read it.
     */
    private SSLSocketFactory sslSocketFactory;

    public AuditEventListener(AuditConfiguration auditConfiguration) {
        this.auditProperties = auditConfiguration.getAuditProperties();
        this.auditConfiguration = auditConfiguration;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Audit configuration: {}", auditProperties);
        }
        // Building the factory here means an unreadable store or wrong password fails bean startup
        // instead of the first audit send.
        if (auditProperties.isUseTls()) {
            this.sslSocketFactory = sslSocketFactory();
        }
    }

    private SSLSocketFactory sslSocketFactory() throws CertificateException, NoSuchAlgorithmException,
            KeyStoreException, IOException, UnrecoverableKeyException, KeyManagementException {
        // Key store and trust store are loaded from file paths, each with its own type and
        // password; the key store password also unlocks the private keys.
        KeyStore keyStore = getKeyStore(auditProperties.getKeyStoreType(), auditProperties.getKeyStore().toFile().getAbsolutePath(),
                auditProperties.getKeyStorePassword());
        KeyStore trustStore = getKeyStore(auditProperties.getTrustStoreType(), auditProperties.getTrustStore().toFile().getAbsolutePath(),
                auditProperties.getTrustStorePassword());
        // A null SecureRandom in init makes the context use its provider's default randomness.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(getKeyManagers(keyStore, auditProperties.getKeyStorePassword()),
                getTrustManagers(trustStore),
                null);
        return context.getSocketFactory();
    }

    private KeyStore getKeyStore(String type, String location, String password) throws KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException {
        // A null type falls back to the JVM's default key store type.
        String storeType = KeyStore.getDefaultType();
        if (type != null) {
            storeType = type;
        }
        KeyStore store = KeyStore.getInstance( storeType );
        // The stream is closed by try-with-resources once the store is loaded.
        try ( FileInputStream instream = new FileInputStream( new File( location ) ) ) {
            store.load( instream, password.toCharArray());
        }
        return store;
    }

    private KeyManager[] getKeyManagers( KeyStore keyStore,
                                         String keyPassword )
            throws NoSuchAlgorithmException
            , UnrecoverableKeyException, KeyStoreException
    {
        String alg = KeyManagerFactory.getDefaultAlgorithm();
        // A null password is passed on as null rather than as an empty array.
        char[] keyPass = keyPassword != null ? keyPassword.toCharArray() : null;
        KeyManagerFactory fac = KeyManagerFactory.getInstance( alg );
        fac.init( keyStore, keyPass );
        return fac.getKeyManagers();
    }


    private TrustManager[] getTrustManagers( KeyStore trustStore ) throws NoSuchAlgorithmException, KeyStoreException {
        // The trust managers built from this store decide which server certificates the TLS
        // handshake accepts.
        String alg = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory fac = TrustManagerFactory.getInstance( alg );
        fac.init( trustStore );
        return fac.getTrustManagers();
    }

    @Override
    public void onApplicationEvent(AuditEvent event) {
        // Only marshalling errors reach this catch; network errors are caught and logged inside
        // the senders.
        try {
            sendAuditMessage(event.getAuditMessage());
        } catch (JAXBException e) {
            log.error(e.getMessage(), e);
        }
    }

    private void sendAuditMessage(AuditMessage auditMessage) throws JAXBException {
        // Disabled auditing or an event without a message makes the whole send a no-op.
        if (auditConfiguration.isEnabled() && auditMessage != null) {
            JAXBContext context = JAXBContext.newInstance(AuditMessage.class);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            Marshaller marshaller = context.createMarshaller();
            // Unformatted output adds no line breaks or indentation, which keeps the
            // newline-framed TCP transport from splitting one message into several.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
            marshaller.marshal(auditMessage,
                    outputStream);
            SyslogMessage message = new SyslogMessage();
            message.setFacility(Facility.LOCAL0);
            message.setSeverity(Severity.NOTICE);
            message.setAppName("MedDream");
            CharArrayWriter writer = new CharArrayWriter();
            // The XML bytes are decoded with the same charset the senders use to encode the syslog
            // frame.
            writer.append(new String(outputStream.toByteArray(), Constants.DEFAULT_CHARSET));
            message.setMsg(writer);
            if (auditProperties.isUseTls()) {
                // A null or empty proxy host means connect directly; otherwise the proxy host is
                // used with the proxy port.
                if (StringUtils.isEmpty(auditProperties.getProxyHost())) {
                    sendTlsMessage(message);
                } else {
                    sendTlsMessage(message, auditProperties.getProxyHost(), auditProperties.getProxyPort());
                }
            } else {
                sendTcpMessage(message);
            }
        }
    }

    /** Send a message using TCP protocol. OutputStream is transformed to byte[] and "\n" is added at the end (RFC 6587 Framing)
     * @param message message
     */
    void sendTcpMessage(SyslogMessage message) {
        // Debug logging renders the RFC 5425 form even though this sender writes RFC 5424.
        debug(message);
        try {
            // The default factory gives an unconnected plain socket; try-with-resources closes it
            // after the one message.
            try (Socket socket = SocketFactory.getDefault().createSocket()) {
                socket.connect(new InetSocketAddress(InetAddress.getByName(auditProperties.getServerHostname()), auditProperties.getServerPort()));
                socket.getOutputStream().write(message.toSyslogMessage(MessageFormat.RFC_5424).getBytes(Constants.DEFAULT_CHARSET));
                // The newline ends the frame under RFC 6587 non-transparent framing, so the
                // receiver treats everything before it as one message.
                socket.getOutputStream().write("\n".getBytes(Constants.DEFAULT_CHARSET));
                socket.getOutputStream().flush();
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    private void debug(SyslogMessage message) {
        if (log.isDebugEnabled()) {
            log.debug("Sending to {}:{} message:{}", auditProperties.getServerHostname(), auditProperties.getServerPort(), message.toRfc5425SyslogMessage());
        }
    }

    /**
     * Send a message using TLS protocol in RFC 5425 format.
     * @param message message
     */
    void sendTlsMessage(SyslogMessage message) {
        debug(message);
        // RFC 5425 output carries its own octet-count prefix, so unlike the TCP sender no newline
        // is appended.
        byte[] bytes = message.toSyslogMessage(MessageFormat.RFC_5425).getBytes(Constants.DEFAULT_CHARSET);
        try {
            // The TLS handshake runs implicitly on the first write, using the key and trust
            // managers built at startup.
            try (SSLSocket socket = (SSLSocket) sslSocketFactory.
                    createSocket(InetAddress.getByName(auditProperties.getServerHostname()), auditProperties.getServerPort())) {
                socket.getOutputStream().write(bytes);
                socket.getOutputStream().flush();
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Send a message using TLS protocol in RFC 5425 format, tunneled through an HTTP proxy.
     * @param message message
     */
    void sendTlsMessage(SyslogMessage message, String proxyHost, int proxyPort) {
        debug(message);
        byte[] bytes = message.toSyslogMessage(MessageFormat.RFC_5425).getBytes(Constants.DEFAULT_CHARSET);
        try {
            // The plain socket to the proxy is opened first and closed last, around the TLS socket
            // layered over it.
            try (Socket tunnel = new Socket(InetAddress.getByName(proxyHost), proxyPort)) {
                // The CONNECT must succeed before any TLS bytes go out, since the proxy relays raw
                // bytes only after its 200 reply.
                doTunnelHandshake(tunnel, auditProperties.getServerHostname(), auditProperties.getServerPort());
                // autoClose true makes closing the TLS socket close the tunnel too; the outer
                // close then has no further effect.
                try (SSLSocket socket = (SSLSocket) sslSocketFactory.
                        createSocket(tunnel, auditProperties.getServerHostname(), auditProperties.getServerPort(), true)) {
                    // Starting the handshake explicitly makes certificate or protocol failures
                    // surface before the write.
                    socket.startHandshake();
                    socket.getOutputStream().write(bytes);
                    socket.getOutputStream().flush();
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Sends an HTTP CONNECT and accepts only a reply starting with "HTTP/1.0 200" or "HTTP/1.1 200"; any other reply
     * throws IOException.
     */
    private void doTunnelHandshake(Socket tunnel, String host, int port) throws IOException {
        OutputStream out = tunnel.getOutputStream();
        String connectMessage = makeConnectMessage(host, port);
        out.write(connectMessage.getBytes(Constants.DEFAULT_CHARSET));
        out.flush();
        String connectionStatus = getConnectionStatus(tunnel);
        // Only HTTP/1.0 or HTTP/1.1 status lines with code 200 pass, e.g. "HTTP/1.1 200 Connection
        // established"; a "HTTP/1.1 407" reply throws.
        if (!connectionStatus.startsWith("HTTP/1.0 200") && !connectionStatus.startsWith("HTTP/1.1 200")) {
            throw new IOException(
                    java.text.MessageFormat.format("Unable to tunnel through {0}:{1}. Proxy returns: ''{2}''", tunnel, port, connectionStatus));
        }
    }

    /**
     * Builds an HTTP/1.0 CONNECT request, e.g. "CONNECT h:6514 HTTP/1.0", followed by a User-Agent
     * header and the blank line that ends the headers.
     */
    private String makeConnectMessage(String host, int port) {
        return "CONNECT" +
                " " +
                host +
                ":" +
                port +
                " " +
                "HTTP/1.0" +
                "\r\n" +
                "User-Agent:" +
                " " +
                "Java" +
                "\r\n\r\n";
    }

    private String getConnectionStatus(Socket tunnel) throws IOException {
        // Waits up to one second for the proxy's first bytes; on timeout Awaitility throws, and
        // the calling sender's catch logs it.
        Awaitility.await().atMost(1, TimeUnit.SECONDS).until(() -> tunnel.getInputStream().available() > 0);
        // Reads just the bytes already buffered, which is enough as long as they include the
        // status line checked by the caller.
        byte[] bytes = new byte[tunnel.getInputStream().available()];
        if (tunnel.getInputStream().read(bytes) > 0) {
            return new String(bytes, StandardCharsets.UTF_8);
        } else {
            throw new IOException("Nothing to read from tunnel socket");
        }
    }
}
