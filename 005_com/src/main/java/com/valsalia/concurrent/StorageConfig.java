package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

import com.dorlafen.global.StringUtil;
import com.dorlafen.msg.ConnectionProperties;
import com.dorlafen.security.BlockCipher;
import com.dorlafen.sql.JdbcDrivers;

/**
 * 设置文件的打开方式，有多种优化模式：适用于J2ME的模式，适用多线程的锁定模式等。
 */
public class StorageConfig extends ConnectionProperties
{

	// Data page size
	public int pageSize = 4096;

	// IO setting
	public int prefetchCount = 96;

	public static final int MODE_DEFAULT = 0;
	public static final int MODE_SHARED = 1;
	public static final int MODE_EXCLUSIVE = 2;

	/**
	 * define file lock mode
	 */
	public int lockMode = MODE_DEFAULT;

	/** 共享文件的主StorageNode */
	public ResourcePath backingStorage = null;

	public String tmpDir = null; // 临时目录
	private File tmpDirFile = null;

	// delay before closing, in milliseconds
	public int delayedCloseMillis = 5000;
	/** Overflow limit handed to LOB block writes (0: none). */
	public int chunkLimit;
	/** Damaged LOB row maps: 0 rethrows the error, 1 and 2 skip the damaged part. */
	public int errorMode;
	/** Deleted rows of an updatable result set stay in it, flagged deleted (rowDeleted). */
	public boolean softDelete;

	public long maxFileSize; // as long

	public int maxFileSizeInMemory = 8 * 1024 * 1024;
	private static final int FLAG_J2ME = 0x1;
	private static final int FLAG_IN_MEMORY = 0x2;

	private int flagBits = 0;

	// cache settings
	public int maxCacheSize = 4 * 1024 * 1024; // memory size in bytes
	public int maxCacheEntries = 65536;
	public int dirtyLimit = 4800;

	// minor settings
	public ByteSlot cryptInfo = null;
	public boolean readOnly = false;
	public boolean autoSync = false;
	public int openMode = 0;
	public long timestamp;

	public volatile String charset = null;

	/** The current catalog; null for the connection's own database. */
	public String catalog = null;
	public boolean checkpoint = false;

	public volatile int refreshInterval = 60000;

	public transient Object lockObject;

	public StorageConfig(StorageConfig other) throws SQLException
	{
		// The properties are cloned and parsed again, so fields set directly on other are not
		// carried over.
		this(other.kind, other.baseUrl,
				(other.properties == null) ? null
						: (Properties) other.properties.clone(), other.database);
	}

