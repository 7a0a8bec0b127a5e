package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSetMetaData;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.DataSetResult;

class ChainedResultTest {

	private static DataSetResult rows(Object[]... values) {
		ColumnDescriptor[] columns = {
				new ColumnDescriptor("T", 0, "ID", Types.INTEGER, ResultSetMetaData.columnNoNulls, 11, 0, 0, null),
				new ColumnDescriptor("T", 0, "NAME", Types.VARCHAR, ResultSetMetaData.columnNullable, 20, 0, 0, null) };
		ObjectList list = new ObjectList();
		for (Object[] row : values)
			list.add(row);
		return new DataSetResult(columns, list, null);
	}

	@Test
	void readsTheRowsOfTheFirstThenTheSecond() throws Exception {
		ChainedResult r = new ChainedResult(rows(new Object[] { 1, "a" }, new Object[] { 2, "b" }),
				rows(new Object[] { 3, null }));
		assertEquals(3, r.getRowCount(true));
		assertTrue(r.next());
		assertEquals(1, r.getInt("id"));
		assertTrue(r.next());
		assertEquals("b", r.getString(2));
		assertTrue(r.next());
		assertEquals("3", r.getString(1));
		assertNull(r.getString("NAME"));
		assertTrue(r.wasNull());
		assertFalse(r.next());
		assertTrue(r.isAfterLast());
		assertEquals("NAME", r.getMetaData().getColumnName(2));
		r.close();
		assertThrows(java.sql.SQLException.class, r::next);
	}
}
