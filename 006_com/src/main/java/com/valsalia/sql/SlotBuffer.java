/*
 * Abstract grid with one byte-array slot per column. Subclasses define how cell values are stored,
 * read and copied, and getCurrent reads the slot at the inherited position.
 */
package com.valsalia.sql;

abstract public class SlotBuffer extends AbstractGrid {

	public byte[][] slots = null;

	public SlotBuffer(int width, int height) {
		super(width, height);
		this.slots = new byte[width][];
	}
	
	abstract protected void setSlot(int col, Object cellData);

	protected Object getCurrent() {
		return getSlot(position);
	}

	abstract protected void copyFrom(SlotBuffer slot);

	abstract protected Object getSlot(int col);

}
