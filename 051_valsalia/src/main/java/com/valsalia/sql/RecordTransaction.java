package com.valsalia.sql;

import com.valsalia.global.IntHashMap;

/**
 * A connection in a transaction above read uncommitted: the locks of the records it inserted are
 * kept, by record number, until the transaction ends.
 */
public class RecordTransaction extends SharedConnection {
	public final IntHashMap deferred = new IntHashMap(16);

	public void deferUnlock(int recordNumber, RecordChange change) {
		deferred.put(recordNumber, change);
	}
}
