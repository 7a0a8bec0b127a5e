/*
 * Registers a driver instance with the parent class when the class loads, and offers calls that
 * flush the XML table pool and print a version line.
 */
package com.valsalia.sql.xml;

import com.valsalia.sql.HxttDriver;

/**
 * Trial version of the XML JDBC 3.0 driver.
 */
public class TrialDriver extends HxttDriver {
	static {
		HxttDriver.register(new TrialDriver());
	}

	public TrialDriver() {
		super(13);
	}

	public static final void initialize() {
		XmlTable.flushPool();
	}

	protected static String getTrialMessage() {
		return "30 day Trial Version 4.2";
	}

	private final static String getVersionString() {
		return "Acme XML JDBC3.0 Driver (Version 4.2.006) For Evaluation Purpose. Compiled: October 10, 2008";
	}

	/**
	 * args is ignored.
	 */
	public static void printBanner(String[] args) {
		System.out.println(getVersionString());
	}

}
