/*
 * Holds the parts of a cached result as protected fields that start empty; the constructor sets
 * nothing more, so callers fill them.
 */
package com.valsalia.sql;

import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.valsalia.concurrent.ResourcePath;

class ResultCache {
	protected ObjectList values = new ObjectList();
	protected ColumnMap indexMap = new ColumnMap(16, true);
	protected ObjectHashMap hashCache = new ObjectHashMap(16, true);
	protected ResourcePath manager;
	protected long timestamp;
	protected ResultCache() {
	}
}
