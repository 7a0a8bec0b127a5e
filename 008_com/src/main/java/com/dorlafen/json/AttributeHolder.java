package com.dorlafen.json;

/**
 * A node with attributes that an XPath attribute step reads by name; the cursor's position is where the name was
 * last found, tried first and moved to where it is found.
 */
public interface AttributeHolder {
	Object getAttribute(String name, Cursor cursor, boolean ignoreCase);
}
