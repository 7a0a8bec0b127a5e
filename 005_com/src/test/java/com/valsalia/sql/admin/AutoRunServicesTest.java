package com.valsalia.sql.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.msg.ErrorCodeBase;
import com.dorlafen.msg.server.ServiceHost;
import com.dorlafen.security.ByteSource;
import com.dorlafen.security.CipherCodec;
import com.valsalia.sql.dbf.DbfDriverTest;
import com.valsalia.sql.server.ServerConnectionFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The admin's service host as Admin opens it: the Auto Run services of urlconfig.properties in the
 * user's home start with it, two RMI services on one registry, and each serves its folder of .dbf
 * files to the remote driver through DriverManager.
 */
class AutoRunServicesTest {
    @TempDir
    Path home;

    @Test
    void startsTheAutoRunServicesAndEachServesItsFolder() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Registry registry = LocateRegistry.createRegistry(port);
        List<String> urls = new ArrayList<>();
        StringBuilder config = new StringBuilder();
        for (String name : new String[] {"db1", "db2"}) {
            Path folder = Files.createDirectories(home.resolve(name));
            DbfDriverTest.writeDbf(folder.resolve(name + "_orders.dbf"), new String[][] {{"ID", "N", "5", "0"}},
                    new String[][] {{"1"}});
            urls.add("//127.0.0.1:" + port + "/jdbc:dbf:///" + folder.toAbsolutePath() + "?serverType=RMI");
            config.append(name).append('=').append(urls.get(urls.size() - 1)).append('\n');
            config.append(name).append("_autorun=true\n");
        }
        Files.write(home.resolve("urlconfig.properties"), config.toString().getBytes());
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        ServiceHost host = null;
        try {
            host = AdminHelper.openConnection(0, "localhost", null, null, null, null, new ConnectionTableModel());
            for (int i = 0; i < urls.size(); i++) {
                try (Connection conn = DriverManager.getConnection(urls.get(i));
                        ResultSet rs = conn.getMetaData().getTables(null, null, "%", null)) {
                    rs.next();
                    assertEquals("db" + (i + 1) + "_orders", rs.getString("TABLE_NAME"));
                }
            }
        } finally {
            System.setProperty("user.home", userHome);
            if (host != null) {
                host.close();
            }
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    /** A remote-control token: a time plus 80298029 and the time, encrypted with the key. */
    private static ByteBuilder controlRequest(byte[] key) throws SQLException {
        byte[] token = new byte[8];
        ByteCodec.writeIntBE(1234 + 80298029, token, 0, 4);
        ByteCodec.writeIntBE(1234, token, 4, 4);
        ByteBuilder request = new ByteBuilder();
        ValueCodec.writeValue(request, new CipherCodec(new ByteSource(key, 0, key.length, false)).encrypt(token, 0, 8));
        return request;
    }

    /** Remote control takes the password the host was opened with; a host without one refuses it. */
    @Test
    void remoteControlNeedsTheHostsPassword() throws Exception {
        ServiceHost keyed = new ServerConnectionFactory("localhost", null, "secret".getBytes(), null, null,
                new ConnectionTableModel());
        ServiceHost keyless = new ServerConnectionFactory("localhost", null, null, null, null, new ConnectionTableModel());
        try {
            assertNotNull(keyed.invokeSecure(0x01000001, controlRequest("secret".getBytes()), null));
            SQLException e = assertThrows(SQLException.class,
                    () -> keyless.invokeSecure(0x01000001, controlRequest(ErrorCodeBase.DEFAULT_KEY), null));
            assertTrue(e.getMessage().contains("No right to use remote control"), e.getMessage());
        } finally {
            keyed.close();
            keyless.close();
        }
    }
}
