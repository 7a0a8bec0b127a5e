package com.valsalia.sql.access;

import com.dorlafen.global.ErrorFactory;
import java.sql.SQLException;

/**
 * A bitmap page of a page usage map (page type 5), listed in a type 1 PageMap row: after its four
 * header bytes, one bit a page, starting at the pages its place in the row's list covers.
 */
class UsageMap extends AccessBase {

	protected UsageMap(AccessBase parent, int pageNumber, byte[] buffer) throws SQLException {
		super(parent, pageNumber, buffer);
	}

	protected void readUsageMapHeader() throws SQLException {
		if (getPageType() != USAGE_MAP_PAGE_TYPE) {
			throw ErrorFactory.create("An invalid Access usage map page " + pageNumber, 139264);
		}
	}
}
