package com.valsalia.msg.remote;

import static org.junit.jupiter.api.Assertions.*;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.ConnectionSettings;
import com.valsalia.global.Defaults;
import com.valsalia.global.SerialBuffer;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.RemoteConnection;
import com.valsalia.msg.RemoteStatement;
import com.valsalia.msg.ServiceImpl;
import com.valsalia.msg.server.ServerGateway;
import com.valsalia.msg.server.ServerManager;
import com.valsalia.sql.HxttDriver;
import com.valsalia.security.DES;
import com.valsalia.security.DesKey;
import com.valsalia.sql.common.BroadcastTask;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.TreeSet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessageServerTest {
    /** The program that runs the server hands it the gateway its services are opened through. */
    static class Gateway implements ServerGateway {
        public ConnectionSettings findConnection(String alias) {
            return HxttDriver.parseConnectionInfo(alias);
        }

        public ServiceImpl openServerSession(ServerManager sm, int id, int session, int type, ConnectionSettings set,
                RemoteStatement listener, String name, boolean autorun, boolean log, String logFile) {
            return new ServiceImpl(id, 0, type, set, name, autorun, log, logFile, listener);
        }

        public String nameOf(int i) { return null; }
        public String fetchServerString(int i, GetServerInterface g) { return null; }
        public String[] listNames() { return null; }
        public int getSize() { return 0; }
        public int lookupCode(int code) { return code; }
        public Object invokeCall(RemoteConnection c, int size) { return null; }
    }

    @Test
    void remoteClientOpensTheDriverUrlAndListsAWorkbooksTablesOnLoopback(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("book.xls");
        try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file.toFile())) {
            wb.createSheet("first").createRow(0).createCell(0).setCellValue("a");
            wb.createSheet("second").createRow(0).createCell(0).setCellValue("b");
            wb.write(out);
        }
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String url = "jdbc:excel://127.0.0.1:" + port + "/" + file;
        Class.forName("com.valsalia.sql.excel.ExcelDriver");
        ServerManager server = new ServerManager("127.0.0.1", null, null, null, new Gateway());
        try {
            server.createService(0, 0, 0, "book", url, false, false, null);
            server.getChannel("127.0.0.1", String.valueOf(port));
            Connection connection = DriverManager.getConnection(url);
            TreeSet<String> names = new TreeSet<>();
            try (ResultSet tables = connection.getMetaData().getTables(null, null, "%", null)) {
                while (tables.next())
                    names.add(tables.getString("TABLE_NAME"));
            }
            assertEquals("[first, second]", names.toString());
            try (ResultSet columns = connection.getMetaData().getColumns(null, null, "first", "%")) {
                assertTrue(columns.next());
                assertEquals("a", columns.getString("COLUMN_NAME"));
            }
            ServiceImpl service = server.findServiceByAddress(11, file.toString());
            assertEquals(1, service.getSessionIds().length);
            // a query runs on the server's statement and stops at its parser
            Statement statement = connection.createStatement();
            SQLException q = assertThrows(SQLException.class, () -> statement.executeQuery("select * from first"));
            assertTrue(q.getMessage().contains("SQL scanner"), q.getMessage());
            statement.close();
            connection.close();
            assertEquals(0, service.getSessionIds().length);
            RemoteChannel channel = RemoteChannel.open(1, "127.0.0.1", String.valueOf(port), null, 5000);
            // a path the server doesn't hold answers as closed
            SQLException e = assertThrows(SQLException.class, () -> new Agent(new byte[] { 0, 0, 0, 9, 0, 0, 0, 9 }, channel).execute(4098));
            assertTrue(e.getMessage().contains("Remote server has been closed") || e.getMessage().contains("Remote connection has been closed"), e.getMessage());
            SQLException refused = assertThrows(SQLException.class,
                    () -> DriverManager.getConnection("jdbc:excel://127.0.0.1:" + port + "/other.xls"));
            assertTrue(refused.getMessage().contains("No suitable remote service"), refused.getMessage());
        } finally {
            server.close();
        }
    }

    /** A client's control task 104 carries the service id as its key and the new state as its value. */
    @Test
    void aClientsUpdateTaskRenamesTheService(@TempDir Path dir) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        ServerManager server = new ServerManager("127.0.0.1", null, null, null, new Gateway());
        try {
            ServiceImpl service = server.createService(0, 0, 0, "book", "jdbc:excel://127.0.0.1:" + port + "/" + dir, false, false, null);
            server.getChannel("127.0.0.1", String.valueOf(port));
            Object[] state = ServerManager.describeService(service);
            state[1] = "renamed";
            RemoteChannel channel = RemoteChannel.open(1, "127.0.0.1", String.valueOf(port), null, 5000);
            new Agent(new byte[0], channel).broadcastTask(new BroadcastTask(104, new int[] { service.getId() }, state));
            for (int i = 0; i < 200 && !"renamed".equals(service.getName()); i++)
                Thread.sleep(10);
            assertEquals("renamed", service.getName());
        } finally {
            server.close();
        }
    }

    /** A peer's service states, restored here, keep their ids, so the id-keyed tasks find them. */
    @Test
    void restoredServicesKeepTheirIds(@TempDir Path dir) throws Exception {
        ServerManager first = new ServerManager("127.0.0.1", null, null, null, new Gateway());
        ServerManager second = new ServerManager("127.0.0.1", null, null, null, new Gateway());
        try {
            ServiceImpl service = first.createService(0, 0, 0, "book", "jdbc:excel:" + dir, false, false, null);
            second.restoreServiceStates(first.getServiceStates());
            assertEquals("book", second.findServiceById(service.getId()).getName());
        } finally {
            first.close();
            second.close();
        }
    }

    /** A remote-control token: a time and the time less 0x04c9402d, encrypted with the key. */
    private static SerialBuffer controlRequest(byte[] key) throws SQLException {
        byte[] token = new byte[8];
        ByteCodec.writeInt(1234, token, 0, 4);
        ByteCodec.writeInt(1234 - 0x04c9402d, token, 4, 4);
        SerialBuffer request = new SerialBuffer();
        request.writeObject(new DES(new DesKey(key, 0, key.length, false)).encrypt(token, 0, 8));
        return request;
    }

    /** Remote control takes the key the server was started with; a server without one refuses it. */
    @Test
    void remoteControlNeedsTheServersKey() throws Exception {
        ServerManager keyed = new ServerManager("127.0.0.1", null, "secret".getBytes(), null, new Gateway());
        ServerManager keyless = new ServerManager("127.0.0.1", null, null, null, new Gateway());
        try {
            assertNotNull(keyed.handleRemoteCall(0x10000001, controlRequest("secret".getBytes())));
            SQLException e = assertThrows(SQLException.class,
                    () -> keyless.handleRemoteCall(0x10000001, controlRequest(Defaults.DEFAULT_KEY)));
            assertTrue(e.getMessage().contains("No right to use remote control"), e.getMessage());
        } finally {
            keyed.close();
            keyless.close();
        }
    }
}
