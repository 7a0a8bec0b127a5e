/*
 * Presents a ParadoxIndex as a BlockView: key column i maps to itself, field positions come from
 * the index's columnToField table, and name and type come from the index.
 */
package com.valsalia.sql.paradox;

import com.valsalia.global.SQLState;
import com.valsalia.sql.BlockView;

import java.sql.SQLException;

class TableBlockView extends BlockView {
	ParadoxIndex source;

	protected TableBlockView(ParadoxIndex key) {
		super(key.header.fieldCount);

		source = key;
	}

	@Override
	protected int getKeyColumn(int i) {
		return i;
	}

	@Override
	public int getFieldIndex(int i) {
		return source.columnToField[i];
	}

	@Override
	protected String getKeyName() {
		return source.keyName;
	}

	@Override
	protected int getIndexType() {
		return source.indexType;
	}

	/**
	 * Merges the bounds of another block, placing them after this index's
	 * primary key columns.
	 */
	protected void copyFrom(TableBlockView block) throws SQLException {
		// Another view's bounds land after this index's primary keys: with 2 keys, its slot 0 goes
		// to slot 2; an already bound slot raises an error.
		int k2 = source.primaryKeyCount;

		for (int k = 0; k < block.source.primaryKeyCount; k++) {
			if (block.bound[k]) {
				if (bound[k2 + k]) {
					throw SQLState.SQLException("Inner error on optimize expression " + "", 6 << 16);
				}

				bound[k2 + k] = true;

				lowerBounds[k2 + k] = block.lowerBounds[k];
				upperBounds[k2 + k] = block.upperBounds[k];
			}
		}

		expressions.addAll(block.expressions);
		expressions.compact();

		residual.merge(block.residual);
	}
}
