package com.valsalia.storage;

import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

import com.dorlafen.global.StringCodec;
import com.dorlafen.msg.MessageContext;
import com.dorlafen.security.CryptTypes;

/**
 * 这些类用于管理与设置从用户JDBC连接串及属性表格参数的所有内部数据存储配置.
 */

public class StorageConfig extends MessageContext
{
    /**
     * 默认页尺寸.
     */
    public int pageSize = 4096;

    /**
     * 默认最大分页数目.
     */
    public int maxPages = 96;

    /**
     * 默认存储类型.
     */
    public static final int STORAGE_DEFAULT = 0;

    /**
     * 职位数据文件存储.
     */
    public static final int STORAGE_FILE = 1;
    /**
     * 职位数据内存存储.
     */
    public static final int STORAGE_MEMORY = 2;

    /**
     * 数据存储类型.
     */
    public int mode = STORAGE_DEFAULT;

    /**
     * 文件系统引用.
     */
    public VfsEntry fileSystem = null;

    /**
     * JDBC临市文档文件目录.
     */
    public String tmpDir = null;
    private File tmpDirFile = null;


    /**
     * 页内容顺序文件缓冲缓存有效时间.
     */
    public int delayedCloseMillis = 5000;


    /**
     * 单个文件存储时所占用最大数据尺寸.
     */
    public long maxFileSize;

    /**
     * 内存中文档的最大尺寸
     */
    public int maxFileSizeInMemory = 8388608;


    /**
     * 是否使用存储的加密支持.
     */
    public ByteBlock cryptConfig = null;

    /**
     * 是否共享并行访问存储?.
     */
    public boolean sharedAccess = false;

    /**
     * 是否每次用后自动关闭存储?.
     */
    public boolean closeAfterUse = false;
    /**
     * 在自动关闭存储时候用来计算存储连接应用数目.
     */
    public int refCount = 0;

    public int cacheLevel;
    /**
     * 临时文件前缀名称.
     */
    public volatile String tempPrefix = null;

    /**
     * 是否检测点存储?
     */
    public boolean checkpointed = false;

    /**
     * 重新打开文档间隔毫秒数
     */
    public volatile int refreshIntervalMillis = 60000;

    /**
     * lockObject
     */
    public transient Object lockHandle;

    // ---------------------------------------------------------------- connection settings
    // Set from the URL and its properties when a connection opens (see ConnectionUtil.parseUrl).

    /** The driver type the settings were made for: see HxttDriver. */
    public int driverType;
    /** The database path of the URL, as given, and the folder it names with no trailing slash. */
    public String path;
    public String basePath;
    /** The current catalog. */
    public String catalog;
    /** The charset of the table files; null for the platform's. */
    public String charset;
    /** The charset of the SQL text and of names. */
    public String encoding;
    /** The SQL text being run, for messages. */
    public String source;
    /** The table a result set belongs to, for messages. */
    public String tableName;
    /** The mode expressions are evaluated in (passed on as the mode of Operators.evaluate). */
    public int context;
    /** The quote of identifiers in SQL text. */
    public String identifierQuote = "\"";
    /** Msecs to wait for a lock, to open a file, to log in to a host, and for a socket. */
    public int lockTimeout = 1000;
    public int timeoutMillis = 30000;
    public int defaultTimeout = 1000;
    public int openTimeoutMillis = 30000;
    public int loginTimeout = 30000;
    public int timeout = 60000;
    /** How files are locked: 0 none, 1 in this process, 2 across processes. */
    public int lockMode = 2;
    public int accessMode;
    /** Whether values are checked strictly against their columns' types and sizes. */
    public boolean strict;
    /** Whether reading a row locks it. */
    public boolean lockOnRead;
    /** 0 fails on damaged data; 1 and 2 skip it. */
    public int errorMode;
    /** Seconds that closed tables stay cached; below 0 they close at once. */
    public int delayedClose = 5;
    /** Whether statements are kept even when nothing refers to them. */
    public boolean strongStatementRefs;
    /** The size of the row cache of a table, in rows. */
    public int cacheSize = 300000;
    public int cacheOption;
    public int cacheMode;
    /** The access flags a text table is opened with (see TextCursorFactory); none by default. */
    public int byteMode;
    /** The buffer and block sizes of the file layer. */
    public int bufferSize = 8192;
    public int blockCount = 16;
    public int blockFlags;
    public int blockLimit = 4096;
    public int flushMode;
    public int maxParallel = 1;
    public int pageCount = 64;
    public long recordLimit = Long.MAX_VALUE;
    public int rowMapping;
    public int rowStyle;
    /**
     * The evaluation copy: no key is ever made, so every connection runs as the trial version,
     * whose statement and row limits apply.
     */
    public final boolean trialVersion = true;
    /** The most rows a trial query returns before its limit is drawn. */
    public int trialLimit = 1;


