package com.dorlafen.global;

/** node of a hash bucket chain */
public class HashNode implements Cloneable
{
    /** key hashcode */
    final public int hash;

    /** stored value */
    public Object value;

    /**
     * next node in linked list, or null if this is the end of the list
     */
    public HashNode next;

    /**
     * @param hash  key hashcode
     * @param key  stored value
     * @param next  next node in linked list, or null
     */
    public HashNode( int hash, Object key, HashNode next )
    {
        this.hash = hash;
        this.value = key;
        this.next = next;
    }

    public Object clone() {
        return new HashNode(hash, value,  next == null? null : (HashNode) next.clone());
    }
}
