package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlafen.json.JsonTypedNode;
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

	@Test
	void refusesMismatchedBrackets() {
		SQLException e = assertThrows(SQLException.class, () -> new XmlReaderPool(null, null).lookup(false, "[1}"));
		assertTrue(e.getMessage().contains("} can not close ["), e.getMessage());
	}
}
