package com.valsalia.sql.word;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlafen.io.ConnectionSettings;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Word database opens a directory of documents and lists the tables of a .docx and their columns. */
class WordDatabaseTest {
	@Test
	void listsTablesAndColumnsOfADocument(@TempDir Path dir) throws Exception {
		try (XWPFDocument doc = new XWPFDocument(); OutputStream out = Files.newOutputStream(dir.resolve("report.docx"))) {
			doc.createParagraph().createRun().setText("Quarterly report");
			XWPFTable table = doc.createTable(2, 2);
			table.getRow(0).getCell(0).setText("name");
			table.getRow(0).getCell(1).setText("amount");
			table.getRow(1).getCell(0).setText("north");
			table.getRow(1).getCell(1).setText("12");
			doc.write(out);
		}
		ConnectionSettings settings = new ConnectionSettings(0, "jdbc:word:" + dir, new Properties(), dir.toString());
		WordDatabase db = new WordDatabase(settings, null);
		DatabaseMetaData meta = db.getMetaData();
		List<String> tables = new ArrayList<>();
		try (ResultSet rs = meta.getTables(null, null, "%", null)) {
			while (rs.next())
				tables.add(rs.getString("TABLE_NAME"));
		}
		assertEquals(List.of("report", "properties", "paragraphs", "tables", "headers", "footers", "comments", "pictures",
				"hyperlinks", "charts"), tables);
		// A pattern gives only the names that match it.
		try (ResultSet rs = meta.getTables(null, null, "tables", null)) {
			assertTrue(rs.next());
			assertEquals("tables", rs.getString("TABLE_NAME"));
			assertFalse(rs.next());
		}
		List<String> columns = new ArrayList<>();
		try (ResultSet rs = meta.getColumns(null, null, "%", "%")) {
			while (rs.next())
				columns.add(rs.getString("TABLE_NAME") + "." + rs.getString("COLUMN_NAME"));
		}
		assertTrue(columns.containsAll(List.of("report.text", "tables.text", "comments.author", "hyperlinks.url",
				"pictures.fileName")), columns.toString());
		assertFalse(columns.stream().anyMatch(c -> c.startsWith("properties.")), "its columns are hidden");
		// A statement stops at the SQL parser, whose grammar tables are empty.
		java.sql.SQLException e = assertThrows(java.sql.SQLException.class,
				() -> db.createStatement().executeQuery("SELECT text FROM tables"));
		assertTrue(e.getMessage().contains("grammar tables"), e.getMessage());
		db.close();
		assertTrue(db.isClosed());
		// A URL naming the document itself opens it as the only database.
		Path file = dir.resolve("report.docx");
		WordDatabase single = new WordDatabase(new ConnectionSettings(0, "jdbc:word:" + file, new Properties(), file.toString()), null);
		List<String> names = new ArrayList<>();
		try (ResultSet rs = single.getMetaData().getTables(null, null, "%", null)) {
			while (rs.next())
				names.add(rs.getString("TABLE_NAME"));
		}
		assertEquals(tables, names);
		single.close();
	}

	/** A database is a directory that is there, or a document with a Word suffix. */
	@Test
	void refusesWhatIsNoDatabase(@TempDir Path dir) throws Exception {
		Path text = Files.writeString(dir.resolve("notes.txt"), "x");
		for (Path path : new Path[] { text, dir.resolve("missing") }) {
			ConnectionSettings settings = new ConnectionSettings(0, "jdbc:word:" + path, new Properties(), path.toString());
			java.sql.SQLException e = assertThrows(java.sql.SQLException.class, () -> new WordDatabase(settings, null));
			assertTrue(e.getMessage().startsWith(path.toString()), e.getMessage());
		}
	}
}
