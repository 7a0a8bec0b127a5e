/*
 * Holds one column's name, SQL type, size, scale, nullability, default text and position, and
 * renders them as a quoted declaration.
 */
package com.valsalia.sql.metadata;

import com.valsalia.sql.types.SqlType;

/**
 * 在Table下的字段的结构定义
 *
 */
public class Column implements com.valsalia.sql.column.FieldDefinition {
	private String defaultValue =null;

	private boolean nullable = true;

	private String name = null;

	/**
	 * -10000 marks the size as unset, and getSizeString then returns an empty string;
	 * decimalDigits uses the same marker.
	 */
	private int size =-10000;
	
	private int decimalDigits =-10000;
	
	private SqlType dataType = null;

	// 表字段索引位置
	private int position = -1;

	public Column(String name) {
		setName(name);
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
	
	public String getSizeString() {
		if(size==-10000)
			return "";
		
		return String.valueOf(size);
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getDecimalDigits() {
		return decimalDigits;
	}
	
	public String getDecimalDigitsString() {
		if(decimalDigits==-10000)
			return "";
		
		return String.valueOf(decimalDigits);
	}

	public void setDecimalDigits(int decimalDigits) {
		this.decimalDigits = decimalDigits;
	}
	
	/**
	 * 依据取值范围设置size和decimalDigits, 而不抛出异常
	 */
	public boolean setSizeAndDigits(int initialSize, int initialDecimalDigits) {
		// A null result from validate is read as an acceptable pair; dataType must already be set
		// or this dereferences null.
		if (dataType.validate(initialSize, initialDecimalDigits)== null) {
			setSize(initialSize);
			setDecimalDigits(initialDecimalDigits);
			return true;
		}else{
			// Otherwise size and digits are each clamped to the type's range on their own, so size
			// 50 with a maximum of 38 becomes 38. False means validate rejected the pair.
			if (initialSize < dataType.getMinSize())
				setSize(dataType.getMinSize());
			else if (initialSize > dataType.getMaxSize())
				setSize(dataType.getMaxSize());
			else 
				setSize(initialSize);
				
			if (initialDecimalDigits < dataType.getMinScale())
				setDecimalDigits(dataType.getMinScale());
			else if (initialDecimalDigits > dataType.getMaxScale())
				setDecimalDigits(dataType.getMaxScale());
			else
				setDecimalDigits(initialDecimalDigits);

			return false;
		}
	}

	public SqlType getDataType() {
		return dataType;
	}

	/**
	 * Alias of getDataType.
	 */
	public SqlType getType() {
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
	
	public String toDeclaration() throws UnsupportedOperationException {
		// The name goes in double quotes, followed by the type's formatted name; raw size and
		// digits are passed, including the -10000 marker when they are unset.
		return "\""+name+"\" "+dataType.formatTypeName(size,decimalDigits);
	}

	/**
	 * Writes the same field as setDefaultValue.
	 */
	public void setDefaultText(String defaultText) {
		this.defaultValue = defaultText;
	}
}
