package com.valsalia.data.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import com.valsalia.sql.types.TypeSet;

class ExportCopyTest {

	@Test
	void exportCreatesMissingTargetTablesAndCopiesTheRows() throws Exception {
		try (Connection source = DriverManager.getConnection("jdbc:h2:mem:source057");
				Connection target = DriverManager.getConnection("jdbc:h2:mem:target057")) {
			Statement statement = source.createStatement();
			statement.execute("CREATE TABLE ITEMS (ID INTEGER NOT NULL, NAME VARCHAR(20))");
			statement.execute("INSERT INTO ITEMS VALUES (1, 'bolt'), (2, 'nut')");
			statement.execute("CREATE TABLE NOTES (TXT VARCHAR(5))");
			statement.execute("INSERT INTO NOTES VALUES ('new')");
			target.createStatement().execute("CREATE TABLE NOTES (TXT VARCHAR(5))");
			target.createStatement().execute("INSERT INTO NOTES VALUES ('old')");

			StatusColors context = new StatusColors(source, target);
			StringBuilder log = new StringBuilder();
			context.export(log::append);
			assertEquals("Table ITEMS: 2 records exported\nTable NOTES: 1 records exported\n", log.toString());
			ResultSet rows = target.createStatement().executeQuery("SELECT ID, NAME FROM ITEMS ORDER BY ID");
			assertTrue(rows.next());
			assertEquals("bolt", rows.getString(2));
			assertTrue(rows.next());
			assertEquals(2, rows.getInt(1));
			assertFalse(rows.next());
			rows = target.createStatement().executeQuery("SELECT COUNT(*) FROM NOTES");
			rows.next();
			assertEquals(2, rows.getInt(1));

			// A type created with two parameters takes a scale as well as a size.
			assertTrue(TypeSet.forProduct("H2", target.getMetaData()).findType("NUMERIC").acceptsScale());
		}
	}

	@Test
	void aFailedRecordIsLoggedUnderItsOwnNumber() throws Exception {
		try (Connection source = DriverManager.getConnection("jdbc:h2:mem:records057");
				Connection target = DriverManager.getConnection("jdbc:h2:mem:recordsout057")) {
			source.createStatement().execute("CREATE TABLE CODES (CODE VARCHAR(9))");
			source.createStatement().execute("INSERT INTO CODES VALUES ('a'), ('toolong'), ('b'), ('toolong2')");
			target.createStatement().execute("CREATE TABLE CODES (CODE VARCHAR(2))");

			StatusColors context = new StatusColors(source, target);
			context.setContinueOptions(false, true);
			StringBuilder log = new StringBuilder();
			context.export(log::append);
			assertTrue(log.toString().contains("record 2 failed"));
			assertTrue(log.toString().contains("record 4 failed"));
			assertTrue(log.toString().endsWith("Table CODES: 2 records exported\n"));
		}
	}
}
