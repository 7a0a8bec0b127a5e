package com.valsalia.sql;

import com.dorlafen.global.BlockSet;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.EntryList;
import com.dorlafen.global.Errors;
import com.dorlafen.global.IdSet;
import com.valsalia.country.ExternalSorter;

import java.sql.SQLException;

/**
 * A page of a compound index tag whose definition lacks flag 8 (IndexRoot.prepare), as
 * IndexRoot.writeNode starts it: a 12-byte header (attributes, 1 root and 2 leaf, the number of
 * keys, the pages left and right of it on its level, -1 for none) and its entries. A leaf packs
 * its keys: 12 more header bytes give its free space, the masks and bit widths of an entry's
 * record number and of the counts of the bytes it shares with the key before it and of its
 * trailing blanks, and the bytes an entry's packed part takes; the packed parts follow the
 * header and the bytes of each key that are neither shared nor blank are kept from the page's
 * end down. A branch entry holds the highest key below it, the record number of that key and the
 * child page, both most significant byte first. Keys are kept in order of their bytes, equal keys
 * in order of their record numbers.
 */
class ListIndexPage extends BTreePage {
    private int attributes;
    private long prevPage = -1L;
    private long nextPage = -1L;
    private byte[][] keys = new byte[0][];
    private long[] records = new long[0];
    private long[] children = new long[0];
    private boolean decoded = true;

    /** The root page of the tag root describes. */
    protected ListIndexPage(IndexRoot root) throws SQLException {
        super(root);
        load();
    }

    private ListIndexPage(ListIndexPage parent, long page) throws SQLException {
        super(parent, page);
        load();
    }

    /** Writes the header of an empty page of packed keys whose counts take bits bits each into data. */
    static void initNode(byte[] data, int attributes, int count, int free, long left, long right, int bits,
            int entryBytes) {
        writeHeader(data, attributes, count, left, right);
        int recordBits = entryBytes * 8 - 2 * bits;
        ByteCodec.writeInt(free, data, 12, 2);
        ByteCodec.writeLong(recordBits >= 32 ? 0xFFFFFFFFL : (1L << recordBits) - 1, data, 14, 4);
        data[18] = (byte) ((1 << bits) - 1);
        data[19] = data[18];
        data[20] = (byte) recordBits;
        data[21] = (byte) bits;
        data[22] = (byte) bits;
        data[23] = (byte) entryBytes;
    }

    /** The bits a count of up to keyLength bytes takes. */
    static int sizeFor(int keyLength) {
        int bits = 0;
        for (int n = keyLength; n > 0; n >>= 1) {
            bits++;
        }
        return bits;
    }

    private static void writeHeader(byte[] b, int attributes, int count, long left, long right) {
        ByteCodec.writeInt(attributes, b, 0, 2);
        ByteCodec.writeInt(count, b, 2, 2);
        ByteCodec.writeLong(left, b, 4, 4);
        ByteCodec.writeLong(right, b, 8, 4);
    }

    private boolean isLeaf() {
        return (attributes & 2) != 0;
    }

    private int keyLength() {
        return indexFile.keyLength;
    }

    private int pageSize() {
        return indexFile.getRowWidth();
    }

    private void load() throws SQLException {
        header = new byte[12];
        data = new byte[pageSize() - 12];
        indexFile.getIndex().readPage(pageNumber, header, data);
        attributes = ByteCodec.readUnsignedShort(header, 0, 2);
        count = ByteCodec.readUnsignedShort(header, 2, 2);
        prevPage = ByteCodec.readInt(header, 4, 4);
        nextPage = ByteCodec.readInt(header, 8, 4);
        decoded = false;
    }

