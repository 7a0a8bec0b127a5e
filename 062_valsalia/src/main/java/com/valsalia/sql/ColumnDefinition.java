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
