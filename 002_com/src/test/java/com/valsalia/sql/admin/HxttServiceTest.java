package com.valsalia.sql.admin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.sql.remote.RemoteDriver;
import com.valsalia.sql.remote.RemoteDriverStub;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.time.Duration;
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

    @Test
    void remoteDriverReachesTheService() throws Exception {
        int port = freePort();
        java.nio.file.Path db = java.nio.file.Files.createTempDirectory("orders");
        java.nio.file.Files.write(db.resolve("orders.csv"), "id,item\n1,pen\n".getBytes());
        for (int i = 1; i <= 11; i++)
            java.nio.file.Files.write(db.resolve(String.format("t%02d.csv", i)), "id\n1\n".getBytes());
        String url = "jdbc:text://localhost:" + port + "/" + db + "?serverType=RMI";
        Class.forName("com.valsalia.sql.remote.RemoteDriver");
        Driver driver = DriverManager.getDriver(url);
        assertTrue(driver instanceof RemoteDriver);
        assertFalse(driver.acceptsURL("jdbc:hxtt:text:/data/orders"));
        assertNull(driver.connect("jdbc:hxtt:text:/data/orders", new Properties()));

        HxttService.instance.createServer("orders", url, false, false, null);
        HxttService.instance.startServer("orders");
        try {
            // the service opens the database through the embedded text driver: its tables are the files
            try (java.sql.Connection rmi = DriverManager.getConnection(url, new Properties())) {
                java.sql.ResultSet tables = rmi.getMetaData().getTables(null, null, "%", null);
                assertTrue(tables.next());
                assertEquals("orders", tables.getString(3));
                // the rows come in blocks of ten: from row 11, the first of the last block, one step back
                for (int i = 2; i <= 11; i++)
                    tables.next();
                assertTrue(tables.previous());
                assertEquals("t09", tables.getString(3));
            }
            // over the message socket of the service's daemon, a database the service doesn't serve
            SQLException socket = assertThrows(SQLException.class,
                    () -> DriverManager.getConnection("jdbc:text://localhost:" + daemonPort + "/data/other", new Properties()));
            assertTrue(socket.getMessage().contains("No suitable remote service"), socket.getMessage());
        } finally {
            HxttService.instance.stopServer("orders");
            HxttService.instance.removeServer("orders");
        }

        // a service on the message socket: the request reaches the service, which opens the database
        String socketUrl = "jdbc:text://localhost:" + freePort() + "/" + db;
        HxttService.instance.createServer("socket", socketUrl, false, false, null);
        HxttService.instance.startServer("socket");
        try (java.sql.Connection served = DriverManager.getConnection(socketUrl, new Properties())) {
            assertFalse(served.isClosed());
        } finally {
            HxttService.instance.stopServer("socket");
            HxttService.instance.removeServer("socket");
        }
    }

    @Test
    void moreSocketServicesThanThePoolsCoreThreadsAnswer() throws Exception {
        // each socket service keeps two of the registry's ten core threads: its listener and its heartbeat
        java.nio.file.Path db = java.nio.file.Files.createTempDirectory("many");
        java.nio.file.Files.write(db.resolve("orders.csv"), "id\n1\n".getBytes());
        Class.forName("com.valsalia.sql.remote.RemoteDriver");
        String[] urls = new String[6];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = "jdbc:text://localhost:" + freePort() + "/" + db;
            HxttService.instance.createServer("many" + i, urls[i], false, false, null);
            HxttService.instance.startServer("many" + i);
        }
        try {
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
                for (String url : urls)
                    try (java.sql.Connection served = DriverManager.getConnection(url, new Properties())) {
                        assertFalse(served.isClosed());
                    }
            });
        } finally {
            for (int i = 0; i < urls.length; i++) {
                HxttService.instance.stopServer("many" + i);
                HxttService.instance.removeServer("many" + i);
            }
        }
    }
}
