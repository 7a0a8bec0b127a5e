package com.valsalia.sql;

/**
 * A column of a row source: the reader its values come from, the set it belongs to, its position
 * among that set's fields, its name and alias.
 */
public class ColumnFactory extends Column implements com.dorlafen.access.ValueSource {
	protected transient ResultReader reader;
	protected transient ConnectionProperties parent;
	private int position;
	private String name;
	private String alias;

	public ColumnFactory(ResultReader reader, ConnectionProperties parent, int position, String name,
			Column owner, String alias) {
		this.reader = reader;
		this.parent = parent;
		this.position = position;
		this.name = name;
		this.alias = alias;
	}

	/**
	 * A column with its own type facts: SQL type, nullability, length and precision. The engine's
	 * column keeps no scale or charset (the callers give 0 and null).
	 */
	public ColumnFactory(ResultReader reader, ConnectionProperties parent, int position, String name, int sqlType,
			int nullable, int length, int precision, int scale, String charset) {
		this(reader, parent, position, name, null, null);
		setSqlType(sqlType);
		setNullable(nullable);
		setLength(length);
		setPrecision(precision);
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	/** The reader the column's values come from. */
	public ResultReader getTarget() {
		return reader;
	}

	/** The row source or table the column belongs to. */
	public ConnectionProperties getSource() {
		return parent;
	}

	/**
	 * The position of this column among its set's fields; a row's values are cached under it.
	 */
	public int size() {
		return position;
	}

	/**
	 * This column's value in the reader's current row, read by SQL type and charset.
	 */
	public Object readValue(int sqlType, String charset) throws java.sql.SQLException {
		return reader.readValue(this, sqlType, charset);
	}
}
