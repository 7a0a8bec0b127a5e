/*
 * Records a row locator as an entry and keeps other entries on the same connection in step with
 * its key.
 */
package com.valsalia.sql;

import com.valsalia.global.BinarySearch;
import com.valsalia.sql.common.ConnectionCore;

import java.sql.SQLException;

public class BinaryRowJoin extends ConnectionBase {

	public BinaryRowJoin(ConnectionCore cb) {
		super(cb);
	}

	public void updateJoined(byte[] key, RowLocator locator) throws SQLException {
		// After the locator's connection updates it for key, every entry, this one included,
		// holding an equal key on that connection takes locator.key.
		addEntry((AbstractEntry) locator);
		((IndexedScanSource) locator.connection).updateLocator(key, locator);
		for (int i = 0; i < entries.size(); i++) {
			RowLocator locator1 = (RowLocator) entries.get(i);
			if (BinarySearch.bytesEqual(locator1.key, key) && locator1.connection == locator.connection) {
				locator1.key = locator.key;
			}
		}

	}

}
