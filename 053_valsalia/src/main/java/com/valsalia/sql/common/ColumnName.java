package com.valsalia.sql.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The name of a column together with its catalog, schema and table name, and
 * an optional label.
 */
public class ColumnName implements Serializable {

	private String catalogName = null;

	private String schemaName = null;

	private String tableName = null;

	private String label = null;

	private static final long SERIAL_VERSION = 2L;

	public String getCatalogName() {
		return catalogName;
	}

	/**
	 * set the catalog name; "." and "\".\"" are stored as null.
	 */
	protected void setCatalogName(String catalogName) {
		// Both "." and its quoted form mean "no catalog"; ColumnMetaData later reports a null
		// catalog as "".
		if (".".equals(catalogName) || "\".\"".equals(catalogName))
			catalogName = null;
		this.catalogName = catalogName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	/**
	 * set the schema name; "." and "\".\"" are stored as null.
	 */
	public void setSchemaName(String schemaName) {
		if (".".equals(schemaName) || "\".\"".equals(schemaName))
			schemaName = null;
		this.schemaName = schemaName;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * set the table name. */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * get the column label.
	 * @return column label name or null if no column label assigned.
	 */
	public String getLabel() {
		return this.label;
	}

	/**
	 * set the column label name. If the given label is null, no label is
	 * assigned.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Same as toString().
	 */
	public String getDisplayName() {
		return this.toString();
	}

	/**
	 * Return a string name for this column, using either the label name if one
	 * was assigned, or the table name if a label was not assigned.
	 */
	@Override
	public String toString() {
		// With no label this falls back to the table name, so it can return null when neither is
		// set. ColumnMetaData uses this for both the column label and the column name.
		return (this.label == null) ? this.tableName : this.label;
	}

	/**
	 * Create a ColumnName with only the table name set.
	 */
	public ColumnName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Create a ColumnName with the given parameters.
	 * @param schemaName = schema name of the column or null
	 */
	public ColumnName(String catalogName, String schemaName, String tableName, String label) {
		// The setters are used so that "." is turned into null for catalog and schema. The table
		// name and label are stored exactly as given.
		setCatalogName(catalogName);
		setSchemaName(schemaName);
		this.tableName = tableName;
		this.label = label;
	}


	/**
	 * Create an empty ColumnName; used by clone().
	 */
	protected ColumnName() {
	}

	/**
	 * Returns a clone of this ColumnName.
	 */
	@Override
	protected Object clone() {
		// This builds the copy through the no-arg constructor and copyFrom, not super.clone(). The
		// copy shares the same String references.
		ColumnName column = new ColumnName();
		column.copyFrom(this);
		return column;
	}

	/**
	 * Copies the state of the given ColumnName into this object.
	 */
	private void copyFrom(ColumnName other) {
		catalogName = other.catalogName;
		schemaName = other.schemaName;
		tableName = other.tableName;
		label = other.label;
	}

	protected void writeObject(ObjectOutputStream out) throws IOException {
		// The field order here must match readObject below. Reordering one side alone swaps fields
		// on read.
		out.writeObject(this.catalogName);
		out.writeObject(this.schemaName);
		out.writeObject(this.tableName);
		out.writeObject(this.label);
	}

	protected void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		catalogName = (String) in.readObject();
		schemaName = (String) in.readObject();
		tableName = (String) in.readObject();
		label = (String) in.readObject();
	}
}
