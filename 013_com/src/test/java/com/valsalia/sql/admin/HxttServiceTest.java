package com.valsalia.sql.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The service as its main starts it: on a loopback port, with a daemon password and a file of
 * the databases it serves.
 */
class HxttServiceTest {
    @TempDir
    Path dir;

    private static String ask(PrintWriter out, BufferedReader in, String request) throws Exception {
        out.println(request);
        return in.readLine();
    }

    @Test
    void mainServesItsDatabasesOnLoopback() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("hxtt.daemonport", String.valueOf(port));
        System.setProperty("hxtt.daemonpassword", "secret");
        System.setProperty("hxtt.urlconfig", dir.resolve("urls.properties").toString());
        try {
            HxttService.main(new String[0]);
            Files.writeString(dir.resolve("t.csv"), "a\n1\n");
            String url = "jdbc:csv:///" + dir.toAbsolutePath();
            Path log = dir.resolve("db.log");
            assertNull(HxttService.instance.createServer("db", url, true, true, log.toString()));
            assertTrue(HxttService.instance.createServer("a_b", url + "/x", false, false, null).contains("'_'"));
            assertTrue(HxttService.instance.createServer("db2", url, false, false, null).contains("exists"));
            assertTrue(Files.readString(dir.resolve("urls.properties")).contains("db="));

            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
                 BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                 PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
                assertEquals("OK", ask(out, in, "PASSWORD secret"));
                assertEquals("OK db\tactive\t" + url, ask(out, in, "LIST"));
                assertEquals("OK", ask(out, in, "STOP db"));
                assertEquals("OK db\tinactive\t" + url, ask(out, in, "LIST"));
                assertTrue(ask(out, in, "STOP nobody").startsWith("ERROR"));
            }
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
                 BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                 PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
                assertEquals("ERROR Invalid password", ask(out, in, "PASSWORD guess"));
            }

            HxttService.instance.startServer("db");
            Class.forName("com.valsalia.sql.text.TextDriver");
            DriverManager.getConnection(url).close();
            String logged = Files.readString(log);
            assertTrue(logged.contains("db connection opened"), logged);
            assertTrue(logged.contains("db connection closed"), logged);
        } finally {
            HxttService.stop(null);
            System.clearProperty("hxtt.daemonport");
            System.clearProperty("hxtt.daemonpassword");
            System.clearProperty("hxtt.urlconfig");
        }
        int closedPort = port;
        assertThrows(ConnectException.class, () -> new Socket(InetAddress.getLoopbackAddress(), closedPort).close());
    }
}
