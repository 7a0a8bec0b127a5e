package com.valsalia.sql.ext20;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;
import javax.sql.PooledConnection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valsalia.sql.dbf.DbfFiles;

class HxttDataSourceTest {
	@TempDir
	File dir;

	private Properties settings() throws Exception {
		Class.forName("com.valsalia.sql.dbf.DBFDriver");
		DbfFiles.writeShop(dir);
		Properties p = new Properties();
		p.setProperty("urlPrefix", "jdbc:dbf:");
		p.setProperty("database", dir.getAbsolutePath());
		return p;
	}

	@Test
	void opensConnectionsOnTheConfiguredDatabase() throws Exception {
		try (Connection con = new HxttDataSource(settings()).getConnection()) {
			ResultSet rs = con.getMetaData().getTables(null, null, "ORDERS", null);
			assertTrue(rs.next());
		}
	}

	@Test
	void isRebuiltFromItsReference() throws Exception {
		Reference ref = new HxttDataSource(settings()).getReference();
		ObjectFactory factory = (ObjectFactory) Class.forName(ref.getFactoryClassName()).getDeclaredConstructor().newInstance();
		try (Connection con = ((HxttDataSource) factory.getObjectInstance(ref, null, null, null)).getConnection()) {
			assertTrue(con.getMetaData().getTables(null, null, "ORDERS", null).next());
		}
	}

	@Test
	void aWaitForAFullPoolEndsWhenTheWaiterIsInterrupted() throws Exception {
		HxttConnectionPoolDataSource pool = new HxttConnectionPoolDataSource(settings());
		PooledConnection held = pool.getPooledConnection();
		held.getConnection();
		Thread waiter = new Thread(() -> {
			try {
				pool.getPooledConnection().getConnection();
			} catch (SQLException e) {
			}
		});
		waiter.setDaemon(true);
		waiter.start();
		while (waiter.getState() != Thread.State.WAITING)
			Thread.sleep(5);
		waiter.interrupt();
		waiter.join(5000);
		assertFalse(waiter.isAlive(), "the interrupted thread still waits for a connection");
		held.close();
	}

	@Test
	void pooledConnectionGoesBackToThePoolWhenClosed() throws Exception {
		Properties p = settings();
		p.setProperty("maxPoolSize", "1");
		HxttConnectionPoolDataSource pool = new HxttConnectionPoolDataSource(p);
		PooledConnection first = pool.getPooledConnection();
		Connection physical = first.getConnection();
		assertTrue(physical.getMetaData().getTables(null, null, "CUSTOMER", null).next());
		first.close();
		assertFalse(physical.isClosed());
		// With one connection allowed, the next pooled connection can only get the one given back.
		PooledConnection second = pool.getPooledConnection();
		assertSame(physical, second.getConnection());
		second.close();
	}
}
