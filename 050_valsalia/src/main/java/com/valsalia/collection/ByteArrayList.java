package com.valsalia.collection;

import java.util.Arrays;

/** A growable list of byte arrays (rows, keys, row ids as bytes), read by position. */
public class ByteArrayList {
    private byte[][] items;
    private int count;

    public ByteArrayList(int capacity) {
        items = new byte[Math.max(capacity, 1)][];
    }

    /** A copy of other's entries. */
    public ByteArrayList(ByteArrayList other) {
        items = Arrays.copyOf(other.items, Math.max(other.count, 1));
        count = other.count;
    }

    public int size() {
        return count;
    }

    public byte[] get(int index) {
        if (index < 0 || index >= count)
            throw new IndexOutOfBoundsException(index + " of " + count);
        return items[index];
    }

    public void add(byte[] value) {
        if (count == items.length)
            items = Arrays.copyOf(items, count * 2);
        items[count++] = value;
    }

    public void set(int index, byte[] value) {
        get(index);
        items[index] = value;
    }

    public void clear() {
        Arrays.fill(items, 0, count, null);
        count = 0;
    }

    /** The first index at or after from whose entry holds key's bytes from offset on; -1 if none. */
    public int indexOf(byte[] key, int offset, int from) {
        for (int i = Math.max(from, 0); i < count; i++)
            if (items[i] != null && Arrays.equals(items[i], Arrays.copyOfRange(key, offset, key.length)))
                return i;
        return -1;
    }

    /** Removes the entry that holds row id rowId (as ArrayUtil.toBytes encodes it), if any. */
    public void setPosition(int rowId) {
        int i = indexOf(com.valsalia.global.ArrayUtil.toBytes(rowId), 0, 0);
        if (i >= 0) {
            System.arraycopy(items, i + 1, items, i, count - i - 1);
            items[--count] = null;
        }
    }

    /** Puts all of other's entries before index at. */
    public void insertAll(int at, ByteArrayList other) {
        if (count + other.count > items.length)
            items = Arrays.copyOf(items, count + other.count);
        System.arraycopy(items, at, items, at + other.count, count - at);
        System.arraycopy(other.items, 0, items, at, other.count);
        count += other.count;
    }

    /** a's entries, then those of b that a doesn't hold. */
    public static ByteArrayList merge(ByteArrayList a, ByteArrayList b) {
        ByteArrayList result = new ByteArrayList(a);
        com.valsalia.global.SharedState seen = a.share();
        for (int i = 0; i < b.count; i++)
            if (b.items[i] == null || seen.get(b.items[i]) < 0)
                result.add(b.items[i]);
        return result;
    }

    /** a's entries that b holds too, in a's order. */
    public static ByteArrayList intersect(ByteArrayList a, ByteArrayList b) {
        ByteArrayList result = new ByteArrayList(Math.min(a.count, b.count));
        com.valsalia.global.SharedState seen = b.share();
        for (int i = 0; i < a.count; i++)
            if (a.items[i] != null && seen.get(a.items[i]) >= 0)
                result.add(a.items[i]);
        return result;
    }

    /** Each entry's bytes mapped to the first index that holds them. */
    public com.valsalia.global.SharedState share() {
        com.valsalia.global.SharedState state = new com.valsalia.global.SharedState(count);
        for (int i = count - 1; i >= 0; i--)
            if (items[i] != null)
                state.put(items[i], i);
        return state;
    }
}
