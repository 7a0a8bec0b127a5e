package com.valsalia.sql.rmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valsalia.sql.dbf.DbfFiles;
import com.valsalia.sql.server.HxttDriverServer;

class RemoteAccessDriverTest {
	@TempDir
	File dir;

	@Test
	void readsTheTablesThroughTheServerOnLoopback() throws Exception {
		DbfFiles.writeShop(dir);
		// The exported server objects are reached on loopback.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		HxttDriverServer.main(new String[] { String.valueOf(port) });

		Class.forName("com.valsalia.sql.dbf.DBFDriver");
		String url = "jdbc:dbf://127.0.0.1:" + port + "/" + dir.getAbsolutePath();
		try (Connection con = DriverManager.getConnection(url)) {
			assertTrue(con instanceof ConnectionWrapper);
			DatabaseMetaData md = con.getMetaData();
			assertEquals(url, md.getURL());
			List<String> columns = new ArrayList<>();
			ResultSet rs = md.getColumns(null, null, "%", "%");
			while (rs.next())
				columns.add(rs.getString("TABLE_NAME") + "." + rs.getString("COLUMN_NAME"));
			assertEquals(List.of("CUSTOMER.ID", "CUSTOMER.NAME", "ORDERS.ORDERNO", "ORDERS.CUSTID", "ORDERS.AMOUNT"),
					columns);

			// Before anything has run there is no result set, and the client says so.
			assertNull(con.createStatement().getResultSet());

			// The server's driver stops queries at the SQL parser, whose tables are empty.
			SQLException e = assertThrows(SQLException.class,
					() -> con.createStatement().executeQuery("SELECT * FROM ORDERS"));
			assertTrue(e.getMessage().contains("Can't parse"));
		}
	}
}