    public StorageConfig(int id, String url, Properties properties, String tmpDir) throws SQLException
    {
        // The tmpDir argument goes only to the superclass. The tmpDir field below comes from the
        // tmpdir property, or stays null without it.
        super(id, com.valsalia.global.ProductInfo.of(id), true, url, properties, tmpDir);

        if (properties != null)
        {
            /**
             * 使用JDBC 连接串的 tmpdir指定:为JDBC存储提供临市存储目录，用来存储临市文档及数据.
             * 取值 _memory_ 时只使用内存存储.
             */
            this.tmpDir = properties.getProperty("tmpdir");
            // _memory_ is matched ignoring case. The string stays in tmpDir as well as setting the
            // flag.
            if ("_memory_".equalsIgnoreCase(this.tmpDir))
            {
                flags |= FLAG_MEMORY_ONLY;
            }

            /**
             * 使用JDBC 连接串的 delayedClose指定:内存块文档释放的延迟秒数。
             * 小于等于0时不延迟(-1)，最大值为120.
             */
            String str_delayedclose = properties.getProperty("delayedClose");
            if (str_delayedclose != null)
            {
                // The value is in seconds, and a non-numeric value throws NumberFormatException.
                // 30 becomes 30000 ms, 500 is capped to 120000 ms, and 0 or less becomes -1.
                delayedCloseMillis = Integer.parseInt(str_delayedclose);
                if (delayedCloseMillis <= 0)
                {
                    delayedCloseMillis = -1;
                }
                else
                {
                    if (delayedCloseMillis > 120) delayedCloseMillis = 120;

                    delayedCloseMillis *= 1000;
                }
            }

            /**
             * 通过设置连接串的属性把JDBC的适配运行在J2ME机器上.
             */
            String str_j2me = properties.getProperty("J2ME");

            if (str_j2me != null)
            {
                // Only "true" or "false", in any case, change the flag; any other value leaves it
                // as it is.
                if (str_j2me.equalsIgnoreCase("true"))
                {
                    setJ2me(true);
                }
                else if (str_j2me.equalsIgnoreCase("false"))
                {
                    setJ2me(false);
                }
            }
            /*
            * 使用连接串的属性参数 maxCacheSize 设置支持所有使用内存缓存的最大尺寸.
            * 在J2ME模式工作时候，默认尺寸将使用 32K, 而在 J2SE情况下将使用默认 4 MB.
            *
            * 连接串参数尺寸大小为 KB,允许15 KB < 参数值 <= 64 MB.
            * 例如, 如果连接串中加入: maxCacheSize=512, 则524288 字节的缓存支持将被启用.
            */
            String str_maxCacheSize = properties.getProperty("maxCacheSize");

            if (str_maxCacheSize != null)
            {
                // The value is in KB. 15 or less falls back to 1 MB with fewer cache entries and
                // blocks, and values above 65536 are capped to 64 MB. maxCacheSize=512 gives
                // 524288 bytes.
                maxCacheSize = Integer.parseInt(str_maxCacheSize);
                if (maxCacheSize <= 15)
                {
                    /* 不超过15 KB 的缓存尺寸，将使用 1 MB. */
                    maxCacheSize = 1024 * 1024;
                    maxCacheEntries = 4000;
                    maxCacheBlocks = 600;
                }
                else
                {
                    if (maxCacheSize > 64 * 1024)
                    {
                        /* 大于64 MB 的缓存尺寸，将使用 64 MB. */
                        maxCacheSize = 64 * 1024;
                    }

                    maxCacheSize *= 1024;
                }

            }

            /*
            * 在J2ME运行环境下自动调整JDBC栈的内存需求消耗.
            */
            if (isJ2me())
            {
                // This runs after the maxCacheSize property is parsed, so J2ME mode overrides any
                // size given there.
                maxCacheSize = 32 * 1024;
                maxCacheEntries = 200;
                maxCacheBlocks = 40;
            }


            /**
             * 此属性用于设置单个文件的最大存储尺寸.
             */
            String str_maxFileSize = properties.getProperty("maxFileSize");

            if (str_maxFileSize != null)
            {
                // The value is taken as given, with no unit change or limit. Without the property
                // the field stays 0.
                maxFileSize = Long.parseLong(str_maxFileSize);
            }


            /*
            * 内存中文档的最大尺寸.
            */
            String t = properties.getProperty("maxFileSizeInMemory");
            if (t != null)
            {
                // The value is taken as given, with no unit change or limit.
                maxFileSizeInMemory = Integer.parseInt(t);
            }

            /**
             * 通过连接串的 cryptType 与 cryptKey 属性设置存储加密.
             */
            String str_cryptType = getStringProperty(properties, "cryptType", null);
            int crypttype_ = CryptTypes.parse(str_cryptType);
            // Encryption is set only when cryptType parses to a nonzero type and cryptKey is
            // non-empty. The type is kept in length and storeCryptKey in ready.
            if (crypttype_ != 0)
            {
                String str_crypt = properties.getProperty("cryptKey");
                if (str_crypt != null && str_crypt.length() > 0)
                {
                    this.cryptConfig = new ByteBlock();

                    this.cryptConfig.length = crypttype_;
                    // ISO8859_1 maps each character up to U+00FF to one byte.
                    this.cryptConfig.data = StringCodec.getBytes(str_crypt, "ISO8859_1");
                    this.cryptConfig.ready = getBooleanProperty(properties, "storeCryptKey", false);
                }
            }

            /*
            * 文档刷新间隔时间(秒),最大3600
            */
            String str_refreshInterval = properties.getProperty("refreshInterval");
            if (str_refreshInterval != null)
            {
                // The value is in seconds; 0 or less becomes 0 and anything above 3600 is capped.
                // So 90 gives 90000 ms and 7200 gives 3600000 ms.
                this.refreshIntervalMillis = Integer.parseInt(str_refreshInterval);
                if (this.refreshIntervalMillis <= 0)
                {
                    this.refreshIntervalMillis = 0;
                }
                else
                {
                    if (this.refreshIntervalMillis > 3600)
                    {
                        this.refreshIntervalMillis = 3600;
                    }
                    this.refreshIntervalMillis *= 1000;
                }

            }
        }
    }


