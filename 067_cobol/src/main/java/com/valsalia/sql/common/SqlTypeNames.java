package com.valsalia.sql.common;

import java.sql.JDBCType;
import java.util.Locale;

/**
 * Names of SQL types.
 */
public final class SqlTypeNames {
	private SqlTypeNames() {
	}

	/** The java.sql.Types name of type, lower-case unless upperCase; the number if none. */
	public static String getName(int type, boolean upperCase) {
		String name;
		try {
			name = JDBCType.valueOf(type).getName();
		} catch (IllegalArgumentException e) {
			return String.valueOf(type);
		}
		return upperCase ? name : name.toLowerCase(Locale.ROOT);
	}
}
