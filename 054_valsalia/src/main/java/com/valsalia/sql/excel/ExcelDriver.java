package com.valsalia.sql.excel;

import com.valsalia.sql.HxttDriver;

/** JDBC driver for Excel files. */
public class ExcelDriver extends HxttDriver
{
	/** releases cached resources */
	public static final void releaseAll()
	{
                // The caches are cleared first, so entries they drop can be picked up by the
                // finalization and collection requested below.
                ExcelTable.clearCache();
                ExcelConnection.clearCache();
                System.runFinalization();
		System.gc();
	}

	/**
	 * Runs once on class initialization, so loading this class registers one instance.
	 */
	static
	{
		registerDriver(new ExcelDriver());
	}

	// ==================================================
	// Section - Version Info
	// ==================================================

	/** empty constructor */
	public ExcelDriver()
	{
		super(11);
	}

	/** major version of the driver */
	protected static final int majorVersion = 1;

	/** minor version of the driver */
	protected static final int minorVersion = 1;

	/** returns major version of the driver */
	public int getMajorVersion() { return majorVersion; }

	/** returns minor version of the driver */
	public int getMinorVersion() { return minorVersion; }

	/** version string of the driver */
	protected static String versionString()
	{
		return "Version " + majorVersion + "." + minorVersion + " For Evaluation Purpose";
	}

	/** banner for the driver */
	private static final String banner()
	{
		return "Quillon Excel JDBC3.0 Driver (Version 1.1.080) For Evaluation Purpose. Compiled: October 08, 2007";
	}

	/**
	 * Prints only the banner; any arguments are ignored.
	 */
	public static void main(String[] args)
	{
		System.out.println(banner());
	}
}
