package com.valsalia.value;

import com.dorlafen.global.ArraySearch;
import com.valsalia.concurrent.CharSource;
import com.valsalia.concurrent.ConnectionConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects index entries of a fixed length (a key and a record number) and sorts them by key,
 * descending when the key descriptor says so.
 */
public class IndexEntrySorter {
    private final int entryLength;
    private final int keyLength;
    private final boolean descending;
    private final List<byte[]> entries = new ArrayList<>();

    public IndexEntrySorter(Object keyDescriptor, int entryLength, int keyLength, Object a, Object b, Object c,
            int recordBytes, int[] keyLengths, Object d, CharSource source, ConnectionConfig config, String charset) {
        this.entryLength = entryLength;
        this.keyLength = keyLength;
        this.descending = keyDescriptor instanceof boolean[] && ((boolean[]) keyDescriptor).length > 0
                && ((boolean[]) keyDescriptor)[0];
    }

    public void append(byte[] entry, int flags) {
        entries.add(ArraySearch.slice(entry, 0, entryLength));
    }

    /** Sorts the entries by their keys. */
    public void flush(int flags) {
        entries.sort((x, y) -> {
            int c = ArraySearch.compare(ArraySearch.slice(x, 0, keyLength), ArraySearch.slice(y, 0, keyLength));
            return descending ? -c : c;
        });
    }

    public int size() {
        return entries.size();
    }

    public byte[] get(int i) {
        return entries.get(i);
    }

    public void close() {
        entries.clear();
    }
}
