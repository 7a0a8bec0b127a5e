package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.file.Path;

import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A transaction manager's recovery scan through the XA data source on a folder of CSV files. */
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
    }
}
