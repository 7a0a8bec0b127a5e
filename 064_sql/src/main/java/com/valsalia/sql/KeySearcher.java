package com.valsalia.sql;

import com.valsalia.concurrent.StatementOptions;
import com.valsalia.util.IntList;

import java.sql.SQLException;

/**
 * Finds the records of keys through an index file: each key's records, in record order, once.
 */
public class KeySearcher {
	public IntList search(IndexFile index, QueryParams query, Object[] keys, StatementOptions options,
			String description) throws SQLException {
		IntList found = new IntList(16);
		for (int i = 0; i < keys.length; i++) {
			IntList records = index.find((byte[]) keys[i]);
			for (int j = 0; j < records.size(); j++) {
				if (!found.contains(records.get(j))) {
					found.add(records.get(j));
				}
			}
		}
		found.sort();
		return found;
	}
}
