package com.valsalia.msg.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.msg.channel.ServiceRegistry;
import com.valsalia.msg.support.RegistryFactory;

import java.net.ServerSocket;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/** A registry's listener answering a client of the message protocol on loopback. */
class ChannelDaemonTest {
    @Test
    void answersPingAndRefusesUnknownFunction() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        ServiceRegistry registry = RegistryFactory.create(0, "localhost", String.valueOf(port), null, null, null, null);
        try {
            RemoteConnection connection = RemoteConnection.getConnection(1, "localhost", String.valueOf(port), null, 5000);
            RemoteObject daemon = new RemoteObject(new byte[0], connection);
            assertEquals(Boolean.TRUE, daemon.sendRequest(0x8001));
            SQLException e = null;
            try {
                daemon.sendRequest(0x7777);
            } catch (SQLException ex) {
                e = ex;
            }
            assertTrue(e != null && e.getMessage().contains("30583"));
        } finally {
            registry.shutdown();
        }
    }

    @Test
    void releasingAnIdleConnectionDropsItFromTheCache() throws Exception {
        RemoteConnection connection = RemoteConnection.getConnection(1, "localhost", "1", null, 0);
        connection.release(1);
        RemoteConnection next = RemoteConnection.getConnection(1, "localhost", "1", null, 0);
        assertTrue(connection.isClosed() && next != connection && !next.isClosed());
    }
}
