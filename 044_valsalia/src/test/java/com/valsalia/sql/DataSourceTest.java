package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataSourceTest {

    @TempDir
    Path dir;

    @BeforeEach
    void writeTables() throws Exception {
        Files.writeString(dir.resolve("people.csv"), "1,Ann\n2,Bob\n");
        Files.writeString(dir.resolve("towns.csv"), "A,Arles\n");
    }

    private static boolean hasTable(Connection c, String name) throws Exception {
        try (ResultSet rs = c.getMetaData().getTables(null, null, name, null)) {
            return rs.next();
        }
    }

    @Test
    void dataSourceAndPoolOpenTheFolder() throws Exception {
        HxttDataSource ds = new HxttDataSource();
        ds.setUrl("jdbc:text:" + dir);
        try (Connection c = ds.getConnection()) {
            assertTrue(hasTable(c, "towns"));
        }
        ds.setUsername("alice");
        try (Connection c = ds.getConnection("bob", null)) {
            assertEquals("bob", c.getMetaData().getUserName());
        }

        HxttConnectionPoolDataSource pool = new HxttConnectionPoolDataSource();
        pool.setUrl("jdbc:text:" + dir);
        PooledConnection pooled = pool.getPooledConnection();
        Connection first = pooled.getConnection();
        assertTrue(hasTable(first, "people"));
        first.close();
        assertTrue(first.isClosed());
        pooled.close();
    }

    @Test
    void xaBranchGoesThroughTwoPhaseCommit() throws Exception {
        HxttXADataSource ds = new HxttXADataSource();
        ds.setUrl("jdbc:text:" + dir);
        XAConnection xa = ds.getXAConnection();
        XAResource resource = xa.getXAResource();
        Xid xid = new Xid() {
            public int getFormatId() { return 1; }
            public byte[] getGlobalTransactionId() { return new byte[] {1}; }
            public byte[] getBranchQualifier() { return new byte[] {2}; }
        };
        resource.start(xid, XAResource.TMNOFLAGS);
        Connection c = xa.getConnection();
        assertFalse(c.getAutoCommit());
        assertTrue(hasTable(c, "people"));
        // One branch per connection: a second start without end is refused.
        XAException twice = assertThrows(XAException.class, () -> resource.start(xid, XAResource.TMNOFLAGS));
        assertEquals(XAException.XAER_OUTSIDE, twice.errorCode);
        resource.end(xid, XAResource.TMSUCCESS);
        assertEquals(XAResource.XA_OK, resource.prepare(xid));
        assertEquals(1, resource.recover(XAResource.TMSTARTRSCAN).length);
        resource.commit(xid, false);
        assertEquals(0, resource.recover(XAResource.TMSTARTRSCAN).length);
        XAException unknown = assertThrows(XAException.class, () -> resource.commit(xid, false));
        assertEquals(XAException.XAER_NOTA, unknown.errorCode);
        xa.close();
    }
}
