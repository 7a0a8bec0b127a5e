package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.Charsets;
import com.valsalia.global.IntList;
import com.valsalia.global.StringUtil;
import com.valsalia.sql.common.SqlTypes;
import com.valsalia.storage.AbstractStorage;
import com.valsalia.storage.Handle;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * One index of an index file, written from its callers (IndexedRecordFile, BTreeNode,
 * TextIndexSet and the text table): the 1024-byte header IndexedRecordFile.writeIndexHeader writes
 * at offset (0-3 the root page, 4-7 the head of the free pages, 12-13 the key length, 14 the
 * flags: 1 or 4 unique, 8 a filter; 504 and 506 the stored lengths of the expression and filter
 * texts from 512), and its B-tree, whose pages it reads and writes at their byte positions in the
 * storage. A directory at block 0 (loadIndexes) names each index with the block of its header.
 */
public class IndexFile extends KeyProvider {
    /** The root page. */
    public int size;
    /** Where the header is. */
    public int offset;
    /** 1 when a key may repeat, 2 when it is unique. */
    public int indexVersion;
    /** The index type (1 plain, 2 unique, 3 unique and primary), as the table's checks read it. */
    public int keyType;
    public boolean unique;
    public int ordinal;
    /** The free-page head changed and is not yet in the header. */
    public boolean pendingFlush;

    private final AbstractStorage[] storages;
    private final int fileOrdinal;
    private final String encoding;
    private int freeHead;
    private long nextPage;
    private BTreeNode tree;
    private final HashMap<Integer, BTreeNode> nodes = new HashMap<Integer, BTreeNode>();

    public IndexFile(AbstractStorage[] storages, int fileOrdinal, int offset, Object expression,
            Object filter, int ordinal, String encoding) throws SQLException {
        this.storages = storages;
        this.fileOrdinal = fileOrdinal;
        this.offset = offset;
        this.expression = expression;
        this.filter = filter;
        this.ordinal = ordinal;
        this.encoding = encoding;
        byte[] header = new byte[1024];
        getStorage().readAt(offset, header);
        size = ByteUtil.readInt(header, 0, 4);
        freeHead = ByteUtil.readInt(header, 4, 4);
        keyLength = ByteUtil.readInt(header, 12, 2);
        indexType = (header[14] & 4) != 0 ? 3 : (header[14] & 1) != 0 ? 2 : header[15] == 5 ? 4 : 1;
        unique = indexType == 2 || indexType == 3;
        indexVersion = unique ? 2 : 1;
        keyType = indexType;
        prefix = (header[502] & 1) != 0;
        if (offset != 0) {
            int exprLength = ByteUtil.readInt(header, 504, 2) - 1;
            int filterLength = ByteUtil.readInt(header, 506, 2) - 1;
            expressionText = StringUtil.decode(header, 512, exprLength, encoding);
            if (filterLength > 0) filterText = StringUtil.decode(header, 513 + exprLength, filterLength, encoding);
        }
    }

    /**
     * The indexes the directory at block 0 of storages[fileOrdinal] names, in key order; each
     * expression and filter is parsed from the text its header holds.
     */
    public static IndexFile[] loadIndexes(AbstractStorage[] storages, int fileOrdinal, String encoding)
            throws SQLException {
        IndexFile directory = new IndexFile(storages, fileOrdinal, 0, null, null, 0, encoding);
        com.valsalia.global.IndexedCursorList names = directory.getTree().collectKeys();
        IntList blocks = directory.getTree().readRows();
        IndexFile[] result = new IndexFile[names.getCount()];
        for (int i = 0; i < result.length; i++) {
            IndexFile index = new IndexFile(storages, fileOrdinal, blocks.get(i), null, null, i, encoding);
            index.expression = QueryRunner.fetchValue(0, index.expressionText, null);
            if (index.filterText != null) index.filter = QueryRunner.fetchValue(0, index.filterText, null);
            index.setValue(Charsets.toStringValue((byte[]) names.get(i), encoding).trim());
            result[i] = index;
        }
        return result;
    }

    public AbstractStorage getStorage() {
        return storages[fileOrdinal];
    }

    /** The index file's name, which the storage gives. */
    public Object getQualifier() {
        return getStorage();
    }

