package com.valsalia.sql.common;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectIntHashtable;
import com.valsalia.sql.ConnectionProperties;

import java.io.Serializable;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A column of a result set: the table it is of, its position, name, type, nullability, display
 * size, precision and scale, and the charset its text values are read in (getText).
 */
public class Column extends com.valsalia.sql.Column implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private transient ConnectionProperties table;
	private String name;
	private int displaySize;
	private int scale;
	private String charset;
	private String tableName;
	private String catalogName;
	private String alias;
	/** The value a column definition gives when none is set (DEFAULT). */
	private Object defaultValue;

	public Column() {
	}

	public Column(ConnectionProperties table, int index, String name, int type, int nullable, int displaySize,
			int precision, int scale, String charset) {
		this.table = table;
		setIndex(index);
		this.name = name;
		setSqlType(type);
		setNullable(nullable);
		this.displaySize = displaySize;
		setPrecision(precision);
		this.scale = scale;
		this.charset = charset;
		if (table != null) {
			tableName = table.getTableName();
			catalogName = table.getCatalogName();
		}
	}

	/**
	 * A column of the table at the index under the name, with the type facts of another column.
	 */
	public Column(ConnectionProperties table, int index, String name, Column c) {
		this(table, index, name, c.getType(), c.getNullable(), c.displaySize, c.getPrecision(), c.scale, c.charset);
		setAutoIncrement(c.isAutoIncrement());
		setReadOnly(c.isReadOnly());
	}

	/**
	 * Takes every fact of the other column: its table, position, name and type facts.
	 */
	public void copyFrom(Column c) {
		table = c.table;
		setIndex(c.getIndex());
		name = c.name;
		setSqlType(c.getType());
		setNullable(c.getNullable());
		displaySize = c.displaySize;
		setPrecision(c.getPrecision());
		scale = c.scale;
		charset = c.charset;
		setAutoIncrement(c.isAutoIncrement());
		setReadOnly(c.isReadOnly());
		tableName = c.tableName;
		catalogName = c.catalogName;
	}

	/**
	 * Copies of the columns, or null for null.
	 */
	public static Column[] copyOf(Column[] columns) {
		if (columns == null) {
			return null;
		}
		Column[] copy = new Column[columns.length];
		for (int i = 0; i < columns.length; i++) {
			copy[i] = columns[i] == null ? null : (Column) columns[i].clone();
		}
		return copy;
	}

	/**
	 * Each column's name to its 0-based position; the first of equal names wins.
	 */
	public static ObjectIntHashtable buildLookup(Column[] columns) {
		ObjectIntHashtable lookup = new ObjectIntHashtable(columns.length * 2 + 1, true);
		for (int i = columns.length - 1; i >= 0; i--) {
			if (columns[i] != null && columns[i].getName() != null) {
				lookup.put(columns[i].getName(), i);
			}
		}
		return lookup;
	}

	/**
	 * Text types compare case-sensitively; numbers, dates and the rest don't.
	 */
	public static boolean isCaseSensitiveType(int jdbcType) {
		switch (jdbcType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.CLOB:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.NCLOB:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The charset text values of this column are read in.
	 */
	public String getText() {
		return charset;
	}

	/** Sets that charset, as a type's COLLATE clause names it. */
	public void setCollation(String charset) {
		this.charset = charset;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return getSqlType();
	}

	public void setType(int type) {
		setSqlType(type);
	}

	public int getDisplaySize() {
		return displaySize;
	}

	public void setDisplaySize(int displaySize) {
		this.displaySize = displaySize;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * The number a row set's column keeps as its attributes: the one the constructor takes after the
	 * precision, as a pivot's value column is made from a column's attributes.
	 */
	public int getAttributes() {
		return scale;
	}

	/** The label the column was selected under, or null. */
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** The label it is shown under: its alias, else its name. */
	public String getLabel() {
		return alias != null ? alias : name;
	}

	public void setLabel(String label) {
		this.alias = label;
	}

	/** A NOT NULL definition makes the column columnNoNulls, otherwise columnNullable. */
	public void setNotNull(boolean notNull) {
		setNullable(notNull ? DatabaseMetaData.columnNoNulls : DatabaseMetaData.columnNullable);
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getTableName() {
		return tableName;
	}

	public String getCatalogName() {
		return catalogName;
	}

	/**
	 * The name of the column's type: the driver's own codes by their names, standard ones by
	 * java.sql.JDBCType.
	 */
	public String getTypeName() throws SQLException {
		switch (getSqlType()) {
		case 1112:
			return "CURRENCY";
		case 1113:
			return "GRAPHICS";
		case 1114:
			return "OLE";
		case 1115:
			return "CHARACTER";
		case 1116:
			return "SMALLINT";
		case 1117:
			return "GUID";
		case 1118:
			return "JAVA_OBJECT";
		case 1132:
			return "JSON";
		case 1133:
			return "JSONB";
		case Types.BIT:
			return "BOOLEAN";
		default:
			try {
				return JDBCType.valueOf(getSqlType()).getName();
			} catch (IllegalArgumentException e) {
				throw ErrorFactory.create("unkownType" + getSqlType(), 139264);
			}
		}
	}

	/**
	 * The class of the values getObject gives for this column.
	 */
	public String getClassName() {
		return LobConverter.getTypeClassName(getSqlType());
	}

	public String toString() {
		return name;
	}

	/**
	 * The result columns JDBC defines for a metadata call: 1 getSchemas, 21 getTables, 22
	 * getTablePrivileges, 31 getColumns, 32 getColumnPrivileges, 41 getBestRowIdentifier. Each
	 * column is made as the metadata object makes its others, with the url last.
	 */
	public static Column[] createMetaDataColumns(int kind, com.dorlafen.msg.ConnectionConfig config, String url)
			throws SQLException {
		final int V = Types.VARCHAR, S = Types.SMALLINT, I = Types.INTEGER;
		final int NO = DatabaseMetaData.columnNoNulls, YES = DatabaseMetaData.columnNullable;
		Object[][] layout;
		switch (kind) {
		case 1:
			layout = new Object[][] { { "TABLE_SCHEM", V, NO }, { "TABLE_CATALOG", V, YES } };
			break;
		case 21:
			layout = new Object[][] { { "TABLE_CAT", V, YES }, { "TABLE_SCHEM", V, YES }, { "TABLE_NAME", V, NO },
					{ "TABLE_TYPE", V, NO }, { "REMARKS", V, YES }, { "TYPE_CAT", V, YES }, { "TYPE_SCHEM", V, YES },
					{ "TYPE_NAME", V, YES }, { "SELF_REFERENCING_COL_NAME", V, YES }, { "REF_GENERATION", V, YES } };
			break;
		case 22:
			layout = new Object[][] { { "TABLE_CAT", V, YES }, { "TABLE_SCHEM", V, YES }, { "TABLE_NAME", V, NO },
					{ "GRANTOR", V, YES }, { "GRANTEE", V, NO }, { "PRIVILEGE", V, NO }, { "IS_GRANTABLE", V, YES } };
			break;
		case 31:
			layout = new Object[][] { { "TABLE_CAT", V, YES }, { "TABLE_SCHEM", V, YES }, { "TABLE_NAME", V, NO },
					{ "COLUMN_NAME", V, NO }, { "DATA_TYPE", I, NO }, { "TYPE_NAME", V, NO }, { "COLUMN_SIZE", I, YES },
					{ "BUFFER_LENGTH", I, YES }, { "DECIMAL_DIGITS", I, YES }, { "NUM_PREC_RADIX", I, YES },
					{ "NULLABLE", I, NO }, { "REMARKS", V, YES }, { "COLUMN_DEF", V, YES }, { "SQL_DATA_TYPE", I, YES },
					{ "SQL_DATETIME_SUB", I, YES }, { "CHAR_OCTET_LENGTH", I, YES }, { "ORDINAL_POSITION", I, NO },
					{ "IS_NULLABLE", V, NO }, { "SCOPE_CATALOG", V, YES }, { "SCOPE_SCHEMA", V, YES },
					{ "SCOPE_TABLE", V, YES }, { "SOURCE_DATA_TYPE", S, YES }, { "IS_AUTOINCREMENT", V, NO },
					{ "IS_GENERATEDCOLUMN", V, NO } };
			break;
		case 32:
			layout = new Object[][] { { "TABLE_CAT", V, YES }, { "TABLE_SCHEM", V, YES }, { "TABLE_NAME", V, NO },
					{ "COLUMN_NAME", V, NO }, { "GRANTOR", V, YES }, { "GRANTEE", V, NO }, { "PRIVILEGE", V, NO },
					{ "IS_GRANTABLE", V, YES } };
			break;
		case 41:
			layout = new Object[][] { { "SCOPE", S, NO }, { "COLUMN_NAME", V, NO }, { "DATA_TYPE", I, NO },
					{ "TYPE_NAME", V, NO }, { "COLUMN_SIZE", I, YES }, { "BUFFER_LENGTH", I, YES },
					{ "DECIMAL_DIGITS", S, YES }, { "PSEUDO_COLUMN", S, NO } };
			break;
		default:
			throw ErrorFactory.create("Unknown metadata layout " + kind, 139264);
		}
		Column[] columns = new Column[layout.length];
		for (int i = 0; i < layout.length; i++) {
			int type = ((Integer) layout[i][1]).intValue();
			int size = type == Types.VARCHAR ? 128 : type == Types.SMALLINT ? 6 : 11;
			columns[i] = new Column(null, i, (String) layout[i][0], type, ((Integer) layout[i][2]).intValue(), size,
					0, 0, url);
		}
		return columns;
	}
}
