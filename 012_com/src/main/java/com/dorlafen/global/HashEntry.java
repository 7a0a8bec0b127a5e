/*
 * A link in a chained hash bucket holding a fixed hash, a key, a value and the next link. clone
 * and getValue copy the whole chain recursively and share the keys, copying values through
 * Equality.cloneValue or Equality.deepCopy respectively; cachedHash is not carried over.
 */
package com.dorlafen.global;

public class HashEntry
    implements ValueHolder
{

    public HashEntry(int i, Object obj, Object obj1, HashEntry hashentry)
    {
        hash = i;
        key = obj;
        value = obj1;
        next = hashentry;
    }

    @Override
    public Object clone()
    {
        return new HashEntry(hash, key, Equality.cloneValue(value), next != null ? (HashEntry)next.clone() : null);
    }

    @Override
    public Object getValue()
    {
        return new HashEntry(hash, key, Equality.deepCopy(value), next != null ? (HashEntry)next.getValue() : null);
    }

    public final int hash;
    public Object key;
    public Object value;
    public HashEntry next;
    public transient int cachedHash;
}
