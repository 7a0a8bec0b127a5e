package com.valsalia.sql.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** This release's XML tables are delimited rows in .xml files (XmlTable reads them as CsvTable). */
class XmlDriverTest {
	@Test
	void listsTheTablesAndColumnsOfAFolderOfXmlFiles(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("people.xml"), "id,name\n1,Ann\n");
		Files.writeString(dir.resolve("towns.xml"), "code,town\nB,Berlin\n");
		Class.forName("com.valsalia.sql.xml.TrialDriver");
		assertTrue(DriverManager.getDriver("jdbc:xml:" + dir) instanceof TrialDriver);
		assertFalse(new TrialDriver().acceptsURL("jdbc:text:" + dir));
		Properties header = new Properties();
		header.setProperty("_XML_Header", "true");
		try (Connection c = DriverManager.getConnection("jdbc:xml:" + dir, header)) {
			DatabaseMetaData md = c.getMetaData();
			assertEquals(List.of("people", "towns"), read(md.getTables(null, null, "%", null), "TABLE_NAME"));
			assertEquals(List.of("code", "town"), read(md.getColumns(null, null, "towns", "%"), "COLUMN_NAME"));
		}
		// A file URL opens its folder with the file's own, lower-case, extension.
		try (Connection c = DriverManager.getConnection("jdbc:xml:" + dir.resolve("towns.xml"), header)) {
			assertEquals(List.of("towns"), read(c.getMetaData().getTables(null, null, "towns.xml", null), "TABLE_NAME"));
		}
		// A quoted header name goes on over a line break.
		Files.writeString(dir.resolve("quoted.xml"), "\"id\",\"first\nname\"\n1,Ann Lee\n");
		header.setProperty("_XML_Quoter", "\"");
		try (Connection c = DriverManager.getConnection("jdbc:xml:" + dir, header)) {
			assertEquals(List.of("id", "first\nname"), read(c.getMetaData().getColumns(null, null, "quoted", "%"), "COLUMN_NAME"));
		}
	}

	private static List<String> read(ResultSet rs, String column) throws Exception {
		List<String> values = new ArrayList<>();
		while (rs.next())
			values.add(rs.getString(column));
		return values;
	}
}
