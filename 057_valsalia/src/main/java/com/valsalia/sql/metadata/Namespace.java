/*
 * Identifies one catalog and schema pair, either of which may be null, and owns the list of tables
 * created under it; equality and hashing rest on that pair.
 */
package com.valsalia.sql.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个DatabaseMetadata下数据库的结构;如果不需要使用catalog,只使用schema,catalog设为null<br>
 * schema为下层，catalog为上层
 * 
 */
@SuppressWarnings("unchecked")
public final class Namespace {
	
	MetadataProvider provider = null;
	
	String catalog;

	String schema;
	
	List tables = new ArrayList();

	public Namespace(String catalog, String schema, MetadataProvider provider) {
		this.catalog = catalog;
		this.schema = schema;
		this.provider = provider;
	}

	protected final List getTables() {
		return tables;
	}

	/**
	 * Gives catalog.schema, or catalog. when the schema is null, or the schema alone when the
	 * catalog is null, so (null, HR) gives HR.
	 */
	public String toString() {
		String lpszText = null;
		if (catalog != null)
			lpszText = catalog + ".";

		if (catalog == null)
			lpszText = schema;
		else if (schema != null)
			lpszText = lpszText + schema;

		return lpszText;
	}

	public boolean equals(Object obj) {
		if(obj instanceof Namespace){
			Namespace that=(Namespace)obj;
			// Each part matches when both are null or the strings are equal.
			return (this.catalog == that.catalog || (this.catalog != null && this.catalog.equals(that.catalog)))
					&& (this.schema == that.schema || (this.schema != null && this.schema.equals(that.schema)));
		}else{
			return false;
		}
	}
	
	public int hashCode() {
		// Equal namespaces produce the same toString text, so this hash agrees with equals.
		return this.toString().hashCode();
	}
	
	protected void addTable(Table table){
		tables.add(table);
	}
	
	protected Table findTable(String name){
		for(int i=0;i<tables.size();i++){
			Table table=(Table)tables.get(i);

			// Exact, case-sensitive match that returns the first hit or null, unlike
			// containsTable, which ignores case.
			if(table.getName().equals(name))
				return table;
		}
		
		return null;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}
}
