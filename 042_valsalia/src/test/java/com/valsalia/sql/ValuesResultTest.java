package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import com.valsalia.global.ObjectList;

class ValuesResultTest {

	private static ObjectList list(Object... values) {
		ObjectList list = new ObjectList();
		for (Object value : values)
			list.add(value);
		return list;
	}

	@Test
	void typesColumnsByTheFirstRowAndRefusesRowsOfAnotherWidth() throws Exception {
		ValuesResult values = new ValuesResult("VALUES", list("ID", "NAME"),
				list(new Object[] { 7, null }, new Object[] { 8, "b" }), null, null);
		ResultSet rs = values.getResult();
		assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(1));
		assertEquals(Types.NULL, rs.getMetaData().getColumnType(2));
		assertTrue(rs.next());
		assertEquals(7, rs.getInt("ID"));
		assertTrue(rs.next());
		assertEquals("b", rs.getString("name"));
		assertFalse(rs.next());
		values.closeValues(0);
		assertTrue(rs.isClosed());

		ResultSet single = new ValuesResult("VALUES", list("X"), list("p", "q"), null, null).getResult();
		assertTrue(single.next());
		assertTrue(single.next());
		assertEquals("q", single.getString(1));

		assertThrows(SQLException.class, () -> new ValuesResult("VALUES", list("ID", "NAME"),
				list(new Object[] { 1, "a" }, new Object[] { 2 }), null, null));
		assertThrows(SQLException.class, () -> new ValuesResult("VALUES", list("ID", "NAME"), list(1), null, null));
	}
}
