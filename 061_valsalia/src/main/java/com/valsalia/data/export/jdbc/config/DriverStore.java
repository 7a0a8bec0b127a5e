/*
 * Persistent registry of named driver entries, with the keys under which each entry's fields are
 * stored. In PreferencesDriverStore, saveEntry and removeEntry return null on success and an error
 * message on failure, and listNames keeps only entries for which the filter's compareTo returns 0.
 */
package com.valsalia.data.export.jdbc.config;

public interface DriverStore {
	public static final String DRIVER_CLASS_NAME_KEY = "DriverClassName";
	public static final String DRIVER_CLASS_PACKAGE_PATH_KEY = "DriverClassPackagePath";
	public static final String DRIVER_PACKAGE_LIST_KEY = "DriverPackageList";
	public static final String DRIVER_CLASSES_KEY = "DriverClasses";
	public static final String LIST_SEPARATOR = ",";
	public static final String PATH_SEPARATOR = ";";

	String[] listNames(Comparable filter);

	DriverEntry getEntry(String name);

	String saveEntry(DriverEntry driverEntry);

	String removeEntry(DriverEntry entry);

	DriverEntry createEntry(String name);

	ClassRef createDriverClassRef(String packagePath, String className);
}
