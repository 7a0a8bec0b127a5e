package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlafen.global.ThreadPool;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.io.LocalFile;
import com.dorlafen.json.JsonTypedNode;
import com.valsalia.xml.parse.ChildNode;
import com.valsalia.xml.parse.LazyNode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.io.TempDir;
import com.valsalia.xml.XmlNode;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;

/** The JSON parser, borrowed from its pool, reads a document into nodes through its grammar's tables. */
class XmlParserTest {
	@Test
	void parsesJsonIntoNodes() throws SQLException {
		XmlNode root = new XmlReaderPool(null, null).lookup(false, "{\"a\": 1, \"b\": [\"x\", true] /* c */}").getDelegate();
		assertEquals(31, root.nextByte());
		JsonTypedNode members = (JsonTypedNode) root.getContent();
		XmlNode a = (XmlNode) members.get2(0), b = (XmlNode) members.get2(1);
		assertEquals("a", a.getName());
		assertEquals(1L, a.getContent());
		assertEquals("b", b.getName());
		assertEquals(33, b.nextByte());
		assertEquals("\"x\",true", b.getContent().toString());
	}

	/** Read in the background from a file, a row below the root is a lazy node that lets its content go and reads its range again. */
	@Test
	void rereadsLazyNodeFromItsRange(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("t.json"), "{\"rows\": [{\"id\": 1, \"tags\": [\"a\"]}, {\"id\": 2}]}");
		ConnectionSettings settings = new ConnectionSettings(0, "jdbc:json:" + dir, new Properties(), null);
		XmlReaderPool pool = new XmlReaderPool(new ThreadPool(1, 2), settings);
		XmlParser parser = (XmlParser) pool.borrowParser(false);
		parser.openNode(new LocalFile(file.toFile(), settings), null, true);
		ChildNode root = (ChildNode) parser.document.getDelegate();
		for (int i = 0; i < 5000 && root.isLoading(); i++)
			Thread.sleep(1);
		XmlNode rows = (XmlNode) ((JsonTypedNode) root.getContent2()).get2(0);
		LazyNode row = (LazyNode) ((JsonTypedNode) rows.getContent2()).get2(0);
		assertEquals(10, row.getOffset());
		assertEquals(24, row.getLength());
		assertTrue(row.isValid());
		assertEquals("\"id\":1,\"tags\":[\"a\"]", row.getContent2().toString());
		// the parser that read the row again goes back to the pool and reads the next document from its root
		XmlNode next = pool.lookup(false, "{\"x\": 2}").getDelegate();
		assertEquals("x", ((XmlNode) ((JsonTypedNode) next.getContent()).get2(0)).getName());
	}

	@Test
	void refusesMismatchedBrackets() {
		SQLException e = assertThrows(SQLException.class, () -> new XmlReaderPool(null, null).lookup(false, "[1}"));
		assertTrue(e.getMessage().contains("} can not close ["), e.getMessage());
	}

	/** The XML parser stops before its first token: its grammar's tables are empty in this release. */
	@Test
	void xmlStopsAtEmptyGrammar() {
		SQLException e = assertThrows(SQLException.class, () -> new XmlReaderPool(null, null).lookup(true, "<a/>"));
		assertEquals("3 the grammar tables of this parser are empty", e.getMessage());
	}
}
