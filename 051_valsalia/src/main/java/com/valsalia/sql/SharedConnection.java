package com.valsalia.sql;

import com.valsalia.global.FileList;

/**
 * A connection as the tables it shares see it: the owner that record locks are taken and
 * released for, its isolation level (lockLevel, java.sql.Connection's numbers: 1 read
 * uncommitted, 2 read committed, 4 repeatable read, 8 serializable), commitMode 0 while a
 * transaction is open, and the changes its open transaction logged and linked.
 */
public class SharedConnection {
	public int lockLevel;
	public int commitMode;
	public final FileList logs = new FileList();
	public final FileList entries = new FileList();

	/** Logs a change for the open transaction. */
	public void addLog(LogRecord log) {
		synchronized (logs) {
			logs.add(log);
		}
	}

	/** Links a change whose record this connection holds locked until the transaction ends. */
	public void linkEntry(LogEntry entry) {
		synchronized (entries) {
			entries.add(entry);
		}
	}
}
