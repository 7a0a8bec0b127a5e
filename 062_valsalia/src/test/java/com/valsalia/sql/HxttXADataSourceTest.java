package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;
import org.junit.jupiter.api.Test;

class HxttXADataSourceTest {
    /** A two-phase commit runs the branch's work on one physical connection and commits it. */
    @Test
    void twoPhaseCommitCommitsTheBranchConnection() throws Exception {
        List<String> calls = new ArrayList<>();
        Driver driver = (Driver) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Driver.class},
                (p, m, a) -> switch (m.getName()) {
                    case "acceptsURL" -> ((String) a[0]).startsWith("jdbc:xatest:");
                    case "connect" -> Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Connection.class},
                            (c, cm, ca) -> {
                                calls.add(cm.getName());
                                return null;
                            });
                    case "equals" -> p == a[0];
                    case "toString" -> "xatest";
                    default -> 0;
                });
        DriverManager.registerDriver(driver);
        try {
            HxttXADataSource ds = new HxttXADataSource();
            ds.setUrl("jdbc:xatest:db");
            XAConnection xc = ds.getXAConnection();
            XAResource r = xc.getXAResource();
            Xid xid = (Xid) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Xid.class},
                    (p, m, a) -> m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 7 : null);
            r.start(xid, XAResource.TMNOFLAGS);
            assertEquals(XAException.XAER_DUPID,
                    assertThrows(XAException.class, () -> ds.getXAConnection().getXAResource().start(xid, XAResource.TMNOFLAGS)).errorCode);
            r.end(xid, XAResource.TMSUCCESS);
            assertEquals(XAResource.XA_OK, r.prepare(xid));
            assertEquals(1, r.recover(XAResource.TMSTARTRSCAN).length);
            r.commit(xid, false);
            assertEquals(List.of("commit"), calls);
            assertEquals(0, r.recover(XAResource.TMSTARTRSCAN).length);
            // A data source made from Properties, with no setting changed since, ends its branch too.
            Properties props = new Properties();
            props.setProperty("url", "jdbc:xatest:db");
            XAResource r2 = new HxttXADataSource(props).getXAConnection().getXAResource();
            r2.start(xid, XAResource.TMNOFLAGS);
            r2.end(xid, XAResource.TMSUCCESS);
            r2.commit(xid, true);
            assertEquals(List.of("commit", "commit"), calls);
            // Rolling back its own branch before end frees the connection for the next branch.
            XAResource r3 = ds.getXAConnection().getXAResource();
            r3.start(xid, XAResource.TMNOFLAGS);
            r3.rollback(xid);
            r3.start(xid, XAResource.TMNOFLAGS);
            r3.end(xid, XAResource.TMSUCCESS);
            r3.rollback(xid);
            assertEquals(List.of("commit", "commit", "rollback", "rollback"), calls);
        } finally {
            DriverManager.deregisterDriver(driver);
        }
    }
}
