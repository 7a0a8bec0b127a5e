package com.valsalia.cache;

import java.sql.SQLException;

/**
 * What a RecordSpillBuffer hands the payload of its records to when it groups them (mode 75):
 * reset starts a group, update takes one record's payload, emit writes the group's payload, and
 * process reads a payload back. extraBytes is the payload's size in a sort record (ColumnMapper),
 * resultSize the bytes readExtra copies out.
 */
public abstract class Request {
	public int resultSize;

	public int extraBytes;

	public abstract void reset();

	public abstract void update(byte[] buf, int offset, int session, String param) throws SQLException;

	public abstract void emit(byte[] buf, int offset, int session, String param) throws SQLException;

	public abstract void process(byte[] buf, int offset, int session, String param) throws SQLException;
}
