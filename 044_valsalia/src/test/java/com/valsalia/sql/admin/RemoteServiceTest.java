package com.valsalia.sql.admin;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.Constants;
import com.valsalia.global.ExpandableByteStream;
import com.valsalia.security.DES;
import com.valsalia.security.DesKey;
import com.valsalia.sql.common.ProtocolUtil;

import java.io.Writer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RemoteServiceTest {

    @TempDir
    Path dir;

    @AfterEach
    void stopService() {
        HxttService.stop(new String[0]);
        System.clearProperty("hxtt.urlconfig");
        System.clearProperty("hxtt.daemonport");
    }

    @Test
    void remoteClientReadsTheServedFolder() throws Exception {
        Path data = Files.createDirectory(dir.resolve("data"));
        Files.writeString(data.resolve("people.csv"), "1,Ann\n2,Bob\n");
        Files.writeString(data.resolve("towns.csv"), "A,Arles\n");
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // A service names the database it serves at this server's address.
        Properties services = new Properties();
        services.setProperty("csvdb", "jdbc:hxtt:text://localhost:" + port + "/" + data);
        Path config = dir.resolve("urlconfig.properties");
        try (Writer out = Files.newBufferedWriter(config)) {
            services.store(out, null);
        }
        System.setProperty("hxtt.urlconfig", config.toString());
        System.setProperty("hxtt.daemonport", String.valueOf(port));
        HxttService.main(new String[0]);

        Class.forName("com.valsalia.sql.text.TextDriver");
        try (Connection c = DriverManager.getConnection("jdbc:text://127.0.0.1:" + port + "/" + data)) {
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
                while (rs.next()) {
                    tables.add(rs.getString("TABLE_NAME"));
                }
            }
            assertTrue(tables.contains("people") && tables.contains("towns"), tables.toString());
            // A connection with no warnings reports none.
            assertNull(c.getWarnings());
        }

        // A folder that no service serves is refused.
        SQLException refused = assertThrows(SQLException.class,
                () -> DriverManager.getConnection("jdbc:text://127.0.0.1:" + port + "/" + dir));
        assertTrue(refused.getMessage().contains("No suitable remote service"), refused.getMessage());
    }

    @Test
    void theServiceTakesItsPasswordInItsOwnCaseOnly() throws Exception {
        Path data = Files.createDirectory(dir.resolve("data"));
        Files.writeString(data.resolve("people.csv"), "1,Ann\n");
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Path config = dir.resolve("urlconfig.properties");
        Files.writeString(config, "csvdb=jdbc:hxtt:text://localhost:" + port + "/" + data + "?user=ann&password=Secret\n");
        System.setProperty("hxtt.urlconfig", config.toString());
        System.setProperty("hxtt.daemonport", String.valueOf(port));
        HxttService.main(new String[0]);

        Class.forName("com.valsalia.sql.text.TextDriver");
        String url = "jdbc:text://127.0.0.1:" + port + "/" + data;
        DriverManager.getConnection(url, "ann", "Secret").close();
        SQLException refused = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "ann", "secret"));
        assertTrue(refused.getMessage().contains("Invalid user/password"), refused.getMessage());
    }

    /** A remote-control token as RemoteAdminClient.handshake makes it with the key. */
    private static ExpandableByteStream controlRequest(byte[] key) throws SQLException {
        byte[] token = new byte[8];
        ByteUtil.writeInt(1234, token, 0, 4);
        ByteUtil.writeInt(1234 - 19720829, token, 4, 4);
        ExpandableByteStream request = new ExpandableByteStream();
        ProtocolUtil.serialize(request, new DES(new DesKey(key, 0, key.length, false)).encrypt(token, 0, 8));
        return request;
    }

    /** Remote control takes the service's password; without one, neither the service nor the client goes on. */
    @Test
    void remoteControlNeedsThePassword() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        try {
            AdminState.startService(0, null, "localhost", port, "secret");
            assertNotNull(RemoteControl.authorizeRemoteCall(0x10000001, controlRequest("secret".getBytes())));
            AdminState.stop();
            AdminState.startService(0, null, "localhost", 0, null);
            SQLException e = assertThrows(SQLException.class,
                    () -> RemoteControl.authorizeRemoteCall(0x10000001, controlRequest(Constants.HXTT_TAG_BYTES)));
            assertTrue(e.getMessage().contains("No right to use remote control"), e.getMessage());
        } finally {
            AdminState.stop();
        }
        assertThrows(SQLException.class, () -> new RemoteAdminClient(new byte[0]).handshake(null));
    }
}
