package com.valsalia.sql;

import com.dorlafen.global.ArraySearch;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.IntCollection;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.SqlErrors;
import com.valsalia.concurrent.FileLock;
import com.valsalia.concurrent.SharedFile;
import com.valsalia.value.IndexEntrySorter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One index (a tag) of an index file: its key expression and filter, and its keys in order, each
 * with the records that hold it. An index file starts with 'T' 'N' 'X' 1 and the count of its
 * tags; each tag is its name, key text and filter text (a 2-byte length and UTF-8 bytes each),
 * its flags (2 unique, 4 primary key), key length (2 bytes), direction (1 descending) and entry
 * count (4 bytes), then its entries: the key's bytes and a 4-byte record number.
 */
public class IndexEntry {
    private static final byte[] MAGIC = {'T', 'N', 'X', 1};

    private final SharedFile file;
    private List<IndexEntry> tags;
    private String name;
    private String keyText;
    private String filterText;
    /** The key expression, once bound to the table. */
    public Object expression;
    /** The filter records must meet to be indexed; null for all. */
    public Object filter;
    public int flags;
    public int keyLength;
    public boolean[] descending = new boolean[1];
    public boolean[] nullFlags = new boolean[1];
    /** The position of the key among the table's keys, from 1. */
    public int position = 1;
    public int entryCount;
    public Object tag;
    public int sortOrder;
    public final State state = new State();
    private final TreeMap<byte[], IntList> keys = new TreeMap<>(ArraySearch::compare);

    /** Whether the keys changed since the file was written. */
    public final class State {
        private boolean dirty;

        public void markDirty() {
            dirty = true;
        }

        public boolean isDirty() {
            return dirty;
        }
    }

    private IndexEntry(SharedFile file) {
        this.file = file;
        this.tag = this;
    }

    // ---------------------------------------------------------------- the file

    /** The tags of an index file. */
    public static IndexEntry[] load(SharedFile file, String charset) throws SQLException {
        byte[] all = new byte[(int) file.fileLength()];
        if (all.length > 0) {
            file.read(0L, all);
        }
        if (all.length < 8 || ArraySearch.compare(MAGIC, 0, all) != 0) {
            throw SqlErrors.create("Index file " + file.getFile() + " is no index file", 786689);
        }
        int[] at = {4};
        int count = readInt(all, at, 4);
        List<IndexEntry> tags = new ArrayList<>();
        for (int t = 0; t < count; t++) {
            IndexEntry e = new IndexEntry(file);
            e.name = readText(all, at);
            e.keyText = readText(all, at);
            e.filterText = readText(all, at);
            e.expression = e.keyText;
            e.filter = e.filterText.length() == 0 ? null : e.filterText;
            e.flags = all[at[0]++];
            e.keyLength = readInt(all, at, 2);
            e.descending[0] = all[at[0]++] == 1;
            int entries = readInt(all, at, 4);
            for (int i = 0; i < entries; i++) {
                byte[] key = ArraySearch.slice(all, at[0], e.keyLength);
                at[0] += e.keyLength;
                e.add(key, readInt(all, at, 4));
            }
            e.position = t + 1;
            tags.add(e);
        }
        for (IndexEntry e : tags) {
            e.tags = tags;
        }
        return tags.toArray(new IndexEntry[0]);
    }

