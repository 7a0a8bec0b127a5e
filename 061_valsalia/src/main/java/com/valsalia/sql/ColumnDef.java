package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.sql.common.RowFormat;
import com.valsalia.sql.common.TypeNames;
import com.valsalia.sql.common.TypeUtil;

import java.sql.SQLException;

/**
 * A column as a statement uses it: its format (it is a RowFormat, as the tables read values with
 * it), the rows it reads from, the table it belongs to, its index and name there and the encoding
 * of its text. Written so far from its subclass IndexColumn (the constructor that takes these,
 * the empty one that clone uses, copyFrom) and the tables' fetchValue; the other subclasses'
 * constructors and the members the result sets call come in with them.
 */
public class ColumnDef extends RowFormat implements Cloneable {
	protected transient RowSource source;
	protected ConnectionInfo table;
	protected int index;
	protected String name;
	protected String encoding;
	protected String expression;
	protected String alias;

	protected ColumnDef() {
	}

	/**
	 * The column takes its format from format, when one is given.
	 */
	protected ColumnDef(RowSource source, ConnectionInfo table, int index, String name, RowFormat format,
			String encoding) {
		if (format != null) {
			super.copyFrom(format);
		}
		this.source = source;
		this.table = table;
		this.index = index;
		this.name = name;
		this.encoding = encoding;
	}

	/** A result column made from a format with the SQL type the result gives it. */
	protected ColumnDef(RowSource source, ConnectionInfo table, int index, String name, RowFormat format, int sqlType) {
		this(source, table, index, name, format, (String) null);
		setSqlType(sqlType);
	}

	/** A column of a table described as a ColumnDescriptor is (the row id column). */
	protected <T extends ConnectionInfo & RowSource> ColumnDef(T table, int index, String name, int sqlType, int nullable, int precision,
			int displaySize, int scale, String encoding) {
		this(table, table, index, name, null, encoding);
		setSqlType(sqlType);
		setNullable(nullable != 0);
		setPrecision(precision);
		setDisplaySize(displaySize);
		setScale(scale);
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * The description of a result column: a column's own (its table, place, name, format and
	 * label), a descriptor as it is, and for any other node one named by its text with the SQL type
	 * of its value.
	 */
	public static ColumnDescriptor toDescriptor(Object column, String tableName) {
		if (column instanceof ColumnDescriptor)
			return (ColumnDescriptor) column;
		if (column instanceof ColumnDef) {
			ColumnDef c = (ColumnDef) column;
			ColumnDescriptor d = new ColumnDescriptor(tableName, c.index, c.name, c.getSqlType(), c.getNullable(),
					c.getPrecision(), c.getDisplaySize(), c.getScale(), null);
			d.setAlias(c.alias);
			return d;
		}
		return new ColumnDescriptor(tableName, 0, String.valueOf(column), TypeUtil.sqlTypeOf(column), 1, 0, 0, 0, null);
	}

	/**
	 * The description of a table's column from its format, with the charset its values are read
	 * in (TableBase lists a table's records with one): a column's table and name where the format
	 * is a column of a table or a result column, its type, nullability, sizes and scale.
	 */
	public static ColumnDescriptor create(RowFormat format, String encoding) {
		String table = null, name = null;
		int index = 0;
		if (format instanceof ColumnInfo) {
			table = ((ColumnInfo) format).getTableName();
			name = ((ColumnInfo) format).getColumnName();
		} else if (format instanceof ColumnDef) {
			table = ((ColumnDef) format).getTableName();
			index = ((ColumnDef) format).index;
			name = ((ColumnDef) format).name;
		}
		return new ColumnDescriptor(table, index, name, format.getSqlType(), format.getNullable(),
				format.getPrecision(), format.getDisplaySize(), format.getScale(), encoding);
	}

	/**
	 * The columns of a result's fields: a column (also inside a wrapper) as it is, any other node
	 * a column of no table place (-1) described by toDescriptor.
	 */
	public static ColumnDef[] toColumns(Object[] fields, String tableName) {
		ColumnDef[] columns = new ColumnDef[fields.length];
		for (int i = 0; i < fields.length; i++) {
			Object field = fields[i];
			while (field instanceof com.valsalia.expr.Wrapper)
				field = ((com.valsalia.expr.Wrapper) field).getValue();
			if (field instanceof ColumnDef) {
				columns[i] = (ColumnDef) field;
			} else {
				ColumnDescriptor d = toDescriptor(field, tableName);
				columns[i] = new ColumnDef(null, null, -1, d.getName(), d, (String) null);
			}
		}
		return columns;
	}

	/**
	 * The columns a VALUES list names: each a descriptor, or a bare name described as
	 * toDescriptor describes it, at its place, its text in the charset.
	 */
	public static ColumnDef[] buildColumns(Object[] names, String charset) {
		ColumnDef[] columns = new ColumnDef[names.length];
		for (int i = 0; i < names.length; i++) {
			ColumnDescriptor d = toDescriptor(names[i], null);
			columns[i] = new ColumnDef(null, null, i, d.getName(), d, charset);
		}
		return columns;
	}

	/**
	 * The column's value in its source's current row, read with the type and encoding given, as
	 * the source fetches it (a join reads its columns through the sides' columns).
	 */
	public Object evaluate(int type, String encoding) throws SQLException {
		return source.fetch(this, type, encoding);
	}

	/**
	 * Whether the column can't be written: it is written through the row source it is read from,
	 * and a column made for another node of a result (toColumns) has none.
	 */
	public boolean isReadOnly() {
		return source == null;
	}

	/** The table the column belongs to (a join's column belongs to its side's table), or null. */
	public ConnectionInfo getOwner() {
		return table;
	}

	/** The name of the table the column belongs to, null for none. */
	public String getTableName() {
		return table == null ? null : table.getTableName();
	}

	/** The bytes a value of the column takes, its width, as a descriptor gives it. */
	public int getByteLength() {
		return getWidth();
	}

	/** The attributes a descriptor of the column carries; a column keeps none. */
	public String getAttributes() {
		return null;
	}

	/** The REMARKS the column listing gives; the columns keep none. */
	public String getRemarks() {
		return null;
	}

	/** The column's text in the statement, its name unless another was set. */
	public String getExpression() {
		return expression != null ? expression : name;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public void copyFrom(ColumnDef other) {
		super.copyFrom(other);
		this.source = other.source;
		this.table = other.table;
		this.index = other.index;
		this.name = other.name;
		this.encoding = other.encoding;
		this.expression = other.expression;
		this.alias = other.alias;
	}

	/** The width of the column's values: its display size (a text table's column asks its file). */
	public int getWidth() {
		return getDisplaySize();
	}

	public String getName() {
		return name;
	}

	/** The SQL name of the column's type, as the column metadata lists it. */
	public String getTypeName() throws SQLException {
		return TypeNames.getTypeName(getSqlType(), isUnsigned());
	}

	/** The column's place among its table's columns, from 0. */
	public int getIndex() {
		return index;
	}

	/** The places of the columns by their names, without case; the first of a name is kept. */
	public static com.valsalia.global.NameIndexMap buildIndex(ColumnDef[] columns) {
		com.valsalia.global.NameIndexMap index = new com.valsalia.global.NameIndexMap(columns.length, true);
		for (int i = columns.length - 1; i >= 0; i--)
			if (columns[i].getName() != null)
				index.put(columns[i].getName(), i);
		return index;
	}
}
