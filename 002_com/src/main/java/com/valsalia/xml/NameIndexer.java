/*
 * Builds a tree of name lookups from an array of NameEntry paths, where each level maps element
 * and attribute names to the array index of the entry that ends there, or to a nested NameIndexer
 * for deeper paths. build inserts entries in array order, and insert walks down one level per path
 * step. getNames lists one level's names, caching the result until insert changes that level.
 */
package com.valsalia.xml;

import com.valsalia.collect.RowCache;
import com.valsalia.collect.TypeConverter;

class NameIndexer {
	private NameIndexer(int depth, boolean ignoreCase) {
		this.depth = depth;
		// The root, created with depth -1, gets capacity 16, and nested levels get 32.
		elements = new RowCache(depth >= 0 ? 32 : 16, ignoreCase);
		attributes = new RowCache(depth >= 0 ? 32 : 16, ignoreCase);
	}

	protected static NameIndexer build(NameEntry names[], boolean ignoreCase) {
		NameIndexer indexer = new NameIndexer(-1, ignoreCase);
		for (int i = 0; i < names.length; i++) {
			insert(indexer, names[i], i, 0, ignoreCase);
		}
		return indexer;
	}

	protected static void insert(NameIndexer indexer, NameEntry name, int count,
			int depth, boolean ignoreCase) {
		if (depth == name.depth() - 1) {
			String last = name.nameAt(depth);
			if (name.isAttribute()) {
				// The first character of the attribute name is dropped here, and getNames puts "@"
				// in its place.
				indexer.attributes.put(last.substring(1), TypeConverter.integerObjectOf(count));
			} else {
				indexer.elements.put(last,TypeConverter.integerObjectOf( count));
			}
			// Clearing the cache makes the next getNames rebuild with the new name.
			indexer.cachedNames = null;
		} else {
			String key = NameEntry.join(name.elements, depth + 1, null);
			Object value = indexer.elements.get(key);
			// An Integer found under the key is replaced by a nested level whose depth is that
			// earlier index, and insertion goes on inside the new level.
			if (value instanceof Integer) {
				NameIndexer level = new NameIndexer(((Integer) value).intValue(),
						ignoreCase);
				indexer.elements.put(name.nameAt(depth), level);
				indexer.cachedNames = null;
				insert(level, name, count, depth + 1, ignoreCase);
			} else {
				insert((NameIndexer) value, name, count, depth + 1, ignoreCase);
			}
		}
	}

	/**
	 * Element names come first, then attribute names with "@" added, each group in the order
	 * RowCache returns its keys.
	 */
	protected String[] getNames() {
		if (cachedNames == null) {
			Object[] names = elements.keys();
			Object[] attrs = attributes.keys();
			cachedNames = new String[names.length + attrs.length];
			System.arraycopy(names, 0, cachedNames, 0, names.length);
			for (int j = 0; j < attrs.length; j++) {
				cachedNames[j + names.length] = "@" + attrs[j];
			}
		}
		return cachedNames;
	}

	/**
	 * The value of the column that holds this group: an empty text, since the group's own names
	 * are columns of their own.
	 */
	protected Object createValue() {
		return "";
	}

	protected int depth;

	protected RowCache elements;

	protected RowCache attributes;

	private String[] cachedNames;
}
