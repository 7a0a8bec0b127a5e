/*
 * Names a database object by catalog, schema, name and optional alias, and prints as the alias
 * when one is set, else the name. clone and the write and read methods carry all four parts, the
 * latter as four strings in a fixed order.
 */
package com.valsalia.sql.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class QualifiedName implements Serializable {

	private String catalog = null;

	private String schema = null;

	private String name = null;

	private String alias = null;

	public String getCatalog() {
		return catalog;
	}

	protected void setCatalog(String newValue) {
		this.catalog = newValue;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String newValue) {
		this.schema = newValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String newValue) {
		this.name = newValue;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String newValue) {
		this.alias = newValue;
	}

	public String describe() {
		return toString();
	}

	public String toString() {
		return alias == null ? name : alias;
	}

	public QualifiedName(String name) {
		this.name = name;
	}

	public QualifiedName(String catalog, String schema, String name, String alias) {
		// A catalog or schema given as "." is treated as absent and left null; for example (".",
		// "s", "t", null) keeps schema "s" and prints as "t".
		if (!".".equals(catalog)) {
			this.catalog = catalog;
		}
		if (!".".equals(schema)) {
			this.schema = schema;
		}
		this.name = name;
		this.alias = alias;
	}

	protected QualifiedName() {
	}

	protected Object clone() {
		QualifiedName clone = new QualifiedName();
		clone.copyFrom(this);
		return clone;
	}

	private void copyFrom(QualifiedName src) {
		this.catalog = src.catalog;
		this.schema = src.schema;
		this.name = src.name;
		this.alias = src.alias;
	}

	protected void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(catalog);
		out.writeObject(schema);
		out.writeObject(name);
		out.writeObject(alias);
	}

	protected void readObject(ObjectInputStream out) throws IOException, ClassNotFoundException {
		// Reads the four strings in the same order writeObject writes them; changing one order
		// without the other swaps the parts.
		catalog = (String) out.readObject();
		schema = (String) out.readObject();
		name = (String) out.readObject();
		alias = (String) out.readObject();
	}
}
