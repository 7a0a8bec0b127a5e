/*
 * Wraps an IndexedCommand with a default fetch mode and a text, and forwards parameter counts,
 * value encoding and execution to it. A fetch mode of 0 passed to encodeValue falls back to the
 * stored mode.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.concurrent.StorageConfig;

public class BoundQueryPlan implements ResultProvider {

	private IndexedCommand delegate;
	public int fetchMode;
	private String text;

	@Override
	public int getParamCount() {
		return delegate.getParamCount();
	}

	public String getText() {
		return text;
	}

	protected BoundQueryPlan(IndexedCommand query, int fetchMode, String text) {
		this.delegate = query;
		this.fetchMode = fetchMode;
		this.text = text;
	}

	public byte[] encodeValue(int fetchMode, Object field, String fieldName) throws SQLException {
		// 0 means: use this plan's own mode
		if (fetchMode == 0) {
			fetchMode = this.fetchMode;
		}
		return delegate.computeIndexValue(fetchMode, field, fieldName);
	}

	@Override
	public AbstractCursor execute(RowSource rows, Condition where, Object params, String keyOperator, StorageConfig cfg,
			String forceSingle) throws SQLException {
		// IndexedValues params go to computeResult without a fetch mode; any other params go to
		// evaluateAt with this plan's fetchMode.
		if (params instanceof IndexedValues) {
			return delegate.computeResult(rows, where, params, keyOperator, cfg, forceSingle);
		}
		return delegate.evaluateAt(rows, fetchMode, where, params, keyOperator, cfg, forceSingle);
	}

}
