package com.valsalia.global;

import java.util.Properties;

public final class PropertyUtil {
	private PropertyUtil() {
	}

	/** The value under name, else under altName. */
	public static String getProperty(Properties info, String name, String altName) {
		String v = info.getProperty(name);
		return v != null ? v : info.getProperty(altName);
	}
}
