/*
 * Contract for a mutable indexed sequence that is also a ByteSupplier, with positional reads,
 * insertion, replacement, removal, length and clearing.
 */
package com.dorlafen.global;

public interface Indexable extends ByteSupplier {
	public Object getAt(long pos);
	public Object getValue2();
	public void add(Object value);
	public void insert(int index, Object value);
	public Object replaceAt(int index, Object newValue);
	public boolean remove(Object value);
	public int length();
	public void clear();
}
