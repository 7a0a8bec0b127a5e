/*
 * Tracks row locks in two parallel lists, where index i holds a locked row id and its owner. Every
 * method except tryLock is synchronized, and tryLock polls them until it succeeds or times out.
 */
package com.valsalia.sql.dbf;

import java.util.ArrayList;

class LockedRecords {
	ArrayList lockedKeys = new ArrayList();

	ArrayList lockOwners = new ArrayList();

	/**
	 * Polls every 5 ms. A timeout of 0 tries twice and a timeout of 10 tries four times before
	 * returning false. An interrupt during the sleep is ignored.
	 */
	protected boolean tryLock(Long rowid, Object who, long timeout) {
		while (!tryAddLock(rowid, who)) {
			if (timeout < 0L) {
				return false;
			}
			timeout -= 5L;
			try {
				Thread.sleep(5L);
			} catch (InterruptedException ignored) {
			}
		}
		return true;
	}

	private synchronized boolean tryAddLock(Long rowid, Object who) {
		if (this.lockedKeys.contains(rowid)) {
			return false;
		}
		addLock(rowid, who);
		return true;
	}

	private synchronized void addLock(Long rowid, Object who) {
		this.lockedKeys.add(rowid);
		this.lockOwners.add(who);
	}

	protected synchronized int unlock(Long rowid, Object who) {
		int row = this.lockedKeys.indexOf(rowid);
		if ((row < 0) || (!this.lockOwners.get(row).equals(who))) {
			return 0;
		}
		this.lockedKeys.remove(row);
		this.lockOwners.remove(row);
		return 1;
	}

	protected synchronized int unlockAll(Object who) {
		int row = 0;
		int count = 0;
		while ((row = this.lockOwners.indexOf(who)) >= 0) {
			this.lockedKeys.remove(row);
			this.lockOwners.remove(row);
			count++;
		}
		return count;
	}
}
