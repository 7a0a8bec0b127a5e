package com.valsalia.sql.dbf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valsalia.concurrent.AbstractStorage;
import com.valsalia.concurrent.BaseResultSet;
import com.valsalia.concurrent.CacheConfig;
import com.valsalia.concurrent.DiskFile;
import com.valsalia.concurrent.ShareLock;
import com.valsalia.concurrent.StorageFactory;

public class DBFDriverTest {

    /** A dBase III table: fields {name, type, length}, rows of text already padded to the lengths. */
    public static void writeTable(Path file, String[][] fields, String... rows) throws Exception {
        int recordLength = 1;
        for (String[] f : fields)
            recordLength += Integer.parseInt(f[2]);
        int headerLength = 33 + 32 * fields.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = new byte[32];
        head[0] = 3;
        head[1] = 126;
        head[2] = 12;
        head[3] = 15;
        head[4] = (byte) rows.length;
        head[8] = (byte) headerLength;
        head[9] = (byte) (headerLength >> 8);
        head[10] = (byte) recordLength;
        out.write(head);
        for (String[] f : fields) {
            byte[] d = new byte[32];
            System.arraycopy(f[0].getBytes("US-ASCII"), 0, d, 0, f[0].length());
            d[11] = (byte) f[1].charAt(0);
            d[16] = (byte) Integer.parseInt(f[2]);
            out.write(d);
        }
        out.write('\r');
        for (String r : rows)
            out.write((" " + r).getBytes("US-ASCII"));
        out.write(0x1A);
        Files.write(file, out.toByteArray());
    }

    @Test
    void opensTheFilesAndListsTheirTablesAndColumns(@TempDir Path dir) throws Exception {
        writeTable(dir.resolve("people.dbf"), new String[][] {{"NAME", "C", "10"}, {"AGE", "N", "3"}},
                "Ann        31", "Bob        42");
        writeTable(dir.resolve("towns.dbf"), new String[][] {{"TOWN", "C", "12"}}, "Oslo        ");
        Class.forName("com.valsalia.sql.dbf.DBFDriver");
        String url = "jdbc:dbf:" + dir;
        assertTrue(DriverManager.getDriver(url) instanceof DBFDriver);
        assertFalse(new DBFDriver().acceptsURL("jdbc:csv:" + dir));

        try (Connection c = DriverManager.getConnection(url)) {
            DatabaseMetaData meta = c.getMetaData();
            List<String> tables = new ArrayList<>();
            try (ResultSet r = meta.getTables(null, null, "%", null)) {
                while (r.next())
                    tables.add(r.getString("TABLE_NAME"));
            }
            assertEquals(List.of("people", "towns"), tables);
            List<String> columns = new ArrayList<>();
            try (ResultSet r = meta.getColumns(null, null, "people", "%")) {
                while (r.next())
                    columns.add(r.getString("COLUMN_NAME") + " " + r.getString("TYPE_NAME") + " "
                            + r.getInt("COLUMN_SIZE") + " " + r.getInt("ORDINAL_POSITION"));
            }
            assertEquals(List.of("NAME VARCHAR 10 1", "AGE NUMERIC 3 2"), columns);
            // the SQL grammar tables are empty: a statement stops at the parser
            SQLException e = assertThrows(SQLException.class,
                    () -> c.createStatement().executeQuery("select * from people"));
            assertTrue(e.getMessage().startsWith("Can't parse"), e.getMessage());
        }
        // a table name that carries the default extension is found whatever the extension's case
        java.util.Properties lower = new java.util.Properties();
        lower.setProperty("DefaultExtension", "dbf");
        try (Connection c = DriverManager.getConnection(url, lower);
                ResultSet r = c.getMetaData().getTables(null, null, "towns.dbf", null)) {
            assertTrue(r.next());
            assertEquals("towns", r.getString("TABLE_NAME"));
        }
    }

    @Test
    void theIndexToolListsTheGivenIndexFilesBesideTheTable(@TempDir Path dir) throws Exception {
        writeTable(dir.resolve("people.dbf"), new String[][] {{"NAME", "C", "10"}}, "Ann       ");
        Files.write(dir.resolve("name.ntx"), new byte[1024]);
        DBFIndex.main(new String[] {dir.toString(), "people", "name.ntx", "gone.idx"});
        assertEquals("name.ntx\r\n", Files.readString(dir.resolve("people.CGP")));
    }