    /** Writes the tags of new indexes, empty, into an index file. */
    public static void create(SharedFile file, boolean unique, IndexExpression[] keys, String charset)
            throws SQLException {
        List<IndexEntry> tags = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            IndexEntry e = new IndexEntry(file);
            e.name = keys[i].getName(charset);
            e.keyText = keys[i].text;
            e.filterText = keys[i].filterText == null ? "" : keys[i].filterText;
            e.flags = unique ? 2 : 0;
            e.keyLength = keys[i].keyLength;
            e.descending[0] = keys[i].descending;
            tags.add(e);
        }
        save(file, tags);
    }

    private static void save(SharedFile file, List<IndexEntry> tags) throws SQLException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MAGIC, 0, 4);
        writeInt(out, tags.size(), 4);
        for (IndexEntry e : tags) {
            writeText(out, e.name);
            writeText(out, e.keyText);
            writeText(out, e.filterText);
            out.write(e.flags);
            writeInt(out, e.keyLength, 2);
            out.write(e.descending[0] ? 1 : 0);
            writeInt(out, e.entryCount, 4);
            for (Map.Entry<byte[], IntList> k : e.keys.entrySet()) {
                for (int i = 0; i < k.getValue().size(); i++) {
                    out.write(k.getKey(), 0, e.keyLength);
                    writeInt(out, k.getValue().get(i), 4);
                }
            }
            e.state.dirty = false;
        }
        byte[] bytes = out.toByteArray();
        file.truncate(0);
        file.write(0L, bytes);
    }

    /** Writes the file again when a tag changed. */
    public void flush() throws SQLException {
        List<IndexEntry> all = tags == null ? java.util.Collections.singletonList(this) : tags;
        for (IndexEntry e : all) {
            if (e.state.isDirty()) {
                save(file, all);
                return;
            }
        }
    }

    /** Empties the tag and writes the file. */
    public static void rebuild(Object tag, SharedFile file, boolean unused, IndexEntry entry, boolean keep,
            int keyLength, int sortOrder, String charset) throws SQLException {
        entry.reset();
        entry.flush();
    }

    /** Empties all the tags of the file and writes it. */
    public static void rebuildAll(SharedFile file, boolean unused, IndexEntry[] entries, String charset)
            throws SQLException {
        for (int i = 0; i < entries.length; i++) {
            entries[i].reset();
        }
        if (entries.length > 0) {
            entries[0].flush();
        }
    }

    /** The other tags of the same file, or null when the file holds only this one. */
    public Object getChildren(String charset) {
        return tags != null && tags.size() > 1 ? tags : null;
    }

    public SharedFile getFile() {
        return file;
    }

    // ---------------------------------------------------------------- keys

    private void add(byte[] key, int record) {
        IntList records = keys.get(key);
        if (records == null) {
            records = new IntList(1);
            keys.put(key, records);
        }
        records.add(record);
        entryCount++;
    }

    /** The key's bytes: the value's text in keyLength bytes, padded with spaces; null as zeros. */
    public byte[] encodeKey(Object value, int flags, String charset) throws SQLException {
        byte[] key = new byte[keyLength];
        if (value == null) {
            return key;
        }
        byte[] bytes = value instanceof byte[] ? (byte[]) value : ObjectUtil.toBytes(value.toString(), charset);
        int n = Math.min(bytes.length, keyLength);
        System.arraycopy(bytes, 0, key, 0, n);
        java.util.Arrays.fill(key, n, keyLength, (byte) ' ');
        return key;
    }

    public synchronized boolean addKey(Object value, int record, int flags, String charset) throws SQLException {
        add(encodeKey(value, flags, charset), record);
        state.markDirty();
        return true;
    }

    public synchronized boolean removeKey(Object value, int record, int flags, String charset) throws SQLException {
        byte[] key = encodeKey(value, flags, charset);
        IntList records = keys.get(key);
        if (records == null || !records.removeValue(record)) {
            return false;
        }
        if (records.size() == 0) {
            keys.remove(key);
        }
        entryCount--;
        state.markDirty();
        return true;
    }

    /** The first record holding the key, or 0. */
    public synchronized int findRecord(byte[] key) {
        IntList records = keys.get(key);
        return records == null || records.size() == 0 ? 0 : records.get(0);
    }

    /** The records whose keys match: equal to the one key, or between two keys given. */
    public synchronized IntCollection openRowSet(RowSetRequest request, byte[][] key) {
        IntList rows = new IntList(16);
        Map<byte[], IntList> range = key.length > 1 ? keys.subMap(key[0], true, key[1], true)
                : keys.subMap(key[0], true, key[0], true);
        for (IntList records : (request != null && request.descending
                ? ((java.util.NavigableMap<byte[], IntList>) range).descendingMap() : range).values()) {
            for (int i = 0; i < records.size(); i++) {
                rows.add(records.get(i));
            }
        }
        return rows;
    }

    public synchronized void reset() {
        keys.clear();
        entryCount = 0;
        state.markDirty();
    }

    /** Takes the keys sorted into the writer: each entry its key and a 4-byte record number. */
    public synchronized void rebuildFrom(IndexEntrySorter writer) {
        keys.clear();
        entryCount = 0;
        for (int i = 0; i < writer.size(); i++) {
            byte[] entry = writer.get(i);
            add(ArraySearch.slice(entry, 0, keyLength), ByteUtil.readInt(entry, keyLength, 4));
        }
        state.markDirty();
    }

    /** What the index's keys sort by: their direction. */
    public Object getKeyDescriptor() {
        return descending;
    }

    public FileLock lock(boolean shared, int timeout) throws SQLException {
        return FileLock.lock(file.getLockKey(), Thread.currentThread(), -1, 1, shared, timeout);
    }

    public boolean isUnique() {
        return (flags & 6) != 0;
    }

    public String getName(String charset) {
        return name;
    }

    /** The name of the file the index is in. */
    public String getQualifier() {
        return file.getFile().getBaseName();
    }

    // ---------------------------------------------------------------- bytes

    private static int readInt(byte[] b, int[] at, int n) {
        int v = ByteUtil.readInt(b, at[0], n);
        at[0] += n;
        return v;
    }

    private static String readText(byte[] b, int[] at) {
        int n = readInt(b, at, 2);
        String s = new String(b, at[0], n, StandardCharsets.UTF_8);
        at[0] += n;
        return s;
    }

    private static void writeInt(ByteArrayOutputStream out, int v, int n) {
        byte[] b = new byte[n];
        ByteUtil.writeInt(v, b, 0, n);
        out.write(b, 0, n);
    }

    private static void writeText(ByteArrayOutputStream out, String s) {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        writeInt(out, b.length, 2);
        out.write(b, 0, b.length);
    }
}
