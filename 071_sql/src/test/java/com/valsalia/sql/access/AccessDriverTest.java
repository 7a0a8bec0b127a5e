package com.valsalia.sql.access;

import static com.valsalia.sql.MetaRows.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.TableBuilder;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AccessDriverTest {
	@TempDir
	Path dir;


	private File database(String... tables) throws Exception {
		File file = dir.resolve("shop.mdb").toFile();
		try (Database db = DatabaseBuilder.create(Database.FileFormat.V2003, file)) {
			for (String table : tables) {
				new TableBuilder(table).addColumn(new ColumnBuilder("ID", DataType.LONG))
						.addColumn(new ColumnBuilder("Label", DataType.TEXT).setLengthInUnits(40)).toTable(db);
			}
		}
		return file;
	}

	@Test
	void registersForItsPrefixAndOpensTheDatabaseFile() throws Exception {
		File file = database("Customers", "Orders");
		Class.forName("com.valsalia.sql.access.AccessDriver");
		String url = "jdbc:access:///" + file.getPath();

		assertInstanceOf(AccessDriver.class, DriverManager.getDriver(url));
		assertFalse(DriverManager.getDriver(url).acceptsURL("jdbc:dbf:/" + dir));
		try (Connection connection = DriverManager.getConnection(url)) {
			DatabaseMetaData meta = connection.getMetaData();
			assertEquals("Access", meta.getDatabaseProductName());
			assertEquals(2, meta.getDriverMajorVersion());
			assertEquals(List.of("Customers", "Orders"), rows(meta.getTables(null, null, "%", null), "TABLE_NAME"));
			assertEquals(List.of("ID " + Types.INTEGER + " LONG 4", "Label " + Types.VARCHAR + " TEXT 40"),
					rows(meta.getColumns(null, null, "orders", null), "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE"));
			assertThrows(SQLFeatureNotSupportedException.class, connection::createStatement);
		}
	}

	@Test
	void releaseAllClosesTheFilesThatNoConnectionUses() throws Exception {
		File file = database("Customers");
		String url = "jdbc:access:" + file.getPath();
		try (Connection connection = new AccessDriver().connect(url, null)) {
			assertEquals(List.of("Customers"), rows(connection.getMetaData().getTables(null, null, null, null), "TABLE_NAME"));
		}
		try (Database db = DatabaseBuilder.open(file)) {
			new TableBuilder("Invoices").addColumn(new ColumnBuilder("ID", DataType.LONG)).toTable(db);
		}
		AccessDriver.releaseAll();
		try (Connection connection = new AccessDriver().connect(url, null)) {
			assertEquals(List.of("Customers", "Invoices"), rows(connection.getMetaData().getTables(null, null, null, null), "TABLE_NAME"));
		}
	}

	@Test
	void refusesAFileThatIsNotAnAccessDatabase() throws Exception {
		File file = dir.resolve("plain.mdb").toFile();
		java.nio.file.Files.write(file.toPath(), new byte[4096]);
		assertThrows(SQLException.class, () -> new AccessDriver().connect("jdbc:access:" + file.getPath(), null));
		assertThrows(SQLException.class, () -> new AccessDriver().connect("jdbc:access:" + dir.resolve("none.mdb"), null));
	}
}
