/*
 * Guards a named file handle with a semaphore and tracks an integer mode that changeMode moves
 * between values. A null semaphore is treated as closed: acquire throws and release does nothing.
 * Callers are expected to pair acquire with release around access to the handle.
 */
package com.valsalia.archive;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public abstract class AbstractFileHandle extends FileHandle {
	protected Object lock = new Object();
	protected String name;
	protected Semaphore semaphore = null;
	protected int mode = 6;

	public String toString() {
		return name;
	}

	/**
	 * The constructor always creates a semaphore, so acquire succeeds until the field is set to
	 * null later.
	 */
	protected AbstractFileHandle(String name, int mode, int maxReader) {
		this.name = name;
		this.mode = mode;
		semaphore = new Semaphore(1, maxReader);
	}

	protected void acquire() throws SQLException {
		if (semaphore == null) {
			throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
		}
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			// retry once before giving up
			try {
				semaphore.acquire();
			} catch (InterruptedException e2) {
				throw SQLState.SQLException(e2.getMessage(), 721152);
			}
		}
	}

	protected void release() {
		if (semaphore != null)
			semaphore.release();
	}

	/**
	 * Returns true only when setMode ran. From mode 1 or 3, nothing changes. From 0 or 2, a
	 * request for 5 or 6 becomes 3; from any other mode, a request for 0 to 3 becomes 3.
	 */
	public boolean changeMode(int newMode) throws SQLException {
		// Asking for the current mode returns false without calling setMode. For example, from
		// mode 0 a request for 6 calls setMode(3) and returns true, and from mode 5 a request for
		// 2 also becomes setMode(3).
		if (mode == newMode) {
			return false;
		}
		switch (mode) {
		case 0:
		case 2:
			switch (newMode) {
			case 0:
			case 1:
			case 2:
			case 3:
				return false;
			case 5:
			case 6:
				newMode = 3;
				setMode(newMode);
				return true;
			default:
				setMode(newMode);
				return true;
			}
		case 1:
		case 3:
			return false;
		default:
			switch (newMode) {
			case 0:
			case 1:
			case 2:
			case 3:
				newMode = 3;
				setMode(newMode);
				return true;
			case 5:
			case 6:
				return false;
			default:
				setMode(newMode);
				return true;
			}
		}
	}
}
