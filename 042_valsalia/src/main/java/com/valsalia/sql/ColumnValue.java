package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.ResultSetMetaData;
import java.sql.Types;

/**
 * A column of a result. Written from its callers: the VALUES result turns its columns into
 * descriptors (buildMetadata); a row reads a column's value at its index (ParameterRow); the members that the result sets call on a column come in with
 * them.
 */
public abstract class ColumnValue {

	/** The 0-based position of the column in the row it reads from. */
	public abstract int getColumnIndex();

	/**
	 * A descriptor for each column: a ColumnDescriptor stays as it is, and a plain name (a column
	 * with no value to type it) becomes a column of type NULL whose nullability is unknown.
	 */
	public static ColumnDescriptor[] buildMetadata(Object[] columns, String encoding) {
		ColumnDescriptor[] descriptors = new ColumnDescriptor[columns.length];
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] instanceof ColumnDescriptor)
				descriptors[i] = (ColumnDescriptor) columns[i];
			else
				descriptors[i] = new ColumnDescriptor(null, 0, String.valueOf(columns[i]), Types.NULL,
						ResultSetMetaData.columnNullableUnknown, 0, 0, 0, encoding);
		}
		return descriptors;
	}
}
