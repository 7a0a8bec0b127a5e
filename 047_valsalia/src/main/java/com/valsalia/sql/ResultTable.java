package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ValueConverter;

import java.sql.SQLException;

/**
 * A table read whole into memory, as the Access engine keeps its system tables (MSysObjects,
 * MSysRelationships, MSysQueries, MSysComplexColumns): named columns (matched ignoring case), rows
 * of values, and the charset their text is read with. Written from its callers (AccessDatabase,
 * and SharedAccessDatabase, which names it MetaRows).
 */
public class ResultTable {
	private final String name;
	private final String[] columnNames;
	private final Object[] rows;
	private final String charset;

	public ResultTable(String name, String[] columnNames, ObjectArrayList rows, String charset) {
		this.name = name;
		this.columnNames = columnNames;
		this.rows = rows.toArray();
		this.charset = charset;
	}

	private int columnIndex(String column) throws SQLException {
		for (int i = 0; i < columnNames.length; i++)
			if (columnNames[i].equalsIgnoreCase(column))
				return i;
		throw com.valsalia.global.ConversionErrors.create("Unknown column " + column + " in " + name, 0x22000);
	}

	private Object value(int row, String column) throws SQLException {
		return ((Object[]) rows[row])[columnIndex(column)];
	}

	private boolean matches(int row, int column, Object value) throws SQLException {
		Object held = ((Object[]) rows[row])[column];
		if (held == null || value == null)
			return held == value;
		String text = ValueConverter.toStr(held, charset);
		return text != null && text.equalsIgnoreCase(ValueConverter.toStr(value, charset));
	}

	/** Sorts the rows by the columns given, in order. */
	public void orderBy(String[] columns) throws SQLException {
		int[] fields = new int[columns.length];
		for (int i = 0; i < columns.length; i++)
			fields[i] = columnIndex(columns[i]);
		ArrayUtil.sortByFields(rows, 0, rows.length, fields, new boolean[columns.length], null);
	}

	/** The rows whose column holds value (compared as text, ignoring case). */
	public int[] findAll(String column, Object value) throws SQLException {
		int c = columnIndex(column);
		int[] found = new int[rows.length];
		int n = 0;
		for (int row = 0; row < rows.length; row++)
			if (matches(row, c, value))
				found[n++] = row;
		return java.util.Arrays.copyOf(found, n);
	}

	/** The first row whose column holds value, or -1. */
	public int findFirstIndex(String column, Object value) throws SQLException {
		int c = columnIndex(column);
		for (int row = 0; row < rows.length; row++)
			if (matches(row, c, value))
				return row;
		return -1;
	}

	/** The first row whose two columns hold the two values, or -1. */
	public int findFirstBy(String column1, Object value1, String column2, Object value2) throws SQLException {
		int c1 = columnIndex(column1);
		int c2 = columnIndex(column2);
		for (int row = 0; row < rows.length; row++)
			if (matches(row, c1, value1) && matches(row, c2, value2))
				return row;
		return -1;
	}

	public int getInt(int row, String column) throws SQLException {
		return ValueConverter.toInt(value(row, column), charset);
	}

	public short getShort(int row, String column) throws SQLException {
		return ValueConverter.toShort(value(row, column), charset);
	}

	public String getString(int row, String column) throws SQLException {
		return ValueConverter.toStr(value(row, column), charset);
	}
}
