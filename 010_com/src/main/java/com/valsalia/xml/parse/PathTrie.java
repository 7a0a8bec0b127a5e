/*
 * Indexes a set of XPath expressions by step. Each node maps step names either to an Integer, the
 * number of a path that ends there, or to a child PathTrie for paths that go deeper, and it keeps
 * final attribute steps in a separate map. build inserts paths in array order, and getKeys lists a
 * node's step names.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ObjectUtil;

/**
 * a trie built from the steps of several paths.
 */
class PathTrie {
	protected int depth;

	protected EncodingMap children;

	protected EncodingMap attributes;

	private PathTrie(int depth, boolean caseInsensitive) {
		this.depth = depth;
		// The root and any node where no path ends, with depth -1, get initial capacity 16 for
		// both maps, and every other node gets 32.
		children = new EncodingMap(depth >= 0 ? 32
				: 16, caseInsensitive);
		attributes = new EncodingMap(
				depth >= 0 ? 32 : 16,
				caseInsensitive);
	}

	protected static PathTrie build(XPathExpression[] paths,
			boolean caseInsensitive) {
		PathTrie root = new PathTrie(-1, caseInsensitive);
		int i = 0;
		while (i < paths.length) {
			insertPath(root, paths[i], i, 0, caseInsensitive);
			i++;
		}
		return root;
	}

	protected static void insertPath(PathTrie parent, XPathExpression path,
			int xdsNumber, int offset, boolean caseInsensitive) {
		if (offset == (path.getStepCount() - 1)) {
			String ns = path.getStepName(offset);
			if (path.isAttribute()) {
				// The attribute key drops the first character of the step name, so "@id" is stored
				// as "id".
				parent.attributes.put(ns.substring(1),
						ObjectUtil.toInteger(xdsNumber));
			} else {
				parent.children
						.put(ns,
								ObjectUtil.toInteger(xdsNumber));
			}
			// Every map change clears keysCache so getKeys rebuilds it.
			parent.keysCache = null;
			return;
		}
		String prefix = path.getStepName(offset);
		Object tmp = parent.children.get(prefix);
		PathTrie next;
		// If a shorter path already ended here, its Integer is replaced by a subtree whose depth
		// keeps that path's number.
		if (tmp instanceof Integer) {
			int depth = (Integer) tmp;
			next = new PathTrie(depth, caseInsensitive);
			parent.children.put(
					path.getStepName(offset), next);
			parent.keysCache = null;
		} else {
			next = (PathTrie) tmp;
			if (next == null) {
				next = new PathTrie(-1, caseInsensitive);
				parent.children.put(path.getStepName(offset), next);
				parent.keysCache = null;
			}
		}
		insertPath(next, path, xdsNumber, offset + 1, caseInsensitive);
	}

	private String[] keysCache;

	/**
	 * Element names come first, then attribute names with "@" put back in front.
	 */
	protected String[] getKeys() {
		if (keysCache == null) {
			Object[] names = children.keys();
			Object[] attrs = attributes.keys();
			keysCache = new String[names.length + attrs.length];
			System.arraycopy(names, 0, keysCache, 0, names.length);
			for (int i = 0; i < attrs.length; i++) {
				keysCache[names.length + i] = "@" + attrs[i];
			}
		}
		return keysCache;
	}
}
