package com.valsalia.global;

/**
 * Searches in arrays of names.
 */
public final class ArrayUtil {
	private ArrayUtil() {
	}

	/** The index of the first name equal to value without regard to case, or -1. */
	public static int indexOf(String[] names, String value) {
		for (int i = 0; i < names.length; i++)
			if (names[i] != null && names[i].equalsIgnoreCase(value))
				return i;
		return -1;
	}
}
