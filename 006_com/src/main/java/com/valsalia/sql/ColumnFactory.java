package com.valsalia.sql;

/**
 * A column of a row source: the reader its values come from, the set it belongs to, its position
 * among that set's fields, its name and alias.
 */
public class ColumnFactory extends Column implements com.dorlafen.access.ValueSource, com.dorlafen.syntax.SyntaxNode {
	/** No columns: an UPDATE's list of assigned columns when it assigns none. */
	public static final ColumnFactory[] EMPTY = new ColumnFactory[0];

	protected transient ResultReader reader;
	protected transient ConnectionProperties parent;
	private int position;
	private String name;
	private String alias;
	private int scale;
	private String charset;
	private int attributes;

	/**
	 * A column described by another column, when one is given (a table's column in the row source
	 * over it, ObjectColumn): its SQL type, nullability, length, precision, scale and charset are
	 * that column's.
	 */
	public ColumnFactory(ResultReader reader, ConnectionProperties parent, int position, String name,
			Column owner, String alias) {
		this.reader = reader;
		this.parent = parent;
		this.position = position;
		this.name = name;
		this.alias = alias;
		if (owner == null)
			return;
		setSqlType(owner.getSqlType());
		setNullable(owner.getNullable());
		setLength(owner.getLength());
		setPrecision(owner.getPrecision());
		if (owner instanceof com.valsalia.sql.common.Column) {
			scale = ((com.valsalia.sql.common.Column) owner).getScale();
			charset = ((com.valsalia.sql.common.Column) owner).getText();
		} else if (owner instanceof ColumnFactory) {
			scale = ((ColumnFactory) owner).scale;
			charset = ((ColumnFactory) owner).charset;
		}
	}

	/**
	 * A column described by another column, as above, that keeps the attributes its maker gives
	 * (a row set: the column's own; a join's alias column: its source's type).
	 */
	public ColumnFactory(ResultReader reader, ConnectionProperties parent, int position, String name,
			Column owner, int attributes) {
		this(reader, parent, position, name, owner, (String) null);
		this.attributes = attributes;
	}

	/**
	 * A column with its own type facts: SQL type, nullability, length, precision, scale and charset.
	 */
	public ColumnFactory(ResultReader reader, ConnectionProperties parent, int position, String name, int sqlType,
			int nullable, int length, int precision, int scale, String charset) {
		this(reader, parent, position, name, null, null);
		setSqlType(sqlType);
		setNullable(nullable);
		setLength(length);
		setPrecision(precision);
		this.scale = scale;
		this.charset = charset;
	}

	public int getScale() {
		return scale;
	}

	/** The charset its text values are read in. */
	public String getCollation() {
		return charset;
	}

	public int getAttributes() {
		return attributes;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * The qualifier of a reference such as t.c or c.s.t.c, as ColumnKeys finds its FROM item by it:
	 * the names of the set the column belongs to or was written against.
	 */
	public String getQualifierAlias() {
		return parent == null ? null : parent.getAliasName();
	}

	public String getQualifierCatalog() {
		return parent == null ? null : parent.getCatalogName();
	}

	public String getQualifierSchema() {
		return parent == null ? null : parent.getSchemaName();
	}

	public String getQualifierTable() {
		return parent == null ? null : parent.getTableName();
	}

	public String getTable() {
		return getQualifierTable();
	}

	/** The qualifier as written, for messages: the alias, else the table name. */
	public String getCursorName() {
		return getQualifierAlias() != null ? getQualifierAlias() : getQualifierTable();
	}

	/** The column's name as the key a set finds its columns by. */
	public com.dorlafen.global.KeyWrapper getNameKey() {
		return new com.dorlafen.global.KeyWrapper(name);
	}

	/** Binds the reference to the column it names: that column's reader, set and position. */
	public void bindColumn(Column column) {
		ColumnFactory target = (ColumnFactory) column;
		reader = target.reader;
		parent = target.parent;
		position = target.position;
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

	/**
	 * Each column's name, and then its alias, to its 0-based position, ignoring case; the first
	 * column of a name wins.
	 */
	public static com.dorlafen.global.ObjectIntHashtable buildIndex(ColumnFactory[] columns) {
		com.dorlafen.global.ObjectIntHashtable index = new com.dorlafen.global.ObjectIntHashtable(
				columns.length * 2 + 1, true);
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] == null) {
				continue;
			}
			if (columns[i].getName() != null) {
				index.putIfAbsent(columns[i].getName(), i);
			}
			if (columns[i].getAlias() != null) {
				index.putIfAbsent(columns[i].getAlias(), i);
			}
		}
		return index;
	}

	/**
	 * The JDBC description of a result column: a table column or a row source's column keeps its
	 * name and type facts; a column reference its label or name and type; any other expression is
	 * named by its text, of type OTHER.
	 */
	public static com.valsalia.sql.common.Column createColumn(Object item, String charset) {
		if (item instanceof com.valsalia.sql.common.Column) {
			return (com.valsalia.sql.common.Column) item;
		}
		if (item instanceof ColumnFactory) {
			ColumnFactory c = (ColumnFactory) item;
			com.valsalia.sql.common.Column column = new com.valsalia.sql.common.Column(c.getSource(), c.size(),
					c.getAlias() != null ? c.getAlias() : c.getName(), c.getSqlType(), c.getNullable(),
					c.getLength(), c.getPrecision(), c.getScale(), charset);
			column.setAlias(c.getAlias());
			return column;
		}
		if (item instanceof Column) {
			Column c = (Column) item;
			return new com.valsalia.sql.common.Column(null, c.getIndex(), c.getStringValueWith(charset),
					c.getSqlType(), c.getNullable(), c.getLength(), c.getPrecision(), 0, charset);
		}
		if (item instanceof com.valsalia.data.DbValue) {
			com.valsalia.data.DbValue v = (com.valsalia.data.DbValue) item;
			return new com.valsalia.sql.common.Column(null, -1,
					v.getLabel() != null ? v.getLabel() : v.getSource().asString(), v.getTypeCode(),
					java.sql.DatabaseMetaData.columnNullableUnknown, 0, 0, 0, charset);
		}
		return new com.valsalia.sql.common.Column(null, -1, com.valsalia.data.RowUtil.toExpressionString(item),
				java.sql.Types.OTHER, java.sql.DatabaseMetaData.columnNullableUnknown, 0, 0, 0, charset);
	}

	/**
	 * The columns a result set's metadata describes, of the given set, in order: each under its label,
	 * with its type, nullability, display size, precision and scale, read in the charset.
	 */
	public static com.valsalia.sql.common.Column[] fromMetaData(ConnectionProperties parent,
			java.sql.ResultSetMetaData meta, String charset) throws java.sql.SQLException {
		com.valsalia.sql.common.Column[] columns = new com.valsalia.sql.common.Column[meta.getColumnCount()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new com.valsalia.sql.common.Column(parent, i, meta.getColumnLabel(i + 1),
					meta.getColumnType(i + 1), meta.isNullable(i + 1), meta.getColumnDisplaySize(i + 1),
					meta.getPrecision(i + 1), meta.getScale(i + 1), charset);
		}
		return columns;
	}

	public static com.valsalia.sql.common.Column[] createColumns(Object[] items, String charset) {
		com.valsalia.sql.common.Column[] columns = new com.valsalia.sql.common.Column[items.length];
		for (int i = 0; i < items.length; i++) {
			columns[i] = createColumn(items[i], charset);
		}
		return columns;
	}
}
