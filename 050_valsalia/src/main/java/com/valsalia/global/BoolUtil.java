package com.valsalia.global;

/** Whether a worked-out value is true, as Condition tests each part of a conjunction. */
public class BoolUtil {
	private BoolUtil() {
	}

	/** Only TRUE is true: FALSE, null and values of other types are not. */
	public static boolean isTrue(Object value) {
		return value instanceof Boolean && ((Boolean) value).booleanValue();
	}
}
