package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.ConnectionSettings;

/**
 * The constraints of a table's files as SQL, which AbstractTable runs again on the table it rebuilt or copied
 * (ALTER TABLE, a table copy). Written from those callers.
 */
final class Condition {

	private Condition() {
	}

	/**
	 * One CREATE INDEX statement for each constraint (a FilteredIndex) that the file kept, on the table, or on
	 * the name it is renamed to where one is given, over the constraint's columns in their order.
	 */
	static String buildSql(QualifiedName table, String renamed, ArchiveNode file, ObjectArrayList constraints,
			ConnectionSettings settings) {
		StringBuilder sql = new StringBuilder();
		for (int i = 0; i < constraints.size(); i++) {
			FilteredIndex index = (FilteredIndex) constraints.get3(i);
			sql.append("CREATE INDEX ").append(index.getSourceName()).append(" ON ")
					.append(renamed != null ? renamed : table.getName()).append(" (");
			for (int j = 0; j < index.getColumnCount(); j++)
				sql.append(j > 0 ? ", " : "").append(index.getColumnName(j));
			sql.append(");\n");
		}
		return sql.toString();
	}
}
