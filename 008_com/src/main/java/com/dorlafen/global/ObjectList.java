/*
 * Declares an indexed, changeable list of objects that is also a NextByteSource, with a
 * long-indexed read through get2.
 */
package com.dorlafen.global;

public interface ObjectList extends NextByteSource {

	Object get2(long index);
	
	Object getFirst();
	
	void append(Object value);
	
	void insert(int index,Object value);
	
	Object replace(int index,Object value);
	
	void set(int index,Object value);
	
	int indexOf(Object value);
	
	int size();
	
	void clear();
}
