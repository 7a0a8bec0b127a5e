/*
 * Checks and creates the header of a type-5 page; pageRows and cursor hold per-page state, cursor
 * starting at {-1, 0}.
 */
package com.valsalia.sql.access;

import com.valsalia.global.ConversionErrors;

import java.sql.SQLException;

/**
 * Usage map page (page type 5) of an Access database.
 */
class UsageMapDataPage extends AccessPage {
	
	protected com.valsalia.global.IntList pageRows;
	protected int[] cursor = {-1,0};

	protected UsageMapDataPage(AccessPage database, int pageNum, byte[] pageData) throws SQLException { super(database, pageNum, pageData); }

	protected void validateHeader() throws SQLException {
		// Valid only with type byte 5 and bytes 2 and 3 both zero; anything else throws.
		if (getPageType()==5 && data[2]==0x00 && data[3]==0x00) {
			return;
		}
		throw ConversionErrors.create("An invalid Access database page "+pageNumber, 0x22000);
	}

	/**
	 * A zeroed page of pageSize bytes with only bytes 0 and 1 set.
	 */
	protected static byte[] createHeader(int pageSize) {
		byte[] header = new byte[pageSize];
		header[0] = 5;
		header[1] = (byte)1;
		return header;
    }

}
