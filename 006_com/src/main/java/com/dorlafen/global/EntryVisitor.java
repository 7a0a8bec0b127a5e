package com.dorlafen.global;

/**
 * Called for each key and value of an ObjectHashtable by forEach.
 */
public interface EntryVisitor {
	public void visit(Object key, Object value);
}
