/*
 * Holds storage settings for a connection on top of DriverConfig: page size, sync mode, cache
 * limits, temp directory and optional encryption options. The constructor reads the tmpdir,
 * delayedClose, maxCacheSize, cryptType, cryptKey and storeCryptKey properties, clamps the numeric
 * ones and converts them to milliseconds or bytes. getTempDirectory resolves the scratch directory
 * once, under the object's monitor, and caches it.
 */
package com.valsalia.storage;

import com.valsalia.global.CharsetUtil;
import com.valsalia.global.DriverConfig;
import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

public class ArchiveConfig extends DriverConfig
{
    public int pageSize = 4096;

    public static final int MODE_NONE = 0;
    public static final int MODE_SHARED = 1;
    public static final int MODE_EXCLUSIVE = 2;
    /**
     * Holds one of the MODE_ constants above; no property read here changes it.
     */
    public int syncMode = MODE_NONE;

    public ArchiveSource source = null;

    public String tmpDir = null;
    private File tempDirectory = null;
    /**
     * Set from the delayedClose connection property, in milliseconds.
     */
    public int delayedCloseTimeout = 5000;
    /**
     * By default, it's 1M. Set maxCacheSize=&lt;MAXKB&gt; in
     * connection's properties to change it. Eg, maxCacheSize=512.
     */
    public int maxCacheSize = 1024 * 1024;

    public CryptOptions cryptOptions = null;

    public CompressOptions compressOptions = null;

    public int maxEntries = 4000;
    public int timeout = 10 * 60;

    public boolean cacheEnabled = false;

    public boolean flushOnClose = false;
    /**
     * Volatile, so a value written by one thread is seen by others without locking.
     */
    public volatile String currentName = null;

    public ArchiveConfig(int mode, String url, Properties properties,
			 String registerName) throws SQLException
    {
	super(mode, url, properties, registerName);
	if (properties != null)
	{
	    this.tmpDir = properties.getProperty("tmpdir");

	    String delayedCloseTime = properties.getProperty("delayedClose");
	    if (delayedCloseTime != null)
	    {
		// The property is in seconds: delayedClose=30 gives 30000 ms, and delayedClose=500 is
		// clamped to 120 and gives 120000 ms. Text that is not a number makes parseInt throw
		// NumberFormatException.
		this.delayedCloseTimeout = Integer.parseInt(delayedCloseTime);
		if (delayedCloseTimeout <= 0)
		{
		    // Zero or a negative value is stored as -1 and is not scaled to milliseconds.
		    delayedCloseTimeout = -1;
		}
		else
		{
		    if (delayedCloseTimeout > 120)
			delayedCloseTimeout = 120;
		    this.delayedCloseTimeout *= 1000;
		}
	    }

	    String maxCacheSizeText = properties.getProperty("maxCacheSize");
	    if (maxCacheSizeText != null)
	    {
		// The property is in KB: maxCacheSize=512 gives 524288 bytes, 100000 is clamped to 65536
		// KB and gives 67108864 bytes, and 15 or less falls back to the 1 MB default.
		this.maxCacheSize = Integer.parseInt(maxCacheSizeText);
		if (maxCacheSize <= 15)
		{
		    // Too small; reset to default.
		    maxCacheSize = 1024 * 1024;
		}
		else
		{
		    if (maxCacheSize > 65536)
			maxCacheSize = 65536;
		    this.maxCacheSize *= 1024;
		}
	    }
	    int cryptType = SQLState.getCryptMethod(getProperty(properties, "cryptType", null));
	    // cryptOptions stays null unless the crypt method is nonzero and a non-empty cryptKey is
	    // given.
	    if (cryptType != 0)
	    {
		String cryptK = properties.getProperty("cryptKey");
		if (cryptK != null && cryptK.length() > 0)
		{
		    cryptOptions = new CryptOptions();
		    cryptOptions.method = cryptType;
		    cryptOptions.key = CharsetUtil.encode(cryptK, "ISO8859_1");
		    cryptOptions.storeKey = getBooleanProperty(properties, "storeCryptKey", false);
		}
	    }
	}
    }

    public File getTempDirectory()
    {
	synchronized (this)
	{
	    // Tried in order: the configured tmpDir, then the java.io.tmpdir system property, then the
	    // source file of a CompressibleSpec, then the current directory. The first match is
	    // cached, so later changes to tmpDir have no effect.
	    if (tempDirectory == null)
	    {
		if (tmpDir != null)
		{
		    tempDirectory = new File(tmpDir);
		    if (!tempDirectory.isDirectory())
			tempDirectory = null;
		}

		if (tempDirectory == null)
		{
		    // Overwrites tmpDir with the system value. If that value names something that is not a
		    // directory, tmpDir is non-null and the fallback below is skipped, so null is
		    // returned.
		    tmpDir = System.getProperties().getProperty("java.io.tmpdir");
		    if (tmpDir != null)
		    {
			tempDirectory = new File(tmpDir);
			if (!tempDirectory.isDirectory())
			    tempDirectory = null;
		    }
		}

		// Runs only when neither the property nor java.io.tmpdir supplied a path.
		if (tmpDir == null)
		{
		    if (source instanceof CompressibleSpec)
		    {
			tempDirectory = ((CompressibleSpec) source).getFile();
		    }

		    if (tempDirectory == null || !tempDirectory.isDirectory())
		    {
			tempDirectory = new File(".");
		    }
		}
	    }

	    return tempDirectory;
	}
    }
}
