package com.valsalia.sql;

import com.valsalia.global.ObjectList;

import java.util.Arrays;
import java.util.TreeMap;

/**
 * What the readers of a BinaryCursor keep seeing once another source writes it, as a RowOverlay
 * is for a LockingTable: the row count then (getLimit), each changed row's bytes before the
 * change by key (updatedRows, a ByteArrayKey each), the rows removed since, and the rows a
 * FilteredRowSet reads in their place (insertedRows).
 */
public class PendingChanges {
	private final int limit;
	private final ObjectList rowSets = new ObjectList();
	public final TreeMap<byte[], ByteArrayKey> updatedRows = new TreeMap<>(Arrays::compare);
	public final TreeMap<byte[], byte[]> removedRows = new TreeMap<>(Arrays::compare);
	public final ObjectList insertedRows = new ObjectList();

	public PendingChanges(int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}

	public synchronized boolean isEmpty() {
		return updatedRows.isEmpty() && removedRows.isEmpty() && insertedRows.size() == 0;
	}

	public synchronized boolean isRemoved(byte[] key) {
		return removedRows.containsKey(key);
	}

	public synchronized void addPending(FilteredRowSet rowSet) {
		rowSets.add(rowSet);
	}

	public synchronized void removePending(FilteredRowSet rowSet) {
		rowSets.remove(rowSet);
	}
}
