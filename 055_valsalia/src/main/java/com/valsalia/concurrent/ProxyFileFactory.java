/*
 * Loader that builds an ArchiveSession from the name, source VirtualFile, options, mode and disk
 * cache.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

class ProxyFileFactory implements Loader{
	public Object create(String name, int mode, Object from, int opts, CacheConfig diskCache, Object aux) throws SQLException
	{
		return new ArchiveSession(name,(VirtualFile)from,opts,mode,diskCache);
	}
}
