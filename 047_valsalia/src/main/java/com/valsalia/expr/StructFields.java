package com.valsalia.expr;

import com.valsalia.global.HashBucketBase;
import com.valsalia.global.Sentinel;
import com.valsalia.json.ObjectNode;

/**
 * Sets a member of a variable's structured value by a dotted name (AbstractConnection's SET of
 * "v.a.b"): the members on the way are followed, and made when asked to, and the last one is set
 * in the object that holds it. Written from AbstractConnection.
 */
public final class StructFields {
	private StructFields() {
	}

	/**
	 * Sets names[from..] of the container to the value. The value itself comes back when it was set
	 * in place; Sentinel.UNCHANGED when a member on the way is no object (or is missing and create
	 * is false), so nothing was set.
	 */
	public static Object setField(Object container, Object value, String[] names, int from, boolean create, int mode,
			String charset) {
		Object current = container;
		for (int i = from; i < names.length - 1; i++) {
			if (!(current instanceof ObjectNode))
				return Sentinel.UNCHANGED;
			Object next = ((ObjectNode) current).lookup(names[i], false);
			if (next == null && create) {
				next = new ObjectNode(new HashBucketBase(4));
				((ObjectNode) current).put(names[i], next);
			}
			current = next;
		}
		if (!(current instanceof ObjectNode))
			return Sentinel.UNCHANGED;
		((ObjectNode) current).put(names[names.length - 1], value);
		return value;
	}
}
