package com.valsalia.expression;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.CharUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sorts the entries of an index being rebuilt: each written entry is a key of keyLength bytes
 * followed by the record number (rowLength bytes, as CharUtil.writeInt writes it). finish sorts
 * them by key (bytes unsigned, the order the encoded keys compare in), then record number, and
 * the index tree loads them in that order (KeySource). Written from TextTableStore, XmlTable and
 * IndexLoader, which write every record's entry, finish, test getCount and hand it to
 * BTreeNode.dumpAll; the sort kind, control block sizes, temporary name and options they pass
 * ask for nothing more from this in-memory sort.
 */
public class SortedFileBuilder implements KeySource {
    private final int entryLength;
    private final int keyLength;
    private final int rowLength;
    private List<byte[]> entries = new ArrayList<byte[]>();

    public SortedFileBuilder(int kind, int entryLength, int keyLength, int rowLength, int[] order,
            String tempName, FileOptions options) {
        this.entryLength = entryLength;
        this.keyLength = keyLength;
        this.rowLength = rowLength;
    }

    /** Adds a copy of one entry. */
    public void write(byte[] entry, int count, String encoding) throws SQLException {
        entries.add(Arrays.copyOf(entry, entryLength));
    }

    /** Puts the entries in order: key, then record number. */
    public void finish(int mode, String encoding) throws SQLException {
        entries.sort((a, b) -> {
            int c = Arrays.compareUnsigned(a, 0, keyLength, b, 0, keyLength);
            return c != 0 ? c : Integer.compare(recordOf(a), recordOf(b));
        });
    }

    private int recordOf(byte[] entry) {
        return CharUtil.readInt(entry, keyLength, rowLength);
    }

    public int getCount() {
        return entries.size();
    }

    public int size() {
        return entries.size();
    }

    public int capacity() {
        return Math.max(entries.size(), 1);
    }

    public void readKey(int i, byte[] key) {
        System.arraycopy(entries.get(i), 0, key, 0, keyLength);
    }

    public void readEntry(int i, byte[] entry) {
        CharUtil.writeBigEndian(recordOf(entries.get(i)), entry, 0, 4);
    }

    public void close() {
        entries = new ArrayList<byte[]>();
    }
}
