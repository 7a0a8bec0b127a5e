package com.dorlafen.global;

/**
 * Visits each key and value of an ObjectHashMap (ObjectHashMap.forEachEntry).
 */
public interface EntryVisitor {
	void visit(Object key, Object value);
}
