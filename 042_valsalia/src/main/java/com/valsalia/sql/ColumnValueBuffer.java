/*
 * Holds parallel arrays of column types, column indexes and values, and writes them into a
 * StringBuffer as '&'-separated fields. encodedValues is sized per column in the constructor, but
 * its inner arrays are left null.
 */
package com.valsalia.sql;

import com.valsalia.data.ValueConverter;

import java.sql.SQLException;

public class ColumnValueBuffer extends ColumnValues{

	public ColumnValueBuffer(int[] columnTypes,
			int[] columnIndexes, Object[] values) {
        this.columnTypes = columnTypes;
        this.columnIndexes = columnIndexes;
        this.values = values;
        encodedValues = new byte[columnIndexes.length][][];
    }
	public int[] columnTypes = null;
	public byte[][][] encodedValues;

    @Override
    public StringBuffer append(StringBuffer sb) {
        for (int i = 0; i < columnIndexes.length; i++) {
            sb.append('&');
            sb.append((char)columnTypes[i]);
            sb.append('&');
            sb.append((char)columnIndexes[i]);
            sb.append('&');
            
			// Each value is converted first; if conversion throws SQLException, the raw value is
			// appended instead.
			try {
				Object value = ValueConverter.convert(values[i],
				        1,null);
				ValueConverter.append(sb,value);
			} catch (SQLException e) {
				ValueConverter.append(sb,values[i]);
            }
        }
        return sb;
    }
}
