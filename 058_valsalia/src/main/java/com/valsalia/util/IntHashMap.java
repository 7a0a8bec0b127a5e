/*
 * Maps keys to int values in a chained hash table, synchronised on the instance. Each key passes
 * through ChainedHashMap.normalizeKey with the identity flag before it is hashed. get, put and
 * remove report a missing key as Integer.MIN_VALUE, so a stored MIN_VALUE cannot be told apart
 * from absence. Adding a new key once count has reached threshold calls rehash, which regrows the
 * bucket array.
 */
package com.valsalia.util;

public class IntHashMap
{

    private transient HashEntry table[];
    private transient int count;
    /**
     * Entry count at which the next new key triggers rehash; it is the capacity times loadFactor.
     */
    private int threshold;
    private float loadFactor;
    private transient int modCount;
    private boolean identityKeys;

    public IntHashMap(int initialCapacity, float loadFactor, boolean isIdentity)
    {
        modCount = 0;
        // A negative capacity falls back to 11 and zero becomes 1, so the modulo in lookups never
        // divides by zero; a non-positive or NaN load factor becomes 0.75.
        if(initialCapacity < 0)
            initialCapacity = 11;
        else
        if(initialCapacity == 0)
            initialCapacity = 1;
        if(loadFactor <= 0.0F || Float.isNaN(loadFactor))
            loadFactor = 0.75F;
        this.loadFactor = loadFactor;
        table = new HashEntry[initialCapacity];
        threshold = (int)((float)initialCapacity * loadFactor);
        identityKeys = isIdentity;
    }

    public IntHashMap(int initialCapacity, boolean isIdentity)
    {
        this(initialCapacity, 0.75F, isIdentity);
    }

    public synchronized void remapValues(int outVals[])
    {
        for(int i = 0; i < table.length; i++)
        {
            for(HashEntry e = table[i]; e != null; e = e.next)
                e.value = outVals[e.value];

        }

    }

    public synchronized void clear()
    {
        modCount++;
        for(int index = table.length; --index >= 0;)
            table[index] = null;

        count = 0;
    }

    public synchronized int get(Object inTabName)
    {
        inTabName = ChainedHashMap.normalizeKey(inTabName, identityKeys);
        int hash = inTabName.hashCode();
        // Masking the sign bit keeps the bucket index non-negative when a hash code is negative.
        int index = (hash & 0x7fffffff) % table.length;
        for(HashEntry e = table[index]; e != null; e = e.next)
            if(e.hash == hash && e.key.equals(inTabName))
                return e.value;

        return 0x80000000;
    }

    public synchronized int put(Object inTabName, int outSort)
    {
        inTabName = ChainedHashMap.normalizeKey(inTabName, identityKeys);
        int hash = inTabName.hashCode();
        int index = (hash & 0x7fffffff) % table.length;
        for(HashEntry e = table[index]; e != null; e = e.next)
            if(e.hash == hash && e.key.equals(inTabName))
            {
                // An existing key keeps its entry and the count is unchanged; only the value is
                // swapped and the old one returned.
                int old = e.value;
                e.value = outSort;
                return old;
            }

        modCount++;
        // The check uses the count before this insert, and the bucket index is recomputed because
        // rehash changes the table length.
        if(count >= threshold)
        {
            rehash();
            index = (hash & 0x7fffffff) % table.length;
        }
        HashEntry e = new HashEntry(hash, inTabName, outSort, table[index]);
        table[index] = e;
        count++;
        return 0x80000000;
    }

    private void rehash()
    {
        int oldCapacity = table.length;
        HashEntry oldMap[] = table;
        // The new capacity is 2n + 1, e.g. 11 becomes 23 with a threshold of 17 at 0.75; each
        // entry is pushed onto the head of its new bucket, which reverses the order of entries
        // that share a bucket.
        int newCapacity = oldCapacity * 2 + 1;
        HashEntry newMap[] = new HashEntry[newCapacity];
        modCount++;
        threshold = (int)((float)newCapacity * loadFactor);
        table = newMap;
        for(int i = oldCapacity; i-- > 0;)
            for(HashEntry old = oldMap[i]; old != null;)
            {
                HashEntry e = old;
                old = old.next;
                int index = (e.hash & 0x7fffffff) % newCapacity;
                e.next = newMap[index];
                newMap[index] = e;
            }

    }

    public synchronized int remove(Object inTabName)
    {
        inTabName = ChainedHashMap.normalizeKey(inTabName, identityKeys);
        int hash = inTabName.hashCode();
        int index = (hash & 0x7fffffff) % table.length;
        HashEntry e = table[index];
        for(HashEntry prev = null; e != null; e = e.next)
        {
            if(e.hash == hash && e.key.equals(inTabName))
            {
                modCount++;
                if(prev != null)
                    prev.next = e.next;
                else
                    table[index] = e.next;
                count--;
                return e.value;
            }
            prev = e;
        }

        return 0x80000000;
    }

    public synchronized int size()
    {
        return count;
    }

    public synchronized int[] values()
    {
        // The array is sized from count, so the chains must hold exactly count entries; values
        // come out in bucket order, not insertion order.
        int results[] = new int[count];
        int cursor = 0;
        for(int i = 0; i < table.length; i++)
        {
            for(HashEntry e = table[i]; e != null; e = e.next)
                results[cursor++] = e.value;

        }

        return results;
    }
}
