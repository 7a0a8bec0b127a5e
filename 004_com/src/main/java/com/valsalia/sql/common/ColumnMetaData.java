package com.valsalia.sql.common;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.JdbcTypes;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * A class containing data about the columns of a resultSet.
 */

public class ColumnMetaData implements ResultSetMetaData {

    /** Are the columns we are describing updatable? */
    private boolean updatable;

    /** The columns we are describing. */
    private ColumnInfo[] columns;

    /**
     * Column indexes are 1-based. Index 0 or any index past the last column gives an invalid-index
     * error, and a null columns array is reported as a closed result set.
     */
    private ColumnInfo getColumn(int columnIndex) throws SQLException {
        try {
            return columns[columnIndex - 1];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw ExceptionFactory.create("Invalid column index: " + columnIndex,
                                     217346);
        } catch (NullPointerException e) {
            throw ExceptionFactory.create(
                    "Failed to access a closed resultSet.",
                    147456);
        }
    }

    public ColumnMetaData(boolean updatable, ColumnInfo[] columns) {
        this.updatable = updatable;
        this.columns = columns;
    }

    /**
     * Find the number of columns described in the resultSet.
     *
     * @return the number of columns in the class.
     * @throws SQLException if the resultSet is closed
     */
    @Override
    public int getColumnCount() throws SQLException {
        try {
            // A null columns array is reported as a closed result set.
            return columns.length;
        } catch (NullPointerException e) {
            throw ExceptionFactory.create(
                    "Failed to access a closed resultSet.",
                    147456);
        }
    }

    /**
     * Detect if a column is an auto increment incrementing (identity) value.
     *
     * @param columnIndex (first is 1)
     * @return a boolean true if the value is auto incrementing
     * @throws SQLException if an illegal or null access occurs
     */
    @Override
    public boolean isAutoIncrement(int columnIndex) throws SQLException {
        return getColumn(columnIndex).isAutoIncrement();
    }

    /**
     * Detect if a value is case sensitive. Returns false on numeric and date/time columns.
     *
     * @param columnIndex (first is 1)
     * @return a boolean true if the value is case sensitive.
     * @throws SQLException if an illegal or null access occurs
     */
    @Override
    public boolean isCaseSensitive(int columnIndex) throws SQLException {
        // Tests the code after JdbcTypes.toJdbcType, not the raw type that isCurrency() and
        // isSigned() use.
        return ColumnInfo.isCaseSensitiveType(getColumnType(columnIndex));
    }

    /**
     * Find out if a resultSet column can be used in a where clause. Always true.
     *
     * @param columnIndex (first is 1)
     * @return a boolean true if the value will be accepted in a where.
     * @throws SQLException never
     */
    @Override
    public boolean isSearchable(int columnIndex) throws SQLException {
        // Every column is reported searchable. The index is not checked, so this never fails, even
        // on a closed set.
        return true;
    }

    /**
     * Find out if a number is Currency.
     *
     * @param columnIndex (first is 1)
     * @return a boolean true if the value is currency
     * @throws SQLException if an illegal or null access occurs
     */
    @Override
    public boolean isCurrency(int columnIndex) throws SQLException {
        // Compares the raw, unmapped type with code 1112.
        return getColumn(columnIndex).getType() == 1112;
    }

    /**
     * Determine if number input allows nulls.
     *
     * @param columnIndex (first is 1)
     * @return the nullability of the column
     * @throws SQLException if an illegal or null access occurs
     */
    @Override
    public int isNullable(int columnIndex) throws SQLException {
        // The column's nullable code is returned unchanged.
        return getColumn(columnIndex).getNullable();
    }

    /**
     * Determine if the value is signed.
     *
     * @param columnIndex (first is 1)
     * @return a boolean true if the value is signed
     * @throws SQLException if an illegal or null access occurs
     */
    @Override
    public boolean isSigned(int columnIndex) throws SQLException {
        return SqlTypes.isSigned(getColumn(columnIndex).getType());
    }

    /**
     * Find the expected Size of the value.
     *
     * @param columnIndex (first is 1)
     * @return an expected size of the column
     * @throws SQLException if an illegal or null access occurs
     */
    @Override
    public int getColumnDisplaySize(int columnIndex) throws SQLException {

        return getColumn(columnIndex).getDisplaySize();
    }

    /**
     * Returns the title for a column for printing purposes.
     *
     * @param columnIndex (first is 1)
     * @return a string String
     * @throws SQLException if an illegal or null access occurs
     */
    @Override
    public String getColumnLabel(int columnIndex) throws SQLException {
        // Label and name both come from toString(), so they never differ.
        return getColumn(columnIndex).toString();
    }

    /**
     * Get a column name.
     *
     * @param columnIndex (first is 1)
     * @return a string String
     * @throws SQLException if an illegal or null access occurs
     */
    @Override
    public String getColumnName(int columnIndex) throws SQLException {
        return getColumn(columnIndex).toString();
    }

