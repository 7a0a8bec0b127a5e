package com.valsalia.sql.common;

/** Column names with and without the table (or alias) before them, as a result looks a column up again. */
public final class NameUtil {
	private NameUtil() {
	}

	/** prefix.name; the name alone where there is no prefix. */
	public static String qualify(String name, String prefix) {
		return prefix == null ? name : prefix + '.' + name;
	}

	/**
	 * The name without the prefix and its dot before it, case aside; with no prefix, without
	 * whatever stands before its last dot. A name not so prefixed stays.
	 */
	public static String unqualify(String name, String prefix) {
		if (prefix == null)
			return name.substring(name.lastIndexOf('.') + 1);
		if (name.length() > prefix.length() && name.charAt(prefix.length()) == '.'
				&& name.regionMatches(true, 0, prefix, 0, prefix.length()))
			return name.substring(prefix.length() + 1);
		return name;
	}

	/**
	 * Whether a column is one the engine keeps for itself (_rowid_, _LockFlag_), which a select
	 * of a table's columns leaves out.
	 */
	public static boolean isInternalName(String name) {
		return name != null && name.length() > 2 && name.startsWith("_") && name.endsWith("_");
	}

	/** Whether two names are the same, case aside; null matches only null. */
	public static boolean isEqual(Object a, Object b) {
		if (a == null || b == null)
			return a == b;
		return a.toString().equalsIgnoreCase(b.toString());
	}
}
