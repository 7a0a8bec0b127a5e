/*
 * Holds one entry of a hash chain with its hash, value and next link; clone copies every following
 * node recursively but shares values.
 */
package com.dorlafen.global;

/**
 * 用于拉链的节点，保存哈希值、数据和下一个节点的引用。
 */
public class ChainNode implements Cloneable {

	public final int hash;
	public Object value;
	public ChainNode next;

	public ChainNode(int hash, Object data, ChainNode next) {
		this.hash = hash;
		this.value = data;
		this.next = next;
	}

	@Override
	public Object clone() {
		return new ChainNode(hash, value, (next == null) ? null : (ChainNode) next.clone());
	}
}
