package com.valsalia.concurrent;

/**
 * What a connection's URL and properties say about its database: the folder, the charset, and how
 * table files are opened, locked and cached.
 */
public class TableContext {
	/** The URL the connection was opened with. */
	public String url;
	/** Folder of the database; null for the current folder. */
	public String path;
	/** Charset of text and names; null keeps bytes as they are (ISO-8859-1). */
	public String encoding;
	/** Milliseconds to wait for a table or lock before giving up. */
	public int lockTimeout = 1000;
	/** Isolation level that transactions log their rows under. */
	public int transactionIsolation = java.sql.Connection.TRANSACTION_READ_UNCOMMITTED;
	/** What to do when a table's memo file is missing: 0 fail, 1 ignore, 2 repair. */
	public int missingMemoMode;
	/** Negative when other processes share the files (NETDIR locking applies). */
	public int accessMode;
	/** Block size for new tables and index files; 0 lets the header choose. */
	public int blockSize;
	/** Negative for small (1K) file buffers. */
	public int bufferFlag;
	/** Lock scheme of the table files: 4096 is the Paradox one, counted down from the file's top. */
	public int bufferSize = 4096;
	/** Blocks of an index file that are kept in memory; 0 keeps none. */
	public int cacheSize = 500;
	/** Zero-byte table files are dropped rather than opened. */
	public boolean dropZeroByteFiles;
	/** Table names are matched with their case. */
	public boolean caseSensitive;
	/** The open options, settings and property flags that tables are opened with. */
	public int openOptions;
	public int settings;
	public int properties;
	/** Properties of the table listing, as metadata calls pass them on. */
	public String tableProperty;
}
