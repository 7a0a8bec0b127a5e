package com.dorlafen.global;

/**
 * A node in a singly linked bucket list. The hash is stored alongside the int key.
 */
class CacheNode implements Copyable {
	
	/**
     * Nodes have a key that identifies an object
     */
	protected int key;
	
	/**
     * Each node has a value
     */	
	protected Object value;
	
	/**
     * Hash value of the node.
     */	
	protected int hash;
	
	/**
     * The next node in the hash table's bucket list
     */	
	protected CacheNode next;
	
	/** 
     * Create a new CacheNode with the supplied key-value pair and hash code
     * @param k the key value
     * @param v the value
     * @param hash the hash code
     * @param n the next node in the bucket list
     */
	protected CacheNode(int k, Object v, int hash, CacheNode n) {
		this.key = k;
		this.value = v;
		this.hash = hash;
		next = n;
	}
	/**
	 * Copy the current Object, cloning the rest of the bucket list.
	 * @return the copy
	 */   
	@Override
	public Object clone() {
		// Copies every node in the chain recursively but shares the value objects. The recursion
		// depth equals the bucket length.
		return new CacheNode(key, value, hash, (next == null)? null: (CacheNode)next.clone());
	}
}
