package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A transaction manager's recovery scan and a pool's close listeners through the XA data source on a folder of CSV files. */
class XaResourceAdapterTest {
    @TempDir
    Path db;

    @Test
    void recoversAPreparedBranchInOneScan() throws Exception {
        Class.forName("com.valsalia.sql.text.TextDriver");
        HxttXADataSource source = new HxttXADataSource();
        source.setUrl("jdbc:text:" + db);
        XAResource resource = source.getXAConnection().getXAResource();
        Xid xid = new Xid() {
            public int getFormatId() { return 1; }
            public byte[] getGlobalTransactionId() { return new byte[] {1}; }
            public byte[] getBranchQualifier() { return new byte[] {1}; }
        };
        resource.start(xid, XAResource.TMNOFLAGS);
        resource.end(xid, XAResource.TMSUCCESS);
        resource.prepare(xid);
        // TMSTARTRSCAN | TMENDRSCAN: the whole scan in one call, as the XA contract allows
        assertArrayEquals(new Xid[] {xid}, resource.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN));
        resource.rollback(xid);

        // A branch rolled back without end is detached, so the next branch can start.
        resource.start(xid, XAResource.TMNOFLAGS);
        resource.rollback(xid);
        resource.start(xid, XAResource.TMNOFLAGS);
        resource.end(xid, XAResource.TMSUCCESS);
        resource.rollback(xid);
    }

    @Test
    void tellsEveryListenerOfAHandlesClose() throws Exception {
        Class.forName("com.valsalia.sql.text.TextDriver");
        HxttXADataSource source = new HxttXADataSource();
        source.setUrl("jdbc:text:" + db);
        XAConnection xc = source.getXAConnection();
        List<String> closed = new ArrayList<>();
        // A pool manager's listener commonly removes itself when told of the close.
        xc.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent e) {
                closed.add("first");
                xc.removeConnectionEventListener(this);
            }
            public void connectionErrorOccurred(ConnectionEvent e) {}
        });
        xc.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent e) {
                closed.add("second");
            }
            public void connectionErrorOccurred(ConnectionEvent e) {}
        });
        xc.getConnection().close();
        assertEquals(List.of("first", "second"), closed);
        xc.close();
    }
}