    /**
     * Reads the entries of the page as it was read, on first use: a leaf's blanks are its index's
     * fill byte, which the index sets after it made its engine (IndexRoot.clearNullFlags).
     */
    private void decode() throws SQLException {
        if (decoded) {
            return;
        }
        decoded = true;
        int keyLength = keyLength();
        keys = new byte[count][];
        records = new long[count];
        children = new long[isLeaf() ? 0 : count];
        if (isLeaf()) {
            long recordMask = ByteCodec.readLong(data, 2, 4) & 0xFFFFFFFFL;
            int duplicateMask = data[6] & 0xff;
            int trailMask = data[7] & 0xff;
            int recordBits = data[8] & 0xff;
            int duplicateBits = data[9] & 0xff;
            int entryBytes = data[11] & 0xff;
            byte fill = indexFile.getFillByte();
            int end = data.length;
            byte[] previous = new byte[keyLength];
            for (int i = 0; i < count; i++) {
                long packed = 0;
                for (int b = entryBytes - 1; b >= 0; b--) {
                    packed = (packed << 8) | (data[12 + i * entryBytes + b] & 0xff);
                }
                records[i] = packed & recordMask;
                int duplicates = (int) (packed >>> recordBits) & duplicateMask;
                int trail = (int) (packed >>> (recordBits + duplicateBits)) & trailMask;
                int kept = keyLength - duplicates - trail;
                end -= kept;
                byte[] key = new byte[keyLength];
                System.arraycopy(previous, 0, key, 0, duplicates);
                System.arraycopy(data, end, key, duplicates, kept);
                java.util.Arrays.fill(key, duplicates + kept, keyLength, fill);
                keys[i] = key;
                previous = key;
            }
        } else {
            int entry = keyLength + 8;
            for (int i = 0; i < count; i++) {
                keys[i] = new byte[keyLength];
                System.arraycopy(data, i * entry, keys[i], 0, keyLength);
                records[i] = readBigEndian(data, i * entry + keyLength);
                children[i] = indexFile.scaleLong(readBigEndian(data, i * entry + keyLength + 4));
            }
        }
    }

    private static long readBigEndian(byte[] b, int offset) {
        return ((b[offset] & 0xffL) << 24) | ((b[offset + 1] & 0xffL) << 16) | ((b[offset + 2] & 0xffL) << 8)
                | (b[offset + 3] & 0xffL);
    }

    private static void writeBigEndian(long v, byte[] b, int offset) {
        b[offset] = (byte) (v >>> 24);
        b[offset + 1] = (byte) (v >>> 16);
        b[offset + 2] = (byte) (v >>> 8);
        b[offset + 3] = (byte) v;
    }

    /**
     * The data of a leaf holding keys and records from..to, or null when they don't fit in a page.
     * The packed part takes the fewest bytes, from three, that hold the largest record number and
     * the two counts.
     */
    private byte[] packLeaf(byte[][] keys, long[] records, int from, int to) {
        int keyLength = keyLength();
        int bits = sizeFor(keyLength);
        long largest = 0;
        for (int i = from; i < to; i++) {
            largest = Math.max(largest, records[i]);
        }
        int recordBits = Math.max(1, 64 - Long.numberOfLeadingZeros(largest));
        int entryBytes = Math.max(3, (recordBits + 2 * bits + 7) / 8);
        if (entryBytes > 8) {
            return null;
        }
        recordBits = entryBytes * 8 - 2 * bits;
        byte[] page = new byte[pageSize()];
        byte fill = indexFile.getFillByte();
        int end = page.length;
        int used = 24;
        byte[] previous = null;
        for (int i = from; i < to; i++) {
            byte[] key = keys[i];
            int duplicates = 0;
            if (previous != null) {
                while (duplicates < keyLength && previous[duplicates] == key[duplicates]) {
                    duplicates++;
                }
            }
            int trail = 0;
            while (trail < keyLength - duplicates && key[keyLength - 1 - trail] == fill) {
                trail++;
            }
            int kept = keyLength - duplicates - trail;
            used += entryBytes + kept;
            if (used > page.length) {
                return null;
            }
            end -= kept;
            System.arraycopy(key, duplicates, page, end, kept);
            long packed = records[i] | ((long) duplicates << recordBits) | ((long) trail << (recordBits + bits));
            int at = 24 + (i - from) * entryBytes;
            for (int b = 0; b < entryBytes; b++) {
                page[at + b] = (byte) (packed >>> (8 * b));
            }
            previous = key;
        }
        initNode(page, 0, 0, page.length - used, -1L, -1L, bits, entryBytes);
        byte[] result = new byte[page.length - 12];
        System.arraycopy(page, 12, result, 0, result.length);
        return result;
    }

