package com.valsalia.sql.admin;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.msg.server.MessageServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.SQLException;
import javax.net.ServerSocketFactory;

/**
 * Makes the service's server.
 */
final class ServerFactory {
    private ServerFactory() {
    }

    /**
     * A server answering on host:port when a port is given (host null for every address), its
     * sockets made by the named javax.net.ServerSocketFactory class, or the default one.
     */
    static MessageServer create(int type, String host, String port, String password, String socketClass,
            String urlConfig, AdminHandler handler) throws SQLException {
        ServerSocket socket = null;
        if (port != null) {
            try {
                ServerSocketFactory factory = socketClass == null ? ServerSocketFactory.getDefault()
                        : (ServerSocketFactory) Class.forName(socketClass).getDeclaredConstructor().newInstance();
                socket = factory.createServerSocket(Integer.parseInt(port), 50,
                        host == null ? null : InetAddress.getByName(host));
            } catch (IOException | ReflectiveOperationException | ClassCastException e) {
                throw SqlErrors.create("Failed to start the service on port " + port + ": " + e, e, 0x8000);
            }
        }
        return new MessageServer(socket, password, urlConfig, handler);
    }
}
