/*
 * Builds a trie over LocationStep components so a step's index can be found by its path. In each
 * node, element names map either to an Integer step index at a leaf or to a child PathIndex.
 * Attribute names, stored without their first character, map to an index. build inserts every step
 * under its array position. getCachedNames lists the keys, rebuilding lazily after insert clears
 * the cache.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ValueConverter;

class PathIndex {

	/**
	 * depth holds the step index of the leaf this node replaced, or -1. A non-negative depth gets
	 * an initial map capacity of 32 instead of 16.
	 */
	private PathIndex(int type, boolean ci) {
		depth = type;
		elements = new ObjectHashMap(type >= 0 ? 32 : 16, ci);
		attributes = new ObjectHashMap(type >= 0 ? 32 : 16, ci);
	}

	protected static PathIndex build(LocationStep paths[], boolean ci) {
		PathIndex root = new PathIndex(-1, ci);
		for (int i = 0; i < paths.length; i++)
			insert(root, paths[i], i, 0, ci);

		return root;
	}

	protected static void insert(PathIndex node, LocationStep lp, int index,
			int level, boolean ci) {
		// Example: a/b/@c at index 2 creates the chain root "a" → child "b" → grandchild, with
		// attribute "c" → 2. If an element key already holds an Integer because a shorter path
		// ended there, it becomes a child node whose depth keeps that index. A repeated leaf name
		// overwrites the earlier index.
		if (level == lp.size() - 1) {
			String name = lp.getUnescapedComponent(level);
			if (lp.isAttribute())
				node.attributes
						.put(name.substring(1), ValueConverter.boxInt(index));
			else
				node.elements.put(name, ValueConverter.boxInt(index));
			node.cachedNames = null;
		} else {
			String key = pathPrefix(lp, level + 1, null);
			PathIndex subNode = null;
			Object oo = node.elements.lookup(lp.getUnescapedComponent(level));
			if (oo == null || oo instanceof Integer) {
				subNode = new PathIndex(oo == null ? -1 : ((Integer) oo).intValue(), ci);
				node.elements.put(lp.getUnescapedComponent(level), subNode);
				node.cachedNames = null;
			} else {
				subNode = (PathIndex) oo;
			}
			insert(subNode, lp, index, level + 1, ci);
		}
	}

	/**
	 * The array is rebuilt only after insert sets cachedNames to null. Attribute keys get "@" put
	 * back in front and follow the element keys.
	 */
	protected String[] getCachedNames() {
		if (cachedNames == null) {
			Object keys1[] = elements.keys();
			Object keys2[] = attributes.keys();
			cachedNames = new String[keys1.length + keys2.length];
			System.arraycopy(keys1, 0, cachedNames, 0, keys1.length);
			for (int i = 0; i < keys2.length; i++)
				cachedNames[keys1.length + i] = "@" + keys2[i];

		}
		return cachedNames;
	}

	/**
	 * A null name or an end of 0 returns item as is, which may be null. A null item returns just
	 * the prefix of the first end components. Otherwise the result is the prefix, the separator,
	 * then item.
	 */
	protected static final String pathPrefix(CompoundName cn, int end,
			String item) {
		if (cn == null || end == 0)
			return item;
		if (item == null)
			return cn.getPrefix(end);
		StringBuffer sb = new StringBuffer();
		sb.append(cn.getPrefix(end));
		sb.append(cn.getSeparator());
		sb.append(item);
		return sb.toString();
	}

	protected int depth;
	protected ObjectHashMap elements; // element name
	protected ObjectHashMap attributes; // attribute name
	private String cachedNames[];

}