    /** The data of a branch holding entries from..to; they fit when to - from is at most branchCapacity. */
    private byte[] packBranch(byte[][] keys, long[] records, long[] children, int from, int to) {
        int keyLength = keyLength();
        byte[] result = new byte[pageSize() - 12];
        for (int i = from; i < to; i++) {
            int at = (i - from) * (keyLength + 8);
            System.arraycopy(keys[i], 0, result, at, keyLength);
            writeBigEndian(records[i], result, at + keyLength);
            writeBigEndian(indexFile.unscaleLong(children[i]), result, at + keyLength + 4);
        }
        return result;
    }

    private int branchCapacity() {
        return (pageSize() - 12) / (keyLength() + 8);
    }

    /** Writes a page of the given entries at page. */
    private void writePage(long page, int attributes, byte[] pageData, int count, long left, long right)
            throws SQLException {
        byte[] head = new byte[12];
        writeHeader(head, attributes, count, left, right);
        indexFile.getIndex().writeAt(page, head, pageData);
    }

    /** Rewrites this page from its entries; false when a leaf's entries no longer fit. */
    private boolean store() throws SQLException {
        if (!isLeaf() && count > branchCapacity()) {
            return false;
        }
        byte[] packed = isLeaf() ? packLeaf(keys, records, 0, count) : packBranch(keys, records, children, 0, count);
        if (packed == null) {
            return false;
        }
        data = packed;
        writeHeader(header, attributes, count, prevPage, nextPage);
        dirty = true;
        changed = true;
        flush();
        return true;
    }

    private ListIndexPage child(int i) throws SQLException {
        BTreePage page = indexFile.getRow(this, children[i]);
        if (!(page instanceof ListIndexPage)) {
            page = new ListIndexPage(this, children[i]);
            indexFile.putRow(page);
        }
        return (ListIndexPage) page;
    }

    /** Compares key i with key and then, when record is not negative, its record with record. */
    private int compare(int i, byte[] key, long record) {
        int c = indexFile.compareRange(keys[i], 0, Math.min(key.length, keyLength()), key);
        if (c == 0 && record >= 0) {
            return Long.compare(records[i], record);
        }
        return c;
    }

    public void search(IdSet result, byte[][] keys, int operator, Object argument, int option) throws SQLException {
        decode();
        for (int i = 0; i < count; i++) {
            int match = matchEntry(indexFile, this.keys[i], 0, option, keys, operator, argument, !isLeaf());
            if (isLeaf()) {
                if ((match & 2) != 0) {
                    return;
                }
                if ((match & 1) != 0 && records[i] > 0) {
                    result.add(records[i]);
                }
            } else if ((match & 4) == 0) {
                child(i).search(result, keys, operator, argument, option);
                if ((match & 2) != 0) {
                    return;
                }
            }
        }
    }

    public void collect(IdSet result, ParamBlock filter, KeyLayout layout) throws SQLException {
        decode();
        for (int i = 0; i < count; i++) {
            int match = FilterCondition.matchRows(keys[i], indexFile, filter, layout);
            if (isLeaf()) {
                if ((match & 2) != 0) {
                    return;
                }
                if ((match & 1) != 0 && records[i] > 0) {
                    result.add(records[i]);
                }
            } else if ((match & 4) == 0) {
                child(i).collect(result, filter, layout);
                if ((match & 2) != 0) {
                    return;
                }
            }
        }
    }

