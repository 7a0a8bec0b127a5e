/*
 * Answers JDBC result-set metadata from an array of ColumnInfo descriptors and one read-only flag
 * for the whole result. Each per-column method goes through columnAt, which turns the 1-based JDBC
 * index into an array slot and reports bad indexes as an SQLException; table, schema and catalog
 * names come from the column's owner. The column's size() value serves as its type code, and
 * precision, scale, signedness and display size are derived from it with fixed answers per type.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * <code>ResultSetMetaData</code> backed by column descriptors.
 */
class ResultSetMetaDataImpl implements ResultSetMetaData {

	private boolean readOnly;
	private ColumnInfo[] columns;

	/**
	 * Index 1 maps to slot 0; index 0 or anything past getColumnCount() raises an invalid-column
	 * error instead of an array exception.
	 */
	private ColumnInfo columnAt (int columnIndex) throws SQLException {
		try {
			return columns[columnIndex-1];
		}catch(ArrayIndexOutOfBoundsException e) {
			throw SQLState.SQLException (
				"Invalid column index: " + columnIndex, 
				217346);
		}
	}


	private FileInfo columnInfoAt (int columnIndex) throws SQLException {
		// The owner supplies the schema, table and catalog names.
		return columnAt (columnIndex).getOwner();
	}

	//-----------------------------ResultSetMetaData------------------------//

	/**
	 * Creates a new ResultSetMetaDataImpl object.
	 */
	protected ResultSetMetaDataImpl (
		boolean readOnly,
		ColumnInfo[] columns) {

		this.readOnly = readOnly;
		this.columns = columns;
	}

	/**
	 * Returns the number of columns in this ResultSet
	 * object.
	 *
	 * @return the number of columns
	 */
	public int getColumnCount() throws SQLException {
		return columns.length;
	}
	public boolean isAutoIncrement (int column)
		throws SQLException
	{
		return columnAt (column).isIdentity();
	}

	/*
	* @see java.sql.ResultSetMetaData#isCaseSensitive(int)
	*/
	public boolean isCaseSensitive (int column)
		throws SQLException
	{
		// Case sensitivity follows whether the type code is a text type.
		return ColumnInfo.isTextType (getColumnType (column));
	}

	/*
	* @see java.sql.ResultSetMetaData#isSearchable(int)
	*/
	public boolean isSearchable (int column)
		throws SQLException
	{
		return true;
	}

	/*
	* @see java.sql.ResultSetMetaData#isCurrency(int)
	*/
	public boolean isCurrency (int column)
		throws SQLException
	{
		// A type code of 1112 counts as currency; isSigned treats it as signed too.
		return columnAt (column).size() == 1112;
	}

	/*
	* @see java.sql.ResultSetMetaData#isNullable(int)
	*/
	public int isNullable (int column)	//to distinguish between NOT NULL columns and those nullable columns specified as NULL.
		throws SQLException
	{
		// Returns the column's getSize() value directly as the nullability answer.
		return columnAt (column).getSize();
	}

	/*
	* @see java.sql.ResultSetMetaData#isSigned(int)
	*/
	public boolean isSigned (int column)
		throws SQLException
	{
		switch(columnAt (column).size()) {
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case 1112:
				return true;
			default:
				return false;
		}
	}

	/*
	* @see java.sql.ResultSetMetaData#getColumnDisplaySize(int)
	*/
	public int getColumnDisplaySize (int column)
		throws SQLException
	{
		final ColumnInfo info = columnAt (column);

		// Long, object and LOB types report 0; every other type uses the column's scale as its
		// display size.
		switch (info.size()) {

			case Types.LONGVARBINARY:
			case Types.LONGVARCHAR:
			case Types.JAVA_OBJECT:
			case Types.BLOB:
			case Types.CLOB:	return 0;

			default:	return info.getScale();
		}
	}

	/*
	* @see java.sql.ResultSetMetaData#getColumnLabel(int)
	*/
	public String getColumnLabel (int column)
		throws SQLException
	{
		return columnAt (column).toString();
	}

	/*
	* @see java.sql.ResultSetMetaData#getColumnName(int)
	*/
	public String getColumnName (int column)
		throws SQLException
	{
		return columnAt (column).toString();
	}

