/*
 * Names a table by catalog, schema, table and optional alias; the alias, when set, is what
 * getDisplayName and toString show.
 */
package com.valsalia.sql.common;

public class QualifiedName implements java.io.Serializable
{
	private String catalog;
	protected void setCatalog(String catalog) { this.catalog=catalog; }
	public String getCatalog() { return catalog; }
	private String schema;
	public void setSchema(String schema) { this.schema=schema; }
	public String getSchema() { return schema; }
	private String table;
	public void setTable(String table) { this.table=table; }
	public String getTable() { return table; }
	private String alias;
	public void setAlias(String alias) { this.alias=alias; }
	public String getAlias() { return alias; }

	public String getDisplayName()
	{
		return toString();
	}

	public String toString()
	{
		// Example: table "orders" with alias "o" displays as "o"; without an alias it displays
		// "orders".
		return alias==null ? table:alias;
	}
	
	public QualifiedName(String table)
	{
		// Only the table is set; catalog, schema and alias stay null, so the display name is the
		// table.
		catalog=schema=this.alias=null;
		this.table=table;
	}
	public QualifiedName(String catalog,String schema,String table,String alias)
	{
		// "." stands for no catalog or schema
		this.catalog=".".equals(catalog)?null:catalog;
		this.schema=".".equals(schema)?null:schema;
		this.table=table;
		this.alias=alias;
	}

	protected QualifiedName()
	{
	}

	protected Object clone()
	{
		// Copies all four fields into a fresh instance; Identifier uses this when serializing its
		// owner.
		QualifiedName clone=new QualifiedName();
		clone.copyFrom(this);
		return clone;
	}

	private void copyFrom(QualifiedName clone)
	{
		this.catalog=clone.catalog;
		this.schema=clone.schema;
		this.table=clone.table;
		this.alias=clone.alias;
	}

	protected void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
	{
		out.writeObject(catalog);
		out.writeObject(schema);
		out.writeObject(table);
		out.writeObject(alias);
	}

	protected void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
	{
		// Reads in the same order writeObject writes, so both must change together.
		catalog=(String)in.readObject();
		schema=(String)in.readObject();
		table=(String)in.readObject();
		alias=(String)in.readObject();
	}
}
