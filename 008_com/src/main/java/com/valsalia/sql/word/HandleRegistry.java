package com.valsalia.sql.word;

import com.dorlafen.io.BaseOpenFile;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The documents the open Word tables hold, each registered as a table takes it over (WordTable), while it is in
 * use: a document no table holds any longer drops out with it.
 */
final class HandleRegistry {
	private static final Map<BaseOpenFile, Boolean> HANDLES = Collections.synchronizedMap(new WeakHashMap<>());

	private HandleRegistry() {
	}

	/** Registers the document a table has taken over. */
	static void register(BaseOpenFile handle) {
		HANDLES.put(handle, Boolean.TRUE);
	}
}
