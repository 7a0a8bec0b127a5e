/*
 * Registers a text-file driver created with driver type 3 with the parent driver class as soon as
 * the class loads. It also exposes static helpers: releaseAll empties the table pool shared
 * through TextTableHandle, and main prints the version text.
 */
package com.valsalia.sql.text;

import com.valsalia.sql.HxttDriver;

public class TextDriver extends HxttDriver {
	protected final static String binaryType = "BIN";
	protected final static String lobType = "LOB";
	protected final static String csvType = "CSV";
	protected final static String cslType = "CSL";
	protected final static String vllType = "VLL";
	static {
		// Runs once at class load, so loading this class is enough to register the driver.
		HxttDriver.register(new TextDriver());
	}

	public TextDriver() {
		super(3);
	}

	/**
	 * Clears the shared table pool held by TextTableHandle.
	 */
	public static final void releaseAll() {
		TextTableHandle.clearSharedPool();
	}

	protected static String getTrialVersion() {
		return "30 day Trial Version 2.2";
	}

	protected final static String getVersionString() {
		return "Examplesoft Text (CSV) JDBC3.0 Driver (Version 2.2.021) For Evaluation Purpose. Compiled: April 15, 2006";
	}

	public static void main(String[] args) {
		System.out.println(getVersionString());
	}
}
