package com.valsalia.storage;

import java.sql.SQLException;

/**
 * Opens the CompressedFileHandle of an archive source for the handle cache, or shares the one the
 * cache holds while it is open.
 */
class CompressedFileOpener implements EntryOpener
{
    public Object open(String key, int level, Object param, int retry, ArchiveConfig config, Object found) throws SQLException
    {
	if (found instanceof CompressedFileHandle && ((CompressedFileHandle) found).reuse())
	    return found;
	ArchiveSource source = (ArchiveSource) param;
	CompressedFileHandle handle = new CompressedFileHandle(source.getName(), source, level, config.pageSize, config);
	handle.key = key;
	return handle;
    }
}
