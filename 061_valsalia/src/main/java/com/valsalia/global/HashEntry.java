/*
 * A node in a hash table bucket chain, linking an int key, its value and hash to the next node of
 * the same bucket.
 */
package com.valsalia.global;

/**
 * 哈希表的单个节点。
 */
class HashEntry {

    /**
     * 哈希码。
     */
    protected int key;

    /**
     * 对象。
     */
    protected Object value;

    /**
     * 散列值。
     */
    protected int hash;

    /**
     * 哈希冲突的链表。
     */
    protected HashEntry next;

    protected HashEntry(int key, Object value, int hash, HashEntry next) {
        this.key = key;
        this.value = value;
        this.hash = hash;
        this.next = next;
    }

}
