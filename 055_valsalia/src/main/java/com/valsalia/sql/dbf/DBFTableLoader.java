/*
 * Creates a DbfTableFile from a VirtualFile source, passing the name, options and mode, plus the
 * CacheConfig's temp directory path and maximum cache size.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.CacheConfig;
import com.valsalia.concurrent.Loader;
import com.valsalia.concurrent.VirtualFile;

import java.sql.SQLException;

final class DBFTableLoader implements Loader {
	public Object create(String name, int mode, Object source, int options, CacheConfig config, Object context) throws SQLException {
		return new DbfTableFile(name,(VirtualFile)source, options, mode, config.tempDirPath, config.maxCacheSize);
	}

	protected DBFTableLoader() {}
}
