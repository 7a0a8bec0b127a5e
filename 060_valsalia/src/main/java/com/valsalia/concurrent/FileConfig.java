/*
 * Holds settings for file storage: buffer and page sizes, cache limit, delayed-close time,
 * temporary directory and optional encryption. The constructor fills in defaults and then
 * overrides a few of them from the given Properties. The remaining public fields are set directly
 * by other code. getTmpDir resolves the temporary directory on first use under the instance lock
 * and caches it.
 */
package com.valsalia.concurrent;

import com.valsalia.global.BaseConfig;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;

import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

public class FileConfig extends BaseConfig
{

    public FileConfig(int i, String s, Properties properties, String s1)
        throws SQLException
    {
        super(i, s, properties, s1);
        bufferSize = 4096;
        flags = 0;
        cacheMode = 0;
        baseFile = null;
        tmpDir = null;
        tmpDirFile = null;
        delayedCloseMillis = 5000;
        maxCacheSize = 0x100000;
        cryptInfo = null;
        pageSize = 4000;
        idleSeconds = 600;
        autoClose = false;
        locked = false;
        encoding = null;
        if(properties != null)
        {
            tmpDir = properties.getProperty("tmpdir");
            String s2 = properties.getProperty("delayedClose");
            // delayedClose is read in seconds. Zero or less becomes -1, and values above 120 are
            // capped before conversion to milliseconds, so "30" gives 30000 and "500" gives
            // 120000. A non-numeric value throws NumberFormatException out of the constructor.
            if(s2 != null)
            {
                delayedCloseMillis = Integer.parseInt(s2);
                if(delayedCloseMillis <= 0)
                    delayedCloseMillis = -1;
                else
                {
                    if(delayedCloseMillis > 120)
                        delayedCloseMillis = 120;
                    delayedCloseMillis *= 1000;
                }
            }
            String s3 = properties.getProperty("maxCacheSize");
            // maxCacheSize is read in kilobytes. Values of 15 or less fall back to the 0x100000
            // default, and larger ones are capped at 65536 and multiplied by 1024: "64" gives
            // 65536, and the cap gives 67108864.
            if(s3 != null)
            {
                maxCacheSize = Integer.parseInt(s3);
                if(maxCacheSize <= 15)
                    maxCacheSize = 0x100000;
                else
                {
                    if(maxCacheSize > 65536)
                        maxCacheSize = 65536;
                    maxCacheSize *= 1024;
                }
            }
            // cryptInfo is built only when cryptType maps to a nonzero method and cryptKey is
            // non-empty; otherwise it stays null.
            int j = SQLState.getCryptMethod(getStringProperty(properties, "cryptType", null));
            if(j != 0)
            {
                String s4 = properties.getProperty("cryptKey");
                if(s4 != null && s4.length() > 0)
                {
                    cryptInfo = new CryptInfo();
                    cryptInfo.algorithm = j;
                    cryptInfo.key = StringCodec.encode(s4, "ISO8859_1");
                    cryptInfo.storeKey = getBooleanProperty(properties, "storeCryptKey", false);
                }
            }
        }
    }

    /**
     * Tries the tmpdir property, then the java.io.tmpdir system property, then the file of a
     * PhysicalFile baseFile, then "."; each candidate must be an existing directory. If the
     * configured value fails, tmpDir itself is overwritten with the system property. The first
     * success is cached, so later changes to tmpDir are ignored, and the lock keeps concurrent
     * first calls from racing on both fields.
     */
    public File getTmpDir()
    {
        synchronized(this)
        {
            if(tmpDirFile == null)
            {
                if(tmpDir != null)
                {
                    tmpDirFile = new File(tmpDir);
                    if(!tmpDirFile.isDirectory())
                        tmpDirFile = null;
                }
                if(tmpDirFile == null)
                {
                    tmpDir = System.getProperties().getProperty("java.io.tmpdir");
                    if(tmpDir != null)
                    {
                        tmpDirFile = new File(tmpDir);
                        if(!tmpDirFile.isDirectory())
                            tmpDirFile = null;
                    }
                }
                // This last fallback applies when neither setting names a directory.
                if(tmpDirFile == null)
                {
                    if(baseFile instanceof PhysicalFile)
                        tmpDirFile = ((PhysicalFile)baseFile).getFile();
                    if(tmpDirFile == null || !tmpDirFile.isDirectory())
                        tmpDirFile = new File(".");
                }
            }
            return tmpDirFile;
        }
    }

    public static final int MODE_NONE = 0;
    public static final int MODE_FILE = 1;
    public static final int MODE_DIRECT = 2;
    public int bufferSize;
    public int flags;
    public int cacheMode;
    public AbstractFile baseFile;
    public String tmpDir;
    private File tmpDirFile;
    public int delayedCloseMillis;
    public long timestamp;
    public int maxCacheSize;
    public CryptInfo cryptInfo;
    public int pageSize;
    public int idleSeconds;
    public boolean autoClose;
    public boolean locked;
    /**
     * volatile, so a value set by one thread is seen by others without locking.
     */
    public volatile String encoding;
}
