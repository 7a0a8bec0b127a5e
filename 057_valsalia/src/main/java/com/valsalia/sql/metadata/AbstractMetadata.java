/*
 * Caches a database's namespaces, tables and columns read through JDBC metadata and leaves the
 * actual reading to subclasses. The constructor fills the cache at once through refresh. Refresh
 * uses the subclass's two bulk flags to decide how deep loadNamespaces goes. Later, getTables and
 * getColumns load any level that was not fetched in bulk. The namespace list is mutable and is
 * returned directly, so callers that add to it change the cache.
 */
package com.valsalia.sql.metadata;

import com.valsalia.global.ObjectList;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * 通用的从DatabaseMetadata获取数据库结构信息的类<br>
 * 
 */
@SuppressWarnings("unchecked")
public abstract class AbstractMetadata implements MetadataProvider {
	String databaseName = null;

	protected Connection connection = null;

	protected DatabaseMetaData metaData = null;

	protected List namespaces = new ObjectList();

	boolean loaded = false;

	public final static int SCHEMA_DEPTH=2; 

	public AbstractMetadata(String databaseName, Connection connection) {
		this.databaseName = databaseName;
		this.connection = connection;

		// If reading the metadata fails, the error is printed and construction continues with
		// metaData left null.
		try {
			metaData = connection.getMetaData();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// This runs the subclass's loadNamespaces before any subclass constructor body or instance
		// field initializer has run.
		refresh(true);
	}

	protected void refresh(boolean first) {
		namespaces.clear();
		loaded = false;

		// Columns in bulk implies tables in bulk, so loadNamespaces gets (true, true); tables only
		// gets (true, false); neither gets (false, false).
		if (fetchesColumnsInBulk())
			loadNamespaces(true, true);
		else if (fetchesTablesInBulk())
			loadNamespaces(true, false);
		else
			loadNamespaces(false, false);

		loaded = true;
	}

	public List getNamespaces() {
		if (!loaded)
			refresh(false);

		return namespaces;
	}

	public List getTables(Namespace namespace) {
		if (!fetchesTablesInBulk())
			loadTables(namespace);

		return namespace.getTables();
	}

	public List getColumns(Table table) {
		List columns = table.getColumns();
		// Columns load lazily only while the table has none, so a table with no columns is queried
		// again on every call.
		if (columns.size() == 0 && !fetchesColumnsInBulk()) {
			loadColumns(table);
		}
		return columns;
	}

	public List getIndexes(Table table) {
		throw new UnsupportedOperationException();
	}

	public boolean containsTable(Table table, Namespace namespace) {
		// Only the given namespace is searched, and names match ignoring case, so a table named
		// ORDERS matches orders.
		if (namespace == null)
			return false;
		List tables = getTables(namespace);
		String targetName = table.getName();
		for (int i = 0; i < tables.size(); i++) {
			String testName = ((Table) tables.get(i)).getName();
			if (testName.equalsIgnoreCase(targetName))
				return true;
		}
		return false;
	}

	protected void loadTables(Namespace namespace) {
		// Both branches throw, so a subclass that does not fetch tables in bulk must override
		// this.
		if (!fetchesTablesInBulk())
			throw new UnsupportedOperationException("You should override this function at this" + getClass());

		throw new UnsupportedOperationException("You should not call innerGetTablesInSchema function of this" + getClass());
	}

	protected abstract boolean fetchesTablesInBulk();

	protected abstract boolean fetchesColumnsInBulk();

	protected abstract void loadNamespaces(boolean loadTables, boolean loadColumns);

	protected void loadColumns(Table table) {
		if (!fetchesColumnsInBulk())
			throw new UnsupportedOperationException("You should override this function at this" + getClass());

		throw new UnsupportedOperationException("You should not call innerGetColumnsInTable function of this" + getClass());
	}
}
