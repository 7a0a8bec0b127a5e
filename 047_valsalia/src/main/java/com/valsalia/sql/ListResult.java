package com.valsalia.sql;

import com.valsalia.global.BigEndianWriter;
import com.valsalia.global.IntList;

/**
 * A cached result held as a list of row numbers in the order they were found. Written from
 * AbstractRowCursor and AbstractTable.
 */
public class ListResult extends CachedResult {
	final IntList rows;
	private int position = -1;

	public ListResult(String key, IntList rows, int order) {
		super(key, order);
		this.rows = rows;
	}

	/** A result of no rows. */
	public static ListResult empty(String key) {
		return new ListResult(key, new IntList(1), 78);
	}

	@Override
	public int count() {
		return this.rows.size();
	}

	@Override
	public void reset() {
		this.position = -1;
	}

	@Override
	public boolean next() {
		return ++this.position < this.rows.size();
	}

	@Override
	public int current() {
		return this.rows.get(this.position);
	}

	@Override
	public int byteSize() {
		return this.rows.size() * 4;
	}

	@Override
	public AbstractRowSelection toSelection(int order) {
		return new Rows(this.rows, order);
	}

	/** A cursor over the row numbers of a list. */
	static class Rows extends AbstractRowSelection {
		private final IntList rows;

		Rows(IntList rows, int order) {
			super(false, order);
			this.rows = rows;
		}

		@Override
		public int rowCount() {
			return this.rows.size();
		}

		@Override
		protected int getIntAt(int index) {
			return this.rows.get(index);
		}

		@Override
		public void resize(int size) {
			while (this.rows.size() > size)
				this.rows.removeAt(this.rows.size() - 1);
		}

		@Override
		public void setAt(int index, byte[] key) {
			this.rows.set(index, BigEndianWriter.toInt(key));
		}

		@Override
		public void add(byte[] key) {
			this.rows.add(BigEndianWriter.toInt(key));
		}

		@Override
		public void removeAt(int index) {
			this.rows.removeAt(index);
		}
	}
}
