package com.valsalia.global;

/**
 * A list of objects read by index. Written from its callers (TypedColumn.serialize reads size and
 * entries; deserialize hands back an ObjectList).
 */
public abstract class AbstractObjectList {
	public abstract int size();

	public abstract Object get(int index);
}
