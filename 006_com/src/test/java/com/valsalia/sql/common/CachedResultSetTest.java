package com.valsalia.sql.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlafen.global.ObjectArrayList;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import org.junit.jupiter.api.Test;

/**
 * The in-memory result set the server hands rows from: cursor moves, column lookup and value
 * conversion.
 */
class CachedResultSetTest {

	private static CachedResultSet rows() throws SQLException {
		Column[] columns = { new Column(null, 0, "ID", Types.INTEGER, 0, 11, 0, 0, null),
				new Column(null, 1, "NAME", Types.VARCHAR, 1, 20, 0, 0, "UTF-8") };
		ObjectArrayList data = new ObjectArrayList(3);
		data.add(new Object[] { "1", "one" });
		data.add(new Object[] { "2", null });
		data.add(new Object[] { "3", "three" });
		return new CachedResultSet(columns, data, "select");
	}

	@Test
	void movesOverTheRowsAndParksOffThem() throws SQLException {
		CachedResultSet rs = rows();
		assertTrue(rs.next());
		assertEquals(1, rs.getInt("ID"));
		assertEquals("one", rs.getString(2));
		assertTrue(rs.absolute(-1));
		assertTrue(rs.isLast());
		assertEquals(3, rs.getRow());
		assertFalse(rs.relative(5));
		assertTrue(rs.isAfterLast());
		assertTrue(rs.previous());
		assertEquals(3, rs.getObject(1, Integer.class).intValue());
		assertTrue(rs.absolute(2));
		assertNull(rs.getString(" NAME "));
		assertTrue(rs.wasNull());
		assertEquals(Types.VARCHAR, rs.getMetaData().getColumnType(2));
	}

	@Test
	void refusesWhatItCannotDo() throws SQLException {
		CachedResultSet rs = rows();
		rs.next();
		assertThrows(SQLException.class, () -> rs.findColumn("AGE"));
		assertThrows(SQLException.class, () -> rs.updateInt(1, 5));
		rs.setResultSetType(ResultSet.TYPE_FORWARD_ONLY);
		assertThrows(SQLException.class, rs::previous);
		rs.close();
		assertThrows(SQLException.class, () -> rs.findColumn("ID"));
	}
}
