package com.dorlafen.global;

import java.sql.SQLException;

/**
 * The error for a value that is not of the kind a caller asked for.
 */
public final class TypeErrors {
	private TypeErrors() {
	}

	public static SQLException mismatch(Object value, String expected) {
		return ErrorFactory.create("Can't convert " + (value == null ? "null" : value.getClass().getName() + " value " + value)
				+ " into " + expected + ".", 139264);
	}
}
