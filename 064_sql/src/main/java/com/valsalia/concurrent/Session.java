package com.valsalia.concurrent;

/**
 * What a connection's URL and properties set for the tables it opens: the database directory,
 * the charset, how files are opened and locked, and how long to wait for them.
 */
public class Session {
	/** Directory of the database as the URL names it; null for the current directory. */
	public String path;
	/** The database directory. */
	public VirtualFile fileSystem;
	/** Charset of names and text, null for the table's own. */
	public String encoding;
	/** Access mode in which tables are opened (6 read-only; 0, 1 and 3 read and write). */
	public int openMode = 6;
	/** How records are locked; 4096 locks each record on its own. */
	public int lockMode = 4096;
	/** Table options of this connection. */
	public int tableSettings;
	/** Options of the connection's statements. */
	public int optionFlags;
	/** Collation of metadata rows: null for the natural order, "nocase" to ignore case. */
	public String sortOption;
	/** Milliseconds to wait for a table or a lock. */
	public int timeout = 60000;
	/** What to do when a table's memo file is missing: 0 fail, 1 ignore, 2 repair. */
	public int missingMemoMode;
	/** Last value given by an autoincrement field. */
	public int lastInsertId;
	/** How values are converted when written. */
	public int dataMode = 1;
	/** Negative for small file buffers. */
	public int bufferMode;
	/** Blocks each table keeps in memory; 0 for none. */
	public int cacheSize = 32;
	/** Lock type used for index files. */
	public int ioLevel = 4096;
	/** Port of a driver server, -1 for an embedded connection. */
	public int remotePort = -1;
	/** Set once the connection that owns the session accepts statements. */
	public boolean enabled;
	private boolean closed;

	/** Where the session's tables are: the database directory as the URL names it. */
	public String getContext() {
		return path;
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		closed = true;
	}
}
