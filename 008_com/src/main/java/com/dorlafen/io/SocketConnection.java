/*
 * Holds a socket with a buffered reader and writer in a configurable charset, plus TLS settings.
 * startTls wraps the current socket in TLS and rebuilds the reader and writer over it, so socket
 * must be set before startTls or getRemoteAddress is called.
 */
package com.dorlafen.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SocketConnection {
    protected Socket socket = null;
    protected BufferedReader reader;
    protected BufferedWriter writer;
    
    protected String tlsProtocol = "TLS";	
	private	boolean startTlsEnabled = true;
	private	boolean sslEnabled = true;
	private boolean debug;
	private boolean ignoreHostname;
	private boolean useAuth;
	private String[] enabledProtocols;
	private String[] enabledCiphers;
    /**
     * Charset for the reader and writer built in startTls; later setCharset calls affect only
     * streams built afterwards.
     */
    private String charset = "ISO-8859-1";

	public SocketConnection() {
	}
	
	public InetAddress getRemoteAddress() {
		return socket.getInetAddress();
	}

	/**
	 * Puts TLS over the socket, the server's certificate checked against the JDK's trust store and,
	 * unless ignoreHostname, its name against host; the reader and writer are opened again on it.
	 */
	protected void startTls(String host, int port) throws IOException {
		// autoClose true makes closing the TLS socket also close the plain socket it wraps.
		SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, true);
		if (!ignoreHostname) {
			SSLParameters parameters = tls.getSSLParameters();
			// The "HTTPS" algorithm makes the handshake fail when the certificate does not match
			// host.
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			tls.setSSLParameters(parameters);
		}
		// When null, the JDK's default protocols and cipher suites stay in effect.
		if (enabledProtocols != null)
			tls.setEnabledProtocols(enabledProtocols);
		if (enabledCiphers != null)
			tls.setEnabledCipherSuites(enabledCiphers);
		// The handshake runs before the swap, so a failure leaves the plain socket, reader and
		// writer in place.
		tls.startHandshake();
		socket = tls;
		// The old reader and writer read the plain stream, so both are rebuilt over the TLS
		// socket.
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), charset));
		writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), charset));
	}
	
	public void setStartTlsEnabled(boolean enabled) {
		startTlsEnabled = enabled;
	}

	public void setIgnoreHostname(boolean ignore) {
		ignoreHostname = ignore;
	}

	public void setUseAuth(boolean use) {
		useAuth = use;
	}

	public void setEnabledProtocols(String[] protocols) {
		 // Stores a copy, so later changes to the caller's array have no effect; a null array
		 // throws NullPointerException.
		 enabledProtocols = protocols.clone();
	}


	public boolean isDebug() {
		return debug;
	}
	public void setDebug(boolean debug) {
		this.debug = debug;		
	}
	
	public void setCharset(String charset2) {
		charset = charset2;		
	}

	public String getCharset() {
		return charset;
	}

}
