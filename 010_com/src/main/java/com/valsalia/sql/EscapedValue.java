/*
 * Renders a row of typed values as text: '&' and kind as a char, then per column '&', its type
 * code as a char, '&' and its value converted by kind.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ColumnSet;
import com.valsalia.aggregate.Operators;
import java.sql.SQLException;

public class EscapedValue extends ColumnData {
	public int kind;
        public byte[][] bytes;

	public EscapedValue(int columnCount, int[] types,
			Object[] columnValues_) {
		columnTypes = types;
		// kind holds the columnCount argument; appendTo prints it and uses it as the conversion
		// target.
		kind = columnCount;
		columnValues = columnValues_;
	}

	@Override
	public StringBuffer appendTo(StringBuffer sb) {
		sb.append('&');
		sb.append((char) kind);
		for (int i = 0; i < columnTypes.length; ++i) {
			sb.append('&');
			sb.append((char) columnTypes[i]);
			sb.append('&');
			try {
				Operators.appendValue(sb, ColumnSet.convert(kind,
						columnValues[i], 1, null));
			} catch (SQLException e) {
				// When conversion fails, the raw value is appended instead, so rendering never
				// throws for a bad value.
				Operators.appendValue(sb, columnValues[i]);
			}
		}
		return sb;
	}
}
