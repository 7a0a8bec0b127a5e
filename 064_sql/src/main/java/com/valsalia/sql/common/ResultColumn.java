package com.valsalia.sql.common;

/**
 * A column of a result the driver builds itself (metadata, locked rows, generated keys): its
 * name, SQL type, nullability, size and scale.
 */
public class ResultColumn extends ColumnMeta {
	private final String name;
	/** The table the column comes from, or null. */
	public final Object table;
	public final int index;
	public final String encoding;

	public ResultColumn(Object table, int index, String name, int sqlType, int nullable, int precision, int scale,
			int length, String encoding) {
		this.table = table;
		this.index = index;
		this.name = name;
		this.encoding = encoding;
		setSqlType(sqlType);
		setNullable(nullable);
		setPrecision(precision);
		setScale(scale);
		setLength(length);
		setLabel(name);
	}

	public String getName() {
		return name;
	}
}
