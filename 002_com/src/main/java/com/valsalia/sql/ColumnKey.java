/*
 * Key holding a kind with key and value arrays passed through ArrayOps.copyOf; size reports the
 * kind, and equality compares only the kind, never the arrays.
 */
package com.valsalia.sql;

import com.valsalia.collect.ArrayOps;

public class ColumnKey extends SizeProvider {
	public int kind;

	public final Object[] keys;

	public Object[] values;

	public int size() {
		return kind;
	}

	public ColumnKey(int kind, Object[] keys, Object[] values) {
		this.kind = kind;
		this.keys = ArrayOps.copyOf(keys);
		this.values = ArrayOps.copyOf(values);
	}

	public boolean equals(Object obj) {
		if (obj instanceof ColumnKey)
			return kind == ((ColumnKey) obj).kind;
		return false;
	}
}
