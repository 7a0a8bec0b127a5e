package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ValueOps;
import com.valsalia.sql.common.TableName;

/**
 * The source DatabaseConnection.newSelectSource builds for a transaction that defers its changes
 * (READ COMMITTED; BatchSelectSource for the higher levels): XmlTableStore keeps each change that
 * waits for commit here, a CacheKey of the record number, the row before and the row after (null
 * for a delete), and reads a row through mergePending, so the transaction sees its own changes.
 * A deferred insert has no record yet: it is numbered 0, -1, -2, ... (pendingRecno), which no
 * record of the file has.
 */
public class IndexedSelectSource extends ArrayWrapper {
	private final ObjectList pending = new ObjectList(10);
	private int nextRecno = 1;

	public IndexedSelectSource(ConnectionBase conn, String alias, TableName db, int type, ExecutionContext settings) {
		super(conn, alias, db, type, settings);
	}

	public synchronized int pendingRecno() {
		return --nextRecno;
	}

	/** A record changed again keeps its first row before and takes the new row after. */
	public synchronized void addPending(int action, CacheKey change) {
		int at = pending.indexOf(change);
		if (at < 0)
			pending.add(change);
		else
			((CacheKey) pending.get(at)).extras = change.extras;
	}

	/** Takes back change, the last on its record: the record shows the row it held before it. */
	public synchronized void removePending(Cursor change) {
		int at = pending.indexOf(new CacheKey(change.parameterIndex, null, null));
		if (at < 0)
			return;
		CacheKey entry = (CacheKey) pending.get(at);
		if (ValueOps.sameValues(entry.params, change.rowValues))
			pending.remove(at);
		else
			entry.extras = change.rowValues;
	}

	/** The row of record recno as this transaction sees it: row, or its pending change. */
	public synchronized Object[] mergePending(int recno, Object[] row) {
		int at = pending.indexOf(new CacheKey(recno, null, null));
		return at < 0 ? row : ((CacheKey) pending.get(at)).extras;
	}
}
