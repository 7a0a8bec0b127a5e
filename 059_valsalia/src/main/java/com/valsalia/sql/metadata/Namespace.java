package com.valsalia.sql.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalog or schema of a database, with the tables listed in it.
 */
public class Namespace {

	String catalog;

	String schema;

	Container container;

	private final List tables = new ArrayList();

	public Namespace(String catalog, String schema, Container container) {
		this.catalog = catalog;
		this.schema = schema;
		this.container = container;
	}

	public String getCatalogName() {
		return catalog;
	}

	public String getSchemaName() {
		return schema;
	}

	/** The schema's name; a catalog-only namespace has none. */
	public String getName() {
		return schema;
	}

	public List getTables() {
		return tables;
	}

	/** "catalog.schema", or whichever of the two is set. */
	public String toString() {
		if (catalog == null) return schema == null ? "" : schema;
		if (schema == null) return catalog;
		return catalog + "." + schema;
	}
}
