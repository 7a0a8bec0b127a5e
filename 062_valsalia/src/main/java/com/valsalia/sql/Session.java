package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.expression.Condition;
import com.valsalia.global.IntArrayList;

import java.sql.SQLException;

/**
 * A table's session with its indexes and the statement engine: it reads the record numbers an
 * index gives for a condition's encoded keys (ExcelSession), and works out a field no index of the
 * table holds from a row's values (AbstractTable2.runCallable, in mode 4096), which is the
 * statement engine's work: not in this build, so that part refuses, as QueryExecutor does.
 */
class Session {
	protected void close() throws SQLException {
	}

	/** The record numbers index holds under keys that meet condition's operator. */
	IntArrayList readIndex(IndexDefinition index, ColumnDef condition, byte[][] keys, ConnectionInfo info, String charset)
			throws SQLException {
		Condition c = new Condition(condition.opCode, condition.indexExpr, condition.value);
		if (index instanceof UniqueKeyIndex)
			return ((UniqueKeyIndex) index).collectMatches(c, keys, -1);
		return ((MemoryIndex) index).search(c, keys, info.flags);
	}

	static int execute(AbstractTable2 table, int mode, String name, Object[] values, int policy) throws SQLException {
		throw new SQLException("The statement engine is not in this build: " + name + " of " + table.getName());
	}
}
