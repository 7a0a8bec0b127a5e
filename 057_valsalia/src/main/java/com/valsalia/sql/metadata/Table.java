/*
 * Represents a named table inside a namespace. The constructor adds the table to its parent's
 * list, so creating one registers it, and the parent must not be null.
 */
package com.valsalia.sql.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库的表的结构
 *
 */
public class Table {

	Namespace namespace;

	String name;

	List columns = new ArrayList();

	public Table(Namespace parent, String name) {
		this.namespace = parent;
		this.name = name;

		parent.addTable(this);
	}

	public Namespace getNamespace() {
		return namespace;
	}

	protected void addColumn(Column column) {
		columns.add(column);
	}

	/**
	 * Returns the field itself, so adding to the list changes the table.
	 */
	protected List getColumns() {
		return columns;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
	
	public boolean equals(Object obj) {
		if(obj instanceof Table){
			Table that=(Table)obj;
			return that.namespace.equals(this.namespace) && that.name.equals(this.name);
		}else{
			return false;
		}
	}
	
	public int hashCode() {
		// Hashes the namespace text, a dot and the name, which stays consistent with equals on
		// namespace and exact name.
		String schemaName=namespace.toString();
		String tableName=schemaName+"."+name;
		return tableName.hashCode();
	}
}
