package com.valsalia.sql.paradox;

import com.valsalia.sql.HxttDriver;

/**
 * An all-in-one Paradox database driver. Registering an instance of
 * <code>ParadoxDriver</code> happens when this class is loaded.
 *
 * @see java.sql.Connection
 * @see java.sql.DriverManager
 * @see HxttDriver#acceptsURL
 * @see HxttDriver#connect
 */
public class ParadoxDriver extends com.valsalia.sql.HxttDriver {

	static {
		// Loading the class registers an instance, so loading it with Class.forName is enough to
		// make the driver available.
		HxttDriver.register(new ParadoxDriver());
	}

	public ParadoxDriver() {
		// The embedded driver passes 8 here instead.
		super(7);
	}

	/**
	 * Clears the table cache, then runs finalization and garbage collection.
	 */
	public static final void releaseAll() {
		// The table cache is cleared first, so the finalization and collection that follow can
		// reclaim the released tables.
		ParadoxTableFile.clearTableCache();
		System.runFinalization();
		System.gc();
	}

	protected static String getVersion() {
		return "Version 5.1 For Evaluation Purpose";
	}

	/**
	 * The driver's name, as the banner gives it.
	 */
	protected static String getDriverName() {
		String banner = getBanner();
		return banner.substring(0, banner.indexOf(" ("));
	}

	private static final String getBanner() {
		String dateStr = "October 12, 2011";

		return "Acme Paradox JDBC4.0 Driver (Version 5.1.002) For Evaluation Purpose. Compiled: " + dateStr;
	}

	/**
	 * Prints the driver banner.
	 */
	public static void main(String [] args) {
		System.out.println(ParadoxDriver.getBanner());
	}
}
