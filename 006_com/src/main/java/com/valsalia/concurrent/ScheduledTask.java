package com.valsalia.concurrent;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.StaleAware;

import java.sql.SQLException;

/**
 * One run of a statement under its query timeout: the connection's timer cancels it when the
 * timeout passes, and the statement's loops ask it at each row, so a cancelled run stops with an
 * error. A finished run is no longer cancelled.
 */
public class ScheduledTask implements StaleAware {
	private final String reason;
	private volatile boolean cancelled;
	private volatile boolean finished;

	public ScheduledTask(String reason) {
		this.reason = reason;
	}

	public void cancel() {
		if (!finished)
			cancelled = true;
	}

	public void finish() {
		finished = true;
		cancelled = false;
	}

	/** One more row: the run goes on unless it was cancelled. */
	public void next() throws SQLException {
		checkCancel();
	}

	public void checkCancel() throws SQLException {
		if (cancelled)
			throw ErrorFactory.create("The query timed out and was cancelled: " + reason, 139264);
	}

	/** A finished run has changed since any timer was set for it. */
	public boolean isModifiedSince(int modCount) {
		return finished;
	}

	public boolean isConnectionClosed(int modCount) {
		return false;
	}

	/** The timeout has passed: a run still going is cancelled. */
	public void closeIfStale(int modCount) {
		if (!isModifiedSince(modCount))
			cancel();
	}
}
