package com.valsalia.sql.common;

/**
 * An entry a table lists about itself, as RecordEntry lists a record lock: what it is, what it
 * holds, and the action applying it takes.
 */
public interface LogEntry {
	String describeType();

	String getDescription();

	void apply();
}
