package com.valsalia.global;

import com.dorlafen.global.ErrorFactory;
import java.sql.SQLException;

/**
 * The drivers of the family, one row per database type (type n is row n - 1, types 0 and 1 share
 * row 0), as the connection reads them: {display name, URL prefix, driver class, what the driver
 * reads}. This release serves type 10, the Access format, and holds no driver class or URL prefix
 * of its own; the other types have no row. The connection keeps one evaluation counter per type,
 * so there is a row for each type up to 20.
 */
public final class DriverInfo {
	private DriverInfo() {
	}

	public static final String[][] driverNames = new String[21][];

	/** Per row {longest column name, longest table name}, as the connection reports them. */
	public static final int[][] versionTable = new int[21][];

	static {
		driverNames[9] = new String[] {"Access", null, null, "MS Access database files"};
		versionTable[9] = new int[] {64, 64};
	}

	/** The error an evaluation copy gives once its use passes the evaluation limit. */
	public static SQLException limitExceeded(int versionIndex, String operationName) {
		return ErrorFactory.create("The evaluation limit of the " + driverNames[versionIndex][0]
				+ " JDBC driver is reached for " + operationName + ".", 0x08004);
	}
}
