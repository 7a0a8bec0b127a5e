package com.valsalia.sql;

import com.valsalia.expr.Evaluator;
import com.valsalia.util.SqlErrors;

import java.sql.SQLException;

/**
 * Values given for a list of columns, as in SET (a, b) = (1, 2).
 */
public class ValueList {
	private final Object[] values;

	public ValueList(Object[] values) {
		this.values = values;
	}

	/** The values evaluated, which must be count of them. */
	public Object expand(int count, int mode, String charset) throws SQLException {
		if (values.length != count) {
			throw SqlErrors.create("The value count of the column list should be " + count + ", not " + values.length,
					139299);
		}
		Object[] r = new Object[count];
		for (int i = 0; i < count; i++) {
			r[i] = Evaluator.evaluate(values[i], mode, charset);
		}
		return r;
	}
}
