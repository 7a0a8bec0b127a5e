/*
 * Static entry points for getting drivers: a class-path driver built from candidate class names, a
 * filter object for listing stored entries, and the single preferences-backed store.
 */
package com.valsalia.data.export.jdbc.config;

import com.valsalia.data.export.model.QuoteStyle;
import java.util.ArrayList;
import java.util.List;

/**
 * Providers static access method for jdbc driver.
 * 
 */
public final class DriverFactory {
	private DriverFactory() {
	}

	/**
	 * Names that fail to load are skipped silently. The first loadable one becomes the driver's
	 * class reference, and null is returned when none loads, including for an empty array.
	 */
	public static DriverInfo createDriver(QuoteStyle csModel, String[] classNames) {
		List classRefs = new ArrayList();
		boolean success = false;
		for (int i = 0; i < classNames.length; i++) {
			String className = classNames[i];
			try {
				Class.forName(className);
				classRefs.add(new DriverClassRef(null, className));
				success = true;
			} catch (Exception e) {
			}
		}
		if (success)
			return new ClassPathDriver(csModel, classRefs);
		return null;
	}

	public static Comparable createFilter(String[] filterTags) {
		return new CacheRecord(filterTags);
	}

	public static DriverStore getStore() {
		return PreferencesDriverStore.getInstance();
	}
}
