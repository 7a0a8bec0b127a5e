/*
 * Three parallel per-column arrays describe key columns, and the first constructor keeps the given
 * arrays as passed. The second constructor projects another layout onto column positions; for
 * example, cols {2,0} copies column 2, then column 0.
 */
package com.valsalia.sql;

public class KeyLayout {
	public final boolean[] nullable;
	public final int[] types;
	public final int[] sizes;

	public KeyLayout(boolean[] nullable, int[] types, int[] sizes) {
		this.nullable = nullable;
		this.types = types;
		this.sizes = sizes;
	}

	public KeyLayout(KeyLayout other, int[] cols) {
		nullable = new boolean[cols.length];
		types = new int[cols.length];
		sizes = new int[cols.length];
		for (int i = 0; i < cols.length; i++) {
			int c = cols[i];
			nullable[i] = other.nullable[c];
			types[i] = other.types[c];
			sizes[i] = other.sizes[c];
		}
	}
}
