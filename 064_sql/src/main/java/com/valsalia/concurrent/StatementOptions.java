package com.valsalia.concurrent;

import java.util.Calendar;

/**
 * What a statement sets for the tables it reads: how long to wait for locks, how rows are cached
 * and read, the calendar of dates, and how temporary indexes are built.
 */
public class StatementOptions {
	/** Milliseconds to wait for a locked row or table. */
	public int lockTimeout;
	/** 0x1000 keeps single rows a statement read. */
	public int cacheMode;
	/** 2 decodes text columns each time they are read. */
	public int readMode;
	/** Calendar of dates and times given without a time zone, or null. */
	public Calendar calendar;
	/** The statement's text, for messages. */
	public String description;
	public int parseMode;
	/** 1 when the statement's changes go to its connection's transaction log. */
	public int logLevel;
	/** Rows read at a time. */
	public int batchSize = 20;
	/** 1 forward, -1 backward. */
	public int direction = 1;
	/** Rows above which a temporary index is kept in a file rather than in memory. */
	public int maxMemoryRows = 100000;

	public StatementOptions() {
	}

	public StatementOptions(int lockTimeout, Calendar calendar, String description, Object parser) {
		this.lockTimeout = lockTimeout;
		this.calendar = calendar;
		this.description = description;
	}
}
