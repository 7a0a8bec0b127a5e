/*
 * Row buffer for multi-column indexes that keeps a long key per slot beside the inherited slot
 * values. put writes both together, and copyFrom also copies the row id.
 */
package com.valsalia.sql;

import com.dorlafen.global.ValueUtil;

// 用于多列索引的缓冲行
public class PackedRow extends AbstractRowBuffer {
	private long[] values2;
	public int blockSize;
	public Object getSlot(int index) {
		// Returns the long key boxed by ValueUtil.valueOf, not the inherited slot value.
		return ValueUtil.valueOf(values2[index]);
	}
	public void setLong(int index, long indexAndIndex2){
		values2[index] = indexAndIndex2;
	}
	public void setValue(int index, Object indexAndIndex2){
		// Stores only the key RowKeyUtil.toKey derives; the inherited value is left as it was.
		values2[index] = RowKeyUtil.toKey(indexAndIndex2);
	}
	public long getRowId() {
		return values2[getCount()];
	}
	public long getKeyAt(int index) {
		return values2[index];
	}
	/**
	 * 用于多列索引
	 * 
	 * @param count
	 * @param types
	 *            对于结构不同的行,提供类型信息以支持复用
	 */
	public PackedRow(int count, int[] types) {
		super(count, types);
		values2 = new long[count];
	}
	public PackedRow(int count, int[] types, int blockSize1) {
		this(count, types);
		blockSize = blockSize1;
		// Each slot gets its own BytesValue built with blockSize1.
		for (int i = 0; i < count; i++)
			values[i] = new BytesValue(blockSize1);
	}
	public void setRange(int start, int len) {
		super.setRange(start, len);
	}
	/** 必须支持对rowid的复制 */
	public void copyFrom(ResultStore row) {
		super.copyFrom(row);
		values2[getCount()] = row.getRowId();
	}
	public void put(int index, KeyedValue vh) {
		// Keeps the long key and the slot value in step.
		values2[index] = vh.getLongValue();
		setSlot(index, vh.value);
	}
}
