package com.valsalia.sql.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of a namespace, with its columns. A new table enters its namespace's table list.
 */
public class SchemaName {

	Namespace namespace;

	private final String name;

	private final List columns = new ArrayList();

	public SchemaName(Namespace namespace, String name) {
		this.namespace = namespace;
		this.name = name;
		namespace.getTables().add(this);
	}

	public String getName() {
		return name;
	}

	public Namespace getCatalog() {
		return namespace;
	}

	public List getColumns() {
		return columns;
	}

	public void addColumn(ColumnInfo column) {
		columns.add(column);
	}

	public String toString() {
		return name;
	}
}
