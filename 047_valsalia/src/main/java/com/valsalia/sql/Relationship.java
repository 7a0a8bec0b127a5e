package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.TableName;

/**
 * A key or index of a table as SharedAccessDatabase creates and rebuilds tables with them: its kind,
 * name and columns, the index it keeps when a table is rebuilt, and for a foreign key its flags
 * (1 and 2, the cascades) and the table and columns it references. A table's keys come in five
 * lists: primary key (0), unique (1), index (2), foreign key (3) and check (4). The indexes are
 * made by the SQL buildRelationshipSql gives; the foreign keys by SharedAccessDatabase itself. Written
 * from SharedAccessDatabase.
 */
public class Relationship {
	public static final int PRIMARY = 0, UNIQUE = 1, INDEX = 2, FOREIGN = 3;

	public int kind;
	public String name;
	public ObjectArrayList columns;
	/** The index a rebuilt table keeps (its kind: 4 primary key, 2 unique). */
	public IndexDef index;
	public int flags;
	public String referencedTable;
	public ObjectArrayList referencedColumns;

	public Relationship(int kind, String name, ObjectArrayList columns) {
		this.kind = kind;
		this.name = name;
		this.columns = columns;
	}

	/** The foreign keys of an ALTER TABLE in their list (3), added to lists when given. */
	public static ObjectArrayList[] parseRelationships(ObjectArrayList[] lists, ObjectArrayList foreignKeys) {
		if (lists == null)
			lists = new ObjectArrayList[5];
		if (lists[FOREIGN] == null)
			lists[FOREIGN] = new ObjectArrayList();
		for (int i = 0; i < foreignKeys.size(); i++)
			lists[FOREIGN].add(foreignKeys.getElement(i));
		return lists;
	}

	/**
	 * The CREATE INDEX statements of a table's primary key, unique keys and indexes, separated by
	 * semicolons; null when it has none.
	 */
	public static String buildRelationshipSql(TableName table, ObjectArrayList[] lists) {
		if (lists == null)
			return null;
		StringBuilder sql = new StringBuilder();
		for (int list = PRIMARY; list <= INDEX; list++) {
			for (int i = 0; lists[list] != null && i < lists[list].size(); i++) {
				Relationship key = (Relationship) lists[list].getElement(i);
				int kind = key.index != null ? key.index.kind : list == PRIMARY ? 4 : list == UNIQUE ? 2 : 0;
				sql.append(kind == 2 ? "CREATE UNIQUE INDEX [" : "CREATE INDEX [").append(key.name).append("] ON ")
						.append(TableName.quoteName(table, table.getTableName())).append(" (");
				for (int c = 0; c < key.columns.size(); c++)
					sql.append(c > 0 ? ", [" : "[").append(key.columns.getElement(c)).append(']');
				sql.append(kind == 4 ? ") WITH PRIMARY;" : ");");
			}
		}
		return sql.length() == 0 ? null : sql.toString();
	}
}
