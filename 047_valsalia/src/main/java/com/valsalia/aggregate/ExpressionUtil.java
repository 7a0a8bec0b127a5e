package com.valsalia.aggregate;

import com.valsalia.global.ValueSource;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * The value of an expression as a table computes a column's default or a computed column
 * (AccessTable, TableDefinition, which named it Evaluator): an expression (a ValueSource) gives
 * its value in the conversion mode and charset, anything else is its own value; and the call of a
 * function without arguments that a default names (NOW). Written from AccessTable and
 * TableDefinition.
 */
public final class ExpressionUtil {
	private ExpressionUtil() {
	}

	public static Object evaluate(Object expression, int mode, String charset) throws SQLException {
		return expression instanceof ValueSource ? ((ValueSource) expression).getObject(mode, charset) : expression;
	}

	/** A call of the named function without arguments; NOW, the time it is evaluated, is the one known. */
	public static ValueSource createFunction(String name) throws SQLException {
		if (!"now".equalsIgnoreCase(name))
			throw new SQLFeatureNotSupportedException("The function library is not in this release: " + name);
		return new Now();
	}

	private static final class Now implements ValueSource {
		public int getValueAt(int j) {
			return Types.TIMESTAMP;
		}

		public Object getObject(int mode, String charset) {
			return new Timestamp(System.currentTimeMillis());
		}

		public int getSqlType() {
			return Types.TIMESTAMP;
		}

		public StringBuffer appendTo(StringBuffer sb) {
			return sb.append("now()");
		}

		public Object clone() {
			return this;
		}
	}
}
