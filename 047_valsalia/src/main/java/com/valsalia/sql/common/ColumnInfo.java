package com.valsalia.sql.common;

/**
 * A result set's column as the connection, the statements and the queries describe the columns
 * they make (AbstractConnection's COMMENT, BaseStatement's GENERATED_KEY, AbstractTable's RECORD
 * NUMBER, STATUS and LOCK, PivotQuery's pivot columns): its name and label, JDBC
 * type, nullability, precision, display size (the precision when given as 0), scale and flags;
 * the table, position and charset it is made with are not kept.
 */
public class ColumnInfo extends Column {
	private final String name;
	private String label;
	private int flags;

	public ColumnInfo(Object table, int index, String name, int sqlType, int nullable, int precision,
			int displaySize, int scale, String charset) {
		this.name = name;
		setJdbcType(sqlType);
		setNullability(nullable);
		setPrecision(precision);
		setColumnSize(displaySize != 0 ? displaySize : precision);
		setScale(scale);
	}

	public ColumnInfo(Object table, int index, String name, int sqlType, int nullable, int precision,
			int displaySize, int scale, int flags) {
		this(table, index, name, sqlType, nullable, precision, displaySize, scale, (String) null);
		this.flags = flags;
	}

	@Override
	public String getName(String charset) {
		return name;
	}

	@Override
	public String getLabel() {
		return label != null ? label : name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getDataType() {
		return getSqlType();
	}

	public int getFlags() {
		return flags;
	}
}
