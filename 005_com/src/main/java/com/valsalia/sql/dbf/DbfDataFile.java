package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;
import com.dorlafen.sql.SqlValues;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.sql.AbstractIndexKey;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.IndexedCommand;
import com.valsalia.value.ExternalSorter;

import java.sql.SQLException;

/**
 * An NDX index file: a 512-byte header page, then 512-byte B-tree pages (DbfIndexNode). Header:
 * 0..3 root page, 4..7 page count, 12..13 key length, 14..15 keys per page, 16..17 key type (0
 * character, 1 numeric or date), 18..19 entry size, 23 unique flag, 24.. key expression.
 */
class DbfDataFile extends IndexedCommand {
    static final int PAGE_SIZE = 512;

    int entrySize;
    int entriesPerNode;
    boolean unique;

    private int pageCount;
    private boolean dirty = false;
    /**
     * -80298029 marks "not yet looked up", as in NtxIndex.
     */
    private int cachedSqlType = -80298029;

    protected DbfDataFile(AbstractByteStore[] stores, int number, StorageConfig config, String label) throws SQLException {
        super(stores, number, 0L, null, 1, config, label);
        refresh();
    }

    public int getBlockSize() {
        return PAGE_SIZE;
    }

    public int getSqlType() {
        if (cachedSqlType == -80298029)
            cachedSqlType = SqlValues.getSqlType(getData());
        return cachedSqlType;
    }

    /** A new page at the end of the file; the page count in the header grows by one. */
    public synchronized long nextKey() throws SQLException {
        long page = pageCount++;
        ByteCodec.writeIntLE(pageCount, keyBuffer, 4, 4);
        dirty = true;
        return page * PAGE_SIZE;
    }

    /** NDX keeps no list of free pages: a released page stays unused until the next reindex. */
    public synchronized void setPosition(int previous) throws SQLException {
    }

    public synchronized boolean setOption(boolean force) throws SQLException {
        if (dirty) {
            getCurrentIndex().writeFully(recordOffset, keyBuffer);
            dirty = false;
            return true;
        }
        return false;
    }

    public void refresh() throws SQLException {
        keyBuffer = new byte[PAGE_SIZE];
        getCurrentIndex().readAt(recordOffset, keyBuffer);
        rowCount = (long) ByteCodec.readUnsignedLE(keyBuffer, 0, 4) * PAGE_SIZE;
        pageCount = ByteCodec.readUnsignedLE(keyBuffer, 4, 4);
        position = ByteCodec.readUnsignedLE(keyBuffer, 12, 2);
        entriesPerNode = ByteCodec.readUnsignedLE(keyBuffer, 14, 2);
        entrySize = ByteCodec.readUnsignedLE(keyBuffer, 18, 2);
        unique = keyBuffer[23] != 0;
        setFlags(unique ? 2 : 1);
        flagArray = new boolean[]{false};
        intArray = new int[]{position};

        int end = 24;
        while (end < PAGE_SIZE && keyBuffer[end] != 0)
            end++;
        if (end > 24)
            errorText = StringUtil.newString(keyBuffer, 24, end - 24, label);

        parseIndexExpression(label, true);
        indexHandler = new DbfIndexNode(this, PAGE_SIZE);
    }

    public void load(ExternalSorter sorter) throws SQLException {
        ((DbfIndexNode) indexHandler).rebuildFromSource(sorter);
    }

    /**
     * Writes a fresh header for the key of columns[0] and an empty root page after it.
     */
    protected void build(ResourcePath path, AbstractByteStore store, AbstractIndexKey[] columns, String encoding, AbstractTable table)
            throws SQLException {
        store.truncate(0L);
        AbstractIndexKey key = columns[0];
        int keyLength = key.position;
        int size = (8 + keyLength + 3) & ~3;
        int perNode = (PAGE_SIZE - 4) / size;
        if (perNode < 2)
            throw SqlErrors.createSqlException("Key length " + keyLength + " is too long for an NDX index", 270337);
        byte[] header = new byte[PAGE_SIZE];
        ByteCodec.writeIntLE(1, header, 0, 4);
        ByteCodec.writeIntLE(2, header, 4, 4);
        ByteCodec.writeIntLE(keyLength, header, 12, 2);
        ByteCodec.writeIntLE(perNode, header, 14, 2);
        ByteCodec.writeIntLE(SqlValues.getSqlType(key.getData()) == java.sql.Types.VARCHAR
                || SqlValues.getSqlType(key.getData()) == java.sql.Types.CHAR ? 0 : 1, header, 16, 2);
        ByteCodec.writeIntLE(size, header, 18, 2);
        if ((key.getFlags() & 2) != 0)
            header[23] = 1;
        byte[] expression = StringUtil.getBytes(key.errorText, table.getCharset());
        if (expression.length > PAGE_SIZE - 25)
            throw SqlErrors.createSqlException("the length of " + key.errorText + " expression is over "
                    + (PAGE_SIZE - 25) + " bytes limitation.", 139264);
        ArrayUtil.copy(expression, header, 24);
        store.writeFully(0L, header);
        store.writeFully(PAGE_SIZE, new byte[PAGE_SIZE]);
    }

    /** A key is the value's bytes, blank-padded to the key length (on the left for a boolean expression). */
    protected byte[] buildKey(int length, Object value, String encoding) throws SQLException {
        byte[] key = com.dorlafen.global.ValueConverter.toBytes(value, encoding);
        if (key == null)
            key = new byte[0];
        if (key.length == length)
            return key;
        return IndexedCommand.isBooleanExpression(getData()) ? padLeft(key, length, (byte) 0x20) : padRight(key, length, (byte) 0x20);
    }
}
