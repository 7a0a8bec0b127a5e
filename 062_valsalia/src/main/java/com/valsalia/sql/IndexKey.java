/*
 * Holds a kind with copies of key and value arrays; equality compares only the kind, so keys with
 * different contents but the same kind are equal.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

public class IndexKey extends BaseKey {
	public int kind;
	public final Object[] keys;
	public Object[] values;

	public int getKind() {
		return this.kind;
	}

	public IndexKey(int kind, Object[] keys, Object[] values) {
		this.kind = kind;
		this.keys = ArrayUtil.copy(keys);
		this.values = ArrayUtil.copy(values);
	}

	public boolean equals(Object other) {
		if ((other instanceof IndexKey))
			return this.kind == ((IndexKey) other).kind;
		return false;
	}
}
