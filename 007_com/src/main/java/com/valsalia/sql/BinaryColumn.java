/*
 * Row buffer that keeps, for each slot, a byte-array key encoding next to the slot values held by
 * the superclass. The slot at getCount() is the current one: copyFrom fills it from another store,
 * and getBuffer reads it.
 */
package com.valsalia.sql;

public class BinaryColumn extends AbstractRowBuffer {


	public byte[][] data = (byte[][]) null;

	public Object getSlot(int pos) {
		return data[pos];
	}
	
	public void setLong(int pos, long key) {
		data[pos] = RowKeyUtil.longToBytes(key);
	}
	
	public void setValue(int pos, Object key) {
		data[pos] = RowKeyUtil.valueToBytes(key);
	}

	public byte[] getBuffer() {
		return data[getCount()];
	}

	public BinaryColumn(int dimension, int[] columns, int byteBufferSize) {
		super(dimension, columns);
		data = new byte[dimension][];
		// values is inherited, and each slot gets its own BytesValue sized byteBufferSize.
		values = new BytesValue[dimension];
		for (int i = 0; i < dimension; i++) {
			values[i] = new BytesValue(byteBufferSize);
		}
	}

	public void copyFrom(ResultStore params) {
		super.copyFrom(params);
		data[getCount()] = params.getBuffer();
	}
	
	public void put(int i, KeyedValue f) {
		data[i] = RowKeyUtil.valueToBytes(f.getValue());
		setSlot(i, f.value);
	}
	
}