    /**
     * Find a schema name. Always "dbo".
     *
     * @param columnIndex (first is 1)
     * @return a schema name
     * @throws SQLException never
     */
    @Override
    public String getSchemaName(int columnIndex) throws SQLException {
        // The same schema name is returned for every index, without checking it, so even invalid
        // indexes succeed.
        return "dbo";
    }

    /**
     * Get the precision in base 10.
     *
     * @param columnIndex (first is 1)
     * @return the precision
     * @throws SQLException if an illegal or null access occurs
     */
    @Override
    public int getPrecision(int columnIndex) throws SQLException {
        ColumnInfo column = getColumn(columnIndex);
        return SqlTypes.getPrecision(column.getType(), column);
    }

    /**
     * Get the scale in base 10 (Digets to the right of the point).
     *
     * @param columnIndex (first is 1)
     * @return the scale in digets
     * @throws SQLException if an illegal or null access occurs
     */
    @Override
    public int getScale(int columnIndex) throws SQLException {

        ColumnInfo column = getColumn(columnIndex);
        return SqlTypes.getScale(column.getType(), column);
    }

    /**
     * Get a table name. Returns an empty string if unknown.
     *
     * @param columnIndex (first is 1)
     * @return a table String
     * @throws SQLException if an illegal or null access occurs
     */
    @Override
    public String getTableName(int columnIndex) throws SQLException {
        // The table name is taken from getCatalog(), and the catalog name below from
        // getQualifier(). A null result becomes an empty string in both.
        String catalog = getColumn(columnIndex).getCatalog();

        return (catalog == null) ? "" : catalog;
    }

    /**
     * Get a Catalog name. Returns an empty string if unknown.
     *
     * @param columnIndex (first is 1)
     * @return a catalog String
     * @throws SQLException if an illegal or null access occurs
     */
    @Override
    public String getCatalogName(int columnIndex) throws SQLException {
        String catalog = getColumn(columnIndex).getQualifier();

        return (catalog == null) ? "" : catalog;
    }

    /**
     * Get SQL type.
     *
     * @param columnIndex (first is 1)
     * @return type id. See java.sql.Types
     * @throws SQLException if an illegal or null access occurs
     */
    @Override
    public int getColumnType(int columnIndex) throws SQLException {
        // Raw type codes are mapped through JdbcTypes here, so this value can differ from the
        // column's getType().
        return JdbcTypes.toJdbcType(getColumn(columnIndex).getType());
    }

    /**
     * Finds the SQL type name.
     *
     * @param columnIndex (first is 1)
     * @return a raw type String
     * @throws SQLException if an illegal or null access occurs
     */
    @Override
    public String getColumnTypeName(int columnIndex) throws SQLException {
        // For arrays with dimensions this includes the element type and sizes built by
        // getSqlTypeName().
        return getColumn(columnIndex).getSqlTypeName();
    }

    /**
     * Detect if a column is read only.
     *
     * @param columnIndex (first is 1)
     * @return a boolean true if the column is read only.
     * @throws SQLException if an illegal or null access occurs
     */
    @Override
    public boolean isReadOnly(int columnIndex) throws SQLException {
        return getColumn(columnIndex).isReadOnly();
    }

    /**
     * Detect if a column can be written. Inverse of isReadOnly.
     *
     * @param columnIndex (first is 1)
     * @return a boolean true if the column can be written.
     * @throws SQLException if an illegal or null access occurs
     */
    @Override
    public boolean isWritable(int columnIndex) throws SQLException {
        // isWritable and isDefinitelyWritable both just invert isReadOnly, so they always agree.
        return !isReadOnly(columnIndex);
    }

    /**
     * Detect if the column can definitely be written. Inverse of isReadOnly.
     *
     * @param columnIndex (first is 1)
     * @return a boolean true if the column can be written.
     * @throws SQLException if an illegal or null access occurs
     */
    @Override
    public boolean isDefinitelyWritable(int columnIndex) throws SQLException {
        return !isReadOnly(columnIndex);
    }

    /**
     * Get the class name of the values returned by getObject().
     *
     * @param columnIndex (first is 1)
     * @return a String containing the Java class name.
     * @throws SQLException if an illegal or null access occurs
     */
    @Override
    public String getColumnClassName(int columnIndex) throws SQLException {
        // The class name is whatever the column's getKey() returns.
        return getColumn(columnIndex).getKey();
    }

    // JDBC 4 Methods
    /**
     * Returns this object cast to the given interface.
     * @return this object as the given class
     * @throws SQLException if this object cannot be cast to the supplied class.
     */
    @Override
    public Object unwrap(Class iface) throws SQLException {
        try {
            // Class.cast throws ClassCastException when this object is not an instance of iface;
            // that becomes a SQLException here.
            return iface.cast(this);
        } catch (ClassCastException e) {
            throw ExceptionFactory.create("Unable to unwrap to " + iface.toString(),
                                     217353);
        }
    }

    /**
     * Tells whether this object is an instance of the given interface.
     * @return true if this object is an instance of the class
     * @throws SQLException never
     */
    @Override
    public boolean isWrapperFor(Class iface) throws SQLException {
        // A null iface gives false rather than an exception.
        return iface != null && iface.isInstance(this);
    }

}
