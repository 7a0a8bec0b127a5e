/*
 * Keeps one int per slot in an nSlots array; toRowNumber returns what setOffset last stored there.
 */
package com.valsalia.sql;

public class IntSlotIndex extends IntIndexBase {
	protected int[] slots;

	public IntSlotIndex(int nSlots, int floatSlot) {
		super(nSlots, floatSlot);

		slots = new int[nSlots];
	}

	@Override
	protected int toRowNumber(int n) {
		return slots[n];
	}

	@Override
	protected void setOffset(int n, int v) {
		slots[n] = v;
	}
}
