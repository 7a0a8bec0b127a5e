package com.valsalia.data.export.column;

import com.valsalia.data.export.mapping3.DataType;

/**
 * A target column whose type, precision, scale and nullability the user may change.
 */
public interface DbTable extends Column {

	void setTypeWithPrecision(DataType type, int precision, int scale) throws IllegalArgumentException;

	void setNullable(boolean nullable) throws IllegalArgumentException;
}
