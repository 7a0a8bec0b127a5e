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
public class Column implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private transient ConnectionProperties table;
	private int index;
	private String name;
	private int type;
	private int nullable = DatabaseMetaData.columnNullableUnknown;
	private int displaySize;
	private int precision;
	private int scale;
	private String charset;
	private boolean autoIncrement;
	private boolean readOnly;
	private String tableName;
	private String catalogName;

	public Column() {
	}

	public Column(ConnectionProperties table, int index, String name, int type, int nullable, int displaySize,
			int precision, int scale, String charset) {
		this.table = table;
		this.index = index;
		this.name = name;
		this.type = type;
		this.nullable = nullable;
		this.displaySize = displaySize;
		this.precision = precision;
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
		this(table, index, name, c.type, c.nullable, c.displaySize, c.precision, c.scale, c.charset);
		this.autoIncrement = c.autoIncrement;
		this.readOnly = c.readOnly;
	}

	/**
	 * Takes every fact of the other column: its table, position, name and type facts.
	 */
	public void copyFrom(Column c) {
		table = c.table;
		index = c.index;
		name = c.name;
		type = c.type;
		nullable = c.nullable;
		displaySize = c.displaySize;
		precision = c.precision;
		scale = c.scale;
		charset = c.charset;
		autoIncrement = c.autoIncrement;
		readOnly = c.readOnly;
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

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 * The charset text values of this column are read in.
	 */
	public String getText() {
		return charset;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNullable() {
		return nullable;
	}

	public int getDisplaySize() {
		return displaySize;
	}

	public void setDisplaySize(int displaySize) {
		this.displaySize = displaySize;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public boolean isReadOnly() {
		return readOnly;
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
		switch (type) {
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
				return JDBCType.valueOf(type).getName();
			} catch (IllegalArgumentException e) {
				throw ErrorFactory.create("unkownType" + type, 139264);
			}
		}
	}

	/**
	 * The class of the values getObject gives for this column.
	 */
	public String getClassName() {
		return LobConverter.getTypeClassName(type);
	}

	public String toString() {
		return name;
	}
}
