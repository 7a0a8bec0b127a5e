package com.valsalia.sql.access;

import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.PropertyMap;
import com.healthmarketscience.jackcess.Table;

import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The column descriptions of the Access tables read so far, shared by the connections; clear()
 * (through AccessDriver.releaseAll()) drops them.
 */
final class AccessColumns {
	/** {database, table name}: columns as HxttConnection.columns gives them */
	private static final Map tables = new HashMap();

	private AccessColumns() {
	}

	/** The columns of table in database, or null when it has no such table. */
	static Object[][] read(Database database, String table) throws IOException {
		List key = java.util.Arrays.asList(new Object[] { database, table.toLowerCase() });
		synchronized (tables) {
			Object[][] columns = (Object[][]) tables.get(key);
			if (columns != null) {
				return columns;
			}
		}
		Object[][] columns;
		synchronized (database) {
			Table t = database.getTable(table);
			if (t == null) {
				return null;
			}
			List<? extends Column> list = t.getColumns();
			columns = new Object[list.size()][];
			for (int i = 0; i < columns.length; i++) {
				columns[i] = column(list.get(i));
			}
		}
		synchronized (tables) {
			tables.put(key, columns);
		}
		return columns;
	}

	private static Object[] column(Column c) throws IOException {
		DataType type = c.getType();
		int sqlType;
		try {
			sqlType = type.getSQLType();
		} catch (Exception e) {
			sqlType = Types.OTHER;
		}
		int size = type.isTextual() ? c.getLengthInUnits() : type.getHasScalePrecision() ? c.getPrecision() : c.getLength();
		Integer decimals = type.getHasScalePrecision() ? Integer.valueOf(c.getScale()) : null;
		boolean required = Boolean.TRUE.equals(c.getProperties().getValue(PropertyMap.REQUIRED_PROP));
		return new Object[] { c.getName(), Integer.valueOf(sqlType), type.name(), Integer.valueOf(size), decimals,
				Integer.valueOf(required ? DatabaseMetaData.columnNoNulls : DatabaseMetaData.columnNullable) };
	}

	/** Drops the descriptions read so far. */
	static void clear() {
		synchronized (tables) {
			tables.clear();
		}
	}
}
