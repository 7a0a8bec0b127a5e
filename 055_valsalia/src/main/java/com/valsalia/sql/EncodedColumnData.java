package com.valsalia.sql;

import com.valsalia.cache.ExprOperators;

import java.sql.SQLException;

/**
 * The {@code EncodedColumnData} is responsible from relations
 * of columns and encoded values.
 */
public class EncodedColumnData extends ColumnData {

    /**
	 * The key value of column names.
	 */
	public int[] keyCodes = null;

    /**
	 * The encoded array of column names.
	 */
	public byte[][][] encodedValues;

    /**
     * Creating and initializing a newly allocated constructor of the {@code EncodedColumnData} object.
     *
     * @param keyCodes The key value of column names.
     * @param columnTypes The type of column names.
     * @param columnValues The value of column names.
     */
    public EncodedColumnData(int[] keyCodes, int[] columnTypes, Object[] columnValues) {
		this.keyCodes = keyCodes;
		this.columnTypes = columnTypes;
		this.columnValues = columnValues;
		// One slot per column, left null here; keyCodes must have at least as many entries as
		// columnTypes.
		encodedValues = new byte[columnTypes.length][][];
	}

    /**
     * Encodes column names to the {@code StringBuffer}.
     *
     * @param buffer Encodes column names to the {@code StringBuffer}.
     *
     * @return Returns column names of the {@code StringBuffer}.
     */
    public StringBuffer appendTo(StringBuffer buffer) {
		// Each column adds '&', its key code as one char, '&', its type as one char, '&', then the
		// value. If evaluating the value throws, the raw value is appended instead.
		for (int i = 0; i < columnTypes.length; i++) {
			buffer.append('&');
			buffer.append((char) keyCodes[i]);
			buffer.append('&');
			buffer.append((char) columnTypes[i]);
			buffer.append('&');
			try {
				ExprOperators.appendValue(buffer, ExprOperators.evaluate(columnValues[i], 1, null));
			} catch (SQLException e) {
				ExprOperators.appendValue(buffer, columnValues[i]);
			}
		}
		return buffer;
	}
}
