package com.valsalia.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * The changes of a connection's open transaction.
 */
public class TransactionLog {
	/** 1 while a transaction logs its rows, 0 in auto-commit mode. */
	public int logging;
	/** Nonzero while logged changes are being undone, which are not logged again. */
	public int undoing;
	private final List<LogEntry> entries = new ArrayList<LogEntry>();

	/** Logs a change. */
	public void add(LogEntry entry) {
		entries.add(entry);
	}

	public List<LogEntry> entries() {
		return entries;
	}

	public void clear() {
		entries.clear();
	}
}
