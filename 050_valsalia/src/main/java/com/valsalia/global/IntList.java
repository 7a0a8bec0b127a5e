package com.valsalia.global;

import java.util.Arrays;

/** A growable list of ints: slots, positions, block lengths. */
public class IntList implements BitmapIndex, Callback {
    private int[] values;
    private int count;

    public IntList() {
        this(10);
    }

    public IntList(int capacity) {
        values = new int[Math.max(capacity, 1)];
    }

    public IntList(IntList other) {
        values = Arrays.copyOf(other.values, Math.max(other.count, 1));
        count = other.count;
    }

    private void ensure(int needed) {
        if (needed > values.length)
            values = Arrays.copyOf(values, Math.max(needed, values.length * 2));
    }

    public int size() {
        return count;
    }

    public int get(int index) {
        if (index >= count)
            throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
        return values[index];
    }

    public int intAt(int index) {
        return get(index);
    }

    public void set(int index, int value) {
        if (index >= count)
            throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
        values[index] = value;
    }

    public void add(int value) {
        ensure(count + 1);
        values[count++] = value;
    }

    public void addAll(IntList other) {
        for (int i = 0; i < other.count; i++)
            add(other.values[i]);
    }

    public void addAll(int[] other) {
        for (int v : other)
            add(v);
    }

    public void insert(int index, int value) {
        if (index > count)
            throw new ArrayIndexOutOfBoundsException(index + " > " + count);
        ensure(count + 1);
        System.arraycopy(values, index, values, index + 1, count - index);
        values[index] = value;
        count++;
    }

    /** Inserts values from to from + count - 1 at index. */
    public void addRange(int index, int[] values, int from, int count) {
        for (int i = 0; i < count; i++)
            insert(index + i, values[from + i]);
    }

    public int removeAt(int index) {
        int old = get(index);
        System.arraycopy(values, index + 1, values, index, count - index - 1);
        count--;
        return old;
    }

    /** Removes the first occurrence of value; whether there was one. */
    public boolean removeValue(int value) {
        int i = indexOf(value);
        if (i < 0)
            return false;
        removeAt(i);
        return true;
    }

    public boolean removeElement(int value) {
        return removeValue(value);
    }

    public void clear() {
        count = 0;
    }

    public int indexOf(int value) {
        for (int i = 0; i < count; i++)
            if (values[i] == value)
                return i;
        return -1;
    }

    /** Index of value in [from, to), -1 if it isn't there. */
    public int indexOf(int value, int from, int to) {
        for (int i = from; i < Math.min(to, count); i++)
            if (values[i] == value)
                return i;
        return -1;
    }

    public boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    public void sort() {
        Arrays.sort(values, 0, count);
    }

    /** Gives back the room past the last value. */
    public void trim() {
        if (values.length > count)
            values = Arrays.copyOf(values, Math.max(count, 1));
    }

    public void compact() {
        trim();
    }

    public int[] toArray() {
        return Arrays.copyOf(values, count);
    }

    /** count empty lists, each with room for capacity values. */
    public static IntList[] createMany(int count, int capacity) {
        IntList[] lists = new IntList[count];
        for (int i = 0; i < count; i++)
            lists[i] = new IntList(capacity);
        return lists;
    }

    /** The lists' values as arrays; a null list gives null. */
    public static int[][] toArrays(IntList[] lists) {
        int[][] result = new int[lists.length][];
        for (int i = 0; i < lists.length; i++)
            result[i] = lists[i] == null ? null : lists[i].toArray();
        return result;
    }

    public static int[][] toIntArrays(IntList[] lists) {
        return toArrays(lists);
    }

    /** The values of a that b holds too, in a's order. */
    public static IntList intersect(BitmapIndex a, BitmapIndex b) {
        IntList result = new IntList(Math.min(a.size(), b.size()));
        for (int i = 0; i < a.size(); i++)
            if (b.contains(a.get(i)))
                result.add(a.get(i));
        return result;
    }

    /** Takes a row number an index search hands on (IndexedQuery collects them so). */
    public void accept(int rowNumber) {
        add(rowNumber);
    }
}
