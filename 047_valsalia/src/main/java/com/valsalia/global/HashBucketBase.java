package com.valsalia.global;

/**
 * Hash table of bucket chains for subclasses that look up and add their own nodes: count nodes
 * held, and the table doubles (resize) once count reaches threshold.
 */
public class HashBucketBase {
	protected HashNode[] buckets;
	protected int count;
	protected int threshold;
	private final float loadFactor;

	public HashBucketBase(int initialCapacity) {
		this.loadFactor = 0.75f;
		this.buckets = new HashNode[Math.max(1, initialCapacity)];
		this.threshold = (int) (this.buckets.length * loadFactor);
	}

	/** Doubles the table and moves every node to its new bucket. */
	protected void resize() {
		HashNode[] old = buckets;
		HashNode[] table = new HashNode[old.length * 2 + 1];
		for (HashNode head : old) {
			for (HashNode e = head; e != null;) {
				HashNode next = e.next;
				int h = (e.hash & 0x7FFFFFFF) % table.length;
				e.next = table[h];
				table[h] = e;
				e = next;
			}
		}
		buckets = table;
		threshold = (int) (table.length * loadFactor);
	}
}
