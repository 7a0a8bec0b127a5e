/*
 * Holds three static short tables, filled once from ArrayTools.PackageArray when the class
 * initializes.
 */
package com.valsalia.tables;

import com.valsalia.global.ArrayTools;

class ShortTables {
	
	// Tables unpacked from encoded string data
	protected static final short[] firstTable = ArrayTools.PackageArray("")[0];
	protected static final short[] secondTable = ArrayTools.PackageArray("")[0];
	protected static final short[][] lookupTables = ArrayTools.PackageArray("");
	
}