    /** The page reader and writer of the tree. */
    public IndexFile getTable() {
        return this;
    }

    public BTreeNode getTree() throws SQLException {
        if (tree == null) tree = new BTreeNode(this);
        return tree;
    }

    public int read(int pos, byte[] b) throws SQLException {
        return getStorage().readAt(pos, b);
    }

    public void readPage(int pos, byte[] header, byte[] data) throws SQLException {
        getStorage().writeTwoBlocksFromArrays(pos, header, data);
    }

    public void write(int pos, byte[] b) throws SQLException {
        getStorage().writeAt(pos, b);
    }

    public void writePage(int pos, byte[] header, byte[] data) throws SQLException {
        getStorage().writeBlocksAt(pos, header, data);
    }

    public BTreeNode getNode(int pageNo) {
        return nodes.get(pageNo);
    }

    public void addNode(BTreeNode node) {
        nodes.put(node.pageNo, node);
    }

    public void removeNode(BTreeNode node) {
        nodes.remove(node.pageNo);
    }

    public void removeNodeId(int pageNo) {
        nodes.remove(pageNo);
    }

    /** A freed page, else a new 512-byte page at the end of the storage. */
    public int allocatePage() throws SQLException {
        if (freeHead > 0) {
            int page = freeHead;
            byte[] next = new byte[4];
            read(page, next);
            freeHead = ByteUtil.readInt(next, 0, 4);
            pendingFlush = true;
            return page;
        }
        long end = Math.max(getStorage().getLength(), nextPage);
        end = (end + 511) / 512 * 512;
        nextPage = end + 512;
        return (int) end;
    }

    /** Puts a page that left the tree at the head of the free pages. */
    public void setFreeHead(int pageNo) throws SQLException {
        write(pageNo, ByteUtil.toBytes(freeHead));
        freeHead = pageNo;
        pendingFlush = true;
    }

    /** Writes the free-page head into the header; true when it had changed. */
    public boolean flush() throws SQLException {
        if (!pendingFlush) return false;
        write(offset + 4, ByteUtil.toBytes(freeHead));
        pendingFlush = false;
        return true;
    }

    /** Empties the tree: the root becomes an empty leaf and its old pages are left behind. */
    public void truncate() throws SQLException {
        nodes.clear();
        tree = null;
        freeHead = 0;
        pendingFlush = true;
        flush();
        byte[] root = new byte[512];
        BTreeNode.initHeader(root, 3, 0, 488, -1, -1, BTreeNode.bitLength(keyLength), 3);
        write(size, root);
    }

    public Handle lock(boolean shared, int timeout) throws SQLException {
        return getStorage().lockRegion(this, offset, 1, shared, timeout);
    }

    public Handle openHandle(boolean shared, int timeout) throws SQLException {
        return lock(shared, timeout);
    }

    /** A key as keyLength bytes, padded with zeros. */
    public byte[] padKey(byte[] key) {
        byte[] padded = new byte[keyLength];
        System.arraycopy(key, 0, padded, 0, Math.min(key.length, keyLength));
        return padded;
    }

    /** A key as the leaf and interior keys the tree's members take. */
    public byte[][] splitKey(byte[] key) {
        byte[] padded = padKey(key);
        return new byte[][] { padded, padded };
    }

    /** The value as a key of the expression's SQL type. */
    public byte[] encodeKey(Object value, String encoding) throws SQLException {
        return padKey(Charsets.encode(SqlTypes.getSqlType(expression), value, encoding));
    }

    public byte[] getKeyBytes(Object value, String encoding) throws SQLException {
        return encodeKey(value, encoding);
    }

    public byte[][] encodeKeys(Object value, String encoding) throws SQLException {
        return splitKey(encodeKey(value, encoding));
    }

    public byte[][] computeIndexKeys(Object value, String encoding) throws SQLException {
        return encodeKeys(value, encoding);
    }

    /** Adds the value's key for the record. */
    public boolean searchKey(Object value, int recordNo, String encoding) throws SQLException {
        return getTree().insertRecord(computeIndexKeys(value, encoding), recordNo);
    }

    public boolean removeKey(Object value, int recordNo, String encoding) throws SQLException {
        return getTree().deleteKey(computeIndexKeys(value, encoding), recordNo);
    }
}
