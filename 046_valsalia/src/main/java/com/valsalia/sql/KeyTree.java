package com.valsalia.sql;

import com.valsalia.engine.KeySorter;
import com.valsalia.global.RowCollector;
import com.valsalia.global.TypeCandidates;
import com.valsalia.global.ValueConverter;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * The keys of an index in order, each with the records that have it. Keys compare as unsigned
 * bytes.
 */
public class KeyTree {
    private final TreeMap<byte[], TypeCandidates> keys = new TreeMap<byte[], TypeCandidates>(Arrays::compareUnsigned);

    /**
     * A value's key: bytes as they are, numbers as eight bytes that sort as the numbers do,
     * anything else as its text in the character set; null as no bytes.
     */
    public static byte[] toKey(Object value, String encoding) throws SQLException {
        if (value == null) {
            return new byte[0];
        }
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        if (value instanceof Number) {
            long bits = Double.doubleToLongBits(((Number) value).doubleValue() + 0.0);
            bits = bits < 0 ? ~bits : bits ^ Long.MIN_VALUE;
            byte[] key = new byte[8];
            for (int i = 7; i >= 0; i--) {
                key[i] = (byte) bits;
                bits >>>= 8;
            }
            return key;
        }
        return ValueConverter.encode(value.toString(), encoding);
    }

    public void insert(byte[] key, int recordNumber) {
        TypeCandidates records = keys.get(key);
        if (records == null) {
            records = new TypeCandidates(1);
            keys.put(key, records);
        }
        records.add(recordNumber);
    }

    public void delete(byte[] key, int recordNumber) {
        TypeCandidates records = keys.get(key);
        if (records != null) {
            int i = records.indexOf(recordNumber);
            if (i >= 0) {
                records.removeAt(i);
            }
            if (records.size() == 0) {
                keys.remove(key);
            }
        }
    }

    public void clear() {
        keys.clear();
    }

    /** Takes the sorted entries of a rebuild: each is the key, then a 4-byte record number. */
    public void load(KeySorter sorter) {
        clear();
        for (int i = 0; i < sorter.size(); i++) {
            byte[] entry = sorter.get(i);
            int n = entry.length - 4;
            int record = ((entry[n] & 0xff) << 24) | ((entry[n + 1] & 0xff) << 16) | ((entry[n + 2] & 0xff) << 8) | (entry[n + 3] & 0xff);
            insert(Arrays.copyOf(entry, n), record);
        }
    }

    /** Adds the records whose keys compare with the given ones as the condition says. */
    public void search(RowCollector rows, FilterColumn condition, byte[][] given) {
        NavigableMap<byte[], TypeCandidates> found;
        switch (condition.operator) {
            case FilterColumn.EQUAL:
                found = keys.subMap(given[0], true, given[0], true);
                break;
            case FilterColumn.LESS:
                found = keys.headMap(given[0], false);
                break;
            case FilterColumn.LESS_OR_EQUAL:
                found = keys.headMap(given[0], true);
                break;
            case FilterColumn.GREATER:
                found = keys.tailMap(given[0], false);
                break;
            case FilterColumn.GREATER_OR_EQUAL:
                found = keys.tailMap(given[0], true);
                break;
            case FilterColumn.BETWEEN:
                found = keys.subMap(given[0], true, given[1], true);
                break;
            default:
                throw new IllegalArgumentException("operator " + condition.operator);
        }
        for (Map.Entry<byte[], TypeCandidates> e : found.entrySet()) {
            TypeCandidates records = e.getValue();
            for (int i = 0; i < records.size(); i++) {
                rows.add(records.get(i));
            }
        }
    }
}
