package com.dorlafen.global;

/**
 * A chained entry holding a long key and a value.
 */
class LongKeyNode {
	protected long key;

	protected Object value;

	/**
	 * Chains are singly linked, and a null next ends the chain.
	 */
	protected LongKeyNode next;

	/**
	 * Create a LongKeyNode
	 * @param i key of the entry.
	 * @param v Object to encapsulated in the node.
	 * @param n Next node.  The next link will point to it.
	 */
	protected LongKeyNode(long i, Object v, LongKeyNode n) {
		key = i;
		value = v;
		this.next = n;
	}

}
