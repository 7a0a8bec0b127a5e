package com.valsalia.expression;

import java.sql.SQLException;

/**
 * Builds the engine's operations on constant operands, written from their callers (TableRegistry: 1072, LIKE
 * with an escape character).
 */
public final class ExpressionFactory {

	private ExpressionFactory() {
	}

	/** An operation on its operands. */
	public static final class Operation {
		private final int operator;
		private final Object[] operands;

		Operation(int operator, Object[] operands) {
			this.operator = operator;
			this.operands = operands;
		}

		/** Evaluates the operation; a null value or pattern gives null (unknown). */
		public Object evaluate(int mode, Object row) throws SQLException {
			if (operator != 1072)
				throw new SQLException("Unknown operator " + operator);
			if (operands[0] == null || operands[1] == null)
				return null;
			Character escape = (Character) operands[2];
			return Boolean.valueOf(like(operands[0].toString(), 0, operands[1].toString(), 0,
					escape == null ? -1 : escape.charValue()));
		}

		/** SQL LIKE: % any sequence, _ any one character, the escape character makes the next one literal. */
		private static boolean like(String s, int si, String p, int pi, int escape) {
			while (pi < p.length()) {
				char c = p.charAt(pi);
				if (c == escape && pi + 1 < p.length()) {
					if (si >= s.length() || s.charAt(si) != p.charAt(pi + 1))
						return false;
					si++;
					pi += 2;
				} else if (c == '%') {
					for (int k = si; k <= s.length(); k++)
						if (like(s, k, p, pi + 1, escape))
							return true;
					return false;
				} else {
					if (si >= s.length() || (c != '_' && s.charAt(si) != c))
						return false;
					si++;
					pi++;
				}
			}
			return si == s.length();
		}
	}

	/** Creates an operation on up to four operands (1072: value, pattern, escape character). */
	public static Operation createOperation(int operator, Object first, Object second, Object third, Object fourth) {
		return new Operation(operator, new Object[] { first, second, third, fourth });
	}
}
