package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.sql.common.TableName;

/**
 * The source DatabaseConnection.newSelectSource builds for REPEATABLE READ and SERIALIZABLE: an
 * IndexedSelectSource that, once its table attaches a RowLimiter to it (TableBase's
 * notifyListeners, when another source writes), reads a row another transaction changed as the
 * limiter kept it, as FilteredRowSet reads through its filter.
 */
public class BatchSelectSource extends IndexedSelectSource {
	private RowLimiter limiter;

	public BatchSelectSource(ConnectionBase conn, String alias, TableName db, int type, ExecutionContext settings) {
		super(conn, alias, db, type, settings);
	}

	protected void attachLimiter(RowLimiter limiter) {
		this.limiter = limiter;
	}

	@Override
	public synchronized Object[] mergePending(int recno, Object[] row) {
		if (limiter != null && !limiter.isEmpty()) {
			CacheKey kept = (CacheKey) limiter.indexMap.get(recno);
			if (kept != null)
				row = kept.params;
		}
		return super.mergePending(recno, row);
	}
}
