package com.valsalia.sql;

import com.dorlafen.global.ShortTableLoader;

// Short lookup tables decoded at class load time.
class ShortTables {
	protected static final short firstTable[] = ShortTableLoader.loadTables("")[0];


	protected static final short secondTable[] = ShortTableLoader.loadTables("")[0];

	protected static final short tableGroups[][] = ShortTableLoader.loadTables("");
}
