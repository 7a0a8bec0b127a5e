package com.valsalia.expression;

/**
 * Builds expressions on values. Written from its callers (TableRegistry matches names with a
 * LIKE pattern).
 */
public final class ExpressionUtil {
	private ExpressionUtil() {
	}

	/**
	 * value LIKE pattern, with escape (null for none) making the next pattern character literal.
	 * context is the evaluation context of the operands; constant operands need none.
	 */
	public static LikeExpression like(Object value, String pattern, Character escape, Object context) {
		return new LikeExpression(value, pattern, escape);
	}
}
