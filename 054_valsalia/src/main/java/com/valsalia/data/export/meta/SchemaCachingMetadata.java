package com.valsalia.data.export.meta;

import com.valsalia.data.export.column.Column;
import com.valsalia.data.export.column.QualifiedName;
import com.valsalia.data.export.column.Table;
import com.valsalia.data.export.mapping3.TypeProvider;
import java.util.ArrayList;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract base class for implementations of {@link MetadataSource} which load
 * all database schema information in one operation, rather than loading it on a
 * per-table or per-schema basis.
 */
abstract class SchemaCachingMetadata extends BaseMetadata {

	/**
	 * Keys are the QualifiedName and Table objects, matched by HashMap through equals and
	 * hashCode.
	 */
	protected HashMap tablesBySchema = new HashMap();
	protected HashMap columnsByTable = new HashMap();
	/**
	 * Null until the first addSchema or getSchemas call.
	 */
	protected List schemas = null;

	/**
	 * Instantiates a new Schema caching metadata.
	 * @param con
	 *            the con
	 * @param typeReg
	 *            the type reg
	 */
	SchemaCachingMetadata(Connection con, TypeProvider typeReg) {
		super(con, typeReg);
	}

	/**
	 * Populate {@link #tablesBySchema} with details for the tables of a schema.
	 * @param owner
	 *            the owner
	 * @throws SQLException
	 *             the sql exception
	 */
	protected abstract void loadTables(QualifiedName owner) throws SQLException;

	/**
	 * Add the details of a table to {@link #tablesBySchema}.
	 * @param table
	 *            the table
	 */
	protected void addTable(Table table) {
		QualifiedName schema = table.getOwner();

		List tablesForSchema = (List) tablesBySchema.get(schema);
		if (tablesForSchema == null) {
			tablesForSchema = new ArrayList();
			tablesBySchema.put(schema, tablesForSchema);
		}
		tablesForSchema.add(table);
	}

	/**
	 * Add the details of a table column to {@link #columnsByTable}.
	 * @param table
	 *            the table
	 * @param column
	 *            the column
	 */
	protected void addColumn(Table table, Column column) {
		List columnsForTable = (List) columnsByTable.get(table);
		if (columnsForTable == null) {
			columnsForTable = new ArrayList();
			columnsByTable.put(table, columnsForTable);
		}
		columnsForTable.add(column);
	}

	/**
	 * Populate {@link #columnsByTable} with details for the columns of a table.
	 * @param source
	 *            the source
	 * @throws SQLException
	 *             the sql exception
	 */
	protected abstract void loadColumns(Table source, TypeProvider typeReg) throws SQLException;

	/**
	 * Determines whether two strings representing a table name match,
	 * for instance by considering case in some databases.
	 * @param s
	 *            the s
	 * @param s1
	 *            the s 1
	 * @return the boolean
	 */
	abstract protected boolean namesMatch(String s, String s1);

	/**
	 * Load from catalogs.
	 * @throws SQLException
	 *             the sql exception
	 */
	abstract protected void loadFromCatalogs() throws SQLException;

	/**
	 * Add schema boolean.
	 * @param s
	 *            the s
	 * @return the boolean
	 */
	public boolean addSchema(QualifiedName s) {
		if (schemas == null)
			schemas = new ArrayList();
		// Duplicates are not checked; the list's add result is returned.
		return schemas.add(s);
	}

	/**
	 * Gets schema.
	 * @param name
	 *            the name
	 * @return the schema
	 * @throws SQLException
	 *             the sql exception
	 */
	public QualifiedName getSchema(String name) throws SQLException {
		Iterator it = getSchemas().iterator();
		while (it.hasNext()) {
			QualifiedName schema = (QualifiedName) it.next();
			// Schema names compare exactly; table names go through namesMatch.
			if (schema.getName().equals(name))
				return schema;
		}
		return null;
	}

	/**
	 * Gets columns.
	 * @param table
	 *            the table
	 * @return the columns
	 * @throws SQLException
	 *             the sql exception
	 */
	public List getColumns(Table table) throws SQLException {
		List columns = (List) columnsByTable.get(table);
		// The empty list is stored before loadColumns, so addColumn calls append to it. A table
		// with no columns is not reloaded on the next call.
		if (columns == null) {
			columns = new ArrayList();
			columnsByTable.put(table, columns);
			loadColumns(table, typeRegistry);
		}
		// Read-only view of the cached list, so later addColumn calls show through it.
		return Collections.unmodifiableList(columns);
	}

	/**
	 * Gets indexes.
	 * @param table
	 *            the table
	 * @return the indexes
	 */
	public List getIndexes(Table table) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Gets schemas.
	 * @return the schemas
	 * @throws SQLException
	 *             the sql exception
	 */
	public List getSchemas() throws SQLException {
		// Loads when the list is empty as well as when it is null. A source that finds no schemas
		// therefore queries again on every call. A schema added with addSchema beforehand
		// suppresses the load.
		if (schemas == null || schemas.size() == 0) {
			if (schemas == null)
				schemas = new ArrayList();
			loadFromCatalogs();
		}

		return Collections.unmodifiableList(schemas);
	}

	/**
	 * Gets table.
	 * @param schema
	 *            the schema
	 * @param name
	 *            the name
	 * @return the table
	 * @throws SQLException
	 *             the sql exception
	 */
	public Table getTable(QualifiedName schema, String name) throws SQLException {
		Iterator it = getTables(schema).iterator();
		while (it.hasNext()) {
			Table table = (Table) it.next();
			if (namesMatch(table.getName(), name))
				return table;
		}
		return null;
	}

	/**
	 * Gets tables.
	 * @param schema
	 *            the schema
	 * @return the tables
	 * @throws SQLException
	 *             the sql exception
	 */
	public List getTables(QualifiedName schema) throws SQLException {
		List tables = (List) tablesBySchema.get(schema);
		// The entry is stored before loadTables, so addTable calls, from it or from a later
		// catalog load, append to this same list.
		if (tables == null) {
			tables = new ArrayList();
			tablesBySchema.put(schema, tables);
			loadTables(schema);
		}
		// Returns a copy, unlike getColumns, so callers may change it without touching the cache.
		return new ArrayList(tables);
	}

	/**
	 * Has table boolean.
	 * @param schema
	 *            the schema
	 * @param name
	 *            the name
	 * @return the boolean
	 * @throws SQLException
	 *             the sql exception
	 */
	public boolean hasTable(QualifiedName schema, String name) throws SQLException {
		Iterator it = getTables(schema).iterator();
		while (it.hasNext()) {
			Table table = (Table) it.next();
			if (namesMatch(table.getName(), name))
				return true;
		}
		return false;
	}
}
