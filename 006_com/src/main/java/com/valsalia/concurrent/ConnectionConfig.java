package com.valsalia.concurrent;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The settings of one connection of the engine: the connection settings of its URL and properties
 * (database type, path, charset, lock timeout in ms, calendar), the database name, and what the
 * engine's statements and tables keep for the session. A setting no property names keeps its
 * default until the engine sets it.
 */
public class ConnectionConfig extends com.dorlafen.msg.ConnectionConfig {
	/** The database name resolved from the URL. */
	public String identifier;
	/** The database's root file or directory, set when the database opens. */
	public DatabaseFile rootFile;
	/** Option bits handed to evaluation with the charset. */
	public int flags;
	public int options;
	public int extra;
	public int cacheSize;
	public int bufferSize;
	public int sortBufferSize;
	public int spillThreshold;
	public int maxSize;
	public int mode;
	public int cacheMode;
	public int lobMode;
	public int writeOption;
	public int releaseMode;
	public int lockType;
	public int seed;
	public int dialect;
	public int storageMode;
	public int refreshPolicy;
	public int generatedId;
	public String catalog;
	public String viewName;
	public boolean strongRefs;
	public boolean guardRecursion;
	public boolean keepRows;
	public boolean lazy;
	public boolean strict;
	public boolean forceAll;
	public boolean suppressRefCheck;
	/** What the index planner hands each table of a select as its unique flag (ColumnKeys, AbstractTable.rebalanceIndexes). */
	public boolean deferred;
	/** On damaged stored values: 1 or 2 keep what was read, 0 fails. */
	public int errorTolerance;

	public ConnectionConfig(int dbType, String path, Properties properties, String identifier) throws SQLException {
		super(dbType, null, true, null, properties, path);
		this.identifier = identifier;
	}

	/** Temporary data stays in memory (the "tmpdir" setting is _memory_): nothing spills to disk. */
	public boolean isMemoryOnly() {
		return "_memory_".equalsIgnoreCase(getProperty("tmpdir"));
	}
}