    @Test
    void anXaBranchRolledBackWithoutEndLeavesTheResourceFreeForTheNext(@TempDir Path dir) throws Exception {
        writeTable(dir.resolve("people.dbf"), new String[][] {{"NAME", "C", "10"}}, "Ann       ");
        Class.forName("com.valsalia.sql.dbf.DBFDriver");
        com.valsalia.sql.HxttXADataSource ds = new com.valsalia.sql.HxttXADataSource();
        ds.setUrl("jdbc:dbf:" + dir);
        javax.sql.XAConnection xc = ds.getXAConnection();
        javax.transaction.xa.XAResource xr = xc.getXAResource();
        javax.transaction.xa.Xid one = xid(1), two = xid(2);
        xr.start(one, javax.transaction.xa.XAResource.TMNOFLAGS);
        xr.rollback(one);
        xr.start(two, javax.transaction.xa.XAResource.TMNOFLAGS);
        try (ResultSet r = xc.getConnection().getMetaData().getTables(null, null, "%", null)) {
            assertTrue(r.next());
            assertEquals("people", r.getString("TABLE_NAME"));
        }
        xr.end(two, javax.transaction.xa.XAResource.TMSUCCESS);
        xr.commit(two, true);
        xc.close();
    }

    private static javax.transaction.xa.Xid xid(int n) {
        return new javax.transaction.xa.Xid() {
            public int getFormatId() { return 1; }
            public byte[] getGlobalTransactionId() { return new byte[] {(byte) n}; }
            public byte[] getBranchQualifier() { return new byte[] {1}; }
        };
    }

    @Test
    void columnPrivilegesComeInColumnNameOrder(@TempDir Path dir) throws Exception {
        writeTable(dir.resolve("PEOPLE.DBF"), new String[][] {{"NAME", "C", "10"}, {"AGE", "N", "3"}}, "Ann        31");
        Class.forName("com.valsalia.sql.dbf.DBFDriver");
        try (Connection c = DriverManager.getConnection("jdbc:dbf:" + dir);
                ResultSet r = c.getMetaData().getColumnPrivileges(null, null, "PEOPLE", "%")) {
            List<String> columns = new ArrayList<>();
            while (r.next())
                columns.add(r.getString("COLUMN_NAME"));
            assertEquals(List.of("AGE", "NAME"), columns);
        }
    }

    @Test
    void aWriterWaitingForATableLockLetsTheReaderGiveItBack() throws Exception {
        ShareLock lock = new ShareLock();
        lock.acquire(ShareLock.READ_LOCK);
        Thread writer = new Thread(() -> {
            try {
                lock.acquire(ShareLock.WRITE_LOCK);
            } catch (InterruptedException e) {
            }
        });
        writer.setDaemon(true);
        writer.start();
        while (writer.getState() != Thread.State.WAITING)
            Thread.sleep(5);
        Thread reader = new Thread(() -> lock.release(ShareLock.READ_LOCK));
        reader.setDaemon(true);
        reader.start();
        reader.join(5000);
        writer.join(5000);
        assertFalse(reader.isAlive() || writer.isAlive(), "the reader and the writer wait on each other");
    }

    @Test
    void anEncryptedTableReadPastItsEndGivesAllItsBytes(@TempDir Path dir) throws Exception {
        writeTable(dir.resolve("plain.dbf"), new String[][] {{"NAME", "C", "10"}}, "Ann       ");
        byte[] table = Files.readAllBytes(dir.resolve("plain.dbf"));
        CacheConfig config = new CacheConfig(0, null, null, null);
        config.cryptor = new BaseResultSet();
        config.cryptor.cryptType = 1;
        config.cryptor.cryptKey = "secret".getBytes("US-ASCII");
        DiskFile file = new DiskFile(dir.resolve("people.dbf").toFile());
        StorageFactory.writeContents(file, table, 0, config);
        AbstractStorage store = StorageFactory.open(file, 1, 0, config);
        byte[] read = new byte[table.length + 100];
        int count = store.readRangeAt(0, read, 0, read.length);
        store.close();
        assertEquals(table.length, count);
        assertEquals(new String(table, "ISO-8859-1"), new String(read, 0, table.length, "ISO-8859-1"));
    }
}
