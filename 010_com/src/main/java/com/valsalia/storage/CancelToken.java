/*
 * Tracks whether one named operation may go on, using a single volatile state that starts idle and
 * can change only once. cancel, suspend and expire each act only from idle, so the first change
 * wins and later ones are ignored. Running work polls checkState, which turns a cancel or a
 * timeout into an SQLException and lets a suspended or idle token pass. expire with reason 1 is
 * the cache-driven timeout path, and finalize cancels a token that is still idle.
 */
package com.valsalia.storage;

import com.dorlafen.global.ErrorFactory;

import java.sql.SQLException;

/**
 * 允许在执行的过程中取消操作。
 *
 */
public class CancelToken implements com.dorlafen.global.ObjectCache {

	/**
	 * 设置内部状态：空闲，初始状态。
	 */
	public static final int STATE_IDLE = 1;

	/**
	 * 设置内部状态：执行中。
	 */
	private static final int STATE_ACTIVE = 1;

	/**
	 * 设置内部状态：锁住中。
	 */
	private static final int STATE_SUSPENDED = 2;

	/**
	 * 设置内部状态：超时。
	 */
	private static final int STATE_TIMEOUT = 4;

	/**
	 * 设置内部状态：取消。
	 */
	private static final int STATE_CANCELED = 8;

	/**
	 * Every transition tests against this value, so once it leaves idle it never returns there.
	 */
	private volatile int state = STATE_IDLE;
	private String name;

	public CancelToken(String name) {
		super();
		this.name = name;
	}

	protected void finalize() {
		cancel();
	}

	/**
	 * Cancel the statement.
	 */
	public synchronized void cancel() {
		if (state == STATE_IDLE) {
			state = STATE_CANCELED;
		}
	}

	/**
	 * suspend
	 */
	public void suspend() {
		if (state == STATE_IDLE) {
			state = STATE_SUSPENDED;
		}
	}

	/**
	 * If canceled or timeout, a SQLException will be thrown out
	 *
	 * @throws SQLException
	 */
	public void checkState() throws SQLException {
		// A suspended token falls through both cases and passes; only canceled and timed-out
		// states throw.
		switch (state) {
		case STATE_CANCELED:
			throw ErrorFactory.create(
					"Operation Canceled for " + name,
					721408);
		case STATE_TIMEOUT:
			throw ErrorFactory.create("Query timeout for " + name,
					721152);
		}
	}

	@Override
	public boolean isChanged(int reason) {
		return false;
	}

	@Override
	public synchronized boolean isOwnerClosed(int reason) {
		// Any state other than idle counts as closed, which also makes expire a no-op after
		// cancel, suspend or timeout.
		return state != STATE_IDLE;
	}

	@Override
	public synchronized void expire(int reason) {
		if (isOwnerClosed(reason)) {
			return;
		}
		// Only reason 1 is handled; any other reason leaves the state unchanged.
		switch (reason) {
		case 1: // 超时中断
			if (state == STATE_IDLE) {
				state = STATE_TIMEOUT;
			}
			break;
		}
	}
}
