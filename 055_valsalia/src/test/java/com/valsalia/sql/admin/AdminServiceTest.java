package com.valsalia.sql.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valsalia.sql.dbf.DBFDriverTest;

class AdminServiceTest {

    @AfterEach
    void stopService() {
        AdminState.stop();
    }

    static void collect(Container c, List<Component> into) {
        for (Component child : c.getComponents()) {
            into.add(child);
            if (child instanceof Container)
                collect((Container) child, into);
        }
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    @Test
    void connectStartsTheServiceAndOpensTheAdminFrame(@TempDir Path dir) throws Exception {
        Path settings = dir.resolve("urlconfig.properties");
        String url = "jdbc:dbf:" + dir;
        Files.writeString(settings, "local=" + url);
        SwingUtilities.invokeAndWait(() -> {
            Admin admin = new Admin();
            List<Component> all = new ArrayList<>();
            collect(admin.getContentPane(), all);
            List<JTextField> fields = new ArrayList<>();
            for (Component c : all)
                if (c instanceof JTextField)
                    fields.add((JTextField) c);
            fields.get(4).setText(settings.toString()); // settings file
            for (Component c : all)
                if (c instanceof JButton && "Connect".equals(((JButton) c).getText()))
                    ((JButton) c).doClick();
        });
        AdminFrame shown = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof AdminFrame && f.isVisible())
                shown = (AdminFrame) f;
        assertTrue(shown != null);
        assertEquals("localhost", shown.getTitle());
        // the data source's query panel opens its connection, which the data source then holds
        AdminFrame frame = shown;
        Connection[] opened = new Connection[1];
        SwingUtilities.invokeAndWait(() -> {
            frame.setConnection(AdminState.server.findByAddress(url));
            try {
                opened[0] = ((SqlQueryPanel) frame.listModel.getPanel(3)).connect();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(1, AdminState.server.findByAddress(url).getConnections().size());
        opened[0].close();
        SwingUtilities.invokeAndWait(shown::dispose);
    }

    @Test
    void theRemoteClientReadsTheServedTablesThroughTheSocketServer(@TempDir Path dir) throws Exception {
        int port = freePort();
        DBFDriverTest.writeTable(dir.resolve("people.dbf"), new String[][] {{"NAME", "C", "10"}}, "Ann       ");
        DBFDriverTest.writeTable(dir.resolve("towns.dbf"), new String[][] {{"TOWN", "C", "12"}}, "Oslo        ");
        String url = "jdbc:dbf://localhost:" + port + "/" + dir;
        Path settings = dir.resolve("urlconfig.properties");
        Files.writeString(settings, "data=" + url + "\ndata_autorun=true");
        AdminState.start(0, settings.toString(), "localhost", port, "", "");
        SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection(url + "x"));
        assertTrue(e.getMessage().endsWith("No suitable remote service for " + url + "x"), e.getMessage());
        try (Connection c = DriverManager.getConnection(url)) {
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
                while (rs.next())
                    tables.add(rs.getString("TABLE_NAME"));
            }
            assertEquals(List.of("people", "towns"), tables);
            assertEquals(1, AdminState.server.findByAddress(url).getConnections().size());
            SQLException parse = assertThrows(SQLException.class,
                    () -> c.createStatement().executeQuery("select * from people"));
            assertTrue(parse.getMessage().startsWith("Can't parse"), parse.getMessage());
        }
    }

    @Test
    void theSocketServerTakesTheDataSourcesPasswordInItsOwnCaseOnly(@TempDir Path dir) throws Exception {
        int port = freePort();
        DBFDriverTest.writeTable(dir.resolve("people.dbf"), new String[][] {{"NAME", "C", "10"}}, "Ann       ");
        String url = "jdbc:dbf://localhost:" + port + "/" + dir;
        Path settings = dir.resolve("urlconfig.properties");
        Files.writeString(settings, "data=" + url + ";user=ann;password=Secret\ndata_autorun=true");
        AdminState.start(0, settings.toString(), "localhost", port, "", "");
        DriverManager.getConnection(url, "ann", "Secret").close();
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "ann", "secret"));
        assertTrue(e.getMessage().endsWith("Invalid user/password for " + url), e.getMessage());
    }

    @Test
    void theServiceGivesARemoteAdminItsDataSourcesForItsKeyOnly(@TempDir Path dir) throws Exception {
        int port = freePort();
        Path settings = dir.resolve("urlconfig.properties");
        Files.writeString(settings, "local=jdbc:dbf:" + dir);
        AdminState.start(0, settings.toString(), "localhost", port, "key", "");
        RemoteAdminClient admin = RemoteAdminClient.connect(-1, "localhost", port, null, 20000);
        SQLException e = assertThrows(SQLException.class, () -> admin.exchange("other".getBytes("ISO8859_1")));
        assertEquals("Remote admin refused: wrong key", e.getMessage());
        assertEquals("jdbc:dbf:" + dir, admin.exchange("key".getBytes("ISO8859_1"))[0][2]);
        admin.close();
    }

    @Test
    void theSslLayerCarriesTheRemoteClient(@TempDir Path dir) throws Exception {
        Path store = dir.resolve("keys.p12");
        assertEquals(0, new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", "secret").inheritIO().start().waitFor());
        for (String k : new String[] {"keyStore", "trustStore"}) {
            System.setProperty("javax.net.ssl." + k, store.toString());
            System.setProperty("javax.net.ssl." + k + "Password", "secret");
        }
        int port = freePort();
        DBFDriverTest.writeTable(dir.resolve("people.dbf"), new String[][] {{"NAME", "C", "10"}}, "Ann       ");
        String url = "jdbc:dbf://localhost:" + port + "/" + dir;
        Path settings = dir.resolve("urlconfig.properties");
        Files.writeString(settings, "data=" + url + "\ndata_autorun=true");
        AdminState.start(0, settings.toString(), "localhost", port, "", "ssl");
        try (Connection c = DriverManager.getConnection(url + ";hxtt.socketclass=ssl");
                ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
            assertTrue(rs.next());
            assertEquals("people", rs.getString("TABLE_NAME"));
        }
    }

    @Test
    void theRmiServerServesTheDataSourceBoundInTheRegistry(@TempDir Path dir) throws Exception {
        int port = freePort();
        java.rmi.registry.LocateRegistry.createRegistry(port); // what rmiregistry runs
        DBFDriverTest.writeTable(dir.resolve("people.dbf"), new String[][] {{"NAME", "C", "10"}}, "Ann       ");
        String url = "jdbc:dbf://localhost:" + port + "/" + dir + ";serverType=RMIServer";
        Path settings = dir.resolve("urlconfig.properties");
        Files.writeString(settings, "data=" + url + "\ndata_autorun=true");
        AdminState.start(0, settings.toString(), "localhost", 0, "", "");
        try (Connection c = DriverManager.getConnection(url);
                ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
            assertTrue(rs.next());
            assertEquals("people", rs.getString("TABLE_NAME"));
        }
    }

    @Test
    void theSocketServerAnswersManyClientsAtOnce(@TempDir Path dir) throws Exception {
        int port = freePort();
        DBFDriverTest.writeTable(dir.resolve("people.dbf"), new String[][] {{"NAME", "C", "10"}}, "Ann       ");
        String url = "jdbc:dbf://localhost:" + port + "/" + dir;
        Path settings = dir.resolve("urlconfig.properties");
        Files.writeString(settings, "data=" + url + "\ndata_autorun=true");
        AdminState.start(0, settings.toString(), "localhost", port, "", "");
        // each client's session keeps a server worker, so more clients than the pool's core threads
        List<Future<Connection>> opened = new ArrayList<>();
        ExecutorService clients = Executors.newFixedThreadPool(12);
        for (int i = 0; i < 12; i++)
            opened.add(clients.submit(() -> DriverManager.getConnection(url)));
        for (Future<Connection> f : opened)
            try (Connection c = f.get(); ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
                assertTrue(rs.next());
                assertEquals("people", rs.getString("TABLE_NAME"));
            }
        clients.shutdown();
    }

    @Test
    void theRmiServerServesEachDataSourceBoundInOneRegistry(@TempDir Path dir) throws Exception {
        int port = freePort();
        java.rmi.registry.LocateRegistry.createRegistry(port);
        StringBuilder config = new StringBuilder();
        for (String name : new String[] {"one", "two"}) {
            Files.createDirectory(dir.resolve(name));
            DBFDriverTest.writeTable(dir.resolve(name).resolve(name + ".dbf"), new String[][] {{"NAME", "C", "10"}},
                    "Ann       ");
            config.append(name + "=jdbc:dbf://localhost:" + port + "/" + dir.resolve(name) + ";serverType=RMIServer\n"
                    + name + "_autorun=true\n");
        }
        Path settings = dir.resolve("urlconfig.properties");
        Files.writeString(settings, config);
        AdminState.start(0, settings.toString(), "localhost", 0, "", "");
        for (String name : new String[] {"one", "two"})
            try (Connection c = DriverManager.getConnection("jdbc:dbf://localhost:" + port + "/" + dir.resolve(name)
                    + ";serverType=RMIServer"); ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
                assertTrue(rs.next());
                assertEquals(name, rs.getString("TABLE_NAME"));
            }
    }
}
