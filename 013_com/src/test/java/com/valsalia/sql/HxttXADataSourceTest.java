package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The XA and pooled data sources over a folder of the text driver.
 */
class HxttXADataSourceTest {
    @TempDir
    Path dir;

    private static Xid xid(int n) {
        return new Xid() {
            public int getFormatId() {
                return 1;
            }

            public byte[] getGlobalTransactionId() {
                return new byte[] {(byte) n};
            }

            public byte[] getBranchQualifier() {
                return new byte[] {1};
            }
        };
    }

    @Test
    void branchesArePreparedRecoveredAndCommitted() throws Exception {
        HxttXADataSource ds = new HxttXADataSource();
        ds.setUrl("jdbc:csv:///" + dir.toAbsolutePath());
        XAConnection xa = ds.getXAConnection();
        XAResource res = xa.getXAResource();
        Xid one = xid(1);
        res.start(one, XAResource.TMNOFLAGS);
        assertEquals(XAException.XAER_DUPID,
                assertThrows(XAException.class, () -> res.start(one, XAResource.TMNOFLAGS)).errorCode);
        res.end(one, XAResource.TMSUCCESS);
        assertEquals(XAResource.XA_OK, res.prepare(one));
        assertArrayEquals(new Xid[] {one}, res.recover(XAResource.TMSTARTRSCAN));
        assertArrayEquals(new Xid[] {one}, res.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN));
        res.commit(one, false);
        assertEquals(0, res.recover(XAResource.TMNOFLAGS).length);
        assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> res.commit(one, false)).errorCode);
        assertEquals(XAException.XAER_INVAL, assertThrows(XAException.class, () -> res.recover(-1)).errorCode);
        assertTrue(res.isSameRM(ds.getXAConnection().getXAResource()));
        xa.close();
    }

    @Test
    void aBranchOfADataSourceMadeFromPropertiesCommits() throws Exception {
        java.util.Properties props = new java.util.Properties();
        props.setProperty("url", "jdbc:csv:///" + dir.toAbsolutePath());
        XAResource res = new HxttXADataSource(props).getXAConnection().getXAResource();
        Xid one = xid(1);
        res.start(one, XAResource.TMNOFLAGS);
        res.end(one, XAResource.TMSUCCESS);
        res.commit(one, true);
        assertEquals(0, res.recover(XAResource.TMSTARTRSCAN).length);
    }

    @Test
    void anInterruptEndsTheWaitForAConnectionSlot() throws Exception {
        HxttXADataSource ds = new HxttXADataSource();
        ds.setUrl("jdbc:csv:///" + dir.toAbsolutePath());
        ds.setMaxConnectionNumber(1);
        ds.getXAConnection().getXAResource().start(xid(1), XAResource.TMNOFLAGS);
        XAResource second = ds.getXAConnection().getXAResource();
        Thread waiter = new Thread(() -> assertThrows(XAException.class, () -> second.start(xid(2), XAResource.TMNOFLAGS)));
        waiter.setDaemon(true);
        waiter.start();
        Thread.sleep(200);
        waiter.interrupt();
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }

    @Test
    void aPooledConnectionHandsOutOneConnectionAtATime() throws Exception {
        HxttConnectionPoolDataSource ds = new HxttConnectionPoolDataSource();
        ds.setSubprotocol("csv");
        ds.setDatabase("//" + dir.toAbsolutePath());
        PooledConnection pooled = ds.getPooledConnection();
        List<String> events = new ArrayList<>();
        pooled.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent event) {
                events.add("closed");
            }

            public void connectionErrorOccurred(ConnectionEvent event) {
                events.add("error");
            }
        });
        Connection first = pooled.getConnection();
        Connection second = pooled.getConnection();
        assertTrue(first.isClosed());
        assertFalse(second.isClosed());
        second.close();
        // the one opened with the pooled connection, first, and second
        assertEquals(List.of("closed", "closed", "closed"), events);
        pooled.close();
    }
}
