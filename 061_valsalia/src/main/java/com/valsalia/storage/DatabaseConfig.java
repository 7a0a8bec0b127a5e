package com.valsalia.storage;

import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

import com.valsalia.global.ConnectionConfig;

/**
 * The settings of an embedded database connection: the connection's settings plus the
 * database path, its root entry and what the tables and storage read (wait time, cache,
 * block sizes, temporary directory).
 */
public class DatabaseConfig extends ConnectionConfig
{
	/** The database path given after the driver's prefix; null when empty. */
	public String path;

	/** The database root, set when the connection opens (AbstractConnection.openConnection). */
	public FileEntry root = null;

	/** Milliseconds to wait for a table or a lock: the lockTimeout setting. */
	public int timeout;

	/** Charset of the files: the charSet setting. */
	public String charset;

	public String encoding = null;

	public String timeZone = null;

	public String catalog = null;

	public String defaultAlias = null;

	public String tableName = null;

	public int options = 0;

	public int flags = 0;

	public int encodingMode = 0;

	public int maxRows = 0;

	/** Bytes of cache for a table's rows. */
	public int cacheSize = 1024 << 10;

	public int blockSize = 4096;

	public int bufferSize = 4096;

	/** Milliseconds an unused pooled file stays open. */
	public int poolTimeout = 5000;

	public int shortTimeout = 0;

	public int longTimeout = 0;

	public boolean textMode = false;

	public boolean remoteMode = false;

	/** The trial limits apply. */
	public boolean trial = true;

	/** The tmpdir setting; a name starting with _memory_ keeps temporary files in memory. */
	public String tempDirPath = null;
	/** The files' encryption; none unless the settings give one. */
	public Encryption encryption = null;

	private File tempDir = null;

	public DatabaseConfig(int driverType, String url, Properties properties, String databaseName)
			throws SQLException
	{
		super(driverType, url, properties, databaseName);
		this.path = databaseName;
		this.timeout = lockTimeout;
		this.charset = charSet;
		if (properties != null)
		{
			tempDirPath = properties.getProperty("tmpdir");
		}
	}

	public boolean useMemoryTemp()
	{
		return tempDirPath != null && tempDirPath.startsWith("_memory_");
	}

	/**
	 * The directory of temporary files: the tmpdir setting when it is a directory, else
	 * java.io.tmpdir, else the current directory.
	 */
	public synchronized File getTempDir()
	{
		if (tempDir == null)
		{
			if (tempDirPath != null && new File(tempDirPath).isDirectory())
			{
				tempDir = new File(tempDirPath);
			}
			else
			{
				String tmp = System.getProperty("java.io.tmpdir");
				tempDir = new File(tmp != null ? tmp : ".");
			}
		}
		return tempDir;
	}
}
