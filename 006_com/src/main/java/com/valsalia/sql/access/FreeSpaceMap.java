package com.valsalia.sql.access;

import com.dorlafen.global.IntIntMap;
import com.valsalia.concurrent.AbstractStore;

import java.sql.SQLException;

class FreeSpaceMap extends PageMap {

	/**
	 * The free space last seen on each page (a page not seen reads negative) and the page a
	 * search for room starts at; both start empty. Reading the page itself is left to the PageMap
	 * constructor.
	 */
	IntIntMap rowCounts = new IntIntMap(499);
	int firstPage = 0;
	/**
	 * Constructs a new FreeSpaceMap object.
	 * 
	 * @param buffer the page data.
	 * @param pageNumber the page number.
	 * @param owner the database which owns this map.
	 * @param cache
	 * @throws SQLException 
	 */
	protected FreeSpaceMap(byte[] buffer, int pageNumber, AccessDatabase owner,
			AbstractStore cache) throws SQLException {
		super(buffer, pageNumber, owner, cache);
	}

}
