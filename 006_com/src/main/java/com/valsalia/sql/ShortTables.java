/*
 * Builds static short arrays by unpacking strings once, at class initialization.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteUtils;

class ShortTables {
	protected static final short[] primaryTable = ByteUtils.unpackShortTable("")[0];
	protected static final short[] secondaryTable = ByteUtils.unpackShortTable("")[0];
	/**
	 * Keeps all unpacked rows, unlike the two fields above, which keep only row zero.
	 */
	protected static final short[][] tables = ByteUtils.unpackShortTable("");
}
