package com.dorlafen.json.binding;

/**
 * A bound setting: its name, the java.sql.Types code its values convert to, and whether
 * ColumnBinder.accepts is asked before a value is stored.
 */
public class Column {
	public final String name;
	public final int type;
	public final boolean validate;

	public Column(String name, int type, boolean validate) {
		this.name = name;
		this.type = type;
		this.validate = validate;
	}

	public Column(String name, int type) {
		this(name, type, false);
	}
}
