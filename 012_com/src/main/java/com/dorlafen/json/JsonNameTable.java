package com.dorlafen.json;

/**
 * The member names that a JSON serializer writes as their index instead of their text.
 */
public interface JsonNameTable {
	String getName(int index);

	/**
	 * The index of the name, or a negative value for a name not in the table.
	 */
	int indexOf(String name);
}
