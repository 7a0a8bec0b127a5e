package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valsalia.sql.driver.DriverConfig;
import com.valsalia.sql.metadata.Column;
import com.valsalia.sql.metadata.JdbcMetadata;
import com.valsalia.sql.metadata.Namespace;
import com.valsalia.sql.metadata.Table;
import com.valsalia.storage.CompressibleSpec;

class TextDriverTest {

	@TempDir
	Path folder;

	private String writeTables() throws Exception {
		Files.write(folder.resolve("people.csv"), Arrays.asList("id,name,city", "1,Ann,\"Oslo, Norway\"", "2,Bartholomew,Rome"));
		Files.write(folder.resolve("orders.csv"), Arrays.asList("order_no,amount", "17,250.5"));
		Files.write(folder.resolve("notes.dat"), Arrays.asList("not,a,table"));
		return "jdbc:csv:" + folder;
	}

	@Test
	void registersOpensFolderAndReadsTablesAndColumns() throws Exception {
		String url = writeTables();
		Class.forName("com.valsalia.sql.text.TextDriver");
		Driver driver = DriverManager.getDriver(url);
		assertTrue(driver instanceof TextDriver);
		assertFalse(driver.acceptsURL("jdbc:dbf:" + folder));
		assertNull(driver.connect("jdbc:dbf:" + folder, new Properties()));
		assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:csv:" + folder.resolve("missing")));

		try (Connection connection = DriverManager.getConnection(url)) {
			DatabaseMetaData metaData = connection.getMetaData();
			ResultSet tables = metaData.getTables(null, null, "%", new String[] {"TABLE"});
			assertTrue(tables.next());
			assertEquals("orders", tables.getString("TABLE_NAME"));
			assertTrue(tables.next());
			assertEquals("people", tables.getString(3));
			assertFalse(tables.next());

			ResultSet columns = metaData.getColumns(null, null, "peo%", "%");
			String[][] expected = {{"id", "1"}, {"name", "11"}, {"city", "12"}};
			for (String[] column : expected) {
				assertTrue(columns.next());
				assertEquals(column[0], columns.getString("COLUMN_NAME"));
				assertEquals(Integer.parseInt(column[1]), columns.getInt("COLUMN_SIZE"));
			}
			assertFalse(columns.next());

			// Statements stop where the SQL parser is needed: this release holds none.
			assertThrows(SQLFeatureNotSupportedException.class, connection::createStatement);
		}
	}

	@Test
	void exportToolLoadsTheDriverByNameAndReadsItsMetadata() throws Exception {
		String url = writeTables();
		DriverConfig config = new DriverConfig("text", Arrays.asList("com.valsalia.sql.text.TextDriver"));
		assertThrows(SQLException.class, () -> config.connect("jdbc:odbc:x", new Properties()));
		try (Connection connection = config.connect(url, new Properties())) {
			JdbcMetadata metadata = new JdbcMetadata("TEXT", connection);
			List namespaces = metadata.getNamespaces();
			assertEquals(1, namespaces.size());
			List tables = metadata.getTables((Namespace) namespaces.get(0));
			assertEquals(2, tables.size());
			Table orders = (Table) tables.get(0);
			assertEquals("orders", orders.getName());
			List columns = metadata.getColumns(orders);
			assertEquals(2, columns.size());
			Column amount = (Column) columns.get(1);
			assertEquals("amount", amount.getName());
			assertEquals("VARCHAR", amount.getDataType().toString());
			assertEquals(5, amount.getSize());
			assertEquals(2, amount.getPosition());
		}
	}

	@Test
	void aUtf8ByteOrderMarkIsNoPartOfTheFirstColumnName() throws Exception {
		Files.write(folder.resolve("sales.csv"), "\uFEFFregion,amount\nnorth,1200\n".getBytes(StandardCharsets.UTF_8));
		Class.forName("com.valsalia.sql.text.TextDriver");
		Properties info = new Properties();
		info.setProperty("charSet", "UTF-8");
		try (Connection connection = DriverManager.getConnection("jdbc:csv:" + folder, info)) {
			ResultSet columns = connection.getMetaData().getColumns(null, null, "sales", "%");
			assertTrue(columns.next());
			assertEquals("region", columns.getString("COLUMN_NAME"));
		}
	}

	@Test
	void loadedSchemaIniNamesTheColumnsOfAHeaderlessFile() throws Exception {
		Files.write(folder.resolve("stock.txt"), Arrays.asList("7;bolt", "12;washer"));
		Files.write(folder.resolve("Schema.ini"), Arrays.asList("[stock.txt]", "ColNameHeader=False", "Format=Delimited(;)",
				"Col1=qty Integer", "Col2=part Char Width 20"));
		Class.forName("com.valsalia.sql.text.TextDriver");
		assertEquals(folder.toFile().getAbsolutePath(), OpenAPI.loadSchemaIniFile(new CompressibleSpec(folder.resolve("Schema.ini").toFile())));
		try (Connection connection = DriverManager.getConnection("jdbc:csv:" + folder)) {
			ResultSet columns = connection.getMetaData().getColumns(null, null, "stock", "%");
			assertTrue(columns.next());
			assertEquals("qty", columns.getString("COLUMN_NAME"));
			assertEquals(2, columns.getInt("COLUMN_SIZE"));
			assertTrue(columns.next());
			assertEquals("part", columns.getString("COLUMN_NAME"));
			assertEquals(6, columns.getInt("COLUMN_SIZE"));
			assertFalse(columns.next());
		}
	}

	@Test
	void aMetadataResultWithoutRowsHasNoCurrentRow() throws Exception {
		Class.forName("com.valsalia.sql.text.TextDriver");
		try (Connection connection = DriverManager.getConnection(writeTables())) {
			ResultSet tables = connection.getMetaData().getTables(null, null, "none", null);
			assertFalse(tables.isBeforeFirst());
			assertFalse(tables.next());
			assertEquals(0, tables.getRow());
		}
	}
}
