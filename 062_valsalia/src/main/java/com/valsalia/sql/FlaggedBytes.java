package com.valsalia.sql;

/**
 * A row's key with its state (missing from the first commit, written from
 * AbstractRowSet2.buildRowArgs, which puts one after a row's values: the key and whether the row
 * set has a row after it).
 */
class FlaggedBytes {
	final byte[] key;
	final boolean flag;

	FlaggedBytes(byte[] key, boolean flag) {
		this.key = key;
		this.flag = flag;
	}
}
