package com.valsalia.sql.access;

import com.valsalia.concurrent.RowSink;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.SqlSession;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The indexes of a table, each with its tree. A change of rows rebuilds the trees and writes
 * them back as index pages: leaves of entries (key, then the row's page in three bytes high
 * first and its row), and above them intermediate pages of one entry per child page (its last
 * entry and the child's page), up to the root page.
 */
class IndexSet {
    AccessIndex[] entries;
    IndexTree[] trees;

    IndexSet(AccessIndex[] entries, AccessTable table, RowSink session) throws SQLException {
        this.entries = entries;
        this.trees = new IndexTree[entries.length];
        for (int i = 0; i < entries.length; i++) {
            byte[] root = new byte[table.pageSize];
            int page = entries[i].lastRowId;
            if (page > 0) {
                session.read((long) page * table.pageSize, root);
            }
            trees[i] = new IndexTree(table, page, root);
        }
    }

    protected boolean contains(String name, String charset) {
        for (AccessIndex index : entries) {
            String n = index.getName(charset);
            if (n != null && n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    protected boolean hasPrimaryKey() {
        for (AccessIndex index : entries) {
            if (index.type == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * The values of the column at columnIndex, through an index that starts with it, once each in
     * the index's order (reversed unless asc); filter, when given, is a LIKE pattern the values
     * must match. Empty when no index starts with the column.
     */
    protected ObjectList getValues(SqlSession session, AccessTable table, boolean asc, int columnIndex, String filter) throws SQLException {
        ObjectList values = new ObjectList();
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].columnIds.length == 0 || entries[i].columnIds[0] != columnIndex) {
                continue;
            }
            Pattern like = filter == null ? null : like(filter);
            ArrayList<IndexTree.Entry> es = trees[i].entries(entries[i], table, table.database.lockManager.getPageFile());
            Object last = null;
            for (int k = 0; k < es.size(); k++) {
                IndexTree.Entry e = es.get(asc ? k : es.size() - 1 - k);
                Object v = e.values[0];
                if ((k > 0 && (v == null ? last == null : v.equals(last))) || (like != null && (v == null || !like.matcher(v.toString()).matches()))) {
                    last = v;
                    continue;
                }
                values.add(v);
                last = v;
            }
            break;
        }
        return values;
    }

    private static Pattern like(String pattern) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    /**
     * Builds index i from the table's rows and writes its pages.
     */
    protected void rebuild(int i, AccessTable table, RowSink session, String charset) throws SQLException {
        AccessIndex index = entries[i];
        IndexTree tree = trees[i];
        ArrayList<IndexTree.Entry> es = tree.entries(index, table, session);
        if (index.isUnique()) {
            tree.checkUnique(index, index.getName(charset));
        }
        if (tree.pageNumber <= 0) {
            return;
        }
        ArrayList<Integer> spare = new ArrayList<>();
        if (index.pageMap != null) {
            int p = 0;
            while ((p = index.pageMap.next(p, table.database, session)) != AccessTable.INVALID_PAGE) {
                if (p != tree.pageNumber) {
                    spare.add(p);
                }
            }
        }
        ArrayList<byte[]> level = new ArrayList<>();
        for (IndexTree.Entry e : es) {
            level.add(concat(e.key, pointer(e.position), null));
        }
        byte type = 4;
        int capacity = table.pageSize - AccessBuffer.entriesOffset(table.format);
        while (true) {
            ArrayList<ArrayList<byte[]>> chunks = split(level, capacity, (AccessBuffer.entriesOffset(table.format) - AccessBuffer.maskOffset(table.format)) * 8);
            if (chunks.size() <= 1) {
                writePage(tree.data, type, 0, 0, chunks.isEmpty() ? new ArrayList<>() : chunks.get(0), table);
                tree.write(session);
                break;
            }
            int[] pages = new int[chunks.size()];
            for (int c = 0; c < pages.length; c++) {
                if (!spare.isEmpty()) {
                    pages[c] = spare.remove(0);
                } else {
                    pages[c] = table.database.allocatePage(session);
                    if (index.pageMap != null) {
                        PageMap.update(pages[c], true, index.pageMap, table.database, session);
                    }
                }
            }
            ArrayList<byte[]> parents = new ArrayList<>();
            for (int c = 0; c < pages.length; c++) {
                byte[] page = new byte[table.pageSize];
                writePage(page, type, c == 0 ? 0 : pages[c - 1], c == pages.length - 1 ? 0 : pages[c + 1], chunks.get(c), table);
                session.write((long) pages[c] * table.pageSize, page);
                byte[] last = chunks.get(c).get(chunks.get(c).size() - 1);
                byte[] child = new byte[4];
                ByteArrays.writeInt(Integer.reverseBytes(pages[c]), child, 0, 4);
                parents.add(concat(type == 4 ? last : ArrayUtil.copyRange(last, 0, last.length - 4), child, null));
            }
            level = parents;
            type = 3;
        }
        for (int p : spare) {
            if (index.pageMap != null) {
                PageMap.update(p, false, index.pageMap, table.database, session);
            }
        }
    }

    private static byte[] concat(byte[] a, byte[] b, byte[] c) {
        byte[] r = new byte[a.length + b.length + (c == null ? 0 : c.length)];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        if (c != null) {
            System.arraycopy(c, 0, r, a.length + b.length, c.length);
        }
        return r;
    }

    /**
     * A row position as an index entry holds it: the page in three bytes, high first, then the
     * row.
     */
    private static byte[] pointer(byte[] position) {
        return new byte[] {position[0], position[1], position[2], position[3]};
    }

    private static ArrayList<ArrayList<byte[]>> split(ArrayList<byte[]> items, int capacity, int maxBits) {
        ArrayList<ArrayList<byte[]>> chunks = new ArrayList<>();
        ArrayList<byte[]> current = new ArrayList<>();
        int used = 0;
        for (byte[] item : items) {
            if (!current.isEmpty() && (used + item.length > capacity || used + item.length >= maxBits)) {
                chunks.add(current);
                current = new ArrayList<>();
                used = 0;
            }
            current.add(item);
            used += item.length;
        }
        if (!current.isEmpty()) {
            chunks.add(current);
        }
        return chunks;
    }

    private static void writePage(byte[] page, byte type, int previous, int next, ArrayList<byte[]> items, AccessTable table) {
        byte[] image = AccessBuffer.build(table, type, previous, next, 0, table.pageNumber, (short) 0);
        int mask = AccessBuffer.maskOffset(table.format);
        int pos = AccessBuffer.entriesOffset(table.format);
        int used = 0;
        for (byte[] item : items) {
            System.arraycopy(item, 0, image, pos + used, item.length);
            used += item.length;
            image[mask + used / 8] |= (byte) (1 << (used % 8));
        }
        ByteArrays.writeInt(table.pageSize - pos - used, image, 2, 2);
        System.arraycopy(image, 0, page, 0, page.length);
    }

    /**
     * Rebuilds every index after a row was added at position; a duplicate key in a unique index
     * fails before any index is written.
     */
    protected void insertRow(byte[] position, byte[] row, AccessTable table, RowSink session, String charset) throws SQLException {
        refresh(table, session, charset);
    }

    protected void removeRow(byte[] position, byte[] row, AccessTable table, RowSink session, String charset) throws SQLException {
        refresh(table, session, charset);
    }

    protected void updateRow(byte[] position, byte[] oldRow, byte[] newRow, AccessTable table, RowSink session, String charset) throws SQLException {
        refresh(table, session, charset);
    }

    private void refresh(AccessTable table, RowSink session, String charset) throws SQLException {
        for (int i = 0; i < trees.length; i++) {
            trees[i].reset();
            ArrayList<IndexTree.Entry> es = trees[i].entries(entries[i], table, session);
            if (entries[i].isUnique() && !es.isEmpty()) {
                trees[i].checkUnique(entries[i], entries[i].getName(charset));
            }
        }
        for (int i = 0; i < trees.length; i++) {
            rebuild(i, table, session, charset);
        }
    }
}
