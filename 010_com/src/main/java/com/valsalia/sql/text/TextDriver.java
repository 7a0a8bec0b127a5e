package com.valsalia.sql.text;

import com.valsalia.sql.HxttDriver;

/**
 * JDBC driver for text and compatible files.
 */
public class TextDriver extends HxttDriver {
	static {
		HxttDriver.register(new TextDriver());
	}

	public TextDriver() {
		this(3);
	}

	protected TextDriver(int driverType) {
		super(driverType);
	}

	/**
	 * Closes all tables and data sources that this driver used.
	 */
	public static final void releaseAll() {
		TextTable.clearTableCache();
	}

	/**
	 * Gets the driver's general information.
	 */
	private static final String getBanner() {
		return "Acme Text (CSV) JDBC4.2 Driver (Version 7.0.063) Compiled: December 16, 2019\r\n"
				+ "Copyright: Alex Example";
	}

	/**
	 * The main entry. It shows some information about this driver.
	 */
	public static void main(String[] args) {
		System.out.println(getBanner());
	}
}
