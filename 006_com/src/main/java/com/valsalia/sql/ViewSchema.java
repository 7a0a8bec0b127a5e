package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashtable;
import com.dorlafen.global.ObjectIntHashtable;
import com.valsalia.concurrent.DatabaseFile;

/**
 * The views of one catalog, as the connection caches them: the view file and the time it was
 * last read, the texts read from it in file order with each view name's position among them, and
 * the definitions kept only in memory (CREATE OR REPLACE VIEW), by view name.
 */
class ViewSchema {
	protected DatabaseFile viewDir;
	protected long version;
	protected ObjectArrayList viewNames = new ObjectArrayList();
	protected ObjectIntHashtable viewIndex = new ObjectIntHashtable(16);
	protected ObjectHashtable viewDefs = new ObjectHashtable(16);
}
