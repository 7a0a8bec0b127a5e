package com.valsalia.sql;

/**
 * A condition with an operator code per key (types), and for each key the encoded bytes of its
 * values (values[key][n]). Written from the Access index code.
 */
public class RowDescriptor extends Cursor {
	public int[] types;
	public byte[][][] values;

	public RowDescriptor(int[] types, int[] paramIndexes, Object[] labels) {
		super(paramIndexes, labels);
		this.types = types;
		this.values = new byte[types.length][][];
	}
}
