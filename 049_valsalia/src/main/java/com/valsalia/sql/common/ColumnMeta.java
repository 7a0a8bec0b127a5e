/*
 * Names a table reference in a query by catalog, schema, table and alias, and displays the alias
 * when one is set, otherwise the table name. The four-argument constructor treats "." as no
 * catalog or schema and leaves that field null. clone builds an empty instance through the
 * protected no-argument constructor and copies the four strings into it. writeObject and
 * readObject move the four strings in the fixed order catalog, schema, table, alias, so the two
 * must change together.
 */
package com.valsalia.sql.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ColumnMeta implements java.io.Serializable
{
	public String getCatalog() {
		return catalog;
	}
	protected void setCatalog(String catalog) {
		this.catalog = catalog;
	}
	public String getSchema() {
		return schema;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}
	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getDisplayName()
	{ 
		return toString();
	}
	
	@Override
	public String toString() {
		// For example, table "orders" with alias "o" gives "o", and with a null alias it gives
		// "orders".
		return  alias == null?table:alias;
	}
	
	public ColumnMeta(String table){
		this.table = table;
	}
	public ColumnMeta(String catalog,String schema,String table,String alias){
		if(! ".".equals(catalog))this.catalog = catalog;
		if(! ".".equals(schema))this.schema = schema;
		this.table = table;
		this.alias = alias;
	}
	private String catalog = null;
	private String schema = null; 
	private String table = null;
	private String alias = null;
	
	protected ColumnMeta() {
	}

	protected Object clone() {
		ColumnMeta cd = new ColumnMeta();
		cd.copyFrom(this);
		return cd;
	}
	
	private void copyFrom(final ColumnMeta cd) {
		catalog = cd.catalog;
		schema = cd.schema;
		table = cd.table;
		alias = cd.alias;
	}  
	
	protected void writeObject(ObjectOutputStream s) throws IOException {
		s.writeObject(catalog);
		s.writeObject(schema);
		s.writeObject(table);
		s.writeObject(alias);
	}
	
    protected void readObject(ObjectInputStream s) throws IOException,
			ClassNotFoundException {
    	catalog = (String)s.readObject();
    	schema = (String)s.readObject();
    	table = (String)s.readObject();
		alias = (String)s.readObject();
	}

}
