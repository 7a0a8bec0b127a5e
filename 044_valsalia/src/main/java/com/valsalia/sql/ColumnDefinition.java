/*
 * Column description holding a name, a comment and an optional default value. It also builds key
 * and search index arrays for a column list: named primary-key columns are resolved by
 * case-insensitive name, then read-only columns are added as keys and searchable columns as search
 * indexes.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class ColumnDefinition extends com.valsalia.sql.common.ColumnBase {
	public String columnName;
	public String comment;
	public boolean valueSet = false;
	public Object defaultValue;
	public boolean nullable2;

	public String getTypeDeclaration() {
		return columnName;
	}

	/**
	 * valueSet records that a default was given even when it is null; a null default also calls
	 * setNullable(1).
	 */
	public void setDefaultValue(Object value) {
		valueSet = true;
		defaultValue = value;
		if (null == value) {
			setNullable(1);
		}
	}

	public ColumnDefinition(String name, int type, int scale, int precision, String remarks) {
		columnName = name;
		setType(type);
		setScale(scale);
		setPrecision(precision);
		comment = remarks;
	}

	protected ColumnDefinition(ColumnInfo column) {
		loadFrom(column);
	}

	public void loadFrom(com.valsalia.sql.common.ObjectIdentifier descriptor) {
		super.copyFrom(descriptor);
		columnName = descriptor.getTypeDeclaration();
	}

	/**
	 * Returns null when no key or search index is found. Otherwise it returns a two-slot array,
	 * slot 0 for key indexes and slot 1 for search indexes, leaving an empty slot null. Example:
	 * columns A, B, C, key name "b", C read-only, A searchable gives [[1, 2], [0]].
	 */
	protected static int[][] buildKeyIndexes(com.valsalia.global.ObjectList columns, com.valsalia.global.ObjectList keyNames) throws SQLException {
		int index;
		com.valsalia.global.IntList keyIndexes = new com.valsalia.global.IntList(5);
		com.valsalia.global.IntList searchIndexes = new com.valsalia.global.IntList(5);
		if (null != keyNames) {
			for (int i = 0; i < keyNames.size(); ++i) {
				String name = (String) keyNames.getRaw(i);
				if ((index = ColumnDefinition.findColumnIndex(columns, name)) < 0) {
					// One unknown key name fails the whole build.
					throw SQLState.SQLException("Invalid primary key column: " + name, 213249);
				}
				// Repeated key names are added only once.
				if (keyIndexes.contains(index)) continue;
				keyIndexes.add(index);
			}
		}
		for (int i = 0; i < columns.size(); ++i) {
			com.valsalia.sql.common.ColumnBase column;
			column = (com.valsalia.sql.common.ColumnBase) columns.getRaw(i);
			if (column.isReadOnly() && !keyIndexes.contains(i)) {
				keyIndexes.add(i);
			}
			if (!column.isSearchable() || searchIndexes.contains(i)) continue;
			searchIndexes.add(i);
		}
		int[][] result = null;
		if (keyIndexes.size() != 0 || searchIndexes.size() != 0) {
			result = new int[2][];
			if (keyIndexes.size() != 0) {
				result[0] = keyIndexes.toArray();
			}
			if (searchIndexes.size() != 0) {
				result[1] = searchIndexes.toArray();
			}
		}
		return result;
	}

	private static int findColumnIndex(com.valsalia.global.ObjectList columns, String name) {
		for (int i = 0; i < columns.size(); ++i) {
			// Casts every entry to ColumnDefinition, so the list must hold only that type; the
			// first case-insensitive match wins.
			if (!name.equalsIgnoreCase(((ColumnDefinition) columns.getRaw(i)).getTypeDeclaration())) continue;
			return i;
		}
		return -1;
	}

}
