package com.valsalia.data.export.column;

import com.valsalia.data.export.mapping3.DataType;

/**
 * Creates the schemas, tables and columns that metadata readers and mappings hand out.
 */
public final class TableFactory {

	private TableFactory() {
	}

	public static QualifiedName createSchema(String catalog, String schema) {
		return new QualifiedNameImpl(catalog, schema);
	}

	/** A table, enabled when it is a base table rather than a view. */
	public static Table createTable(QualifiedName schema, String name, boolean isTable) {
		return new SimpleTable(schema, name, isTable);
	}

	/**
	 * A column as the metadata describes it. An existing target table's columns come from here
	 * too, and MappingTask takes them as DbTable, so they are settable.
	 */
	public static Column createColumn(String name, DataType type, boolean nullable, int precision, int scale, int ordinal) {
		return new SettableDefaultColumn(name, type, nullable, precision, scale, ordinal);
	}

	/** A target column that the mapping may change. */
	public static DbTable create(String name, DataType type, boolean nullable, int precision, int scale, int ordinal) {
		return new SettableDefaultColumn(name, type, nullable, precision, scale, ordinal);
	}
}
