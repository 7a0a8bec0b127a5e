/*
 * Maps int keys to objects with a chained hash table. The bucket is (key & 0x7fffffff) modulo the
 * table length, and the key itself is stored as the entry's hash and compared directly. put grows
 * the table to 2n+1 buckets once count reaches threshold, and lookups and updates are synchronized
 * on the map. get returns null for both a missing key and a stored null; getOrAbsent returns the
 * shared absentValue sentinel for a missing key, and containsKey tests presence alone.
 */
package com.dorlafen.global;

public class IntHashMap
    implements Cloneable
{

    public synchronized int getCount()
    {
        return count;
    }

    public IntHashMap(int initialCapacity, float factor)
    {
        // A negative capacity becomes 11 and zero becomes 1, so the modulo used for bucket indexes
        // never divides by zero; a non-positive or NaN factor becomes 0.75.
        if (initialCapacity < 0)
        {
            initialCapacity = 11;
        } else
        if (initialCapacity == 0)
        {
            initialCapacity = 1;
        }
        capacity = initialCapacity;
        if (factor <= 0.0F || Float.isNaN(factor))
        {
            factor = 0.75F;
        }
        loadFactor = factor;
        table = new IntObjectEntry[initialCapacity];
        // With the defaults, threshold is (int)(11 * 0.75) = 8.
        threshold = (int)((float)initialCapacity * factor);
    }

    public IntHashMap(int initialCapacity)
    {
        this(initialCapacity, 0.75F);
    }

    public IntHashMap()
    {
        this(11, 0.75F);
    }

    // Grows the table to 2n+1 buckets and redistributes all entries.
    private void rehash()
    {
        int i = table.length;
        IntObjectEntry oldTable[] = table;
        // Example: 11 buckets become 23, and the threshold becomes (int)(23 * 0.75) = 17.
        int newCapacity = i * 2 + 1;
        IntObjectEntry newTable[] = new IntObjectEntry[newCapacity];
        threshold = (int)((float)newCapacity * loadFactor);
        table = newTable;
        for (; i-- > 0;)
        {
            for (IntObjectEntry entry = oldTable[i]; entry != null;)
            {
                IntObjectEntry moved = entry;
                entry = entry.next;
                // Each entry is re-bucketed for the new length and pushed onto the front of its
                // new chain, so the order within a chain can change.
                int index = (moved.hash & 0x7fffffff) % newCapacity;
                moved.next = newTable[index];
                newTable[index] = moved;
            }

        }

    }

    public synchronized Object put(int key, Object value)
    {
        Object old;
        // Example: key -1 masks to 2147483647, which leaves remainder 1 modulo 11, so it lands in
        // bucket 1.
        int index = (key & 0x7fffffff) % table.length;
        IntObjectEntry entry = table[index];
        do
        {
            if (entry == null)
            {
                break;
            }
            if (entry.hash == key)
            {
                // An existing key only has its value replaced, so count and the growth check are
                // left alone.
                old = entry.value;
                entry.value = value;
                return old;
            }
            entry = entry.next;
        } while (true);
        // The check runs before the new entry is added: with 11 buckets, the ninth distinct key
        // finds count 8 at threshold 8 and grows the table first, and its index is then recomputed
        // for the new length.
        if (count >= threshold)
        {
            rehash();
            index = (key & 0x7fffffff) % table.length;
        }
        entry = new IntObjectEntry(key, value, table[index]);
        table[index] = entry;
        count = count + 1;
        return null;
    }

    public synchronized void putAll(IntHashMap other)
    {
        for (int i = 0; i < other.table.length; i++)
        {
            for (IntObjectEntry entry = other.table[i]; entry != null; entry = entry.next)
            {
                // Each entry of other goes through put, so keys already here are overwritten and
                // this map may rehash along the way.
                put(entry.hash, entry.value);
            }

        }

    }

    public synchronized void clear()
    {
        if (count > 0)
        {
            // Buckets are cleared, but the table keeps its current length.
            int i = table.length;
            do
            {
                if (--i < 0)
                {
                    break;
                }
                table[i] = null;
            } while (true);
            count = 0;
        }
    }

    public synchronized boolean containsKey(int key)
    {
        if (count > 0)
        {
            int index = (key & 0x7fffffff) % table.length;
            IntObjectEntry entry = table[index];
            do
            {
                if (entry == null)
                {
                    break;
                }
                if (entry.hash == key)
                {
                    return true;
                }
                entry = entry.next;
            } while (true);
        }
        return false;
    }

    public synchronized Object get(int key)
    {
        if (count > 0)
        {
            int index = (key & 0x7fffffff) % table.length;
            IntObjectEntry entry = table[index];
            do
            {
                if (entry == null)
                {
                    break;
                }
                if (entry.hash == key)
                {
                    return entry.value;
                }
                entry = entry.next;
            } while (true);
        }
        return null;
    }

    // Like get, but returns absentValue when the key is not present.
    public synchronized Object getOrAbsent(int key)
    {
        if (count > 0)
        {
            int index = (key & 0x7fffffff) % table.length;
            IntObjectEntry entry = table[index];
            do
            {
                if (entry == null)
                {
                    break;
                }
                if (entry.hash == key)
                {
                    return entry.value;
                }
                entry = entry.next;
            } while (true);
        }
        return absentValue;
    }

    public synchronized int keyOf(Object value)
    {
        if (count > 0)
        {
            // Buckets are scanned in order, and the first key whose value Equality.areEqual
            // matches is returned; with no match the result is Integer.MIN_VALUE.
            for (int i = 0; i < table.length; i++)
            {
                IntObjectEntry entry = table[i];
                while (entry != null) 
                {
                    if (Equality.areEqual(entry.value, value, false))
                    {
                        return entry.hash;
                    }
                    entry = entry.next;
                }
            }

        }
        return 0x80000000;
    }

    public synchronized Object remove(int key)
    {
        if (count > 0)
        {
            int index = (key & 0x7fffffff) % table.length;
            IntObjectEntry entry = table[index];
            IntObjectEntry previous = null;
            do
            {
                if (entry == null)
                {
                    break;
                }
                if (entry.hash == key)
                {
                    // The entry is unlinked from its predecessor, or from the bucket itself when
                    // it heads the chain, and its value is then cleared.
                    if (previous != null)
                    {
                        previous.next = entry.next;
                    } else
                    {
                        table[index] = entry.next;
                    }
                    count = count - 1;
                    Object value = entry.value;
                    entry.value = null;
                    return value;
                }
                previous = entry;
                entry = entry.next;
            } while (true);
        }
        // Null is also the result when the removed value was itself null.
        return null;
    }

    public synchronized Object[] values()
    {
        // keys and values walk buckets and chains in the same order, so if the map is unchanged
        // between the two calls, the i-th key pairs with the i-th value.
        Object result[] = new Object[count];
        if (count > 0)
        {
            int i = 0;
            for (int j = 0; j < table.length; j++)
            {
                for (IntObjectEntry entry = table[j]; entry != null; entry = entry.next)
                {
                    result[i++] = entry.value;
                }

            }

        }
        return result;
    }

    public synchronized int[] keys()
    {
        int result[] = new int[count];
        if (count > 0)
        {
            int i = 0;
            for (int j = 0; j < table.length; j++)
            {
                for (IntObjectEntry entry = table[j]; entry != null; entry = entry.next)
                {
                    result[i++] = entry.hash;
                }

            }

        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        IntHashMap copy;
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof IntHashMap))
        {
            return false;
        }
        // The other map is copied under its own lock first, so this map's lock is never held
        // while waiting for the other's.
        copy = (IntHashMap)((IntHashMap)obj).clone();
        synchronized (this)
        {
            // Equal counts, plus every entry here matching in the copy, means both maps hold the
            // same key set.
            if (copy.getCount() != getCount())
            {
                return false;
            }
            for (int i = 0; i < table.length; i++)
            {
                for (IntObjectEntry entry = table[i]; entry != null; entry = entry.next)
                {
                    if (entry.value == null)
                    {
                        // A null value matches only if the copy holds the same key with a null
                        // value, because get alone also returns null for a missing key.
                        if (copy.get(entry.hash) != null || !copy.containsKey(entry.hash))
                        {
                            return false;
                        }
                    } else
                    if (!Equality.areEqual(entry.value, copy.get(entry.hash), false))
                    {
                        return false;
                    }
                }

            }
            return true;
        }
    }

    @Override
    public synchronized Object clone()
    {
        // The copy gets the same table length, so every bucket index stays valid for the cloned
        // chains; count is set directly rather than rebuilt through put.
        IntHashMap copy = new IntHashMap(table.length, loadFactor);
        for (int i = table.length; i-- > 0;)
        {
            copy.table[i] = table[i] == null ? null : (IntObjectEntry)table[i].clone();
        }

        copy.count = count;
        return copy;
    }

    protected transient IntObjectEntry table[];
    protected transient int count;
    private int threshold;
    private float loadFactor;
    private transient int capacity;
    /**
     * Compare getOrAbsent results to this sentinel by identity.
     */
    public static final Object absentValue = new Object();

}
