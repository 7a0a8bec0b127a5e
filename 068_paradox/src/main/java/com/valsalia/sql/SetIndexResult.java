package com.valsalia.sql;

import com.valsalia.global.IntList;

/**
 * Numbers of the blocks that hold what an index search found.
 */
public class SetIndexResult extends IndexResult {
	private final IntList blocks;

	public SetIndexResult(String encoding, IntList blocks, int order) {
		super(encoding, order);
		this.blocks = blocks;
	}

	@Override
	public int size() {
		return blocks.size();
	}

	public int get(int index) {
		return blocks.get(index);
	}
}
