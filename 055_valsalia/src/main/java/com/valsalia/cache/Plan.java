package com.valsalia.cache;

import java.sql.SQLException;

/**
 * The aggregates of a SELECT (ResultBuffer.plan) and a result's own copy of them (RowStateBase).
 * Grouping spilled records through it is the statement executor's work, which is not in this
 * release (see SqlExecutor): its payload methods refuse.
 */
public class Plan extends Request {
	protected AggregateFunction[] aggregates;

	protected int maxLen;

	public Plan(Plan template, int maxLen) {
		this.aggregates = template.aggregates;
		this.resultSize = template.resultSize;
		this.extraBytes = template.extraBytes;
		this.maxLen = maxLen;
	}

	public int size() {
		return aggregates.length;
	}

	/** Puts the aggregates into blocks, from its start. */
	public void fillAggregates(AggregateFunction[] blocks) {
		System.arraycopy(aggregates, 0, blocks, 0, aggregates.length);
	}

	/** Starts the aggregates again. */
	public void clearState() {
		reset();
	}

	public void reset() {
		for (int i = 0; i < aggregates.length; i++)
			aggregates[i].init();
	}

	public void update(byte[] buf, int offset, int session, String param) throws SQLException {
		throw notInRelease();
	}

	public void emit(byte[] buf, int offset, int session, String param) throws SQLException {
		throw notInRelease();
	}

	public void process(byte[] buf, int offset, int session, String param) throws SQLException {
		throw notInRelease();
	}

	private static SQLException notInRelease() {
		return new SQLException("The statement executor can't group rows: it is not in this driver release");
	}
}
