/*
 * Loads code tables once, at class initialization, for use within this package.
 */
package com.valsalia.sql;

class CodeTables {
	/**
	 * Takes the first table from its own load call, separate from the one below.
	 */
	protected final static short[] codeTable = com.valsalia.global.CodeTableUtil.loadCodeTables("")[0];
	protected final static short[][] codeTables = com.valsalia.global.CodeTableUtil.loadCodeTables("");
}
