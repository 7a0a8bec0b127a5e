package com.valsalia.data.export.util;

import com.valsalia.data.ConnectionUrl;
import com.valsalia.data.export.mapping2.PrefixFilter;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Typed reads and writes of the export's settings file.
 */
public final class PropertiesUtil {
	private PropertiesUtil() {
	}

	public static boolean getBoolean(Properties properties, String key, boolean fallback) {
		return ConnectionUrl.getBoolean(properties, key, fallback);
	}

	public static void setBoolean(Properties properties, String key, boolean value) {
		properties.put(key, String.valueOf(value));
	}

	/**
	 * The property as an int, or fallback when it is unset.
	 */
	public static int getInt(Properties properties, String key, int fallback) {
		String value = properties.getProperty(key);
		return value == null ? fallback : Integer.parseInt(value.trim());
	}

	/**
	 * The properties whose keys the filter accepts, under the keys it gives them.
	 */
	public static Properties subset(Properties properties, PrefixFilter filter) {
		Properties subset = new Properties();
		for (Enumeration en = properties.propertyNames(); en.hasMoreElements(); ) {
			String key = (String) en.nextElement();
			if (filter.accept(key)) {
				subset.put(filter.strip(key), properties.getProperty(key));
			}
		}
		return subset;
	}
}
