package com.dorlafen.msg.remote;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.msg.EventTarget;
import com.dorlafen.msg.SocketTransport;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A channel to a message server over a socket of the kind the connection asks for: a plain socket,
 * "ssl", or a Socket class with a (String host, int port) constructor.
 */
public class RemoteConnection extends RemoteChannel {

    private final String host;
    private final String port;
    private final int serverType;
    private final EventTarget owner;

    private RemoteConnection(SocketTransport transport, EventTarget owner, int serverType, String host, String port,
            int timeout) throws SQLException {
        super(transport, timeout);
        this.owner = owner;
        this.serverType = serverType;
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public int getServerType() {
        return serverType;
    }

    public EventTarget getOwner() {
        return owner;
    }

    public static RemoteConnection connect(EventTarget owner, int serverType, String host, String port,
            String socketClass, int timeout, byte[] key) throws SQLException {
        Socket socket = null;
        try {
            int portNumber = Integer.parseInt(port);
            if (socketClass == null) {
                socket = new Socket(host, portNumber);
            } else if ("ssl".equalsIgnoreCase(socketClass)) {
                socket = SSLSocketFactory.getDefault().createSocket(host, portNumber);
                SSLParameters sslParams = ((SSLSocket) socket).getSSLParameters();
                sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                ((SSLSocket) socket).setSSLParameters(sslParams);
            } else {
                socket = (Socket) Class.forName(socketClass).getConstructor(String.class, int.class)
                    .newInstance(host, portNumber);
            }
            SocketTransport transport = new SocketTransport(socket);
            transport.setTimeout(timeout);
            return new RemoteConnection(transport, owner, serverType, host, port, timeout);
        } catch (SQLException e) {
            closeQuietly(socket);
            throw e;
        } catch (Exception e) {
            closeQuietly(socket);
            throw SqlErrors.createSqlException("Failed to connect to " + host + ":" + port + ": " + e, 655616);
        }
    }

    private static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
