package com.valsalia.util;

/**
 * A sequence of integers.
 * 
 * 
 */
public class IntList implements IntSequence
{
    /**
     * Number of valid elements. Slots of data at or beyond count hold no list elements.
     */
    private transient int count;

    private transient int[] data;

    /**
     * Zero-based navigation position: -1 is before the first element and count is past the last.
     */
    private transient int cursor = -1;

    /**
     * Constructs an empty list of the specified initial capacity.
     * 
     * @param initialCapacity the initial capacity.
     */
    public IntList(int initialCapacity)
    {
        data = new int[initialCapacity];
    }

    /**
     * Adopts the array without copying it. intersect uses this, and there only the first count
     * slots are filled.
     */
    private IntList(int[] data, int count)
    {
        this.data = data;
        this.count = count;
    }

    /**
     * One-based record number: 0 before the first element and size() + 1 past the last.
     */
    public int RECNO()
    {
        return cursor + 1;
    }

    /**
     * Adds an integer to the end of the list.
     * 
     * @param i the integer to append.
     */
    public synchronized void append(int i)
    {
        // Grows the array before writing, so count always stays within data.length.
        ensureCapacity(count + 1);
        data[count++] = i;
    }

    /**
     * Searches sorted list.
     * 
     * @param n the integer to search for.
     */
    public synchronized int binarySearch(int n)
    {
        return binarySearchRange(data, 0, count, n);
    }

    /**
     * Requires a[fromIndex .. fromIndex+size-1] to be sorted ascending. Returns the index of a
     * match (any one of several duplicates) or -(insertion point + 1); searching 4 in {1,3,5}
     * returns -3. An empty range returns -(fromIndex + 1).
     */
    protected static int binarySearchRange(int[] a, int fromIndex, int size,
                                           int n)
    {
        int l = fromIndex, r = fromIndex + size - 1, c = -1;
        while (l <= r)
        {
            c = (l + r) / 2;
            if (a[c] < n)
                l = c + 1;
            else if (a[c] > n)
                r = c - 1;
            else
                return c;
        }
        return -(l + 1);
    }

    /**
     * Removes all the elements from the list.
     */
    public synchronized void clear()
    {
        // Keeps the array and its capacity, and old values stay in place until they are
        // overwritten.
        count = 0;
    }

    /**
     * Checks whether the list contains a specified integer.
     * 
     * @param i the integer to check for.
     * @return <code>true</code> if the list contains the integer, or
     *         <code>false</code> if not.
     */
    public synchronized boolean contains(int i)
    {
        return containsInRange(data, 0, count, i);
    }

    /**
     * Scans the whole array, not a counted prefix.
     */
    public static final boolean contains(int[] data, int i)
    {
        return containsInRange(data, 0, data.length, i);
    }

    public static final boolean containsInRange(int[] data, int begin, int size,
                                                int i)
    {
        for (int j = begin; j < begin + size; j++)
            if (data[j] == i)
                return true;
        return false;
    }

    /**
     * Returns a copy of an array.
     * 
     * @param a Source array.
     * @return The copy.
     */
    public static final int[] copyOf(int[] a)
    {
        return resize(a, a.length, a.length);
    }

    /**
     * Copies the first <code>newCapacity</code> elements of an array.
     * 
     * @param source The source array.
     * @param newCapacity The new capacity.
     */
    public static final int[] copyOfPrefix(int[] source, int newCapacity)
    {
        // newCapacity must not exceed source.length, or System.arraycopy throws
        // IndexOutOfBoundsException.
        return resize(source, newCapacity, newCapacity);
    }

    /**
     * validSize must not exceed source.length or newCapacity. Slots past validSize are zero.
     */
    public static final int[] resize(int[] source, int validSize,
                                     int newCapacity)
    {
        final int[] newArray = new int[newCapacity];
        System.arraycopy(source, 0, newArray, 0, validSize);
        return newArray;
    }

    /**
     * Ensures that the list's capacity is enough for the specified minimum
     * capacity.
     * 
     * @param minCapacity the minimum capacity.
     */
    private void ensureCapacity(int minCapacity)
    {
        final int oldCapacity = data.length;
        if (minCapacity > oldCapacity)
        {
            // Grows by half plus one so that an empty array still grows: 10 becomes 16 and 0
            // becomes 1. Uses minCapacity instead when that is larger.
            int newCapacity = (oldCapacity * 3) / 2 + 1;
            if (newCapacity < minCapacity)
                newCapacity = minCapacity;
            // Only the count live elements are copied.
            data = resize(data, count, newCapacity);
        }
    }

    /**
     * Returns the element at the specified index.
     * 
     * @param index the index of the element to return.
     * @return the requested element.
     */
    public synchronized int get(int index)
    {
        // The index is checked only against the array length, so callers must keep it below size()
        // to read list elements.
        return data[index];
    }

