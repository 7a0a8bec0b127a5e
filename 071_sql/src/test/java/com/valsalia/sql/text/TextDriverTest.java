package com.valsalia.sql.text;

import static com.valsalia.sql.MetaRows.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextDriverTest {
	@TempDir
	Path dir;


	@Test
	void registersForItsPrefixAndReadsTheTablesOfADirectory() throws Exception {
		Files.write(dir.resolve("people.csv"), "id,name,\"city, country\"\n1,Ann,\"Oslo, Norway\"\n22,Bartholomew,Rome\n".getBytes(StandardCharsets.UTF_8));
		Files.write(dir.resolve("sales.tsv"), "\uFEFFregion\tamount\nnorth\t1200\n".getBytes(StandardCharsets.UTF_8));
		Files.write(dir.resolve("sales.dbf"), new byte[40]);
		Class.forName("com.valsalia.sql.text.TextDriver");
		String url = "jdbc:text:" + dir;

		assertInstanceOf(TextDriver.class, DriverManager.getDriver(url));
		assertFalse(DriverManager.getDriver(url).acceptsURL("jdbc:dbf:" + dir));
		try (Connection connection = DriverManager.getConnection(url)) {
			assertEquals(List.of("people", "sales"), rows(connection.getMetaData().getTables(null, null, null, new String[] { "TABLE" }), "TABLE_NAME"));
			assertEquals(List.of("people id 2 1", "people name 11 2", "people city, country 12 3", "sales region 5 1", "sales amount 4 2"),
					rows(connection.getMetaData().getColumns(null, null, "%", "%"), "TABLE_NAME", "COLUMN_NAME", "COLUMN_SIZE", "ORDINAL_POSITION"));
			assertThrows(SQLFeatureNotSupportedException.class, () -> connection.prepareStatement("SELECT * FROM people"));
		}
		ThreadManager.releaseAll();
	}

	@Test
	void metadataPatternsMatchLikeSql() throws Exception {
		for (String name : new String[] { "a_b.csv", "axb.csv", "ab.csv" }) {
			Files.write(dir.resolve(name), "x\n".getBytes(StandardCharsets.UTF_8));
		}
		try (Connection connection = new TextDriver().connect("jdbc:text:" + dir, null)) {
			assertEquals(List.of("a_b", "axb"), rows(connection.getMetaData().getTables(null, null, "A_B", null), "TABLE_NAME"));
			assertEquals(List.of("a_b"), rows(connection.getMetaData().getTables(null, null, "a\\_b", null), "TABLE_NAME"));
			assertEquals(List.of(), rows(connection.getMetaData().getTables(null, null, "%", new String[] { "VIEW" }), "TABLE_NAME"));
		}
	}

	@Test
	void aClosedConnectionRefusesItsMetadata() throws Exception {
		Connection connection = new TextDriver().connect("jdbc:text:" + dir, null);
		connection.close();
		assertThrows(SQLException.class, connection::getMetaData);
	}
}
