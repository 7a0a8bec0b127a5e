/*
 * Encodes index keys for a numeric column: the value is converted to a Number and formatted as
 * text before the inherited key encoding runs.
 */
package com.valsalia.sql;

import com.dorlafen.global.ValueUtil;
import com.valsalia.country.Operators;
import com.valsalia.graph.NumberText;
import java.sql.SQLException;

class NumericColumnWriter extends ExpressionWrapper {
	int padLength;

	protected NumericColumnWriter(ColumnMeta column, int padLength, String context) {
		super(column, column.keyLength, context);
		this.padLength = padLength;
	}

	public byte[] encodeKey(int flags, Object value, String context)
			throws SQLException {
		// Conversion falls through in order: Operators.resolve by type code, then strings parsed
		// as numbers, then any other non-number rendered to text and parsed. The number is
		// formatted by NumberText.format with index, padLength and a space fill byte.
		value = Operators.resolve(value, getTypeCode(), context);
		if (value instanceof String)
			value = ValueUtil.toNumber(value, context, null);
		if (!(value instanceof Number)) {
			value = ValueUtil.toNumber(ValueUtil.toText(value, context), context, null);
		}
		return super.encodeKey(flags, NumberText.format((Number) value, index, padLength,
				(byte) ' '), context);
	}
}