    public int lookupValue(byte[] key) throws SQLException {
        decode();
        for (int i = 0; i < count; i++) {
            int c = compare(i, key, -1L);
            if (c >= 0) {
                if (!isLeaf()) {
                    return child(i).lookupValue(key);
                }
                return c == 0 ? (int) records[i] : 0;
            }
        }
        return 0;
    }

    /** The record number of the first entry equal to key, or 0 (DerivedIndexTable's wide lookup). */
    public long lookupPosition(byte[] key) throws SQLException {
        return lookupValue(key);
    }

    /** The record numbers of the entries in key order (a compound file's tag header offsets). */
    public BlockSet getBlockSet() throws SQLException {
        decode();
        BlockSet set = new BlockSet();
        for (int i = 0; i < count; i++) {
            if (isLeaf()) {
                set.add(records[i]);
            } else {
                BlockSet below = child(i).getBlockSet();
                for (int j = 0; j < below.getCount(); j++) {
                    set.add(below.getItem(j));
                }
            }
        }
        return set;
    }

    /** The keys in order (a compound file's tag names). */
    public EntryList getBlockList() throws SQLException {
        decode();
        EntryList list = new EntryList();
        for (int i = 0; i < count; i++) {
            if (isLeaf()) {
                list.add(keys[i].clone());
            } else {
                EntryList below = child(i).getBlockList();
                for (int j = 0; j < below.size(); j++) {
                    list.add(below.getEntry(j));
                }
            }
        }
        return list;
    }

    protected boolean insert(byte[] key, long record) throws SQLException {
        decode();
        byte[] full = new byte[keyLength()];
        java.util.Arrays.fill(full, indexFile.getFillByte());
        System.arraycopy(key, 0, full, 0, Math.min(key.length, full.length));
        if (!isLeaf() && count == 0 && parent == null) {
            // An emptied root holds its keys again as a leaf.
            attributes |= 2;
            children = new long[0];
        }
        if (!isLeaf()) {
            if (count == 0) {
                return false;
            }
            int i = 0;
            while (i < count - 1 && compare(i, full, record) < 0) {
                i++;
            }
            if (compare(i, full, record) < 0) {
                // Above every key: the last entry takes the new highest key.
                keys[i] = full;
                records[i] = record;
                store();
            }
            return child(i).insert(full, record);
        }
        int at = 0;
        while (at < count && compare(at, full, record) < 0) {
            at++;
        }
        if (indexFile.isUnique()
                && (at < count && compare(at, full, -1L) == 0 || at > 0 && compare(at - 1, full, -1L) == 0)) {
            if (indexFile.getFlags() == 2) {
                return false;
            }
            throw Errors.create("Failed to insert a duplicate key of Record " + record, 143360);
        }
        insertEntry(at, full, record, -1L);
        return true;
    }

    private void insertEntry(int at, byte[] key, long record, long childPage) throws SQLException {
        decode();
        keys = insertAt(keys, at, key);
        records = insertAt(records, at, record);
        if (!isLeaf()) {
            children = insertAt(children, at, childPage);
        }
        count++;
        if (!store()) {
            split();
        }
    }

