package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.ConnectionSettings;

/**
 * A table constraint as the parser gives it (NodeFactory): its kind (116 and 94 over key columns, 113 a check of
 * its value, 166 a reference to another table's columns), its name where one is given and its columns; and the
 * SQL that builds a table's constraints as indexes (DatabaseConnectionBase, AbstractTable). Written from those
 * callers.
 */
class Condition {

	final int kind;

	final String name;

	final ObjectArrayList columns;

	/** A check's condition. */
	Object value;

	/** The table and columns a reference names, and its ON UPDATE option. */
	String refTable;

	ObjectArrayList refColumns;

	int option;

	Condition(int kind, String name, ObjectArrayList columns) {
		this.kind = kind;
		this.name = name;
		this.columns = columns;
	}

	/**
	 * A CREATE INDEX statement for each key constraint (116, 94) of a CREATE TABLE's definition (its column types and
	 * its constraints, pks[1], null where it has none), named as the constraint or else as its first column; null
	 * where there is none.
	 */
	static String createIndexSql(QualifiedName table, ObjectArrayList[] pks) {
		StringBuilder sql = new StringBuilder();
		for (int i = 0; pks[1] != null && i < pks[1].size(); i++) {
			Condition c = (Condition) pks[1].get(i);
			if (c.kind == 116 || c.kind == 94) {
				String[] names = new String[c.columns.size()];
				for (int j = 0; j < names.length; j++)
					names[j] = String.valueOf(c.columns.get(j));
				append(sql, c.name != null ? c.name : names[0], table.getName(), names);
			}
		}
		return sql.length() == 0 ? null : sql.toString();
	}

	/**
	 * The CREATE INDEX statements AbstractTable runs again for the constraints (FilteredIndex) a file kept, on the
	 * table or on the name it is renamed to where one is given, over each constraint's columns in their order.
	 */
	static String buildSql(QualifiedName table, String renamed, ArchiveNode file, ObjectArrayList constraints,
			ConnectionSettings settings) {
		StringBuilder sql = new StringBuilder();
		for (int i = 0; i < constraints.size(); i++) {
			FilteredIndex index = (FilteredIndex) constraints.get(i);
			String[] names = new String[index.getColumnCount()];
			for (int j = 0; j < names.length; j++)
				names[j] = index.getColumnName(j);
			append(sql, index.getSourceName(), renamed != null ? renamed : table.getName(), names);
		}
		return sql.toString();
	}

	private static void append(StringBuilder sql, String index, String table, String[] columns) {
		sql.append("CREATE INDEX ").append(index).append(" ON ").append(table).append(" (")
				.append(String.join(", ", columns)).append(");\n");
	}
}
