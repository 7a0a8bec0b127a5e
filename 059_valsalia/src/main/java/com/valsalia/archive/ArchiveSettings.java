/*
 * Holds the settings for opening an archive: page and cache sizes, delayed close, timeouts, open
 * flags and optional encryption. Field defaults apply unless the constructor's Properties override
 * them. Numeric properties are clamped, then scaled to internal units. getTempDir resolves the
 * temporary directory lazily and caches the result.
 */
package com.valsalia.archive;

import com.valsalia.global.DriverConfig;
import com.valsalia.global.ExpressionCodec;
import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

public class ArchiveSettings extends DriverConfig {
	public int pageSize = 4096;

	public static final int MODE_NONE = 0;
	public static final int MODE_SHARED = 1;
	public static final int MODE_EXCLUSIVE = 2;

	public int openFlags = MODE_NONE;
	public FileBase file = null;
	public String tmpDir = null;
	private File tmpDirFile = null;

	public int delayedCloseMillis = 5000; // milliseconds
	public int maxCacheSize = 1024 * 1024;
	public CryptSettings cryptSettings = null;
	public int maxPages = 4000;
	public int idleTimeout = 10 * 60;

	public boolean readOnly = false;

	public boolean autoCommit = false;

	public volatile String closeReason = null;

	/**
	 * Chosen once and cached: the tmpdir property if it names a directory, else java.io.tmpdir.
	 * The DiskFile or "." fallback runs only when neither name is a directory.
	 */
	public File getTempDir() {
		File result;
		// Synchronizing on the object means concurrent callers all get the same cached choice.
		synchronized (this) {
			if (tmpDirFile == null) {
				if (tmpDir != null) {
					tmpDirFile = new File(tmpDir);
					if (!tmpDirFile.isDirectory()) {
						tmpDirFile = null;
					}
				}
				if (tmpDirFile == null) {
					// The tmpDir field is overwritten with the system property's value when the
					// configured name is not a directory.
					tmpDir = System.getProperties().getProperty("java.io.tmpdir");
					if (tmpDir != null) {
						tmpDirFile = new File(tmpDir);
						if (!tmpDirFile.isDirectory()) {
							tmpDirFile = null;
						}
					}
				}
				if (tmpDirFile == null) {
					if (file instanceof DiskFile) {
						// The handle's own file is used only if it is a directory, and "."
						// otherwise.
						tmpDirFile = ((DiskFile) file).getFile();
					}
					if (tmpDirFile == null || !tmpDirFile.isDirectory()) {
						tmpDirFile = new File(".");
					}
				}
			}
			result = tmpDirFile;
		}
		return result;
	}

	public ArchiveSettings(int flag, String url, Properties info, String opt) throws SQLException {
		super(flag, url, info, opt);

		if (info != null) {
			tmpDir = info.getProperty("tmpdir");

			String s = info.getProperty("delayedClose");
			if (s != null) {
				// The property is in seconds. Zero or less gives -1, and larger values are capped
				// at 120 before being multiplied by 1000; for example "300" gives 120000. A
				// non-numeric value makes parseInt throw NumberFormatException.
				delayedCloseMillis = Integer.parseInt(s);
				if (delayedCloseMillis <= 0) {
					delayedCloseMillis = -1;
				} else {
					if (delayedCloseMillis > 60 * 2)
						delayedCloseMillis = 60 * 2;
					delayedCloseMillis *= 1000;
				}
			}

			s = info.getProperty("maxCacheSize");
			if (s != null) {
				// The property is in kilobytes. A value of 15 or less restores the 1 MB default,
				// and larger values are capped at 65536 before being multiplied by 1024; for
				// example "100" gives 102400.
				maxCacheSize = Integer.parseInt(s);
				if (maxCacheSize <= 15) {
					maxCacheSize = 1024 * 1024;
				} else {
					if (maxCacheSize > 64 * 1024)
						maxCacheSize = 64 * 1024;
					maxCacheSize *= 1024;
				}
			}

			int cryptMethod = SQLState.getCryptMethod(getString(info, "cryptType", null));
			// Encryption is set up only when the method is nonzero and a non-empty cryptKey is
			// given. The key string is converted to bytes under the ISO8859_1 encoding name.
			if (cryptMethod != 0) {
				s = info.getProperty("cryptKey");
				if (s != null && s.length() > 0) {
					cryptSettings = new CryptSettings();
					cryptSettings.method = cryptMethod;
					cryptSettings.key = ExpressionCodec.getBytes(s, "ISO8859_1");
					cryptSettings.storeKey = getBoolean(info, "storeCryptKey", false);
				}
			}
		}
	}
}
