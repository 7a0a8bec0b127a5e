package com.syvilia.bridges.ea.core.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Joins the string forms of items with a delimiter; null items are written as "null".
 */
public final class JoinStr {

	/** Used when no delimiter (null) is given. */
	public static final String DEFAULT_DELIMITER = ", ";

	private JoinStr() {
	}

	public static String join(Collection<?> items) {
		return join(DEFAULT_DELIMITER, items);
	}

	public static String join(Object[] items) {
		return join(DEFAULT_DELIMITER, items);
	}

	public static String join(String delimiter, Object... items) {
		return join(delimiter, items == null ? null : Arrays.asList(items));
	}

	public static String join(String delimiter, Collection<?> items) {
		if (items == null) {
			return "";
		}
		return items.stream().map(String::valueOf).collect(Collectors.joining(delimiter == null ? DEFAULT_DELIMITER : delimiter));
	}
}
