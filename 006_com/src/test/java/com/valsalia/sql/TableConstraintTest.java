package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlafen.global.ObjectArrayList;
import org.junit.jupiter.api.Test;

/** The index statement for a table's keys, as an Access ALTER TABLE rebuilds them. */
class TableConstraintTest {

	@Test
	void aPlainIndexWithAColumnListIsKeyedOnItsColumns() {
		ObjectArrayList columns = new ObjectArrayList();
		columns.add("Placed");
		ObjectArrayList[] constraints = new ObjectArrayList[5];
		constraints[TableConstraint.KIND_INDEX] = new ObjectArrayList();
		constraints[TableConstraint.KIND_INDEX].add(new TableConstraint(TableConstraint.TYPE_INDEX, "ByPlaced", columns));
		assertEquals("CREATE INDEX \"ByPlaced\" of \"Orders\" ON \"Orders\" (\"Placed\" );",
				TableConstraint.createIndexSql(new ConnectionProperties("Orders"), constraints));
	}
}