    /**
     * Splits a page that is too full in two. A root keeps its page, which becomes a branch over
     * the two halves; any other page keeps the lower half and its parent gets an entry for the new
     * page of the upper half.
     */
    private void split() throws SQLException {
        int half = count / 2;
        boolean leaf = isLeaf();
        int kind = attributes & 2;
        long right = indexFile.getLength();
        long left = parent == null ? indexFile.getLength() : pageNumber;
        long leftPrev = parent == null ? -1L : prevPage;
        long rightNext = parent == null ? -1L : nextPage;
        byte[] lower = leaf ? packLeaf(keys, records, 0, half) : packBranch(keys, records, children, 0, half);
        byte[] upper = leaf ? packLeaf(keys, records, half, count) : packBranch(keys, records, children, half, count);
        writePage(right, kind, upper, count - half, left, rightNext);
        if (rightNext != -1L) {
            relink(rightNext, right, true);
        }
        byte[] lowerKey = keys[half - 1];
        long lowerRecord = records[half - 1];
        byte[] upperKey = keys[count - 1];
        long upperRecord = records[count - 1];
        indexFile.clearRows();
        if (parent == null) {
            writePage(left, kind, lower, half, leftPrev, right);
            attributes = 1;
            keys = new byte[][] {lowerKey, upperKey};
            records = new long[] {lowerRecord, upperRecord};
            children = new long[] {left, right};
            count = 2;
            prevPage = -1L;
            nextPage = -1L;
            store();
            return;
        }
        writePage(left, kind, lower, half, leftPrev, right);
        keys = java.util.Arrays.copyOfRange(keys, 0, half);
        records = java.util.Arrays.copyOfRange(records, 0, half);
        children = leaf ? children : java.util.Arrays.copyOfRange(children, 0, half);
        count = half;
        nextPage = right;
        data = lower;
        writeHeader(header, attributes, count, prevPage, nextPage);
        ListIndexPage up = (ListIndexPage) parent;
        int position = up.indexOf(pageNumber);
        up.keys[position] = lowerKey;
        up.records[position] = lowerRecord;
        up.insertEntry(position + 1, upperKey, upperRecord, right);
    }

    private int indexOf(long childPage) throws SQLException {
        decode();
        for (int i = 0; i < count; i++) {
            if (children[i] == childPage) {
                return i;
            }
        }
        throw Errors.create("Please reindex index expression " + indexFile.expression
                + ": Failed to find a child node at:" + childPage + " in his parent node.", 143360);
    }

    /** Points the left (or, when left is false, the right) link of the page at page to target. */
    private void relink(long page, long target, boolean left) throws SQLException {
        byte[] head = new byte[12];
        byte[] body = new byte[pageSize() - 12];
        indexFile.getIndex().readPage(page, head, body);
        ByteCodec.writeLong(target, head, left ? 4 : 8, 4);
        indexFile.getIndex().writeAt(page, head, body);
    }

    protected boolean delete(byte[] key, long record) throws SQLException {
        decode();
        byte[] full = new byte[keyLength()];
        java.util.Arrays.fill(full, indexFile.getFillByte());
        System.arraycopy(key, 0, full, 0, Math.min(key.length, full.length));
        for (int i = 0; i < count; i++) {
            int c = compare(i, full, -1L);
            if (isLeaf()) {
                if (c > 0) {
                    return false;
                }
                if (c == 0 && records[i] == record) {
                    removeEntry(i);
                    return true;
                }
            } else if (c >= 0) {
                if (child(i).delete(full, record)) {
                    return true;
                }
                if (c > 0) {
                    return false;
                }
            }
        }
        return false;
    }

    /** Removes entry i; an emptied page other than the root leaves its level and its parent. */
    private void removeEntry(int i) throws SQLException {
        decode();
        keys = removeAt(keys, i);
        records = removeAt(records, i);
        if (!isLeaf()) {
            children = removeAt(children, i);
        }
        count--;
        if (count == 0 && parent != null) {
            if (prevPage != -1L) {
                relink(prevPage, nextPage, false);
            }
            if (nextPage != -1L) {
                relink(nextPage, prevPage, true);
            }
            ListIndexPage up = (ListIndexPage) parent;
            int position = up.indexOf(pageNumber);
            indexFile.setPosition((int) pageNumber);
            indexFile.removeRow(this);
            up.removeEntry(position);
            return;
        }
        store();
    }

