package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ColumnInfo;

/**
 * The keys an insert generates, as AccessTable.insertRecord gathers them: the key columns asked
 * for (an int[], empty for any key; null once nothing is to be given back), the key column's
 * description and a row of each inserted key. Written from AccessTable.
 */
public class GeneratedKeys {
	public Object columnIndexes;
	public ColumnInfo column;
	public ObjectArrayList rows;

	/** Whether keys is asked to give back the keys: given, with its columns still set. */
	public static boolean isRequested(GeneratedKeys keys) {
		return keys != null && keys.columnIndexes != null;
	}
}
