package com.valsalia.sql;

/**
 * We use this class to trace column definition details.
 */

public class ColumnDefinitionInfo {

	/**
	 * The column name.
	 */
	public String name;

	/**
	 * SQL type of the column, which is defined in Class <code>Types</code>.
	 * 
	 * @see java.sql.Types
	 */
	public int type;

	/**
	 * The column width.
	 */
	public int size;

	/**
	 * The decimal digits of the column.
	 */
	public int scale;

	/**
	 * Sub type of the column.
	 */
	public String subType;

	/**
	 * Whether a default value has been set.
	 */
	public boolean hasDefaultValue;

	/**
	 * The default value of column.
	 */
	public Object defaultValue;

	/**
	 * True for nullable column.
	 */
	public boolean nullable;

	/**
	 * Virtual column attribute: unique or normal.
	 */
	public Boolean uniqueInfo;

	/**
	 * Creates a column definition.
	 */
	public ColumnDefinitionInfo(String name, int type, int size,
			int decimalDigits, String subType) {
		this.name = name;
		this.type = type;
		this.size = size;
		// The decimalDigits argument is kept as scale.
		this.scale = decimalDigits;
		this.subType = subType;
	}

	/**
	 * Sets the default value; a null default marks the column as nullable.
	 */
	public void setDefaultvalue(Object defaultValue) {
		// Set even for a null default, so a null default still counts as having a default.
		hasDefaultValue = true;
		this.defaultValue = defaultValue;
		// Only a null default changes nullable; a non-null default leaves the flag as it was.
		if(this.defaultValue==null)
			this.nullable = true;
	}
}
