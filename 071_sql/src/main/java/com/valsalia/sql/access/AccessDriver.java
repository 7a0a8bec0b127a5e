package com.valsalia.sql.access;

import com.valsalia.sql.HxttDriver;

/**
 * JDBC driver for Access databases.
 */
public class AccessDriver extends HxttDriver {

	protected static final int majorVersion = 2;
	protected static final int minorVersion = 0;


	static {
		// Runs once on class load, so loading this class alone builds an instance and hands it
		// over.
		HxttDriver.register(new AccessDriver());
	}

	/**
	 * 
	 * Construct Object.
	 * 
	 */
	public AccessDriver() {
		super(9);
	}

	/**
	 * 
	 * <p>
	 * 
	 * Releases cached resources, then runs finalization and garbage collection.
	 * 
	 * <p>
	 * 
	 */
	public static final void releaseAll() {
		AccessColumns.clear();
		OpenDatabases.closeUnused();
		// Finalizers run before the collection request; System.gc is only a hint to the JVM.
		System.runFinalization();
		System.gc();
	}

	/**
	 * 
	 * Gets the major version of this driver.
	 * 
	 * 
	 * 
	 * @return Major version.
	 * 
	 */
	public int getMajorVersion() {
		return majorVersion;
	}

	/**
	 * 
	 * Gets the minor version of this driver.
	 * 
	 * 
	 * 
	 * @return Minor version.
	 * 
	 */
	public int getMinorVersion() {
		return minorVersion;
	}

	/**
	 * 
	 * Gets the version string.
	 * 
	 * 
	 * 
	 * @return Version string.
	 * 
	 */
	protected static String getVersion() {
		// Keep in step with majorVersion and minorVersion above.
		return "Version 2.0";
	}

	private static final String getBanner() {
		return "HXTT Access JDBC3.0 Driver (Version 2.0.030) Compiled: October 09, 2006";
	}

	/**
	 * 
	 * Prints the driver banner.
	 * 
	 * @param args
	 * 
	 */
	public static void main(String[] args) {
		System.out.println(getBanner());
	}

}
