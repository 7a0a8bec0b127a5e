/*
 * Loading the class registers a driver instance with HxttDriver, built with type code 9.
 * releaseAll clears the database cache and then requests finalization and garbage collection. main
 * prints a version banner.
 */
package com.valsalia.sql.access;

import com.valsalia.sql.HxttDriver;

public class AccessDriver extends HxttDriver {
	
	private static final String VERSION = "7.1.253";

	static {
		HxttDriver.registerDriver(new AccessDriver());
	}

	public AccessDriver() {
		super(9);
	}

	public static final void releaseAll() {
		AccessDatabaseFile.clearDatabaseCache();
		System.runFinalization();
		System.gc();
	}

	public String toString() {
		return "Acme Access" + " " + VERSION;
	}

	private static final String banner() {
		return "Acme Access" + " JDBC3.0 Driver (Version "
				+ VERSION
				+ ") For Evaluation Purpose."
				+ " Compiled: April 21, 2024" + "\r\n"
				+ "Copyright: Jane Doe";
	}

	public static void main(String[] args) {
		System.out.println(banner());
	}
}
