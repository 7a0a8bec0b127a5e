/*
 * Holds per-connection storage settings read from a Properties object on top of what Context
 * parses. These cover the delayed-close interval, the memory cache limit, an optional encryption
 * key, and a temp directory that getTempDir resolves lazily. Properties that are absent keep the
 * field defaults. A numeric property that is not an integer makes Integer.parseInt throw
 * NumberFormatException from the constructor.
 */
package com.valsalia.storage;

import com.valsalia.global.Context;
import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

public class DriverConfig extends Context
{

    public int bufferSize = 4096;

    // Modes

    public static final int MODE_DEFAULT = 0;

    public static final int MODE_TEMP = 1;

    public static final int MODE_STRICT = 2;

    public int state = 0; // MODE_DEFAULT

    /**
     * getTempDir uses this as a last-resort directory when it is a LocalFile.
     */
    public FilePath source = null;

    /**
     * Set from the "tmpdir" property. getTempDir overwrites it with java.io.tmpdir when it does
     * not name an existing directory.
     */
    public String tempDirName = null;

    /**
     * Resolved once by getTempDir and returned unchanged on later calls.
     */
    private File tempDirFile = null;

    /**
     * Delay in milliseconds before a resource is closed; -1 if disabled
     */
    public int delayedCloseMillis = 5000;

    /**
     * Maximum size of the memory cache in bytes
     */
    public int maxCacheSize = 1024 * 1024;

    /**
     * The secret key of encrypt or decrypt
     */
    public CachedBlock cryptKey = null;

    public int lockTimeout = 4000;

    public int cacheTimeout = 600;

    public boolean storeCryptKey = false;

    public boolean flagE = false;

    public volatile String encoding = null;

    public DriverConfig(int mode, String fileName, Properties props, String suffix) throws SQLException
    {
        super (mode, fileName, props, suffix);

        if (props != null)
        {
            tempDirName = props.getProperty ("tmpdir");

            // The property is given in seconds and capped at 120. For example, "30" gives 30000
            // ms, "500" gives 120000 ms, and "0" or a negative value gives -1 (disabled).
            String v = props.getProperty ("delayedClose");

            if (v != null)
            {
                this.delayedCloseMillis = Integer.parseInt (v);

                if (this.delayedCloseMillis <= 0)
                {
                    this.delayedCloseMillis = -1;
                }
                else
                {
                    if (this.delayedCloseMillis > 120)
                    {
                        this.delayedCloseMillis = 120;
                    }

                    this.delayedCloseMillis *= 1000;
                }
            }

            // A value of 15 or less falls back to 1048576 bytes. Larger values are capped at 65536
            // KB and then converted to bytes. For example, "256" gives 262144 and "100000" gives
            // 67108864.
            v = props.getProperty ("maxCacheSize"); // KB

            if (v != null)
            {
                maxCacheSize = Integer.parseInt (v);

                if (maxCacheSize <= 15)
                {
                    maxCacheSize = 1048576;
                }
                else
                {
                    if (maxCacheSize > 65536)
                    {
                        maxCacheSize = 65536;
                    }

                    maxCacheSize *= 1024;
                }
            }

            String method = getString (props, "cryptType", null);

            int cryptType = SQLState.getCryptMethod (method);

            // A key is built only when cryptType maps to a non-zero method and cryptKey is
            // non-empty; otherwise cryptKey stays null.
            if (cryptType != 0)
            {
                String key = props.getProperty ("cryptKey");

                if (key != null && key.length () > 0)
                {
                    cryptKey = new CachedBlock ();

                    // The CachedBlock is reused as a key record: length stores the crypt method
                    // code, data stores the key bytes, and dirty stores the storeCryptKey flag.
                    cryptKey.length = cryptType;

                    cryptKey.data = com.valsalia.global.StringUtil.getBytes (key, "ISO8859_1");

                    cryptKey.dirty = getBoolean (props, "storeCryptKey", false);
                }
            }
        }
    }

    /**
     * Synchronized, so concurrent callers share one resolution. It tries, in order: the tmpdir
     * property, the java.io.tmpdir system property, the source's file when source is a LocalFile,
     * and finally the current directory ".".
     */
    public File getTempDir ()
    {
        synchronized (this)
        {
            if (tempDirFile == null)
            {
                if (tempDirName != null)
                {
                    tempDirFile = new File (tempDirName);

                    if (!tempDirFile.isDirectory ())
                    {
                        tempDirFile = null;
                    }
                }

                if (tempDirFile == null)
                {

                    tempDirName = System.getProperties ().getProperty ("java.io.tmpdir");

                    if (tempDirName != null)
                    {
                        tempDirFile = new File (tempDirName);

                        if (!tempDirFile.isDirectory ())
                        {
                            tempDirFile = null;
                        }
                    }
                }

                // Reached when neither the tmpdir property nor java.io.tmpdir names an existing
                // directory.
                if (tempDirFile == null)
                {
                    if (this.source instanceof LocalFile)
                    {
                        tempDirFile = ( (LocalFile) this.source).getFile ();
                    }

                    if (tempDirFile == null || !tempDirFile.isDirectory ())
                    {
                        tempDirFile = new File (".");
                    }
                }
            }

            return tempDirFile;
        }
    }
}
