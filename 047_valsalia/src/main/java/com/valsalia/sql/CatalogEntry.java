package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.global.HashBucketBase;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.StringIntHash;

/**
 * The views of one catalog as AbstractConnection keeps them (loadCatalog, createView, dropView):
 * the view file and its last modification time read, the CREATE VIEW texts the file holds (a
 * dropped one's slot is null) and each view name's slot among them, and the views held in memory
 * only, by name.
 */
class CatalogEntry {
	AbstractFile viewFile;
	long lastModified;
	final ObjectArrayList viewNames = new ObjectArrayList();
	final StringIntHash indexes = new StringIntHash(16, true);
	final HashBucketBase viewFileList = new HashBucketBase(16, true);
}
