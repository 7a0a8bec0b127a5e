/*
 * Holds a socket with a reader and writer in a chosen charset, and startTls can upgrade that
 * socket to TLS in place. The setters store options for the connection. startTls reads
 * verifyHostname, the cipher list and the charset.
 */
package com.dorlafen.concurrent;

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

public class TlsConnection
{
    protected Socket socket = null;
    protected BufferedReader input;
    protected BufferedWriter output;
    protected String protocol = "TLS";
    private boolean verifyPeer = true;
    private boolean verifyHostname = true;
    private boolean compression = false;
    private boolean trustAll = false;
    private boolean Debug = false;
    private String enabledCiphers[] = null;
    private String enabledProtocols[] = null;
    /**
     * ISO-8859-1 maps each byte to one char and back, so any byte sequence passes through the
     * reader and writer unchanged.
     */
    private String charset = "ISO-8859-1";

    public InetAddress getInetAddress()
    {
        return this.socket.getInetAddress();
    }

    /**
     * Puts TLS over the socket, the server's certificate checked against the JDK's trust store and,
     * with verifyHostname, its name against host; the streams are opened again on it.
     */
    protected void startTls(String host, int port) throws IOException
    {
        // The true flag makes closing the TLS socket also close the plain socket beneath it.
        SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, true);
        if (verifyHostname)
        {
            SSLParameters parameters = tls.getSSLParameters();
            // This is set before the handshake, so a name mismatch makes startHandshake fail.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(parameters);
        }
        if (enabledCiphers != null)
            tls.setEnabledCipherSuites(enabledCiphers);
        tls.startHandshake();
        // The socket and both streams are replaced only after the handshake succeeds, so a failed
        // handshake throws and leaves them as they were.
        socket = tls;
        input = new BufferedReader(new InputStreamReader(socket.getInputStream(), charset));
        output = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), charset));
    }

    public void setVerifyHostname(boolean value)
    {
        verifyHostname = value;
    }

    public void setTrustAll(boolean value)
    {
        trustAll = value;
    }

    public void setDebug(boolean value)
    {
        Debug = value;
    }

    public void setEnabledCiphers(String value[])
    {
        // The array is cloned so that later changes by the caller do not reach startTls; a null
        // array throws NullPointerException.
        enabledCiphers = value.clone();
    }

    public boolean isCompression()
    {
        return compression;
    }

    public void setCompression(boolean compression)
    {
        this.compression = compression;
    }

    public void setCharset(String value)
    {
        charset = value;
    }

    public String getCharset()
    {
        return charset;
    }
}
