package com.valsalia.sql;

import com.valsalia.concurrent.DbFile;

/**
 * A sequence file and the access mode it is opened with; cacheKey is its path key, the key its
 * loaded values and its DDL locks share.
 */
class SequenceRef {
	final DbFile file;
	final int storage;
	final String cacheKey;

	SequenceRef(DbFile file, int storage) {
		this.file = file;
		this.storage = storage;
		this.cacheKey = AbstractTable.buildPathKey(file, storage);
	}
}
