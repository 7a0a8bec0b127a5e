/*
 * Base for file access that serializes operations through a one-permit Semaphore with a timeout.
 * Callers bracket each operation with beginOperation and endOperation, and hasFlag decides whether
 * a requested access mode calls for setMode.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

public abstract class LockedFile extends FileAccess {
	protected Object lockObj = new Object();
	protected Semaphore semaphore = null;
	protected File file = null;
	protected String fileName = null;
	protected int mode = 6;

	protected LockedFile(File file, int newmode, int timeout) {
		this.file = file;
		mode = newmode;
		fileName = file.getName();
		semaphore = new Semaphore(1, timeout);
	}

	protected void beginOperation() throws SQLException {
		if (semaphore == null) {
			throw SQLState.SQLException(
				"Failed to access file " + fileName + " for it has been closed.",
				393216);
		}
		// With a positive timeout, Semaphore.acquire signals a timeout by throwing
		// InterruptedException; one more attempt is made before it becomes an SQLException.
		try {
			semaphore.acquire();
		} catch (InterruptedException ex1) {
			try {
				semaphore.acquire();
			} catch (InterruptedException ex2) {
				throw SQLState.SQLException(ex2.getMessage(), 721152);
			}
		}
	}

	protected void endOperation() {
		if (semaphore != null) {
			semaphore.release();
		}
	}

	/**
	 * Returns true only when it called setMode. For example, mode 2 asked for 6 sets mode 3, and
	 * mode 5 asked for 1 sets mode 3; mode 1 or 3, or an equal mode, returns false.
	 */
	public boolean hasFlag(int newmode) throws SQLException {
		if (mode == newmode) {
			return false;
		}
		switch (mode) {
			case 0:
			case 2: {
				switch (newmode) {
					case 0:
					case 1:
					case 2:
					case 3:
						return false;
					case 5:
					case 6:
						// Falls through, so setMode receives 3.
						newmode = 3;
					default: {
						setMode(newmode);
						return true;
					}
				}
			}
			case 1:
			case 3: {
				return false;
			}
			default: {
				switch (newmode) {
					case 0:
					case 1:
					case 2:
					case 3: {
						setMode(3);
						return true;
					}
					case 5:
					case 6: {
						return false;
					}
					default: {
						setMode(newmode);
						return true;
					}
				}
			}
		}
	}
}
