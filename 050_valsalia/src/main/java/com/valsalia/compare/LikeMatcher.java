package com.valsalia.compare;

/**
 * SQL LIKE matching of a name against a pattern, as DatabaseConnection matches the names its
 * metadata lists: '%' stands for any run of characters, '_' for one character, anything else for
 * itself. Case is compared as given (the caller lowercases both sides).
 */
public final class LikeMatcher {
	private LikeMatcher() {
	}

	public static boolean matches(String name, String pattern) {
		return matches(name, 0, pattern, 0);
	}

	private static boolean matches(String name, int n, String pattern, int p) {
		for (; p < pattern.length(); p++, n++) {
			char c = pattern.charAt(p);
			if (c == '%') {
				for (int k = n; k <= name.length(); k++)
					if (matches(name, k, pattern, p + 1))
						return true;
				return false;
			}
			if (n >= name.length() || (c != '_' && c != name.charAt(n)))
				return false;
		}
		return n == name.length();
	}
}
