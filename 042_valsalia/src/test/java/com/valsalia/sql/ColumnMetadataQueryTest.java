package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

import com.valsalia.global.ObjectList;

class ColumnMetadataQueryTest {

	/**
	 * H2 drops a statement's metadata when the statement closes, while the query reads it after
	 * closing; the call statements handed out here keep theirs until the connection closes.
	 */
	private static Connection keepingMetadata(Connection h2) {
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, m, args) -> {
					Object r = m.invoke(h2, args);
					if (!m.getName().equals("prepareCall")) {
						return r;
					}
					return Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { CallableStatement.class },
							(p2, m2, a2) -> m2.getName().equals("close") ? null : m2.invoke(r, a2));
				});
	}

	@Test
	void listsTheResultColumnsThatMatchThePattern() throws Exception {
		try (Connection h2 = DriverManager.getConnection("jdbc:h2:mem:cmq", "sa", "")) {
			Connection c = keepingMetadata(h2);
			ColumnMetadataQuery q = new ColumnMetadataQuery("SELECT 1 AS A, 'x' AS BC, 2 AS B", 0, true);
			ObjectList rows = new ObjectList();
			q.fillColumns(c, rows, "CAT", "S", "P", "B_");
			assertEquals(1, rows.size());
			Object[] line = (Object[]) rows.get(0);
			assertEquals("BC", line[3]);
			assertEquals(3, line[4]);
			assertEquals(java.sql.Types.VARCHAR, line[5]);
			assertEquals(1, line[11]);
			assertEquals(0, q.getColumnCount());
		}
	}
}
