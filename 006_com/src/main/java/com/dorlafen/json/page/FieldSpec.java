package com.dorlafen.json.page;

/**
 * A field a SchemaObject accepts: its name, its java.sql.Types-like type code (12 text, 4 integer,
 * 6 float, 16 date) and whether it is required.
 */
public class FieldSpec {
	public final String name;
	public final int type;
	public final boolean required;

	public FieldSpec(String name, int type, boolean required) {
		this.name = name;
		this.type = type;
		this.required = required;
	}

	public FieldSpec(String name, int type) {
		this(name, type, false);
	}
}
