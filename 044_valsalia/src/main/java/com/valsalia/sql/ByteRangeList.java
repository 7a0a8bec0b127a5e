/*
 * Holds rows of bytes in a ByteRowList and gives them out by position to the CellValue base. Every
 * mutator takes the object's lock. While the inherited shared flag is set, a mutator first swaps
 * in a copy of the list, so other holders of the old list never see the change. intersect builds a
 * new instance from the row-list intersection of two others.
 */
package com.valsalia.sql;

import com.valsalia.rowset.ByteRowList;
import com.valsalia.global.ByteUtil;

import java.sql.SQLException;

/**
 * 以字节行列表存放的结果。列表被共享时，修改前先复制一份。
 */
public
class ByteRangeList extends CellValue {

	private transient ByteRowList bits;

	public ByteRangeList(ByteRowList indexes, boolean allRows, int rows) {
		super(allRows, rows);
		this.bits = indexes;
	}

	public int getColumnCount() { return bits.getSize(); }

	/**
	 * The copy runs only once, because clearing shared lets later writes go straight to the
	 * private list; this method appends the row at the end.
	 */
	public synchronized void writeData(byte[] bytes) {
		if (this.shared) {
			this.bits = new ByteRowList(this.bits);
			this.shared = false;
		}
		this.bits.addRow(bytes);
	}

	public synchronized void addValue(int row) {
		if (this.shared) {
			this.bits = new ByteRowList(this.bits);
			this.shared = false;
		}
		this.bits.removeAt(row);
	}

	public synchronized void replaceValue(int pos, byte[] row) {
		if (this.shared) {
			this.bits = new ByteRowList(this.bits);
			this.shared = false;
		}
		this.bits.setRow(pos, row);
	}

	protected byte[] getBytesAt(int position) {
		return bits.getRow(position);
	}

	protected int getEntryInt(int position) {
		return ByteUtil.toInt(bits.getRow(position));
	}

	public static
	final
	ByteRangeList intersect(ByteRangeList a, ByteRangeList b) throws SQLException {
		// The result never covers all rows, and its direction comes from a.
		return new ByteRangeList(ByteRowList.intersect(a.bits, b.bits), false, a.direction);
	}

}
