package com.valsalia.sql.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.MessageContext;
import com.dorlafen.msg.server.ServerChannel;
import com.dorlafen.msg.server.ServiceHost;
import com.dorlafen.msg.Session;
import com.dorlafen.msg.server.MessageDispatcher;
import com.dorlafen.msg.server.ClientRequest;

import java.net.ServerSocket;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class RmiServerBinderTest {
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * A driver server of type 3 binds its remote object under its rmi URL while it runs, beside
     * another one bound in the same registry.
     */
    @Test
    void bindsWhileRunning() throws Exception {
        int rmiPort = freePort();
        LocateRegistry.createRegistry(rmiPort);
        ServiceHost host = new ServiceHost("127.0.0.1", "0", null, null, null) {
            @Override
            public ServerChannel createChannel(ServiceHost h, String name, String address, String port, int timeout,
                    String socketType) throws SQLException {
                return new ServerChannel(h, name, address, port, timeout, socketType) {
                    @Override
                    protected MessageDispatcher newDispatcher() {
                        return null;
                    }

                    @Override
                    protected MessageConnection execute(ClientRequest request) {
                        return null;
                    }
                };
            }

            @Override
            public MessageContext getMessageContext(String key) {
                return null;
            }

            @Override
            public Session createSession(int clientType, Object params, MessageConnection connection) {
                return null;
            }
        };
        MessageContext config = new MessageContext();
        config.type = 3;
        config.host = "127.0.0.1";
        config.port = String.valueOf(freePort());
        String url = "rmi://127.0.0.1:" + rmiPort + "/text";
        RmiServerBinder binder = new RmiServerBinder(host, 1, 0, 0, config, host, url, false, false, null);

        binder.start();
        assertTrue(binder.isActive());
        assertInstanceOf(Remote.class, Naming.lookup(url));

        MessageContext other = new MessageContext();
        other.type = 3;
        other.host = "127.0.0.1";
        other.port = String.valueOf(freePort());
        String otherUrl = "rmi://127.0.0.1:" + rmiPort + "/csv";
        new RmiServerBinder(host, 1, 1, 0, other, host, otherUrl, false, false, null).start();
        assertInstanceOf(Remote.class, Naming.lookup(otherUrl));

        binder.stop();
        assertFalse(binder.isActive());
        assertThrows(NotBoundException.class, () -> Naming.lookup(url));
    }
}