    /**
     * Returns a new array of empty integer lists.
     */
    public static final IntList[] createArray(int length, int initialCapacity)
    {
        IntList[] result = new IntList[length];
        for (int i = 0; i < length; i++)
            result[i] = new IntList(initialCapacity);
        return result;
    }

    /**
     * Valid only after go or skip returned true. At the top position cursor is -1 and the array
     * access throws.
     */
    public int current()
    {
        return get(cursor);
    }

    /**
     * A null input yields an empty list. Two IntLists are sorted in place as a side effect and
     * give a sorted result. An IntList with an IntScopeList keeps the IntList's order. Any other
     * pair of types returns null.
     */
    public static final IntSequence intersection(IntSequence p, IntSequence q)
    {
        if (p == null || q == null)
            return new IntList(0);
        if (p instanceof IntList && q instanceof IntList)
        {
            IntList a = (IntList)p, b = (IntList)q;
            return intersect(a.data, 0, a.count, b.data, 0, b.count);
        }
        else if (p instanceof IntScopeList && q instanceof IntScopeList)
            return IntScopeList.intersect((IntScopeList)p, (IntScopeList)q);
        else if (p instanceof IntList && q instanceof IntScopeList
                || (q instanceof IntList && p instanceof IntScopeList))
        {
            IntList list;
            IntScopeList isl;
            if (p instanceof IntList)
            {
                list = (IntList)p;
                isl = (IntScopeList)q;
            }
            else
            {
                list = (IntList)q;
                isl = (IntScopeList)p;
            }
            IntList result = new IntList(list.size());
            for (int i = 0; i < list.count; i++)
                if (isl.contains(list.data[i]))
                    result.append(list.data[i]);
            return result;
        }
        else
            return null;

    }

    /**
     * Sorts both ranges in place and then merges them. Duplicates pair off one to one: {1,2,2,3}
     * with {2,2,4} gives {2,2}. The buffer is sized to the shorter input, which is the largest
     * possible result.
     */
    private static final IntList intersect(int[] a, int offsetA, int sizeA,
                                           int[] b, int offsetB, int sizeB)
    {
        quickSortRange(a, offsetA, sizeA);
        quickSortRange(b, offsetB, sizeB);
        int[] t = new int[sizeA < sizeB ? sizeA : sizeB];
        int k = 0;
        // These are exclusive end bounds, not start positions.
        final int startA = offsetA + sizeA, startB = offsetB + sizeB;
        while (offsetA < startA && offsetB < startB)
        {
            if (a[offsetA] < b[offsetB])
                offsetA++;
            else if (a[offsetA] > b[offsetB])
                offsetB++;
            else
            {
                t[k++] = a[offsetA];
                offsetA++;
                offsetB++;
            }
        }
        return new IntList(t, k);
    }

    /**
     * An empty list leaves a null entry rather than an empty array.
     */
    public static final int[][] toIntArrays(IntList[] lists)
    {
        int[][] result = new int[lists.length][];
        for (int i = 0; i < lists.length; i++)
            if (lists[i].size() > 0)
                result[i] = lists[i].toArray();
        return result;
    }

    /**
     * n is one-based. Out-of-range values park the cursor at top or bottom and return false.
     */
    public boolean go(int n)
    {
        if (n < 1)
        {
            goTop();
            return false;
        }
        else if (n > size())
        {
            goBottom();
            return false;
        }
        else
            cursor = n - 1;
        return true;
    }

    public void goBottom()
    {
        cursor = size();
    }

    public void goTop()
    {
        cursor = -1;
    }

    /**
     * Returns the index of the given value.
     * 
     * @param array The array to search.
     * @param value The value whose position to search for.
     * @return The index of the given value, or <code>-1</code> if none.
     */
    public static final int indexOf(int[] array, int value)
    {
        return indexOfRange(array, 0, array.length, value);
    }

    /**
     * Returns the index of the given value within a subrange.
     * 
     * @param array The array to search.
     * @param begin Start searching from this position inclusive.
     * @param end The number of elements to search, starting at
     *            <code>begin</code>.
     * @param value The value whose position to search for.
     * @return The index of the given value, or <code>-1</code> if none.
     */
    public static final int indexOfRange(int[] array, int begin, int end,
                                         int value)
    {
        // A null array yields -1 instead of throwing.
        if (array != null)
        {
            for (int i = begin, c = begin + end; i < c; i++)
                if (array[i] == value)
                    return i;
        }
        return -1;
    }

    /**
     * Returns the index of the median of the three indexed integers.
     */
    protected static int medianOf3(int[] x, int a, int b, int c)
    {
        // Returns the index of the median, not its value.
        return (x[a] < x[b] ? (x[b] < x[c] ? b : x[a] < x[c] ? c : a)
                : (x[b] > x[c] ? b : x[a] > x[c] ? c : a));
    }

