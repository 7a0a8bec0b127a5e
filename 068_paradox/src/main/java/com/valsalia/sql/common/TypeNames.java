package com.valsalia.sql.common;

import java.lang.reflect.Field;
import java.sql.Types;

/**
 * Names of the SQL types, and of the driver's own: 1112 Currency, 1113 Graphics, 1114 OLE.
 */
public final class TypeNames {
	private TypeNames() {
	}

	/** The name of a java.sql.Types code; with lowerCase, in lower case. */
	public static String getName(int sqlType, boolean lowerCase) {
		String name;
		switch (sqlType) {
		case 1112:
			name = "CURRENCY";
			break;
		case 1113:
			name = "GRAPHICS";
			break;
		case 1114:
			name = "OLE";
			break;
		default:
			name = "OTHER";
			for (Field f : Types.class.getFields()) {
				try {
					if (f.getType() == int.class && f.getInt(null) == sqlType) {
						name = f.getName();
						break;
					}
				} catch (IllegalAccessException ignored) {
				}
			}
		}
		return lowerCase ? name.toLowerCase() : name;
	}
}