    /**
     * 判断JDBC是否处于 J2ME 状态.
     */
    public boolean isJ2me()
    {
        return ((flags & FLAG_J2ME) != 0);
    }

    /**
     * 标志J2ME的启动或者关闭.
     */
    public void setJ2me(boolean j2me)
    {
        if (j2me)
        {
            flags |= FLAG_J2ME;
        }
        else
        {
            flags &= ~FLAG_J2ME;
        }
    }


    private static final int FLAG_J2ME = 0x0001;
    private static final int FLAG_MEMORY_ONLY = 0x0002;
    /**
     * Field initializers run before the constructor body even though they are declared later. The
     * defaults and flags are therefore in place when the properties are read.
     */
    private int flags = 0;

    public boolean isMemoryOnly()
    {
        return ((flags & FLAG_MEMORY_ONLY) != 0);
    }


    public int maxCacheSize = 4 * 1024 * 1024;

    public int maxCacheEntries = 65000;

    public int maxCacheBlocks = 4800;

    public File getTempDirectory()
    {
        synchronized (this)
        {

            // The directory is resolved once and then cached; this monitor guards the lazy set.
            if (tmpDirFile == null)
            {
                if (tmpDir != null)
                {
                    tmpDirFile = new File(tmpDir);
                    // 如果指定名称的目录其实并不是一个目录，则放弃它.
                    if (!tmpDirFile.isDirectory())
                    {
                        tmpDirFile = null;
                    }

                }

                // When used, java.io.tmpdir replaces the tmpDir string too.
                if (tmpDirFile == null)
                {
                    /* 如果连接串没有指定，那么就使用全局属性java.io.tmpdir 指定的目录地址.*/
                    tmpDir = System.getProperties().getProperty("java.io.tmpdir");
                    if (tmpDir != null)
                    {
                        // 获得该目录的操作系统引用.
                        tmpDirFile = new File(tmpDir);
                        // 如果指定名称的目录其实并不是一个目录，则放弃它.
                        if (!tmpDirFile.isDirectory())
                        {
                            tmpDirFile = null;
                        }
                    }
                }

                // This fallback runs only when neither name is a directory.
                if (tmpDirFile == null)
                {
                    if (fileSystem instanceof DiskFile)
                    {
                        // 得到可能的本地存储目录工作引用.
                        tmpDirFile = ((DiskFile) fileSystem).getDirectory();
                    }
                    // 如果目录不存在，那就用当前的工作目录.
                    if (tmpDirFile == null || !tmpDirFile.isDirectory())
                    {
                        tmpDirFile = new File(".");
                    }
                }
            }

            return tmpDirFile;
        }
    }
}