	/**
	 * Parse configuration parameters from the properties' map: tmpdir,
	 * delayedClose, J2ME, maxCacheSize, maxFileSize, maxFileSizeInMemory,
	 * cryptType, cryptKey, storeCryptKey and refreshInterval.
	 * 
	 * @param baseUrl
	 * @param properties
	 * @throws SQLException
	 */
	public StorageConfig(int kind, String baseUrl, Properties properties,
			String database) throws SQLException
	{
		super(kind, JdbcDrivers.getDriverName(kind), true, baseUrl, properties,
				database);

		if (properties == null)
		{
			// Without properties, every field keeps its default.
			return;
		}
		// tmpDir property
		tmpDir = properties.getProperty("tmpdir");
		// "_memory_", with case ignored, selects in-memory mode. tmpDir still keeps that string.
		if ("_memory_".equalsIgnoreCase(tmpDir))
		{
			this.flagBits |= FLAG_IN_MEMORY;
		}
		// delayedClose
		String s2 = properties.getProperty("delayedClose");
		if (s2 != null)
		{
			// Given in seconds. 0 or less becomes -1, and larger values are capped at 120 s, so
			// "30" becomes 30000 ms. A non-number throws NumberFormatException.
			delayedCloseMillis = Integer.parseInt(s2);
			if (delayedCloseMillis <= 0)
			{
				delayedCloseMillis = -1;
			}
			else
			{
				if (delayedCloseMillis > 120)
				{
					delayedCloseMillis = 120;
				}
				delayedCloseMillis = delayedCloseMillis * 1000;
			}
		}
		// J2ME property
		s2 = properties.getProperty("J2ME");
		if (s2 != null)
		{
			// Values other than true or false leave the mode unchanged.
			if (s2.equalsIgnoreCase("true"))
			{
				this.setJ2meMode(true);
			}
			else if (s2.equalsIgnoreCase("false"))
			{
				this.setJ2meMode(false);
			}
		}

		// maxCacheSize property
		s2 = properties.getProperty("maxCacheSize");
		if (s2 != null)
		{
			// Given in KB. 15 or less selects a preset of 1 MB, 4000 entries and 600 dirty.
			// Otherwise the value is capped at 64 MB, so "2048" gives 2 MB.
			maxCacheSize = Integer.parseInt(s2);
			if (maxCacheSize <= 15)
			{
				maxCacheSize = 1024 * 1024;
				maxCacheEntries = 4000;
				dirtyLimit = 600;
			}
			else
			{
				if (maxCacheSize > 64 * 1024)
				{
					maxCacheSize = 64 * 1024;
				}
				maxCacheSize = maxCacheSize * 1024;
			}
		}
		// This runs after maxCacheSize, so J2ME mode always overrides the cache settings.
		if (this.isJ2meMode())
		{ // J2ME Mode
			maxCacheSize = 32 * 1024;
			maxCacheEntries = 200;
			dirtyLimit = 40;
		}
		// maxFileSize property
		s2 = properties.getProperty("maxFileSize");
		if (s2 != null)
		{
			// Taken as given, with no unit conversion. It stays 0 when absent.
			maxFileSize = Long.parseLong(s2);
		}

		s2 = properties.getProperty("maxFileSizeInMemory");
		if (s2 != null)
		{
			maxFileSizeInMemory = Integer.parseInt(s2);
		}
		// Crypt property
		int cryptType = BlockCipher.parseAlgorithm(findNullableProperty(
				properties, "cryptType", null));
		if (cryptType != 0)
		{
			s2 = properties.getProperty("cryptKey");
			// The key is kept only when cryptType is nonzero and the key is non-empty.
			if (s2 != null && s2.length() > 0)
			{
				cryptInfo = new ByteSlot();
				// Here length holds the cipher type and dirty holds the storeCryptKey flag.
				cryptInfo.length = cryptType;
				cryptInfo.data = StringUtil.getBytes(s2, "ISO8859_1");
				cryptInfo.dirty = findBooleanProperty(properties, "storeCryptKey",
						false);
			}
		}

		s2 = properties.getProperty("refreshInterval");
		if (s2 != null)
		{

			// Given in seconds. 0 or less becomes 0, and values are capped at 3600 s, so "60"
			// gives 60000 ms.
			refreshInterval = Integer.parseInt(s2);
			if (refreshInterval <= 0)
			{
				refreshInterval = 0;
			}
			else
			{
				if (refreshInterval > 3600)
				{
					refreshInterval = 3600;
				}
				refreshInterval = refreshInterval * 1000;
			}
		}
		return;
	}

	public boolean isJ2meMode()
	{
		return (this.flagBits & FLAG_J2ME) != 0;
	}

	public void setJ2meMode(boolean mode)
	{
		if (mode)
		{
			this.flagBits |= FLAG_J2ME;
		}
		else
		{
			this.flagBits &= ~FLAG_J2ME;
		}

	}

	public boolean isInMemory()
	{
		return (this.flagBits & FLAG_IN_MEMORY) != 0;
	}

	public File getTempDirectory()
	{
		// Order: tmpdir, then java.io.tmpdir, then, only if neither is a directory, the backing
		// storage's file if it is a directory, then ".". A non-null result is cached, and tmpDir is
		// overwritten.
		synchronized (this)
		{
			if (tmpDirFile == null)
			{
				if (tmpDir != null)
				{
					tmpDirFile = new File(tmpDir);
					if (!tmpDirFile.isDirectory())
					{
						tmpDirFile = null;
					}
				}
				if (tmpDirFile == null)
				{
					Properties p = System.getProperties();
					tmpDir = p.getProperty("java.io.tmpdir");
					if (tmpDir != null)
					{
						tmpDirFile = new File(tmpDir);
						if (!tmpDirFile.isDirectory())
						{
							tmpDirFile = null;
						}
					}
				}
				if (tmpDirFile == null)
				{
					if (backingStorage instanceof FileObject)
					{
						tmpDirFile = ((FileObject) backingStorage).toFile();
					}
					if ((tmpDirFile == null) || !tmpDirFile.isDirectory())
					{
						tmpDirFile = new File(".");
					}
				}
			}
			return tmpDirFile;
		}
	}
}
