package com.valsalia.sql;

/**
 * Matches a name against a JDBC metadata search pattern: '%' stands for any run of characters,
 * '_' for any one character, and a null pattern matches every name. Written from its callers
 * (ColumnMetadataQuery).
 */
final class PatternMatcher {
	private PatternMatcher() {
	}

	static boolean matches(String name, String pattern) {
		if (pattern == null) {
			return true;
		}
		if (name == null) {
			return false;
		}
		return matches(name, 0, pattern, 0);
	}

	private static boolean matches(String name, int n, String pattern, int p) {
		while (p < pattern.length()) {
			char c = pattern.charAt(p);
			if (c == '%') {
				for (int i = n; i <= name.length(); i++) {
					if (matches(name, i, pattern, p + 1)) {
						return true;
					}
				}
				return false;
			}
			if (n >= name.length() || (c != '_' && c != name.charAt(n))) {
				return false;
			}
			n++;
			p++;
		}
		return n == name.length();
	}
}
