package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;

import java.sql.Types;

/**
 * A table's column as the engine defines it: its SQL type, precision and scale (ColumnMeta) with
 * its width, the characters or bytes one value takes, as ExcelColumn sets them from a declared
 * type or from a sheet's cells.
 */
public abstract class ColumnDefinition extends ColumnMeta {
	private int width;

	/**
	 * What a column of an index is made on where it isn't a plain column: its expression, and a
	 * filtered index's condition, as TableBase makes a temporary index by them.
	 */
	public Object expression;
	public Object condition;

	/** Whether an operand of a condition is an expression rather than a bare column: its flags' low bit. */
	public static boolean isExpression(int flags) {
		return (flags & 1) != 0;
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public void copyFrom(ColumnMeta src) {
		super.copyFrom(src);
		if (src instanceof ColumnDefinition)
			width = ((ColumnDefinition) src).width;
	}

	/**
	 * A DATE, TIME or TIMESTAMP column is as wide as the pattern its values are written in: format
	 * where the column declares one, else the settings' pattern for the type.
	 */
	public static void setupDateTime(ColumnDefinition column, int type, String format, FormatSettings fs) {
		if (format == null) {
			if (fs == null)
				fs = new FormatSettings();
			format = type == Types.DATE ? fs.dateFormat : type == Types.TIME ? fs.timeFormat : fs.timestampFormat;
		}
		column.setWidth(format.length());
	}
}