    /** Builds the tag from the sorted keys of es, each followed by its record number, into this root page. */
    public void bindKey(ExternalSorter es) throws SQLException {
        int keyLength = keyLength();
        int pointer = indexFile.getPointerSize();
        int n = es.size();
        byte[][] allKeys = new byte[n][];
        long[] allRecords = new long[n];
        byte[] row = new byte[keyLength + pointer];
        for (int i = 0; i < n; i++) {
            es.readEntry(i, row);
            allKeys[i] = java.util.Arrays.copyOf(row, keyLength);
            allRecords[i] = pointer >= 8 ? ByteCodec.readLong(row, keyLength, pointer)
                    : ByteCodec.readLong(row, keyLength, pointer) & ((1L << (8 * pointer)) - 1);
        }
        indexFile.clearRows();
        decoded = true;
        // Leaves are filled in order, each with as many keys as it holds; every level above takes
        // the highest key of each page below until one page holds them all.
        java.util.List<Object[]> level = new java.util.ArrayList<Object[]>();
        int from = 0;
        do {
            int to = from + 1;
            while (to < n && packLeaf(allKeys, allRecords, from, to + 1) != null) {
                to++;
            }
            to = Math.min(to, n);
            level.add(new Object[] {Integer.valueOf(from), Integer.valueOf(to)});
            from = to;
        } while (from < n);
        int kind = 2;
        byte[][] levelKeys = allKeys;
        long[] levelRecords = allRecords;
        long[] levelChildren = null;
        while (true) {
            if (level.size() == 1) {
                int[] range = range(level.get(0));
                keys = java.util.Arrays.copyOfRange(levelKeys, range[0], range[1]);
                records = java.util.Arrays.copyOfRange(levelRecords, range[0], range[1]);
                children = levelChildren == null ? new long[0] : java.util.Arrays.copyOfRange(levelChildren, range[0], range[1]);
                count = keys.length;
                attributes = 1 | kind;
                prevPage = -1L;
                nextPage = -1L;
                store();
                break;
            }
            long[] pages = new long[level.size()];
            for (int p = 0; p < pages.length; p++) {
                pages[p] = indexFile.getLength();
            }
            byte[][] upKeys = new byte[pages.length][];
            long[] upRecords = new long[pages.length];
            for (int p = 0; p < pages.length; p++) {
                int[] range = range(level.get(p));
                byte[] body = kind == 2 ? packLeaf(levelKeys, levelRecords, range[0], range[1])
                        : packBranch(levelKeys, levelRecords, levelChildren, range[0], range[1]);
                writePage(pages[p], kind, body, range[1] - range[0], p == 0 ? -1L : pages[p - 1],
                        p == pages.length - 1 ? -1L : pages[p + 1]);
                upKeys[p] = levelKeys[range[1] - 1];
                upRecords[p] = levelRecords[range[1] - 1];
            }
            levelKeys = upKeys;
            levelRecords = upRecords;
            levelChildren = pages;
            kind = 0;
            level = new java.util.ArrayList<Object[]>();
            int capacity = branchCapacity();
            for (int start = 0; start < pages.length; start += capacity) {
                level.add(new Object[] {Integer.valueOf(start), Integer.valueOf(Math.min(pages.length, start + capacity))});
            }
        }
        indexFile.seekBoolean(false);
    }

    private static int[] range(Object[] r) {
        return new int[] {((Integer) r[0]).intValue(), ((Integer) r[1]).intValue()};
    }

    private static byte[][] insertAt(byte[][] a, int at, byte[] v) {
        byte[][] b = new byte[a.length + 1][];
        System.arraycopy(a, 0, b, 0, at);
        b[at] = v;
        System.arraycopy(a, at, b, at + 1, a.length - at);
        return b;
    }

    private static long[] insertAt(long[] a, int at, long v) {
        long[] b = new long[a.length + 1];
        System.arraycopy(a, 0, b, 0, at);
        b[at] = v;
        System.arraycopy(a, at, b, at + 1, a.length - at);
        return b;
    }

    private static byte[][] removeAt(byte[][] a, int at) {
        byte[][] b = new byte[a.length - 1][];
        System.arraycopy(a, 0, b, 0, at);
        System.arraycopy(a, at + 1, b, at, a.length - at - 1);
        return b;
    }

    private static long[] removeAt(long[] a, int at) {
        long[] b = new long[a.length - 1];
        System.arraycopy(a, 0, b, 0, at);
        System.arraycopy(a, at + 1, b, at, a.length - at - 1);
        return b;
    }
}
