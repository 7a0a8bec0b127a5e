package com.valsalia.data.export.meta;

import com.valsalia.data.export.column.QualifiedName;
import com.valsalia.data.export.column.Table;

import java.sql.SQLException;
import java.util.List;

/**
 * Interface for types providing schema information about database objects.
 */
public interface MetadataSource {

	/**
	 * Add schema boolean.
	 * @param sch
	 *            the sch
	 * @return the boolean
	 */
	public boolean addSchema(QualifiedName sch);

	/**
	 * Gets schema.
	 * @param name
	 *            the name
	 * @return the schema
	 * @throws SQLException
	 *             the sql exception
	 */
	QualifiedName getSchema(String name) throws SQLException;

	/**
	 * Gets schemas.
	 * @return the schemas
	 * @throws SQLException
	 *             the sql exception
	 */
	public List getSchemas() throws SQLException;

	/**
	 * Returns the columns in order in which they appear in the supplied table.
	 * @param table
	 *            the table
	 * @return the columns
	 * @throws SQLException
	 *             the sql exception
	 */
	List getColumns(Table table) throws SQLException;

	/**
	 * Returns a table with the given schema and name or null if it doesn't
	 * exist.
	 * @param schema
	 *            the schema
	 * @param name
	 *            the name
	 * @return the table
	 * @throws SQLException
	 *             the sql exception
	 */
	Table getTable(QualifiedName schema, String name) throws SQLException;

	/**
	 * Gets tables.
	 * @param schema
	 *            the schema
	 * @return the tables
	 * @throws SQLException
	 *             the sql exception
	 */
	List getTables(QualifiedName schema) throws SQLException;

	/**
	 * Returns true if the {@code schema} contains a table with the given name or
	 * false otherwise.
	 * @param schema
	 *            the schema
	 * @param name
	 *            the name
	 * @return the boolean
	 * @throws SQLException
	 *             the sql exception
	 */
	boolean hasTable(QualifiedName schema, String name) throws SQLException;

	/**
	 * Gets indexes.
	 * @param table
	 *            the table
	 * @return the indexes
	 * @throws SQLException
	 *             the sql exception
	 */
	List getIndexes(Table table) throws SQLException;
}
