package com.valsalia.concurrent;

import java.util.Properties;

/**
 * The settings a connection was opened with, handed down to the database, its tables and the
 * connections it opens for itself: URL, user and password, database, properties, the charset of
 * names and text, catalog and schema, and (as session options) how long to wait for locks. They
 * are the session options its tables and definition writer take (ObjectResolver and
 * SharedAccessDatabase hand them on as such).
 */
public class ConnectionInfo extends SessionOptions {
	public String url;
	public String user;
	public String password;
	public String databaseName;
	public Properties properties;
	public String encoding;
	public String catalog;
	public String schema;
	/** The session that opened the connection; a shared database is released per session. */
	public int sessionId;
	/** Msecs between header rereads of a shared database (SharedAccessDatabase takes it in mode 1). */
	public int refreshInterval;
	/** Carried over to the internal connections a volatile read opens (SharedAccessDatabase). */
	public boolean keepFlag;
	/** Set on the connections the engine opens for itself. */
	public boolean internalFlag;
	/** Text trimming bits 1, 2 and 4 and case insensitivity 8, as AccessDatabaseMetaData sets them. */
	public int behaviorFlags;
	/** The file or directory the path names (AbstractConnection.applyConfig). */
	public AbstractFile rootDir;
	/** The database path of the URL; EmbeddedDriver drops one trailing separator. */
	public String path;
	/** The driver's version row; AbstractConnection counts a trial's statements by it. */
	public int version;
	/** A trial version counts statements and stops past its limit; nothing here clears it. */
	public boolean trialMode = true;
	/** Statements are held by strong references, not weak ones (AbstractConnection). */
	public boolean strongRefs;
	/** Open flags (AbstractConnection.getOpenFlags); 4096 with strongRefs raises the timeouts. */
	public int flags;
	/** Msecs: a statement's timeout, the least idle timeout, the wait before a batch's release. */
	public int queryTimeout;
	public int minTimeout;
	public int safetyInterval;
	/** Above 0, large selects are limited (AbstractConnection). */
	public int limitLevel;
	public boolean logEnabled;
	/** The lock type of the lockType property (AccessDatabaseMetaData.parseLockType). */
	public int lockType;
	/** How AccessDatabaseMetaData releases a session's database. */
	public int releaseOption;

	public ConnectionInfo(String url, String user, String databaseName, Properties properties) {
		this.url = url;
		this.user = user;
		this.databaseName = databaseName;
		this.properties = properties;
	}

	/** Whether the connection's readOnlyMode property (as HxttDataSource sets it) is true. */
	public boolean isReadOnly() {
		return properties != null && "true".equalsIgnoreCase(properties.getProperty("readOnlyMode"));
	}
}
