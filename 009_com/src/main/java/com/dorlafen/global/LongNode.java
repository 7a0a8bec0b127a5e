package com.dorlafen.global;

/**
 * Chained entry holding a long key, a value and the next entry.
 */
class LongNode {

	protected long key;

	protected Object value;

	/**
	 * null marks the end of a chain.
	 */
	protected LongNode next;

	protected LongNode(long key, Object value, LongNode next) {
		this.key = key;
		this.value = value;
		this.next = next;
	}

}
