package com.valsalia.global;

/**
 * Comparisons and conversions of the driver's values.
 */
public final class ValueUtil {

	private ValueUtil() {
	}

	/** Whether two map keys are equal; string keys may be compared without regard to case. */
	public static boolean keysEqual(Object a, Object b, boolean ignoreCase) {
		if (a == b)
			return true;
		if (a == null || b == null)
			return false;
		if (ignoreCase && a instanceof String && b instanceof String)
			return ((String) a).equalsIgnoreCase((String) b);
		return a.equals(b);
	}
}