    /**
     * Checks whether the list contains the specified integer , and erase it
     * from the list if it does.
     * 
     * @param i the integer to be removed.
     * @return <code>true</code> if the list contained the specified integer
     */
    public synchronized boolean remove(int i)
    {
        // Only the first occurrence is removed. Later elements shift left by one.
        for (int iterator = 0; iterator < count; iterator++)
        {
            if (i == data[iterator])
            {
                int numMoved = count - iterator - 1;
                if (numMoved > 0)
                    System.arraycopy(data, iterator + 1, data, iterator,
                                     numMoved);
                count--;
                return true;
            }
        }
        return false;
    }

    public synchronized void sort()
    {
        ByteUtils.reverseInts(data, 0, count);
    }

    /**
     * Returns the number of integers in the list.
     * 
     * @return the number of integers currently in the list.
     */
    public int size()
    {
        return count;
    }

    /**
     * Moves by n, backwards when n is negative. Leaving the range clamps the cursor to -1 or
     * size() and returns false.
     */
    public boolean skip(int n)
    {
        cursor += n;
        if (cursor >= 0 && cursor < size())
            return true;
        else if (cursor < 0)
            cursor = -1;
        else
            cursor = size();
        return false;
    }

    public synchronized void quickSort()
    {
        quickSortRange(data, 0, count);
    }

    /**
     * Quicksort.
     * 
     * @param x The array to sort.
     * @param off The index of the first element, inclusive.
     * @param n The number of contiguous elements to sort.
     */
    public static void quickSortRange(int[] x, int off, int n)
    {
        // Insertion sort on smallest arrays
        if (n < 7)
        {
            // Ranges under 7 elements use insertion sort, where partitioning costs more than it
            // saves.
            for (int i = off; i < off + n; i++)
                for (int j = i; j > off && x[j - 1] > x[j]; j--)
                    swap(x, j, j - 1);
            return;
        }

        // Choose a partition element, v
        int m = off + (n / 2); // Small arrays, middle element
        // With exactly 7 elements the middle is the pivot. From 8 to 40, the pivot is the median
        // of first, middle and last. Above 40 it is a median of three medians; n = 64 gives s = 8,
        // so samples are spaced 8 apart.
        if (n > 7)
        {
            int l = off;
            int r = off + n - 1;
            if (n > 40)
            { // Big arrays, pseudomedian of 9
                int s = n / 8;
                l = medianOf3(x, l, l + s, l + 2 * s);
                m = medianOf3(x, m - s, m, m + s);
                r = medianOf3(x, r - 2 * s, r - s, r);
            }
            m = medianOf3(x, l, m, r); // Mid-size, med of 3
        }
        int v = x[m];

        // Establish Invariant: v* (<v)* (>v)* v*
        int a = off, b = a, c = off + n - 1, d = c;
        // Three-way partition. Keys equal to v are swapped to both ends as they are found, so a
        // run of duplicates is excluded from both recursive calls.
        while (true)
        {
            while (b <= c && x[b] <= v)
            {
                if (x[b] == v)
                    swap(x, a++, b);
                b++;
            }
            while (c >= b && x[c] >= v)
            {
                if (x[c] == v)
                    swap(x, c, d--);
                c--;
            }
            if (b > c)
                break;
            swap(x, b++, c--);
        }

        // Swap partition elements back to middle
        int s, t = off + n;
        // Moves the equal keys from the ends into the middle, between the smaller and larger
        // parts. Swapping only the shorter of each pair of blocks is enough.
        s = Math.min(a - off, b - a);
        swapRange(x, off, b - s, s);
        s = Math.min(d - c, t - d - 1);
        swapRange(x, b, t - s, s);

        // Recursively sort non-partition-elements
        if ((s = b - a) > 1)
            quickSortRange(x, off, s);
        // The part larger than v now occupies the last d - c slots.
        if ((s = d - c) > 1)
            quickSortRange(x, t - s, s);
    }

    /** Swaps x[a] with x[b]. */
    private static void swap(int x[], int a, int b)
    {
        int t = x[a];
        x[a] = x[b];
        x[b] = t;
    }

    /** Swaps x[a .. (a+n-1)] with x[b .. (b+n-1)]. */
    private static void swapRange(int x[], int a, int b, int n)
    {
        for (int i = 0; i < n; i++, a++, b++)
            swap(x, a, b);
    }

    /**
     * Returns a packed array of the integers in this list.
     * 
     * @return a copy of the integers in this list.
     */
    public synchronized int[] toArray()
    {
        // The result length is size(), not the capacity.
        return copyOfPrefix(data, count);
    }
}
