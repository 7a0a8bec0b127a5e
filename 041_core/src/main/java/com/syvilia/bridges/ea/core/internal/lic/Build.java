package com.syvilia.bridges.ea.core.internal.lic;

/**
 * Specifies the year and the month in which this plug-in was built.
 */
interface Build {
	/**
	 * MONTH is 1-based, so 12 is December; it pairs with YEAR.
	 */
	short YEAR = 2022;
	byte MONTH = 12;
}
