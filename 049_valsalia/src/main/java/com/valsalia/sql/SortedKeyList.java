/*
 * Keeps BatchEntry elements sorted by key, and each add either hands a value to the existing entry
 * for that key or inserts a new SizedBuffer or KeyRange at its sorted place.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * Elements stay sorted by BatchEntry.compareTo because the add methods insert at the point
 * binarySearch returns. Elements added any other way can break every lookup here.
 */
public class SortedKeyList
    extends ObjectList
{
    public SortedKeyList()
    {
    }

    public void addOrIncrement(Object key, int position)
    {
        int index = binarySearch(elements, 0, size, key);
        if(index >= 0)
        {
            ((BatchEntry)elements[index]).accept(position);
        }
        else
        {
            insert(-(index+1), new SizedBuffer(key, position));
        }
    }

    /**
     * Only sets the position of an existing entry; an absent key is ignored and nothing is
     * removed.
     */
    public void decrementCount(Object key, int position)
    {
        int index = binarySearch(elements, 0, size, key);
        if(index >= 0)
        {
            ((BatchEntry)elements[index]).setPosition(position);
        }
    }

    public void addOrIncrementRange(Object key, int count, int maxCount)
    {
        int index = binarySearch(elements, 0, size, key);
        if(index >= 0)
        {
            ((BatchEntry)elements[index]).accept(count);
        }
        else
        {
            // maxCount is used only for a new key; an existing entry just accepts count.
            insert(-(index+1), new KeyRange(key, count, maxCount));
        }
    }

    public int indexOfKey(Object key)
    {
        return binarySearch(elements, 0, size, key);
    }

    public int indexOfKeyFrom(int offset, Object key)
    {
        // Searches from offset to the end only, so a match before offset is not found.
        return binarySearch(elements, offset, size-offset, key);
    }

    private static int binarySearch(Object[] elements, int offset, int length,
        Object key)
    {
        int low = offset;
        int high = offset + length - 1;

        while(low <= high)
        {
            int mid = (low + high)/2;
            int cmp = ((BatchEntry)elements[mid]).compareTo(key);
            if(cmp < 0)
            {
                low = mid + 1;
            }
            else if(cmp > 0)
            {
                high = mid - 1;
            }
            else
            { // key found
                return mid;
            }
        }
        // A miss returns minus the insertion index minus one, for example -3 when the key belongs
        // at index 2, which the add methods turn back with -(index+1).
        return -(low + 1);  // key not found.
    }
}
