/*
 * Answers column metadata queries by looking up a ColumnInfo array with the 1-based column index
 * and forwarding to its accessors. Table, schema and catalog come from the column's QualifiedName,
 * with missing parts reported as empty strings. An out-of-range index surfaces as an SQLException
 * rather than an array error.
 */
package com.valsalia.sql.common;

import com.valsalia.global.SQLState;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Implementation of java.sql.ResultSetMetaData.
 */
public class ResultSetMetaDataImpl
    implements ResultSetMetaData {

    private boolean dataFlag;
    private ColumnInfo[] columns;

    private ColumnInfo getColumn(int index) throws SQLException {
	try {
	    // Index 1 maps to the first element. Index 0, or one past the column count, is caught
	    // below and rethrown with the index in the message.
	    return columns[index - 1];
	}
	catch (ArrayIndexOutOfBoundsException e) {
	    throw SQLState.SQLException("Invalid column index: " + index,
					217346);
	}
    }

    private QualifiedName getTableInfo(int column) throws SQLException {
	return getColumn(column).getTable();
    }

    public ResultSetMetaDataImpl(boolean dataFlag,
				 ColumnInfo[] columns) {

	this.dataFlag = dataFlag;
	this.columns  = columns;
    }

    public int getColumnCount() throws SQLException {
	    return columns.length;
    }

    public boolean isAutoIncrement(int index) throws SQLException {
	    return getColumn(index).isWritable();
    }

    public boolean isCaseSensitive(int column) throws SQLException {
	    return ColumnInfo.isUnsupported(getColumnType(column));
    }

    public boolean isSearchable(int column) throws SQLException {
	    return true;
    }

    public boolean isCurrency(int column) throws SQLException {
	/* 
	 * currency is not a SQL type.
	 */
	return getColumn(column).getSqlType() == 1112;
    }

    public int isNullable(int column) throws SQLException {
	    // The nullability code is taken directly from ColumnInfo.getRadix.
	    return getColumn(column).getRadix();
    }

    public boolean isSigned(int column) throws SQLException {
	return SqlTypes.isNumericType(getColumn(column).getSqlType());
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        ColumnInfo metaColumn = getColumn(column);
        // For type codes 2 and 3 a positive display width wins. A width of 0 or less falls out of
        // the switch to the general display size, as every other type does.
        switch(metaColumn.getSqlType()){
            case 2:
            case 3:{
                int max=metaColumn.getDisplayWidth();
                if(max>0){
                    return max;
                }
            }
        }
	return metaColumn.getDisplaySize();
    }

    public String getColumnLabel(int column) throws SQLException {
	    return getColumn(column).toString();
    }

    public String getColumnName(int column) throws SQLException {
	    return getColumn(column).toString();
    }

    public String getSchemaName(int column) throws SQLException {

	    String s = getTableInfo(column).getSchema();
	    // A null part is reported as an empty string, here and in getTableName and getCatalogName.
	    return s == null ? "" : s;
    }

    public int getPrecision(int column) throws SQLException {
        ColumnInfo metaColumn = getColumn(column);
        // Precision and scale are both computed by SqlTypes from the type code together with the
        // column.
        return SqlTypes.getPrecision(metaColumn.getSqlType(), metaColumn);
    }

    public int getScale(int column) throws SQLException {
        ColumnInfo metaColumn = getColumn(column);
        return SqlTypes.getScale(metaColumn.getSqlType(), metaColumn);
    }

    public String getTableName(int column) throws SQLException {

	    String s = getTableInfo(column).getName();
	    return s == null ? "" : s;
    }

    public String getCatalogName(int column) throws SQLException {
	    String s = getTableInfo(column).getCatalog();
	    return s == null ? "" : s;
    }

    public int getColumnType(int column) throws SQLException {
	    return getColumn(column).getSqlType();
    }

    public String getColumnTypeName(int column) throws SQLException {
	    return getColumn(column).getTypeDescription();
    }

    public boolean isReadOnly(int column) throws SQLException {
	    // Read-only status follows the column's anonymous flag. isWritable and
	    // isDefinitelyWritable both return its negation.
	    return getColumn(column).isAnonymous();
    }

    public boolean isWritable(int column) throws SQLException {
	    return !isReadOnly(column);
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
	    return !isReadOnly(column);
    }

    public String getColumnClassName(int column) throws SQLException {
	    return getColumn(column).getColumnClassName();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Unwraps only to types this object itself implements; any other request throws.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 139264);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
