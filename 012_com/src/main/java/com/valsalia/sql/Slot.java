/*
 * Package-private holder pairing a key and value with their column, source and active flag.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.Wrapper;

class Slot
{
	boolean active;
	Object value;
	Object key;
	FieldInfo column;
	Wrapper source;
}
