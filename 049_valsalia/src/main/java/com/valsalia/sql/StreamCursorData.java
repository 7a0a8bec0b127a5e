package com.valsalia.sql;

/**
 * The block of a result read as a stream of keys rather than through table cursors (ResultSetImpl's
 * cursor when it is no ResultBlock): the lock it reads under, the cursor it reads with, the rows it starts from, its
 * condition and the keys of its rows. Written from ResultSetImpl; only the query engine's steps,
 * which are in no file of this release, build and read one.
 */
class StreamCursorData extends RowBuffer3 {
	protected com.valsalia.concurrent.TimedSemaphore lock;
	protected DataGrid source;
	protected Object cursorInfo;
	protected Object condition;
	protected Object rowKeys;

	protected StreamCursorData(ExecutionState state, Object[] parameters, int startSize, int capacity) {
		super(state, parameters, startSize, capacity);
	}
}
