package com.valsalia.sql;

/**
 * An index that a statement defines: its name, its expression (a column or an array of columns),
 * its kind (flag 2 unique, flag 4 primary key) and the condition of a filtered index.
 */
public class IndexDefinition {
	public Object expression;
	public int flags;
	public String name;
	public String filterSql;
	public Object filterExpression;

	public IndexDefinition(String name, Object expression, int flags) {
		this.name = name;
		this.expression = expression;
		this.flags = flags;
	}

	public String getName(String charset) {
		return name;
	}

	/** Whether an index of this key type holds each key once: unique and primary keys. */
	public static boolean isUnique(int keyType) {
		return (keyType & 2) != 0 || (keyType & 4) != 0;
	}
}
