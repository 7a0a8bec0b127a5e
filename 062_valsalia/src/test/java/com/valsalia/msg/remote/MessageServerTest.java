package com.valsalia.msg.remote;

import static org.junit.jupiter.api.Assertions.*;

import com.valsalia.msg.server.ServerManager;
import java.net.ServerSocket;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;

class MessageServerTest {
    @Test
    void serverAnswersAClientOnLoopback() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        ServerManager server = new ServerManager("127.0.0.1", null, null, null, null);
        try {
            server.getChannel("127.0.0.1", String.valueOf(port));
            RemoteChannel channel = RemoteChannel.open(1, "127.0.0.1", String.valueOf(port), null, 5000);
            // a connection path (service 1, session 2) the server doesn't hold
            Agent agent = new Agent(new byte[] { 0, 0, 0, 1, 0, 0, 0, 2 }, channel);
            assertEquals(Boolean.TRUE, agent.execute(4100));
            SQLException e = assertThrows(SQLException.class, () -> agent.execute(4098));
            assertTrue(e.getMessage().contains("Remote connection has been closed"), e.getMessage());
        } finally {
            server.close();
        }
    }
}
