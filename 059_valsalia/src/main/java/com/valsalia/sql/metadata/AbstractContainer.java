/*
 * Builds and caches, for one JDBC connection, a list of namespace children and answers table and
 * column lookups against it. Two subclass flags say whether tables and columns come in one bulk
 * pass through loadStructure or lazily through loadTables and loadColumns. reload turns the flags
 * into loadStructure arguments, and getTables and getColumns call the lazy loaders only when the
 * bulk pass skips them.
 */
package com.valsalia.sql.metadata;

import com.valsalia.buffer.ItemList;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

public abstract class AbstractContainer implements Container {

	String name = null;
	protected Connection connection = null;
	protected DatabaseMetaData metaData = null;
	protected List children = new ItemList();
	boolean loaded = false;

	public AbstractContainer(String name, Connection connection) {
		this.name = name;

		this.connection = connection;
		try {
			this.metaData = connection.getMetaData();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		reload(true);
	}

	protected void reload(boolean includeAll) {
		this.children.clear();
		this.loaded = false;
		// When columns are listed globally, tables are loaded with them; otherwise tables alone
		// are loaded, or neither.
		if (this.listsColumnsGlobally()) {
			loadStructure(true, true);
		} else if (this.listsTablesGlobally()) {
			loadStructure(true, false);
		} else {
			loadStructure(false, false);
		}

		this.loaded = true;
	}

	public List getChildren() {
		// loaded is cleared when reload starts and set only after loadStructure returns, so a load
		// that throws is retried on the next call.
		if (!this.loaded)
			reload(false);
		return children;

	}

	public List getTables(Namespace parent) {
		if (!this.listsTablesGlobally()) {
			loadTables(parent);
		}
		return parent.getTables();
	}

	public List getColumns(SchemaName table) {

		List list = table.getColumns();
		// An empty list is the only trigger for a lazy column load.
		if (list.size() == 0 && !this.listsColumnsGlobally())
			loadColumns(table);
		return list;
	}

	public List getTableColumns(SchemaName table) {

		throw new UnsupportedOperationException();

	}

	public boolean hasTable(SchemaName table, Namespace parent) {
		List list = this.getTables(parent);
		String tableName = table.getName();
		for (int i = 0; i < list.size(); i++) {
			// Names compare case-insensitively, so orders matches a stored ORDERS.
			if (((SchemaName) list.get(i)).getName()
					.equalsIgnoreCase(tableName)) {
				return true;
			}
		}
		return false;
	}

	protected void loadTables(Namespace parent) {
		// Both branches throw, so a container that loads tables per namespace must override this.
		if (!this.listsTablesGlobally()) {
			throw new UnsupportedOperationException(
					"You should override this function at this"
							+ getClass());
		}
		throw new UnsupportedOperationException(
				"You should not call innerGetTablesInSchema function of this"
						+ getClass());
	}


	protected abstract boolean listsTablesGlobally();

	protected abstract boolean listsColumnsGlobally();

	protected abstract void loadStructure(boolean tables, boolean columns);

	protected void loadColumns(SchemaName table) {
		if (!listsColumnsGlobally())
			throw new UnsupportedOperationException(
					"You should override this function at this"
							+ getClass());
		throw new UnsupportedOperationException(
				"You should not call innerGetColumnsInTable function of this"
						+ getClass());
	}

	public static final int DEPTH_LIMIT = 2;

}
