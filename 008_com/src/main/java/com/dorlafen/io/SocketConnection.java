package com.dorlafen.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.net.InetAddress;
import java.net.Socket;

public class SocketConnection {
    /**
     * socket is null until assigned, so getRemoteAddress needs a connected socket.
     */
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
     * Defaults to ISO-8859-1 until setCharset is called.
     */
    private String charset = "ISO-8859-1";

	public SocketConnection() {
	}
	
	public InetAddress getRemoteAddress() {
		return socket.getInetAddress();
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
		 // The array is cloned, so later changes by the caller have no effect; a null array
		 // throws.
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
