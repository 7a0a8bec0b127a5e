package com.valsalia.concurrent;

/**
 * Options of the session a database operation runs for, as the Access engine's table copy,
 * definition writer and AccessTable read them: the charset of names and text, the conversion mode
 * values are built and evaluated under, whether foreign keys are left unchecked, and the last
 * auto-number an insert gave. Written from those callers. A query's cursor reads for one too (the
 * connection's settings, a ConnectionInfo, are one): PivotQuery and CachedCursor named it
 * StatementContext (its conversionOptions and settings are the conversion mode and charset),
 * WrappedResultSet WorkerPool and AbstractResultTable LockNode.
 */
public class SessionOptions {
	public String charset;
	public int conversionMode;
	public boolean skipReferentialCheck;
	public int lastInsertId;
	/** Msecs a lock or a shared open waits (SharedAccessDatabase, AccessTable's row locks, ObjectCache). */
	public int timeoutMillis;
	/** The options and cache limit a table opened for the session takes (AccessTable hands them to its base). */
	public int shareMode;
	public int lockMode;
	/** How a session's data source reads its table's rows and long values (CachedCursor passes it to its store). */
	public int accessMode;
	/** How a data source buffers rows: 4096 keeps the rows read by number (CachedCursor). */
	public int bufferMode;
	/** The calendar dates loaded into a data source are taken in; null for the default time zone. */
	public java.util.Calendar calendar;
}
