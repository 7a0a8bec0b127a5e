package com.valsalia.global;

import java.util.HashSet;

/**
 * The values of a LongList as a set, built once from the list (LongList.createLookup) and kept by
 * its holder (LazyKeyResult). Written from its callers, which only build and keep it; the queries
 * come in with the classes that make them.
 */
public class LongLookup {
	final HashSet<Long> values = new HashSet<Long>();

	LongLookup(LongList list) {
		for (int i = 0; i < list.size(); i++)
			values.add(list.get(i));
	}
}
