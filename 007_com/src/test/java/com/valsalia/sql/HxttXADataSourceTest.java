package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HxttXADataSourceTest {
    @TempDir
    Path dir;

    /** A two-phase branch runs on a text folder, and closing the connection ends its timeout watcher. */
    @Test
    void branchCommitsAndCloseEndsWatcher() throws Exception {
        Class.forName("com.valsalia.sql.text.TextDriver");
        HxttXADataSource ds = new HxttXADataSource();
        ds.setUrl("jdbc:text:" + dir);
        XAConnection xc = ds.getXAConnection();
        Thread watcher = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("XA transaction timeouts") && t.isAlive()).findFirst().get();
        XAResource xr = xc.getXAResource();
        Xid xid = new Xid() {
            public int getFormatId() { return 1; }
            public byte[] getGlobalTransactionId() { return new byte[] {1}; }
            public byte[] getBranchQualifier() { return new byte[] {2}; }
        };
        xr.start(xid, XAResource.TMNOFLAGS);
        assertFalse(xc.getConnection().isClosed());
        xr.end(xid, XAResource.TMSUCCESS);
        assertEquals(XAResource.XA_OK, xr.prepare(xid));
        xr.commit(xid, false);
        xc.close();
        watcher.join(5000);
        assertFalse(watcher.isAlive());
    }
}
