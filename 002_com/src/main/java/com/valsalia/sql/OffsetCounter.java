/*
 * Shifts section numbers by a stored offset, which updateOffset sets so lastSection maps to
 * _offset, e.g. 3 to 10.
 */
package com.valsalia.sql;

public class OffsetCounter extends SectionCounter {
	protected int offset = 0;

	public OffsetCounter(int id, int rowCount) {
		super(id, rowCount);
	}

	protected int applyOffset(final int section) {
		return this.offset + section;
	}

	protected void updateOffset(final int lastSection, final int _offset) {
		offset = _offset - lastSection;
	}
}
