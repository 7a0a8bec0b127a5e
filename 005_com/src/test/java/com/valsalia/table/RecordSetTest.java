package com.valsalia.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import org.junit.jupiter.api.Test;

class RecordSetTest {
	/** A lower-case column name of a result set is found by name, in any case. */
	@Test
	void readsAValueByALowerCaseColumnName() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:")) {
			RecordSet rs = new RecordSet(c.createStatement().executeQuery("SELECT 'v' AS \"name\""));
			assertTrue(rs.next());
			assertEquals("v v", rs.getValue("name") + " " + rs.getString("Name"));
		}
	}
}
