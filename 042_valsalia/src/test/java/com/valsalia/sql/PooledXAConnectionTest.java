package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.Test;

class PooledXAConnectionTest {

	private static Xid xid(int id) {
		return new Xid() {
			public int getFormatId() { return 1; }
			public byte[] getGlobalTransactionId() { return new byte[] { (byte) id }; }
			public byte[] getBranchQualifier() { return new byte[] { 1 }; }
		};
	}

	private static int count(String url) throws SQLException {
		try (Connection c = DriverManager.getConnection(url, "sa", "");
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM T")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void twoPhaseCommitKeepsWorkAndRollbackDropsIt() throws Exception {
		String url = "jdbc:h2:mem:xa1;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url, "sa", "")) {
			c.createStatement().execute("CREATE TABLE T(ID INT)");
		}
		HxttXADataSource ds = new HxttXADataSource();
		ds.setUrl(url);
		XAConnection xa = ds.getXAConnection("sa", "");
		AtomicInteger closed = new AtomicInteger();
		xa.addConnectionEventListener(new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent event) { closed.incrementAndGet(); }
			public void connectionErrorOccurred(ConnectionEvent event) { }
		});
		XAResource res = xa.getXAResource();

		Xid first = xid(1);
		res.start(first, XAResource.TMNOFLAGS);
		Connection handle = xa.getConnection();
		Statement st = handle.createStatement();
		st.execute("INSERT INTO T VALUES (1)");
		assertThrows(SQLException.class, handle::commit);
		res.end(first, XAResource.TMSUCCESS);
		assertEquals(XAResource.XA_OK, res.prepare(first));
		assertArrayEquals(new Xid[] { first }, res.recover(XAResource.TMSTARTRSCAN));
		assertArrayEquals(new Xid[] { first }, res.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN));
		res.commit(first, false);
		assertEquals(1, count(url));

		Xid second = xid(2);
		res.start(second, XAResource.TMNOFLAGS);
		handle = xa.getConnection();
		handle.createStatement().execute("INSERT INTO T VALUES (2)");
		handle.close();
		assertEquals(1, closed.get());
		res.end(second, XAResource.TMSUCCESS);
		res.rollback(second);
		assertEquals(1, count(url));

		Xid attached = xid(5);
		res.start(attached, XAResource.TMNOFLAGS);
		xa.getConnection().createStatement().execute("INSERT INTO T VALUES (5)");
		res.rollback(attached);
		Xid next = xid(6);
		res.start(next, XAResource.TMNOFLAGS);
		res.end(next, XAResource.TMSUCCESS);
		res.rollback(next);
		assertEquals(1, count(url));

		XAException unknown = assertThrows(XAException.class, () -> res.commit(xid(3), true));
		assertEquals(XAException.XAER_NOTA, unknown.errorCode);
		xa.close();
	}

	@Test
	void connectionsOfOneDataSourceShareTheResourceManagerAndJoinItsBranch() throws Exception {
		String url = "jdbc:h2:mem:xa2;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url, "sa", "")) {
			c.createStatement().execute("CREATE TABLE T(ID INT)");
		}
		HxttXADataSource ds = new HxttXADataSource();
		ds.setUrl(url);
		XAConnection one = ds.getXAConnection("sa", "");
		XAConnection two = ds.getXAConnection("sa", "");
		HxttXADataSource other = new HxttXADataSource();
		other.setUrl(url);
		XAResource res1 = one.getXAResource();
		XAResource res2 = two.getXAResource();
		assertTrue(res1.isSameRM(res2));
		assertFalse(res1.isSameRM(other.getXAConnection("sa", "").getXAResource()));

		Xid branch = xid(4);
		res1.start(branch, XAResource.TMNOFLAGS);
		one.getConnection().createStatement().execute("INSERT INTO T VALUES (1)");
		res1.end(branch, XAResource.TMSUCCESS);
		res2.start(branch, XAResource.TMJOIN);
		two.getConnection().createStatement().execute("INSERT INTO T VALUES (2)");
		res2.end(branch, XAResource.TMSUCCESS);
		res1.commit(branch, true);
		assertEquals(2, count(url));
	}
}
