package com.valsalia.sql;

import com.valsalia.sql.common.TableIdentifier;
import com.valsalia.util.ObjectList;
import com.valsalia.util.SqlErrors;

import java.sql.SQLException;

/**
 * Statements the engine writes itself, such as the one that stores generated keys. Such a
 * statement is run through the SQL parser, whose tables this release holds empty, so none is
 * written: the job stops here.
 */
public final class SqlGenerator {
	private SqlGenerator() {
	}

	/** The values of the first column of each row. */
	public static ObjectList toValueList(Object columns, ObjectList rows) {
		ObjectList values = new ObjectList(rows.size());
		for (int i = 0; i < rows.size(); i++) {
			Object r = rows.get(i);
			values.add(r instanceof Object[] ? ((Object[]) r)[0] : r);
		}
		return values;
	}

	public static String toUpdateStatement(TableIdentifier table, ObjectList values) throws SQLException {
		if (values.size() == 0) {
			return null;
		}
		throw SqlErrors.create("Failed to store the generated keys of " + table
				+ ": the SQL parser's tables are empty in this release.", 0x42000);
	}
}
