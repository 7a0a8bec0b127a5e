package com.valsalia.sql;

import com.valsalia.global.ObjectVector;
import com.valsalia.sql.common.ColumnResolver;

/**
 * The constraints of an ALTER TABLE, put back into SQL to be run on their own.
 */
public final class ConstraintSql {
	private ConstraintSql() {
	}

	/** The constraint clauses, each prefixed when a prefix is given. */
	public static ObjectVector buildConstraints(String prefix, ObjectVector constraints) {
		ObjectVector clauses = new ObjectVector(constraints.size());
		for (int i = 0; i < constraints.size(); i++)
			clauses.add(prefix == null ? String.valueOf(constraints.get(i)) : prefix + " " + constraints.get(i));
		return clauses;
	}

	/** ALTER TABLE adding the clauses; null when there are none. */
	public static String toAlterSql(ColumnResolver table, ObjectVector clauses) {
		if (clauses.size() == 0)
			return null;
		StringBuilder sql = new StringBuilder("ALTER TABLE ").append(table.getTableName());
		for (int i = 0; i < clauses.size(); i++)
			sql.append(i == 0 ? " ADD " : ", ADD ").append(clauses.get(i));
		return sql.toString();
	}
}
