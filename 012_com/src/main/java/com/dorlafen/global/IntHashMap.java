package com.dorlafen.global;

/**
 * Hash table keyed by int, with chained buckets. The key is stored in each entry's hash field, so
 * two keys match only when the ints are equal. Every public method except the constructors locks
 * on the map.
 */
public class IntHashMap
    implements Cloneable
{

    public synchronized int getCount()
    {
        return count;
    }

    /**
     * A negative capacity becomes 11 and zero becomes 1, so the modulo in lookups never divides by
     * zero. A load factor that is not positive, or is NaN, becomes 0.75. For example, capacity 11
     * and factor 0.75 give a threshold of 8.
     */
    public IntHashMap(int i, float f)
    {
        if (i < 0)
        {
            i = 11;
        } else
        if (i == 0)
        {
            i = 1;
        }
        capacity = i;
        if (f <= 0.0F || Float.isNaN(f))
        {
            f = 0.75F;
        }
        loadFactor = f;
        table = new IntObjectEntry[i];
        threshold = (int)((float)i * f);
    }

    public IntHashMap(int i)
    {
        this(i, 0.75F);
    }

    public IntHashMap()
    {
        this(11, 0.75F);
    }

    // Grows the table to 2n+1 buckets and redistributes all entries.
    private void rehash()
    {
        int i = table.length;
        IntObjectEntry aintentry2[] = table;
        // For example, 11 buckets grow to 23, and the new threshold is 23 * 0.75 = 17.25,
        // truncated to 17.
        int j = i * 2 + 1;
        IntObjectEntry aintentry2_1[] = new IntObjectEntry[j];
        threshold = (int)((float)j * loadFactor);
        table = aintentry2_1;
        // Entries are relinked rather than recreated. Each is pushed onto the head of its new
        // bucket, so order within a chain may reverse.
        for (; i-- > 0;)
        {
            for (IntObjectEntry intentry2 = aintentry2[i]; intentry2 != null;)
            {
                IntObjectEntry intentry2_1 = intentry2;
                intentry2 = intentry2.next;
                // Masking the sign bit keeps the index non-negative for negative keys. For
                // example, -1 becomes 2147483647 before the modulo.
                int k = (intentry2_1.hash & 0x7fffffff) % j;
                intentry2_1.next = aintentry2_1[k];
                aintentry2_1[k] = intentry2_1;
            }

        }

    }

    public synchronized Object put(int i, Object obj)
    {
        Object obj1;
        int j = (i & 0x7fffffff) % table.length;
        IntObjectEntry intentry2 = table[j];
        do
        {
            if (intentry2 == null)
            {
                break;
            }
            if (intentry2.hash == i)
            {
                obj1 = intentry2.value;
                intentry2.value = obj;
                return obj1;
            }
            intentry2 = intentry2.next;
        } while (true);
        // Growth is checked only when a new key is added, and before it is linked in. The bucket
        // index must be recomputed because the table length has changed.
        if (count >= threshold)
        {
            rehash();
            j = (i & 0x7fffffff) % table.length;
        }
        // New entries go at the head of their chain.
        intentry2 = new IntObjectEntry(i, obj, table[j]);
        table[j] = intentry2;
        count = count + 1;
        return null;
    }

    public synchronized void putAll(IntHashMap inthashmap)
    {
        for (int i = 0; i < inthashmap.table.length; i++)
        {
            for (IntObjectEntry intentry2 = inthashmap.table[i]; intentry2 != null; intentry2 = intentry2.next)
            {
                // Keys already present are overwritten with the other map's values.
                put(intentry2.hash, intentry2.value);
            }

        }

    }

    public synchronized void clear()
    {
        // The bucket array keeps its current size, so a grown table stays grown.
        if (count > 0)
        {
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

    public synchronized boolean containsKey(int i)
    {
        if (count > 0)
        {
            int j = (i & 0x7fffffff) % table.length;
            IntObjectEntry intentry2 = table[j];
            do
            {
                if (intentry2 == null)
                {
                    break;
                }
                if (intentry2.hash == i)
                {
                    return true;
                }
                intentry2 = intentry2.next;
            } while (true);
        }
        return false;
    }

    public synchronized Object get(int i)
    {
        if (count > 0)
        {
            int j = (i & 0x7fffffff) % table.length;
            IntObjectEntry intentry2 = table[j];
            do
            {
                if (intentry2 == null)
                {
                    break;
                }
                if (intentry2.hash == i)
                {
                    return intentry2.value;
                }
                intentry2 = intentry2.next;
            } while (true);
        }
        return null;
    }

    // Like get, but returns absentValue when the key is not present.
    public synchronized Object getOrAbsent(int i)
    {
        if (count > 0)
        {
            int j = (i & 0x7fffffff) % table.length;
            IntObjectEntry intentry2 = table[j];
            do
            {
                if (intentry2 == null)
                {
                    break;
                }
                if (intentry2.hash == i)
                {
                    return intentry2.value;
                }
                intentry2 = intentry2.next;
            } while (true);
        }
        // This sentinel lets callers tell a key mapped to null apart from a missing key, which get
        // cannot.
        return absentValue;
    }

    /**
     * Scans every bucket, so it is linear in the table size. Returns the first key in bucket order
     * whose value matches, or Integer.MIN_VALUE when none does.
     */
    public synchronized int keyOf(Object obj)
    {
        if (count > 0)
        {
            for (int i = 0; i < table.length; i++)
            {
                IntObjectEntry intentry2 = table[i];
                while (intentry2 != null) 
                {
                    if (Equality.areEqual(intentry2.value, obj, false))
                    {
                        return intentry2.hash;
                    }
                    intentry2 = intentry2.next;
                }
            }

        }
        return 0x80000000;
    }

    public synchronized Object remove(int i)
    {
        if (count > 0)
        {
            int j = (i & 0x7fffffff) % table.length;
            IntObjectEntry intentry2 = table[j];
            IntObjectEntry intentry2_1 = null;
            do
            {
                if (intentry2 == null)
                {
                    break;
                }
                if (intentry2.hash == i)
                {
                    if (intentry2_1 != null)
                    {
                        intentry2_1.next = intentry2.next;
                    } else
                    {
                        table[j] = intentry2.next;
                    }
                    count = count - 1;
                    Object obj = intentry2.value;
                    // The removed entry no longer holds a reference to the value.
                    intentry2.value = null;
                    return obj;
                }
                intentry2_1 = intentry2;
                intentry2 = intentry2.next;
            } while (true);
        }
        return null;
    }

    public synchronized Object[] values()
    {
        // The array is sized by count and filled in bucket order, not insertion order.
        Object aobj[] = new Object[count];
        if (count > 0)
        {
            int i = 0;
            for (int j = 0; j < table.length; j++)
            {
                for (IntObjectEntry intentry2 = table[j]; intentry2 != null; intentry2 = intentry2.next)
                {
                    aobj[i++] = intentry2.value;
                }

            }

        }
        return aobj;
    }

    public synchronized int[] keys()
    {
        int ai[] = new int[count];
        if (count > 0)
        {
            int i = 0;
            for (int j = 0; j < table.length; j++)
            {
                for (IntObjectEntry intentry2 = table[j]; intentry2 != null; intentry2 = intentry2.next)
                {
                    ai[i++] = intentry2.hash;
                }

            }

        }
        return ai;
    }

    @Override
    public boolean equals(Object obj)
    {
        IntHashMap inthashmap;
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
        inthashmap = (IntHashMap)((IntHashMap)obj).clone();
        synchronized (this)
        {
            if (inthashmap.getCount() != getCount())
            {
                return false;
            }
            for (int i = 0; i < table.length; i++)
            {
                for (IntObjectEntry intentry2 = table[i]; intentry2 != null; intentry2 = intentry2.next)
                {
                    // A null value needs containsKey as well, because get also returns null for a
                    // missing key.
                    if (intentry2.value == null)
                    {
                        if (inthashmap.get(intentry2.hash) != null || !inthashmap.containsKey(intentry2.hash))
                        {
                            return false;
                        }
                    } else
                    if (!Equality.areEqual(intentry2.value, inthashmap.get(intentry2.hash), false))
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
        // The clone has the same bucket count, so each chain can go into the same index without
        // rehashing.
        IntHashMap inthashmap = new IntHashMap(table.length, loadFactor);
        for (int i = table.length; i-- > 0;)
        {
            inthashmap.table[i] = table[i] == null ? null : (IntObjectEntry)table[i].clone();
        }

        inthashmap.count = count;
        return inthashmap;
    }

    protected transient IntObjectEntry table[];
    protected transient int count;
    private int threshold;
    private float loadFactor;
    private transient int capacity;
    /**
     * Compared by identity; no stored value can be this object unless a caller puts it there.
     */
    public static final Object absentValue = new Object();

}
