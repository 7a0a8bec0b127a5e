package com.valsalia.sql;

import com.valsalia.global.ObjectVector;

/**
 * An index that a statement defines: its name, the column expressions it is built on, and its
 * kind (3 the primary key, 2 unique, other values plain).
 */
public class IndexDefinition {
	/** Names of the index's columns, in key order. */
	public ObjectVector columnNames;
	/** The column expression, or an Object[] of them. */
	public Object expression;
	public int kind;
	private final String name;

	public IndexDefinition(String name, int kind, Object expression, ObjectVector columnNames) {
		this.name = name;
		this.kind = kind;
		this.expression = expression;
		this.columnNames = columnNames;
	}

	/** The index name. */
	public String evaluate(String encoding) {
		return name;
	}

	/** Position of the column definition (a FieldHint) with the given name, or -1. */
	public static int findFieldDef(ObjectVector fieldDefs, String name) {
		for (int i = 0; i < fieldDefs.size(); i++) {
			Object f = fieldDefs.get(i);
			if (f instanceof FieldHint && name.equalsIgnoreCase(((FieldHint) f).getName()))
				return i;
		}
		return -1;
	}
}
