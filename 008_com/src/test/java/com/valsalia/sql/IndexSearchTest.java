package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlafen.io.AbstractLobStream;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.io.StorageFactory;
import org.junit.jupiter.api.Test;

class IndexSearchTest {

	/** An index's entries are searched by the key of a value: equal keys give their rows, a range the rows past it. */
	@Test
	void findsTheRowsOfAKey() throws Exception {
		ConnectionSettings settings = new ConnectionSettings(0, null, null, null);
		AbstractLobStream file = StorageFactory.openTempFile("idx", settings);
		ColumnDef def = new ColumnDef();
		def.expression = "CITY";
		def.length = 10;
		def.descending = new boolean[] { false };
		FileTable.createHeader(true, file, false, def, null);
		BaseNode index = IndexTag.loadChildren(new AbstractLobStream[] { file }, 0, (short) 48, settings, null)[0];
		index.setValue("CITY");
		index.accessor.writeRow("LYON".getBytes(), 7);
		index.accessor.writeRow("PARIS".getBytes(), 3);
		index.accessor.writeRow("PARIS".getBytes(), 9);
		index.accessor.flush();

		ExpressionRef city = new ExpressionRef(index, 10, "CITY");
		ResultRows paris = city.evaluate(null, new FilterCondition(0, 1036, null, "PARIS", "CITY", null, 0), "PARIS", "k",
				settings, null);
		assertEquals(2, paris.getRowCount());
		ResultRows after = city.evaluate(null, new FilterCondition(0, 1031, null, "MADRID", "CITY", null, 0), "MADRID",
				"k", settings, null);
		assertEquals(2, after.getRowCount());
	}
}
