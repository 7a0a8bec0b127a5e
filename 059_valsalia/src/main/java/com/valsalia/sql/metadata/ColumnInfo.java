/*
 * Holds one column's name, type, size, scale, nullability, default and position, and renders it as
 * a column definition through its SqlType.
 */
package com.valsalia.sql.metadata;

import com.valsalia.sql.types.SqlType;

public class ColumnInfo {

	private String defaultValue = null;
	private boolean nullable = true;

	private String name = null;
	/**
	 * -10000 marks the size as not set, and getSizeText then returns an empty string; scale uses
	 * the same marker.
	 */
	private int size = -10000;

	private int scale = -10000;

	private SqlType dataType = null;

	private int position = -1;

	public ColumnInfo(String name) {
		this.setName(name);
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public String getName() {

		return name;

	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSize() {
		return size;
	}

	public String getSizeText() {
		if (size == -10000)
			return "";
		else
			return String.valueOf(this.size);
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getScale() {
		return scale;
	}

	public String getScaleText() {
		if (scale == -10000) {
			return "";
		} else {
			return String.valueOf(this.scale);
		}
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public boolean setSizeAndScale(int size, int scale) {
		// Requires dataType to be set. On any error from checkPrecisionScale, size and scale are
		// each clamped into the type's range, and the method returns false even though values were
		// stored. For example, if the maximum size were 38, a size of 50 would be stored as 38.
		String error = dataType.checkPrecisionScale(size, scale);

		if (error == null) {
			this.setSize(size);
			this.setScale(scale);
			return true;
		} else {
			if (size < dataType.getMinSize()) {
				this.setSize(dataType.getMinSize());
			} else if (size > dataType.getMaxSize()) {
				this.setSize(dataType.getMaxSize());
			} else
				this.setSize(size);

			if (scale < dataType.getMinScale()) {
				this.setScale(dataType.getMinScale());
			} else if (scale > dataType.getMaxScale()) {
				this.setScale(dataType.getMaxScale());
			} else
				this.setScale(scale);
		}
		return false;
	}

	public SqlType getDataType() {
		return dataType;
	}

	public void setDataType(SqlType dataType) {
		this.dataType = dataType;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String toSqlDefinition() throws UnsupportedOperationException {

		// The name is wrapped in double quotes, and a -10000 size or scale is passed to format as
		// is.
		return "\"" + name + "\" " + dataType.format(this.size, this.scale);
	}

	public void setDefault(String defaultValue) {
		this.defaultValue = defaultValue;
	}

}
