package com.valsalia.data.export.meta;

import java.sql.Connection;

import com.valsalia.data.export.mapping3.TypeProvider;

/** The type Case insensitive metadata. */
class CaseInsensitiveMetadata extends CaseSensitiveMetadata {

	/**
	 * Instantiates a new Case insensitive metadata.
	 * @param con
	 *            the con
	 * @param typeReg
	 *            the type reg
	 */
	public CaseInsensitiveMetadata(Connection con, TypeProvider typeReg) {
		super(con, typeReg);
	}

	/**
	 * Table names match ignoring case, so "Sheet1" finds "SHEET1".
	 */
	protected boolean namesMatch(String name1, String name2) {
		return name1.equalsIgnoreCase(name2);
	}
}
