package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A named row source the engine reads row by row: a table, a join, a function's rows. The bytes
 * of its current row mark that row; visitors and cursors take them and its row count. Its columns
 * read their values through it, it stands as the table they belong to, and it gives a value of
 * its own by SQL type and charset.
 */
public abstract class AbstractExpression extends ConnectionProperties
		implements ResultReader, com.dorlafen.access.ValueSource, RepeatedValue {
	private String name;

	protected AbstractExpression(String name) {
		super(name);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract byte[] getBytes() throws SQLException;

	/** The row count, countRows(false), or 0 where counting fails, as the row sets and result sets give it. */
	public int getRowCount() throws SQLException {
		try {
			return countRows(false);
		} catch (SQLException e) {
			return 0;
		}
	}

	/** How many rows the source holds. */
	public abstract int countRows(boolean flag) throws SQLException;

	protected abstract int getColumnCount();

	/** The column at a position of this source. */
	protected abstract ColumnFactory columnAt(int i);

	/**
	 * The column a (possibly qualified) name stands for in this source; null when it has none.
	 */
	protected abstract ColumnFactory findColumn(com.dorlafen.global.KeyWrapper name) throws SQLException;

	/**
	 * The current row's id.
	 */
	public abstract int intValue() throws SQLException;

	/**
	 * The source's own value, its _values_ column (an ARRAY): the current row's values in column
	 * order, each read by its column's type.
	 */
	public Object readValue(int sqlType, String charset) throws SQLException {
		Object[] values = new Object[getColumnCount()];
		for (int i = 0; i < values.length; i++)
			values[i] = columnAt(i).readValue(columnAt(i).getSqlType(), charset);
		return values;
	}

	/**
	 * Its values for a group of count columns, as a sub-select on the right of SET (a, b) = (...):
	 * exactly count columns and exactly one row, whose values are read.
	 */
	public Object[] expand(int count, int flags, String charset) throws SQLException {
		if (getColumnCount() != count)
			throw com.dorlafen.global.ErrorFactory.create("The column count of subquery should be " + count
					+ ", not " + getColumnCount(), 5161);
		moveBeforeFirst();
		if (!moveRelative(1))
			throw com.dorlafen.global.ErrorFactory.create("The subquery has not any row", 5168);
		Object[] values = (Object[]) readValue(0, charset);
		if (moveRelative(1))
			throw com.dorlafen.global.ErrorFactory.create("The subquery has more than one row", 5159);
		return values;
	}

	/**
	 * Whether an index of this source serves the operation (1082 CONNECT BY, 1091 DISTINCT, 1093
	 * ORDER BY, a comparison) on the named column, args holding the key expression and settings: 0
	 * where none does, as for a source without indexes.
	 */
	protected int matchIndex(int operation, String columnName, Object[] args) throws SQLException {
		return 0;
	}

	/** Closes the source and what it opened, mode as its holder is released with. */
	protected abstract void closeCursor(int mode) throws SQLException;

	/**
	 * Adds a row for each of the source's columns whose name matches the column pattern (as
	 * DatabaseMetaData patterns match, ignoring case; null for all): getColumns rows for fetchMode 31,
	 * getProcedureColumns rows, each a result column, for 32. Hidden columns are left out; _rowid_
	 * is described when the pattern names it.
	 */
	public static void collectInfo(int fetchMode, com.dorlafen.global.ObjectArrayList result,
			AbstractExpression source, String catalog, String schema, String pattern) throws SQLException {
		int count = source.getColumnCount();
		for (int i = 0; i <= count; i++) {
			ColumnFactory c;
			if (i < count) {
				c = source.columnAt(i);
				if (c.isHidden())
					continue;
			} else if ("_rowid_".equalsIgnoreCase(pattern)) {
				c = source.getRowIdColumn();
			} else {
				break;
			}
			String name = c.getName();
			if (pattern != null && pattern.length() > 0 && !"%".equals(pattern)
					&& !com.valsalia.data.RowSource.like(name.toLowerCase(), pattern.toLowerCase()))
				continue;
			int type = c.getSqlType();
			// a text column without a precision is as wide as it displays (an Access text column's
			// length counts its bytes, two a character after Jet3: ColumnReader.getDisplaySize)
			int size = c.getPrecision() > 0 ? c.getPrecision()
					: type == java.sql.Types.CHAR || type == java.sql.Types.VARCHAR ? c.getDisplaySize() : c.getLength();
			boolean exact = type == java.sql.Types.DECIMAL || type == java.sql.Types.NUMERIC;
			if (fetchMode == 32) {
				result.add(new Object[] { catalog, schema, source.getTableName(), name,
						Short.valueOf((short) java.sql.DatabaseMetaData.procedureColumnResult), Short.valueOf((short) type),
						c.getSqlTypeName(), Integer.valueOf(size), Integer.valueOf(c.getLength()), Short.valueOf((short) 0),
						Short.valueOf((short) 10), Short.valueOf((short) c.getNullable()), c.getRemarks() });
			} else {
				Object def = c.getDefaultValue();
				result.add(new Object[] { catalog, schema, source.getTableName(), name, Integer.valueOf(type),
						c.getSqlTypeName(), Integer.valueOf(size), null, exact ? Integer.valueOf(0) : null,
						Integer.valueOf(10), Integer.valueOf(c.getNullable()), c.getRemarks(),
						def == null ? null : def.toString(), null, null,
						type == java.sql.Types.CHAR || type == java.sql.Types.VARCHAR ? Integer.valueOf(c.getLength()) : null,
						Integer.valueOf(i + 1),
						c.getNullable() == java.sql.DatabaseMetaData.columnNoNulls ? "NO"
								: c.getNullable() == java.sql.DatabaseMetaData.columnNullable ? "YES" : "",
						null, null, null, null, c.isAutoIncrement() ? "YES" : "NO", "NO" });
			}
		}
	}

	/**
	 * Lets the source take the conditions of a select that its own indexes serve (ColumnKeys, for
	 * the source at position slot, with the conditions and what each offers the index planner,
	 * IndexSpec); a source with no indexes of its own takes none, as the sibling release's source
	 * base (007 AbstractMetadataResult.fillRows).
	 */
	protected void collectBindings(int slot, com.dorlafen.global.ObjectArrayList conditions,
			com.dorlafen.global.ObjectArrayList specs, int flags, boolean unique, boolean forceIndex) throws SQLException {
	}

	/**
	 * The value a source keeps under a name, as a function reads it from a table it names
	 * (ColumnKeys.selectValue); a source keeps none, as the sibling releases' source base gives
	 * none (005 AbstractMetaDataSet.getProperty, 007 AbstractMetadataResult.getOptionValue).
	 */
	public Object lookupValue(String name) throws SQLException {
		return null;
	}

	/** Goes back before the first row. */
	public abstract void moveBeforeFirst() throws SQLException;

	/** Moves by rows (back where negative); false when that leaves the rows. */
	public abstract boolean moveRelative(int rows) throws SQLException;

	/** Goes after the last row, where a backward walk starts. */
	public void moveAfterLast() throws SQLException {
		moveBeforeFirst();
		while (moveRelative(1)) {
		}
	}

	/**
	 * The byte width of a row's id as getBytes gives it, the slot a joined row keeps it in: an int
	 * row number's 4 bytes; a source whose rows are found by a key gives the key's length.
	 */
	public int getWidth() throws SQLException {
		return 4;
	}

	/** Writes the current row's id (getBytes) into its slot of a joined-row spool's row. */
	protected void writeTo(com.valsalia.data.ByteWriter writer, byte[] row, int slot) throws SQLException {
		writer.writeBytes(getBytes(), row, slot);
	}

	/**
	 * The rows of the table's indexes that DatabaseMetaData.getIndexInfo lists (fetch modes 51 and
	 * 52, unique ones only when asked); a table with no indexes of its own gives none.
	 */
	protected com.dorlafen.global.ObjectArrayList getIndexInfo(int fetchMode, boolean unique, String charset) throws SQLException {
		return new com.dorlafen.global.ObjectArrayList(0);
	}

	/** Moves to the row whose id bytes (getBytes) are given. */
	public abstract boolean moveToRowBytes(byte[] rowId) throws SQLException;

	/** Moves to the row at the locator's current position. */
	public abstract boolean seek(com.valsalia.base.LobLocator locator) throws SQLException;

	/**
	 * The rows that meet one condition on this source, as the join planner narrows a table by its
	 * conditions one at a time (ColumnKeys); a source that finds none by itself gives null, as the
	 * sibling release's source base does (007 AbstractMetadataResult.prepareItem).
	 */
	protected SequenceCursor openCursor(ColumnCondition condition, int type) throws SQLException {
		return null;
	}

	/**
	 * The _rowid_ pseudo column of this source: the current row's id (its bytes, getBytes) read as
	 * an INTEGER.
	 */
	protected ColumnFactory getRowIdColumn() throws SQLException {
		return new RowIdColumn(this, java.sql.Types.INTEGER, 11);
	}
}
