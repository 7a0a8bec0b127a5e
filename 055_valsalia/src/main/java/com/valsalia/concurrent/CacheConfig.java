/*
 * Builds cache settings on top of connection settings, reading optional overrides from the
 * Properties and turning them into bytes and milliseconds. Field defaults stay in force when props
 * is null or a property is absent. A cryptor is built only when a non-zero crypt method and a
 * non-empty key are both given. getTempDir resolves the temporary directory once under the
 * object's monitor and caches it, falling back through several sources in turn.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;

import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

/**
 * 缓冲配置参数类。
 * 
 */

public class CacheConfig extends ConnectionConfig {
	/**
	 * 设置缓冲块的大小。默认4K。
	 * 
	 */

	public int bufferSize = 4096;

	public static final int MODE_WRITE = 0;

	public static final int MODE_READ_WRITE = 1;

	public static final int MODE_APPEND = 2;

	/**
	 * 一组可取值于CacheConfig.MODE_*的常数，用于指定访问文件的模式。
	 * 
	 * @see CacheConfig#MODE_READ_WRITE
	 * @see CacheConfig#MODE_APPEND
	 */

	public int flags = MODE_WRITE;

	/**
	 * 当前已打开的文件。
	 */

	public VirtualFile owner = null;

	/**
	 * 当前指定的临时文件所在的目录。
	 * 
	 * @see #getTempDir
	 */

	public String tempDirPath = null;
	/**
	 * Cached result of getTempDir; null until a directory has been resolved.
	 */
	private File tempDir = null;

	/**
	 * 延时关闭的毫秒数，默认值为5000。属性delayedClose以秒给出，最大为120秒；不大于0时取-1。
	 */

	public int delayedCloseMillis = 5000;

	/**
	 * 缓冲区的内存的上限(单位为字节)。属性maxCacheSize以K字节给出。
	 */

	public int maxCacheSize = 1024 << 10;

	/**
	 * 加密设置；未指定加密方式或密钥时为null。
	 */

	public BaseResultSet cryptor = null;

	/**
	 * 最大可同时存在的文件数。
	 */

	public int maxCacheEntries = 4000;

	/**
	 * 句柄不被访问时在Cache中保持的最大时间（秒）。
	 */

	public int idleTimeoutSeconds = 600;

	public boolean storeCryptKey = false;

	public boolean syncWrites = false;

	public volatile String tempPrefix = null;

	// ---- Public methods

	/**
	 * 根据一个Connection URL、定位器及Properties对象构成一个 CacheConfig 对象。
	 */

	public CacheConfig(int i, String url, Properties props, String charset) throws SQLException {
		super(i, url, props, charset);
		if (props != null) {
			tempDirPath = props.getProperty("tmpdir");

			String s = props.getProperty("delayedClose");
			if (s != null) {
				// Given in seconds: "200" is capped to 120 and becomes 120000 ms, while "0" or
				// "-5" becomes -1. Non-numeric text makes Integer.parseInt throw
				// NumberFormatException out of the constructor.
				delayedCloseMillis = Integer.parseInt(s);
				if (delayedCloseMillis <= 0) {
					delayedCloseMillis = -1;
				} else {
					if (delayedCloseMillis > 120)
						delayedCloseMillis = 120;
					delayedCloseMillis *= 1000;
				}
			}

			s = props.getProperty("maxCacheSize");
			if (s != null) {
				// Given in KB: "512" becomes 524288 bytes; values up to 15 fall back to 1 MB, and
				// anything above 65536 is capped, giving at most 64 MB.
				maxCacheSize = Integer.parseInt(s);
				if (maxCacheSize <= 15)
					maxCacheSize = 1 << 20;
				else {
					if (maxCacheSize > 64 * 1024)
						maxCacheSize = 64 * 1024;
					maxCacheSize <<= 10;
				}
			}

			int cryptType = SQLState.getCryptMethod(getStringProperty(props, "cryptType", null));
			if (cryptType != 0) {
				s = props.getProperty("cryptKey");
				if (s != null && s.length() > 0) {
					cryptor = new BaseResultSet();
					cryptor.cryptType = cryptType;
					// The key text is handed to StringCodec.encode with the ISO8859_1 charset
					// name.
					cryptor.cryptKey = StringCodec.encode(s, "ISO8859_1");
					cryptor.storeKey = getBooleanProperty(props, "storeCryptKey", false);
				}
			}
		}
	}

	/**
	 * 取得临时文件所在的目录的路径及其检查。
	 * 
	 * @see #tempDirPath
	 */

	public File getTempDir() {
		synchronized (this) {
			if (tempDir == null) {
				if (tempDirPath != null) {
					tempDir = new File(tempDirPath);
					if (!tempDir.isDirectory())
						tempDir = null;
				}
				if (tempDir == null) {
					// The system property overwrites tempDirPath, so the owner or
					// current-directory fallback below runs only when that property is absent.
					tempDirPath = System.getProperties().getProperty("java.io.tmpdir");
					if (tempDirPath != null) {
						tempDir = new File(tempDirPath);
						if (!tempDir.isDirectory())
							tempDir = null;
					}
				}
				if (tempDirPath == null) {
					if (owner instanceof DiskFile)
						tempDir = ((DiskFile) owner).getFile();
					if (tempDir == null || !tempDir.isDirectory())
						tempDir = new File(".");
				}
			}
			return tempDir;
		}
	}
}
