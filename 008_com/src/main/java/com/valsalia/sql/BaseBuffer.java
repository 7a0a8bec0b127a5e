/*
 * Holds state for subclasses to share: an owning archive node, a long position, a list of pending
 * values, and two hash maps that start with capacity 16.
 */
package com.valsalia.sql;

import com.dorlafen.io.ArchiveNode;

/**
 * A class not for public use.
 */
class BaseBuffer {
	protected ArchiveNode owner;
	protected long position;
	protected com.dorlafen.global.ObjectArrayList pendingValues = new com.dorlafen.global.ObjectArrayList();
	protected com.dorlafen.global.ObjectIntHashMap keyMap = new com.dorlafen.global.ObjectIntHashMap(16,true);
	protected com.dorlafen.global.ObjectHashMap lookupMap = new com.dorlafen.global.ObjectHashMap(16,true);


	protected BaseBuffer() {
	}
}
