package com.valsalia.util;

/**
 * Charsets of the fields of a record written for an index; an empty table means every field is
 * in the record layout's own charset.
 */
public final class CharsetTable {
	public static final int[] DEFAULT = {};

	private CharsetTable() {
	}
}
