package com.valsalia.sql;

import com.valsalia.core.ByteArrayVector;
import com.valsalia.global.ByteCodec;

/**
 * The rows a condition selects, kept as their keys, each a row number's four bytes (missing from
 * the first commit, written from its callers): ExcelSession, RowFilterScan and AbstractTable2 make
 * one from the keys they collect, KeyedArray turns one into its list of numbers.
 */
public class LobColumn extends ColumnValue {
	protected ByteArrayVector lobHandle;

	public LobColumn(String name, ByteArrayVector rows, int type) {
		super(name, type, rows.getSize());
		this.lobHandle = rows;
	}

	public int getRowCount() {
		return lobHandle.getSize();
	}

	public int getTotalLength() {
		int length = 0;
		for (int i = 0; i < lobHandle.getSize(); i++)
			length += lobHandle.getElement(i).length;
		return length;
	}

	protected int getDataLength() {
		return ByteCodec.toInt(lobHandle.getElement(cursor));
	}

	public byte[] getBytes() {
		return lobHandle.getElement(cursor);
	}

	/** A cursor over the row numbers the keys hold, as KeyedArray reads them. */
	public RowCursor getElementAt(int orderMode) {
		return new KeyedArray(this).getElementAt(orderMode);
	}
}
