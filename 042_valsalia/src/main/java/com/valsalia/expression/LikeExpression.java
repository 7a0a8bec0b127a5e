package com.valsalia.expression;

/**
 * value LIKE pattern: '%' stands for any run of characters, '_' for any one, and the escape
 * character makes the next pattern character literal. Written from its callers (ExpressionUtil.like,
 * evaluated by TableRegistry).
 */
public class LikeExpression {
	private final Object value;
	private final String pattern;
	private final Character escape;

	LikeExpression(Object value, String pattern, Character escape) {
		this.value = value;
		this.pattern = pattern;
		this.escape = escape;
	}

	/**
	 * Boolean.TRUE or Boolean.FALSE; null when the value or the pattern is null (SQL unknown).
	 * type is the type asked for and row the row the operands are read from; constant operands
	 * need neither.
	 */
	public Object evaluate(int type, Object row) {
		if (value == null || pattern == null) {
			return null;
		}
		return Boolean.valueOf(matches(value.toString(), 0, 0));
	}

	private boolean matches(String s, int n, int p) {
		while (p < pattern.length()) {
			char c = pattern.charAt(p);
			if (escape != null && c == escape.charValue() && p + 1 < pattern.length()) {
				if (n >= s.length() || s.charAt(n) != pattern.charAt(p + 1)) {
					return false;
				}
				n++;
				p += 2;
				continue;
			}
			if (c == '%') {
				for (int i = n; i <= s.length(); i++) {
					if (matches(s, i, p + 1)) {
						return true;
					}
				}
				return false;
			}
			if (n >= s.length() || (c != '_' && c != s.charAt(n))) {
				return false;
			}
			n++;
			p++;
		}
		return n == s.length();
	}
}
