package com.valsalia.sql.common;

import com.valsalia.global.NameHashtable;

/**
 * A column of a result: its table, name, type attributes, nullability and the encoding of its
 * text, with the type name it was declared with. Written from its callers (TypedColumn copies its
 * attributes and declared type name; the tables and the VALUES result build one per column, and
 * the result sets look columns up by name through buildIndex).
 */
public class ColumnDescriptor extends ColumnInfo {
	private static final long serialVersionUID = 1L;

	protected String declaredTypeName;
	protected String tableName;
	protected int index;
	protected String name;
	protected int nullable;
	protected String encoding;

	public ColumnDescriptor(String tableName, int index, String name, int sqlType, int nullable,
			int displaySize, int scale, int attributes, String encoding) {
		this.tableName = tableName;
		this.index = index;
		this.name = name;
		setSqlType(sqlType);
		this.nullable = nullable;
		setPrecision(displaySize);
		setDisplaySize(displaySize);
		setScale(scale);
		setAttributes(attributes);
		this.encoding = encoding;
	}

	public String getDeclaredTypeName() {
		return declaredTypeName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getName() {
		return name;
	}

	/** One of ResultSetMetaData's columnNoNulls, columnNullable, columnNullableUnknown. */
	public int getNullable() {
		return nullable;
	}

	/**
	 * The 0-based position of each column by its name, without case; of two columns with one
	 * name the first is found.
	 */
	public static NameHashtable buildIndex(ColumnDescriptor[] descriptors) {
		NameHashtable index = new NameHashtable(descriptors.length * 2 + 1, true);
		for (int i = descriptors.length - 1; i >= 0; i--)
			if (descriptors[i].getName() != null)
				index.put(descriptors[i].getName(), Integer.valueOf(i));
		return index;
	}
}
