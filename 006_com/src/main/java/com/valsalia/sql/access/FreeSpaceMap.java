package com.valsalia.sql.access;

import com.dorlafen.global.IntHashtable;
import com.valsalia.concurrent.AbstractStore;

import java.sql.SQLException;

class FreeSpaceMap extends PageMap {

	/**
	 * Starts empty with columnCount zero. Reading the page itself is left to the PageMap
	 * constructor.
	 */
	IntHashtable columnIndexes = new IntHashtable(499);
	int columnCount = 0;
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
