package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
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

class PooledAndXAConnectionTest {

    /** Calls that reach the physical connection, in order. */
    private final List<String> calls = new ArrayList<>();

    private Driver probeDriver() {
        Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { Connection.class }, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        return (Driver) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Driver.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "acceptsURL":
                        return ((String) args[0]).startsWith("jdbc:probe:");
                    case "connect":
                        calls.add("connect " + args[0]);
                        return ((String) args[0]).startsWith("jdbc:probe:") ? connection : null;
                    default:
                        return method.getReturnType() == int.class ? 0 : null;
                    }
                });
    }

    private static Xid xid(int id) {
        return (Xid) Proxy.newProxyInstance(PooledAndXAConnectionTest.class.getClassLoader(), new Class<?>[] { Xid.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getFormatId":
                        return id;
                    case "hashCode":
                        return id;
                    case "equals":
                        return proxy == args[0];
                    default:
                        return new byte[] { (byte) id };
                    }
                });
    }

    @Test
    void branchIsPreparedRecoveredAndCommittedOnTheSourcesConnection() throws Exception {
        Driver driver = probeDriver();
        DriverManager.registerDriver(driver);
        try {
            HxttXADataSource source = new HxttXADataSource();
            source.setSubprotocol("probe");
            source.setDatabase("data");
            XAConnection xa = source.getXAConnection();
            XAResource resource = xa.getXAResource();
            Xid xid = xid(7);

            resource.start(xid, XAResource.TMNOFLAGS);
            xa.getConnection().close();
            XAException duplicate = assertThrows(XAException.class, () -> resource.start(xid, XAResource.TMNOFLAGS));
            assertEquals(XAException.XAER_DUPID, duplicate.errorCode);
            resource.end(xid, XAResource.TMSUCCESS);
            assertEquals(XAResource.XA_OK, resource.prepare(xid));
            assertArrayEquals(new Xid[] { xid }, resource.recover(XAResource.TMSTARTRSCAN));

            resource.commit(xid, false);
            assertArrayEquals(new Xid[0], resource.recover(XAResource.TMSTARTRSCAN));
            assertEquals(XAException.XAER_NOTA,
                    assertThrows(XAException.class, () -> resource.rollback(xid)).errorCode);
            assertEquals(List.of("connect jdbc:probe:///data", "setAutoCommit false", "commit", "setAutoCommit true"),
                    calls);
            xa.close();
            assertEquals("close", calls.get(calls.size() - 1));
        } finally {
            DriverManager.deregisterDriver(driver);
        }
    }

    @Test
    void branchOfAClosedXAConnectionIsCommittedFromAnotherBeforeItsConnectionCloses() throws Exception {
        Driver driver = probeDriver();
        DriverManager.registerDriver(driver);
        try {
            HxttXADataSource source = new HxttXADataSource();
            source.setSubprotocol("probe");
            source.setDatabase("data");
            XAResource first = source.getXAConnection().getXAResource();
            Xid xid = xid(8);
            first.start(xid, XAResource.TMNOFLAGS);
            first.end(xid, XAResource.TMSUCCESS);
            first.prepare(xid);
            ((XAConnection) first).close();
            source.getXAConnection().getXAResource().commit(xid, false);
            assertEquals(List.of("connect jdbc:probe:///data", "setAutoCommit false", "commit", "setAutoCommit true", "close"),
                    calls);
        } finally {
            DriverManager.deregisterDriver(driver);
        }
    }

    @Test
    void pooledConnectionHandsOutOneHandleAtATimeAndTellsItsListeners() throws Exception {
        Driver driver = probeDriver();
        DriverManager.registerDriver(driver);
        try {
            HxttConnectionPoolDataSource source = new HxttConnectionPoolDataSource();
            source.setSubprotocol("probe");
            source.setDatabase("data");
            PooledConnection pooled = source.getPooledConnection();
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
            assertEquals(true, first.isClosed());
            assertEquals(List.of("closed", "closed"), events);
            second.setAutoCommit(false);
            pooled.close();
            assertEquals(true, second.isClosed());
            assertEquals(List.of("connect jdbc:probe:///data", "close", "connect jdbc:probe:///data", "close",
                    "connect jdbc:probe:///data", "setAutoCommit false", "close"), calls);
        } finally {
            DriverManager.deregisterDriver(driver);
        }
    }
}
