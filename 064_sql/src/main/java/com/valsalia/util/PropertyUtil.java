package com.valsalia.util;

import java.util.Properties;

/**
 * Connection properties that go by more than one name.
 */
public final class PropertyUtil {
	private PropertyUtil() {
	}

	/** The value of name, else of alternative, else null. */
	public static String getProperty(Properties properties, String name, String alternative) {
		String v = properties.getProperty(name);
		return v != null ? v : properties.getProperty(alternative);
	}
}
