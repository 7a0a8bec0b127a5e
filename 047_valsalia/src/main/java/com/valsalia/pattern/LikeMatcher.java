package com.valsalia.pattern;

/**
 * SQL LIKE matching of a name against a metadata pattern (AbstractConnection.matchesPattern, which
 * lowers both for a case-insensitive match): '%' stands for any run of characters, '_' for any one.
 */
public final class LikeMatcher {
	private LikeMatcher() {
	}

	public static boolean matches(String text, String pattern) {
		int t = 0, p = 0, starP = -1, starT = 0;
		while (t < text.length()) {
			if (p < pattern.length() && pattern.charAt(p) == '%') {
				starP = p++;
				starT = t;
			} else if (p < pattern.length() && (pattern.charAt(p) == '_' || pattern.charAt(p) == text.charAt(t))) {
				t++;
				p++;
			} else if (starP >= 0) {
				p = starP + 1;
				t = ++starT;
			} else {
				return false;
			}
		}
		while (p < pattern.length() && pattern.charAt(p) == '%')
			p++;
		return p == pattern.length();
	}
}
