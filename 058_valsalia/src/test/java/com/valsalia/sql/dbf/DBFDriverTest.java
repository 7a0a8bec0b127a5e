package com.valsalia.sql.dbf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.ShareLock;

class DBFDriverTest {
	@TempDir
	File dir;

	@Test
	void registersAndReadsTheTablesAndColumnsOfTheFiles() throws Exception {
		DbfFiles.writeShop(dir);
		Class.forName("com.valsalia.sql.dbf.DBFDriver");
		assertTrue(DriverManager.getDriver("jdbc:dbf:/x") instanceof DBFDriver);
		assertNull(new DBFDriver().connect("jdbc:odbc:x", new Properties()));

		try (Connection con = DriverManager.getConnection("jdbc:dbf:/" + dir.getPath())) {
			DatabaseMetaData md = con.getMetaData();
			List<String> tables = new ArrayList<>();
			ResultSet rs = md.getTables(null, null, "%", null);
			while (rs.next())
				tables.add(rs.getString("TABLE_NAME") + ":" + rs.getString("TABLE_TYPE"));
			assertEquals(List.of("CUSTOMER:TABLE", "ORDERS:TABLE"), tables);
			// absolute moves back from after the last row.
			assertTrue(rs.absolute(1));
			assertEquals("CUSTOMER", rs.getString("TABLE_NAME"));

			List<String> columns = new ArrayList<>();
			rs = md.getColumns(null, null, "ORDERS", "%");
			while (rs.next())
				columns.add(rs.getString("COLUMN_NAME") + " " + rs.getString("TYPE_NAME") + "("
						+ rs.getInt("COLUMN_SIZE") + "," + rs.getInt("DECIMAL_DIGITS") + ") #" + rs.getInt("ORDINAL_POSITION"));
			assertEquals(List.of("ORDERNO NUMERIC(6,0) #1", "CUSTID NUMERIC(5,0) #2", "AMOUNT NUMERIC(10,2) #3"), columns);

			// Queries stop at the SQL parser, whose tables are empty in this release.
			SQLException e = assertThrows(SQLException.class,
					() -> con.createStatement().executeQuery("SELECT * FROM CUSTOMER"));
			assertTrue(e.getMessage().startsWith("Can't parse"));
		}
	}

	@Test
	void refusesAFolderThatDoesNotExist() throws Exception {
		Class.forName("com.valsalia.sql.dbf.DBFDriver");
		SQLException e = assertThrows(SQLException.class,
				() -> DriverManager.getConnection("jdbc:dbf:/" + new File(dir, "missing").getPath()));
		assertTrue(e.getMessage().contains("doesn't exist"));
		assertFalse(new DBFDriver().acceptsURL("jdbc:text:/x"));
	}

	@Test
	void aMemoThatFillsItsBlockReadsBackAfterTheNextMemoIsAppended() throws Exception {
		DbFile file = new DbFile(new File(dir, "T.DBT"), "DBT");
		DBFMemo.createMemoFile(null, file, (short) 0x83, 512, 256, 0);
		DBFMemo memo = new DBFMemo(0x83, file, DBFMemo.TYPE_FOXPRO, 0, 256, 0);
		byte[] first = new byte[511];
		Arrays.fill(first, (byte) 'a');
		int firstBlock = memo.writeMemo('M', first);
		int secondBlock = memo.writeMemo('M', "second".getBytes("US-ASCII"));
		assertTrue(Arrays.equals(first, memo.readMemo(firstBlock)));
		assertEquals("second", new String(memo.readMemo(secondBlock), "US-ASCII"));
		memo.close();
	}

	@Test
	void aTableLockIsGivenBackWhileASecondThreadWaitsForIt() throws Exception {
		ShareLock lock = new ShareLock();
		lock.acquire(ShareLock.MODE_EXCLUSIVE);
		Thread second = new Thread(() -> {
			try {
				lock.acquire(ShareLock.MODE_EXCLUSIVE);
			} catch (InterruptedException e) {
			}
		});
		second.setDaemon(true);
		second.start();
		while (second.getState() != Thread.State.WAITING)
			Thread.sleep(5);
		Thread first = new Thread(() -> lock.release(ShareLock.MODE_EXCLUSIVE));
		first.setDaemon(true);
		first.start();
		first.join(5000);
		second.join(5000);
		assertFalse(first.isAlive() || second.isAlive(), "the holder and the waiting thread wait on each other");
	}
}
