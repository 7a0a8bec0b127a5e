package com.valsalia.sql.admin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.sql.remote.RemoteDriverStub;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server service as main starts it, with an RMI service it defines, starts and stops. */
class HxttServiceTest {
    static int daemonPort;
    static int rmiPort;

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @BeforeAll
    static void start() throws Exception {
        daemonPort = freePort();
        rmiPort = freePort();
        System.setProperty("hxtt.daemonport", String.valueOf(daemonPort));
        HxttService.main(new String[0]);
        assertNotNull(HxttService.instance);
        // the service thread reconciles the registered services once, then waits: let it finish first
        for (int i = 0; i < 200 && Thread.getAllStackTraces().keySet().stream().anyMatch(
                t -> t.getName().equals("HxttService") && t.getState() != Thread.State.WAITING); i++)
            Thread.sleep(50);
    }

    @AfterAll
    static void stop() {
        HxttService.stop(new String[0]);
    }

    @Test
    void rmiServiceIsBoundWhileRunning() throws Exception {
        String url = "jdbc:text://localhost:" + rmiPort + "/data/sales?serverType=RMI";
        assertNull(HxttService.instance.createServer("sales", url, false, false, null));
        assertTrue(HxttService.instance.createServer("sales", url, false, false, null).contains("exists"));
        Registry registry = LocateRegistry.getRegistry("localhost", rmiPort);

        HxttService.instance.startServer("sales");
        assertArrayEquals(new String[] {"textRMI/data/sales"}, registry.list());
        RemoteDriverStub server = (RemoteDriverStub) registry.lookup("textRMI/data/sales");
        SQLException unknown = assertThrows(SQLException.class,
                () -> server.connect("jdbc:text://localhost:" + rmiPort + "/data/other?serverType=RMI", new Properties()));
        assertTrue(unknown.getMessage().startsWith("No suitable remote service"));

        HxttService.instance.stopServer("sales");
        assertEquals(0, registry.list().length);
        HxttService.instance.removeServer("sales");
        assertThrows(SQLException.class, () -> HxttService.instance.startServer("sales"));
    }
}
