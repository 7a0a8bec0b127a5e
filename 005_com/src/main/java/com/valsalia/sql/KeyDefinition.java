/*
 * Describes one key or index constraint and turns column and constraint lists into key groups and
 * a CREATE INDEX statement. buildKeyDefinitions sorts definitions into five slots by type:
 * primary, unique, plain key, type 164 and foreign. createIndexSql reads slots 0 to 2 only. It
 * renders each entry as a quoted name and a column expression with PRIMARY KEY, UNIQUE, DESC or
 * for suffixes, then joins them into one statement naming an index file and the target table.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.DbValue;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import java.sql.SQLException;

public class KeyDefinition {
	public static final int TYPE_KEY = 1972082910;
	public int type;
	public String name;
	public ObjectList columns;
	public Object column;
	public int order;
	public String condition;
	public ObjectList values;
	public static final int ORDER_ASC = 1;
	public static final int ORDER_DESC = 2;
	public static final int RULE_CASCADE = 0;
	public static final int RULE_RESTRICT = 1;
	public static final int RULE_SET_NULL = 2;
	public static final int RULE_NO_ACTION = 3;
	public static final int RULE_SET_DEFAULT = 4;
	public static final int RULE_DEFERRED = 5;

	public KeyDefinition(int type, String name, ObjectList columns) {
		this.type = type;
		this.name = name;
		this.columns = columns;
	}

	/**
	 * Returns null when no key of any kind was found, else a five-slot array in which empty groups
	 * stay null.
	 */
	public static ObjectList[] buildKeyDefinitions(ObjectList columns, ObjectList constraints) throws SQLException {
		KeyDefinition primary = null;
		ObjectList unique = new ObjectList(), indexes = new ObjectList(), memo = new ObjectList(), foreign = new ObjectList();
		if (columns != null) {
			for (int i = 0; i < columns.size(); i++) {
				DbValue value = ((DbValue) columns.get(i));
				// A signed column value marks a primary key column and a case-sensitive one a
				// single-column unique key; a second primary key, from columns or constraints,
				// throws.
				if (value.isSigned()) {
					if (primary != null)
						throw SqlErrors.createSqlException("More than one primary key definition: " + value.getString(), 270337);
					primary = new KeyDefinition(116, null, new ObjectList());
					primary.columns.add(value.getString());
				}
				if (value.isCaseSensitive()) {
					KeyDefinition def = new KeyDefinition(94, null, new ObjectList());
					def.columns.add(value.getString());
					unique.add(def);
				}
			}
		}
		if (constraints != null) {
			for (int i = 0; i < constraints.size(); i++) {
				KeyDefinition def = (KeyDefinition) constraints.get(i);
				// When columns are given, each constraint column must exist among them, matched
				// ignoring case; for example a constraint on ID passes for a column titled id.
				if (def.columns != null) {
					for (int x = 0; x < def.columns.size(); x++) {
						String column = (String) def.columns.get(x);
						if (columns != null && KeyDefinition.indexOfColumn(columns, column) < 0)
							throw SqlErrors.createSqlException("Invalid column name: " + column, 213249);
					}
				}
				// Constraints whose type is not listed here are dropped without error.
				switch (def.type) {
				case 116:
					if (primary != null)
						throw SqlErrors.createSqlException("More than one primary key definition", 270337);
					primary = def;
					break;
				case 113:
					foreign.add(def);
					break;
				case 94:
					unique.add(def);
					break;
				case TYPE_KEY:
					indexes.add(def);
					break;
				case 164:
					memo.add(def);
					break;
				}
			}
		}
		ObjectList[] ret = null;
		if (primary != null || unique.size() != 0 || indexes.size() != 0 || memo.size() != 0 || foreign.size() != 0) {
			ret = new ObjectList[5];
			if (primary != null) {
				ret[0] = new ObjectList();
				ret[0].add(primary);
			}
			if (unique.size() != 0)
				ret[1] = unique;
			if (indexes.size() != 0)
				ret[2] = indexes;
			if (memo.size() != 0)
				ret[3] = memo;
			if (foreign.size() != 0)
				ret[4] = foreign;
		}
		return ret;
	}

	/**
	 * Entries that are neither DataType nor DbValue are skipped but still count toward the index
	 * returned.
	 */
	public static int indexOfColumn(ObjectList columns, String name) {
		for (int i = 0; i < columns.size(); i++) {
			Object o = columns.get(i);
			String title;
			if (o instanceof DataType)
				title = ((DataType) o).getColumnLabel();
			else if (o instanceof DbValue)
				title = ((DbValue) o).getString();
			else
				continue;
			if (name.equalsIgnoreCase(title))
				return i;
		}
		return -1;
	}

	public static final String createIndexSql(QualifiedName file, ObjectList[] keys) {
		return createIndexSql(file, file.getLabel(), null, keys, null);
	}

	/**
	 * Every column goes into slot 2 after its data text is copied into errorText and its meta
	 * text, if any, into sourceName, which createIndexSql reads as the expression and the for
	 * clause.
	 */
	public static final String createIndexSqlFromColumns(QualifiedName file, String table, ResourcePath path, ObjectList columns, StorageConfig config) {
		ObjectList[] keys = new ObjectList[3];
		for (int i = 0; i < columns.size(); i++) {
			ColumnInfo column = (ColumnInfo) columns.get(i);
			if (keys[2] == null) {
				keys[2] = new ObjectList();
			}
			column.errorText = column.getData().toString();
			if (column.getMeta() != null) {
				column.sourceName = column.getMeta().toString();
			}
			keys[2].add(column);
		}
		return createIndexSql(file, table, path, keys, config.charset);
	}

	public static final String createIndexSql(QualifiedName file, String table, ResourcePath path, ObjectList[] keys, String tableNameInSql) {
		String sql = null;
		// Returns null unless slot 0, 1 or 2 yields at least one entry.
		if (keys != null && (keys[0] != null || keys[1] != null || keys[2] != null)) {
			ObjectList name = new ObjectList();
			ObjectList columns = new ObjectList();
			for (int z = 0; z <= 2; z++) {
				if (keys[z] != null) {
					for (int i = 0; i < keys[z].size(); i++) {
						Object o = keys[z].get(i);
						String keyName = "";
						ColumnInfo column = null;
						String columnName = "";
						if (o instanceof KeyDefinition) {
							KeyDefinition def = (KeyDefinition) o;
							// Several columns give a name joined by underscores and an expression
							// of quoted names joined by plus, for example A and B give A_B and
							// "A"+"B"; a non-null def.name replaces the generated name.
							if (def.columns != null) {
								for (int ii = 0; ii < def.columns.size(); ii++) {
									if (ii > 0) {
										keyName += "_";
										columnName += "+";
									}
									keyName += def.columns.get(ii);
									columnName += "\"" + def.columns.get(ii) + "\"";
								}
							} else {
								column = (ColumnInfo) def.column;
								keyName = column.getIndexName(tableNameInSql);
							}
							if (def.name != null)
								keyName = def.name;
						} else {
							column = (ColumnInfo) o;
							keyName = column.getIndexName(tableNameInSql);
						}
						// A ColumnInfo's errorText replaces any joined expression.
						if (column != null)
							columnName = column.errorText;
						switch (z) {
						case 0:
							columnName += " PRIMARY KEY";
							break;
						case 1:
							columnName += " UNIQUE";
							break;
						case 2:
							// Slot 2 entries with a ColumnInfo read it here. Flag bit 4 adds PRIMARY KEY,
							// which wins over bit 2 (UNIQUE). flagArray[0] adds DESC.
							if (column == null)
								break;
							if ((column.getFlags() & 4) != 0) {
								columnName += " PRIMARY KEY";
							} else if ((column.getFlags() & 2) != 0) {
								columnName += " UNIQUE";
							}
							if (column.flagArray[0])
								columnName += " DESC";
							break;
						}
						if (column != null && column.sourceName != null) {
							columnName += " for " + column.sourceName;
						}
						name.add("\"" + keyName + "\"");
						columns.add(columnName);
					}
				}
			}
			if (columns.size() > 0) {
				StringBuffer buf = new StringBuffer();
				buf.append("CREATE INDEX ");

				for (int i = 0; i < name.size(); i++) {
					if (i > 0)
						buf.append(',');
					buf.append((String) name.get(i));
				}
				buf.append(" of \"");
				// The index file is the table, or the file label, plus the path's extension when
				// the path's parent equals the file label; otherwise it is the path's full path.
				if (path == null) {
					buf.append(table == null ? file.getLabel() : table);
				} else {
					if (path.getParentPath().equalsIgnoreCase(file.getLabel())) {
						buf.append(table == null ? file.getLabel() : table);
						if (path.getExtension() != null) {
							buf.append('.');
							buf.append(path.getExtension());
						}
					} else
						buf.append(path.getFullPath());
				}
				buf.append("\"");
				buf.append(" ON ");
				buf.append(QualifiedName.quoteQualifiedName(file, (table == null ? file.getLabel() : table)));
				buf.append(" (");
				for (int i = 0; i < columns.size(); i++) {
					if (i > 0)
						buf.append(',');
					buf.append((String) columns.get(i));
				}
				buf.append(" );");
				sql = buf.toString();
			}
		}
		return sql;
	}

}
