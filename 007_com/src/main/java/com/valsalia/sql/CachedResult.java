/*
 * Holds a page slot's cached rows along with state taken when it is built: the aggregate functions
 * listed on the child statement, each reset, and the parent statement's parameter filter and index
 * map. clear drops all of these references, emptying each inner cursor array before dropping the
 * outer one.
 */
package com.valsalia.sql;

import com.valsalia.country.AggregateFunction;

class CachedResult extends PageSlot {

	protected int generation;

	protected int[][] indexMap = null;

	protected ColumnFilter source = null;

	protected transient AggregateFunction[] blocks;

	protected ByteCursor[][] cache2 = null;

	protected CachedResult(StatementState parent, ChildStatement child, Object[] value, int size, int capacity) {

		super(child, value, size, capacity);

		generation = 0;
		// With no aggregate list on the child, blocks stays null.
		if (child.dirty != null) {

			this.blocks = new AggregateFunction[child.dirty.size()];
			child.dirty.fillArray(this.blocks);

			for (int i = 0; i < blocks.length; i++) {
				// Each function starts from its reset state for this result.
				blocks[i].reset();
			}
		}

		this.source = parent.parameters;
		this.indexMap = parent.indexes;
	}

	protected void clear() {

		super.clear();
		indexMap = null;
		this.blocks = null;
		this.source = null;
		this.values = null;
		if (this.cache2 != null) {

			for (int i = 0; i < cache2.length; i++) {
				if (this.cache2[i] != null) {

					for (int j = 0; j < cache2[i].length; j++) {

						if (this.cache2[i][j] != null) {
							cache2[i][j] = null;
						}
					}

					cache2[i] = null;
				}
			}
			cache2 = null;
		}
	}
}
