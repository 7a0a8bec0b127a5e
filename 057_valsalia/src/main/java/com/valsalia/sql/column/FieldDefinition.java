package com.valsalia.sql.column;

import com.valsalia.sql.types.SqlType;

/**
 * A column's definition as the export tool edits it: name, type, size, decimal digits,
 * nullability and default. The metadata's Column is the class that holds it.
 */
public interface FieldDefinition
{
	public String getName();

	public SqlType getDataType();

	public SqlType getType();

	public void setDataType(SqlType dataType);

	public String getSizeString();

	public void setSize(int size);

	public String getDecimalDigitsString();

	public void setDecimalDigits(int decimalDigits);

	public boolean isNullable();

	public void setNullable(boolean nullable);

	public String getDefaultValue();

	public void setDefaultText(String defaultText);
}
