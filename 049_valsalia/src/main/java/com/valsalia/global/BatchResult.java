package com.valsalia.global;

import java.util.Arrays;

/**
 * A growable list of ints: row numbers, positions or SQL type codes, in the order added.
 */
public class BatchResult implements IntCallback {
    protected int[] data;
    protected int size;

    public BatchResult() {
        this(10);
    }

    public BatchResult(int capacity) {
        data = new int[Math.max(capacity, 1)];
    }

    /** A copy of other. */
    public BatchResult(BatchResult other) {
        data = Arrays.copyOf(other.data, Math.max(other.size, 1));
        size = other.size;
    }

    /** count empty lists, each of the given capacity. */
    public static BatchResult[] createArray(int count, int capacity) {
        BatchResult[] a = new BatchResult[count];
        for (int i = 0; i < count; i++)
            a[i] = new BatchResult(capacity);
        return a;
    }

    /** The lists' values, one int[] per list. */
    public static int[][] toArrays(BatchResult[] lists) {
        int[][] a = new int[lists.length][];
        for (int i = 0; i < lists.length; i++)
            a[i] = lists[i].toArray();
        return a;
    }

    /** The values of both, each once, ascending. */
    public static BatchResult merge(BatchResult a, BatchResult b) {
        BatchResult r = new BatchResult(a.size + b.size);
        r.addAll(a);
        for (int i = 0; i < b.size; i++)
            if (!r.contains(b.data[i]))
                r.add(b.data[i]);
        Arrays.sort(r.data, 0, r.size);
        int n = 0;
        for (int i = 0; i < r.size; i++)
            if (n == 0 || r.data[n - 1] != r.data[i])
                r.data[n++] = r.data[i];
        r.size = n;
        return r;
    }

    private void ensure(int need) {
        if (need > data.length)
            data = Arrays.copyOf(data, Math.max(need, data.length * 2));
    }

    public int size() {
        return size;
    }

    public void add(int value) {
        ensure(size + 1);
        data[size++] = value;
    }

    /** The record sets (IndexedRowSet) are handed their rows one at a time. */
    public void accept(int value) {
        add(value);
    }

    public void addAll(BatchResult other) {
        ensure(size + other.size);
        System.arraycopy(other.data, 0, data, size, other.size);
        size += other.size;
    }

    public void insert(int index, int value) {
        ensure(size + 1);
        System.arraycopy(data, index, data, index + 1, size - index);
        data[index] = value;
        size++;
    }

    public int get(int index) {
        if (index >= size)
            throw new ArrayIndexOutOfBoundsException(index);
        return data[index];
    }

    /** Removes the value at index and returns it. */
    public int remove(int index) {
        int v = get(index);
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        return v;
    }

    public int indexOf(int value) {
        for (int i = 0; i < size; i++)
            if (data[i] == value)
                return i;
        return -1;
    }

    /**
     * Takes a record out of the list, as an index key's entry (SizedBuffer.setPosition) drops a
     * record whose old key is removed (IndexedRowSet.writeRaw); an absent one changes nothing.
     */
    public void setPosition(int value) {
        int i = indexOf(value);
        if (i >= 0)
            remove(i);
    }

    /** Takes the given records out of this list, as SizedBuffer.pullFrom leaves a key's records out. */
    public void transferTo(BatchResult records) {
        for (int i = 0; i < records.size; i++)
            setPosition(records.data[i]);
    }

    public boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    public void clear() {
        size = 0;
    }

    public void reverse() {
        for (int i = 0, j = size - 1; i < j; i++, j--) {
            int t = data[i];
            data[i] = data[j];
            data[j] = t;
        }
    }

    public int[] toArray() {
        return Arrays.copyOf(data, size);
    }

    /** The values of the source, in its order, whose record is set in the bitmap. */
    public static BatchResult intersect(IntValueSource values, BitmapSet bits) {
        BatchResult result = new BatchResult(values.getCount());
        for (int i = 0; i < values.getCount(); i++) {
            int record = values.lookup(i);
            if (BitmapUtil.getBit(bits.words(), record) == 1)
                result.add(record);
        }
        return result;
    }

    /** The backing words (its capacity, not only the values held). */
    public int[] words() {
        return data;
    }
}