	/*
	* @see java.sql.ResultSetMetaData#getSchemaName(int)
	*/
	public String getSchemaName (int column)
		throws SQLException
	{
		String name = columnInfoAt (column).getSchema();
		// A missing name becomes an empty string, not null; table and catalog names follow the
		// same rule.
		return null == name ?"" :name;
	}

	/*
	* @see java.sql.ResultSetMetaData#getPrecision(int)
	*/
	public int getPrecision (int column)
		throws SQLException
	{
		final ColumnInfo info = columnAt (column);

		switch (info.size()) {

			case Types.VARCHAR:
				return 0;

			case Types.DECIMAL:
			case Types.NUMERIC:
				// For DECIMAL and NUMERIC, getRadix is the digit count after the point: when it is
				// 0, getScale is the precision; otherwise one place for the point and the fraction
				// digits are taken off, so getScale 10 and getRadix 2 give 7.
				int signuse = info.getRadix();
				if (signuse==0){
					return info.getScale();
				};

				// subtract the decimal point and the scale digits
				return info.getScale()-1 - signuse;

			// Other numeric types get fixed precisions; VARCHAR and any unlisted type yield 0.
			case Types.DOUBLE:
				return 16;
			case Types.INTEGER:
				return 10;
			case Types.SMALLINT:
				return 5;
			case Types.REAL:
				return 8;
			case Types.FLOAT:
				return 16;

			default:
				return 0;
		}
	}

	/*
	* @see java.sql.ResultSetMetaData#getScale(int)
	*/
	public int getScale (int column)
		throws SQLException
	{
		final ColumnInfo info = columnAt (column);

		switch (info.size()) {

			case Types.SMALLINT:
				return 0;

			case Types.NUMERIC:
			case Types.DECIMAL:
				// The scale of DECIMAL and NUMERIC columns is the same getRadix value that
				// getPrecision subtracts.
				return info.getRadix();

			case Types.DOUBLE:
				return 16;
			case Types.FLOAT:
				return 16;
			case Types.REAL:
				return 8;
			default:
				return 0;
		}
	}

	/*
	* @see java.sql.ResultSetMetaData#getTableName(int)
	*/
	public String getTableName (int column)
		throws SQLException
	{
		String name = columnInfoAt (column).getTableName();
		return null == name ?"" :name;
	}

	/*
	* @see java.sql.ResultSetMetaData#getCatalogName(int)
	*/
	public String getCatalogName (int column)
		throws SQLException
	{
		String name = columnInfoAt (column).getCatalog();
		return null == name ?"" :name;
	}

	/*
	* @see java.sql.ResultSetMetaData#getColumnType(int)
	*/
	public int getColumnType (int column)
		throws SQLException
	{
		return columnAt (column).size();
	}

	/*
	* @see java.sql.ResultSetMetaData#getColumnTypeName(int)
	*/
	public String getColumnTypeName (int column)
		throws SQLException
	{
		// The type name depends on both the type code and the identity flag.
		return ColumnInfo.toSqlTypeName (getColumnType (column), isAutoIncrement (column));
	}

	/*
	* @see java.sql.ResultSetMetaData#isReadOnly(int)
	*/
	public boolean isReadOnly (int column)
		throws SQLException
	{
		// Read-only when the whole result is read-only or when this column has no owner;
		// isWritable and isDefinitelyWritable are its exact negation.
		return readOnly || columnAt (column).isOwnerless();
	}

	/*
	* @see java.sql.ResultSetMetaData#isWritable(int)
	*/
	public boolean isWritable (int column)
		throws SQLException
	{
		return !isReadOnly (column);
	}

	/*
	* @see java.sql.ResultSetMetaData#isDefinitelyWritable(int)
	*/
	public boolean isDefinitelyWritable (int column)
		throws SQLException
	{
		return !isReadOnly (column);
	}

	/*
	* @see java.sql.ResultSetMetaData#getColumnClassName(int)
	*/
	//Get the fully-qualified name of the Java class whose instances are manufactured if the method ResultSet.getObject is called to retrieve a value from the column.
	public String getColumnClassName (int column)
		throws SQLException
	{
		return columnAt (column).getTypeName();
	}

    public <T> T unwrap(Class<T> iface) throws java.sql.SQLException {
        // Only this object itself can be unwrapped; nothing is held inside it.
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new java.sql.SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException {
        return iface.isInstance(this);
    }
}
