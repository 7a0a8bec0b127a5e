package com.valsalia.sql;

import com.valsalia.aggregate.ColumnReference;
import com.valsalia.aggregate.Expression;
import com.valsalia.aggregate.ValueOperations;

import java.io.Serializable;
import java.sql.JDBCType;
import java.sql.SQLException;

/**
 * Describes one column of a table or of a result: its table, field number, name, type, size,
 * scale and encoding. As an Expression it has no value of its own; subclasses bound to a row
 * supply one.
 */
public class ColumnMetaData implements Expression, Serializable {
	private TableMetaData tableMetaData;
	private int fieldNumber;
	private String name;
	private int type;
	private boolean nullable;
	private boolean currency;
	private int size;
	private int scale;
	private String encoding;
	private String alias = null;
	/** Set when another column of the same result has the same name. */
	private transient boolean ambiguous = false;

	public ColumnMetaData(TableMetaData tableMetaData, int fieldNumber, String name, int type, boolean nullable,
			boolean currency, int size, int scale, String encoding) {
		this.tableMetaData = tableMetaData;
		this.fieldNumber = fieldNumber;
		this.name = name;
		this.type = type;
		this.nullable = nullable;
		this.currency = currency;
		this.size = size;
		this.scale = scale;
		this.encoding = encoding;
	}

	/**
	 * The column a result entry stands for: the entry itself, or the column a ColumnReference is
	 * bound to; null for computed or literal entries.
	 */
	public static ColumnMetaData getColumnMetaData(Object value) {
		if (value instanceof ColumnMetaData) {
			return (ColumnMetaData) value;
		}
		if (value instanceof ColumnReference) {
			return getColumnMetaData(((ColumnReference) value).getBoundValue());
		}
		return null;
	}

	/**
	 * The SQL name of a java.sql.Types code, "OTHER" for a code that is none.
	 */
	public static String getTypeName(int type) {
		try {
			return JDBCType.valueOf(type).getName();
		} catch (IllegalArgumentException e) {
			return "OTHER";
		}
	}

	public Object clone() {
		ColumnMetaData copy = new ColumnMetaData(tableMetaData, fieldNumber, name, type, nullable, currency, size,
				scale, encoding);
		copy.setAlias(alias);
		return copy;
	}

	protected void copyFrom(ColumnMetaData source) {
		this.tableMetaData = source.tableMetaData;
		this.fieldNumber = source.fieldNumber;
		this.name = source.name;
		this.type = source.type;
		this.nullable = source.nullable;
		this.currency = source.currency;
		this.size = source.size;
		this.scale = source.scale;
		this.encoding = source.encoding;
		this.alias = source.alias;
	}

	public int estimateStringLength(int maxRows) throws SQLException {
		return size;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	protected void setAmbiguous(boolean ambiguous) {
		this.ambiguous = ambiguous;
	}

	/**
	 * The class name reported for the column's values, as ValueOperations names them.
	 */
	public String getClassName() {
		String className = ValueOperations.typeName(type);
		return className != null ? className : "Object";
	}

	public String getEncoding() {
		return encoding;
	}

	public int getFieldNumber() {
		return fieldNumber;
	}

	public String getName() {
		return name;
	}

	/**
	 * A column that is not bound to a row has no value.
	 */
	public Object getPriorValue(int index, String charSet) throws SQLException {
		return null;
	}

	public Object getValue(int index, String charSet) throws SQLException {
		return null;
	}

	public int getScale() {
		return scale;
	}

	public int getSize() {
		return size;
	}

	public TableMetaData getTableMetaData() {
		return tableMetaData;
	}

	public int getType() {
		return type;
	}

	public boolean isCurrency() {
		return currency;
	}

	public boolean isNullable() {
		return nullable;
	}

	private String qualifiedName() {
		if (tableMetaData == null || tableMetaData.getName() == null) {
			return name;
		}
		return tableMetaData.getName() + '.' + name;
	}

	public String toHashString() {
		return qualifiedName().toUpperCase();
	}

	/**
	 * The column name, qualified with its table's name once another column has the same name.
	 */
	public String toString() {
		return ambiguous ? qualifiedName() : name;
	}
}
