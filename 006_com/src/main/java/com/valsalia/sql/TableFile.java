package com.valsalia.sql;

import java.sql.SQLException;
import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.TextCodec;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.data.ByteWriter;
import com.valsalia.data.RowSource;

/**
 * TableFile represents table header/index piece of an opened table.
 */
public class TableFile extends BaseTable {

    /** The header bytes. */
    public byte[] headerBytes;

    /** The offset. */
    public int offset = 0;

    /** The record count. */
    public int recordCount = 0;

    /** The table index. */
    public int tableIndex = 0;

    /** The parent. */
    private TableFile parent = null;

    /** The page store. */
    protected BTreePage pageStore = null;

    /** The Constant NONE. */
    static final int NONE = -1;

    /** The payload size. */
    protected int payloadSize;

    /** The leaf payload size. */
    protected int leafPayloadSize;

    /** The Constant FLAG_HIGH. */
    private static final short FLAG_HIGH = 0x0080;

    /** The Constant FLAG_MID. */
    private static final short FLAG_MID = 0x0040;

    /** The Constant FLAG_LOW. */
    private static final short FLAG_LOW = 0x0020;

    /** The type flags. */
    private short typeFlags;

    /** The flags. */
    protected int flags = 0;

    /** The version. */
    protected int version = 0;

    /** The header dirty. */
    private boolean headerDirty = false;

    /** The free block. */
    private int freeBlock = 0;

    /** The next free offset. */
    private int nextFreeOffset = 0;

    /**
     * Gets the root.
     * 
     * @return the root
     */
    public TableFile getRoot() {
        // Follows one level only: a table with a parent returns that parent as is.
        return parent == null ? this : this.parent;
    } // getRoot

    /**
     * Encodes the key with flag and cs and returns the result of the page store's delete for that
     * key and value.
     */
    protected boolean removeValue(Object key, int value, int flag, String cs)
            throws SQLException {
        return pageStore.delete(encode(key, flag, cs), value);
    }

    /**
     * Encodes the key the same way and returns the result of the page store's insert.
     */
    protected boolean writeValue(Object key, int value, int flag, String cs)
            throws SQLException {
        return pageStore.insert(encode(key, flag, cs), value);
    }

    /**
     * Allocate block.
     * 
     * @param blockSize
     *            the block size
     * @return the int
     * @throws SQLException
     *             the sQL exception
     */
    protected synchronized int allocateBlock(int blockSize) throws SQLException {
        // allocate new block
        int newBlock = (int) store.getLength();

        // Adjust to blocking boudary
        if ((newBlock % blockSize) != 0)
            newBlock += blockSize - (newBlock % blockSize);

        // Enlarge the file up to the end of the new block
        store.writeByteAt(newBlock + blockSize - 1, 0);

        // The new block starts at the file length rounded up to a multiple of blockSize, and
        // writing its last byte grows the file over the whole block. Example: a length of 1500
        // with blockSize 1024 gives 2048, a zero written at 3071, and a file of 3072 bytes.
        return newBlock;
    } // allocateBlock

    /**
     * Gets the free block.
     * 
     * @return the free block
     * @throws SQLException
     *             the sQL exception
     */
    protected synchronized int getFreeBlock() throws SQLException {
        // Only the root table, the one with no parent, keeps free-block state, and every child
        // delegates to it. A field value of -1 means no block is chained. The chain holds at most
        // one block, which is handed out and then cleared.
        if (parent == null) {
            int freeBlock = this.freeBlock;

            // free block chain ?
            if (this.freeBlock == -1) {
                // chain not used so far
                freeBlock = allocateBlock(pageSize);

                // remember the next offset
                nextFreeOffset = freeBlock + pageSize;
                // The header keeps the end of the newly allocated block at offset 8. Nothing
                // reaches the store until flushHeader runs.
                ByteUtils.writeInt(nextFreeOffset, headerBytes, 8, 4);
                headerDirty = true;
            } else {
                // remove from the chain
                this.freeBlock = -1;
                // -1 is stored in the header, and parseHeader reads both 0 and -1 as an empty
                // chain.
                ByteUtils.writeInt(this.freeBlock, headerBytes, 4, 4);
                headerDirty = true;
            }

            return freeBlock;
        } else
            // let parent decide
            return parent.getFreeBlock();
    } // getFreeBlock

    /**
     * Sets the free block.
     * 
     * @param block
     *            the new free block
     * @throws SQLException
     *             the sQL exception
     */
    protected synchronized void setFreeBlock(int block) throws SQLException {
        if (parent == null) {
            // Skipping an unchanged block keeps the header from being marked dirty for nothing. A
            // new block replaces whatever block was chained before.
            if (freeBlock != block) {
                freeBlock = block;
                ByteUtils.writeInt(freeBlock, headerBytes, 4, 4);
                headerDirty = true;
            }
        } else
            // let parent decide
            parent.setFreeBlock(block);
    } // setFreeBlock

    /**
     * Flush header.
     * 
     * @return true, if successful
     * @throws SQLException
     *             the sQL exception
     */
    protected synchronized boolean flushHeader() throws SQLException {
        // The parent is flushed first. The result is true when this table or any ancestor wrote
        // its header.
        boolean flushed = false;

        // give parent a chance
        if (parent != null)
            flushed = parent.flushHeader();

        // do I have to flush
        if (headerDirty) {
            // write back header
            store.writeAt(offset, headerBytes);

            // The dirty flag is cleared only after the write returns, so a failed write leaves the
            // header dirty.
            headerDirty = false;
            return true;

        } else
            // I did not have to flush but parent might have flushed
            return flushed;
    } // flushHeader

    /**
     * Write record.
     * 
     * @param input
     *            the input
     * @throws SQLException
     *             the sQL exception
     */
    public void flush(ByteWriter input) throws SQLException {
        // write to pages
        BTreePage.bulkLoad(pageStore, input, keyLength);

        // finally write back header
        flushHeader();
    }

    /**
     * Fetch rows.
     * 
     * @param tester
     *            the tester
     * @param firstBytes
     *            the first bytes
     * @return the selected rows
     * @throws SQLException
     *             the sQL exception
     */
    public IntList matchRows(RowSource tester, byte[][] firstBytes)
            throws SQLException {
        // Matching row values are gathered by the page store. The list starts with room for 5 and
        // grows.
        IntList selected = new IntList(5);
        pageStore.scanMatching(selected, tester, firstBytes);

        return selected;
    } // matchRows

    /**
     * Insert record.
     * 
     * @param keybytes
     *            the keybytes
     * @return the int
     * @throws SQLException
     *             the sQL exception
     */
    public int lookupIndex(final byte[] keybytes) throws SQLException {
        // Returns what the page store's findValue gives for the key bytes. Nothing is written
        // here.
        return pageStore.findValue(keybytes);
    } // lookupIndex

    /**
     * Instantiates a new table file.
     * 
     * @param store
     *            the store
     * @param offset
     *            the offset
     * @param parent
     *            the parent
     * @param tableName
     *            the table name
     * @param tableIndex
     *            the table index
     * @param charset
     *            the charset
     * @throws SQLException
     *             the sQL exception
     */
    public TableFile(AbstractStore store, int offset, TableFile parent,
            byte[] tableName, int tableIndex,String charset) throws SQLException {
        // offset and parent must be set before parseHeader, which reads the header at offset and
        // skips free-block tuning for child tables. When tableName is null, the expression loaded
        // from the header then gives its name, as a compound file's tag without a name takes it.
        super(store, true);

        this.offset = offset;
        this.parent = parent;

        setName(tableName);
        this.tableIndex = tableIndex;

        // load header
        parseHeader(charset);

        // an unnamed table is named by its expression
        if (tableName == null)
            setName(expression);
    } // TableFile

    /**
     * Load header.
     * 
     * @param charset
     *            the charset
     * @throws SQLException
     *             the sQL exception
     */
    protected void parseHeader(String charset) throws SQLException {
        // Header layout read here: record count at 0, free block at 4, next free offset at 8,
        // two-byte key length at 12, flags at 14, version at 15, page size at 36, a flag bit at
        // 502, and the filter and expression lengths at 506 and 510. Expression text lives in the
        // following 512 bytes.
        headerBytes = new byte[512];

        // read initial header
        store.readAt(offset, headerBytes);

        recordCount = ByteUtils.getIntSwapped(headerBytes, 0, 4);

        freeBlock = ByteUtils.getIntSwapped(headerBytes, 4, 4);

        nextFreeOffset = ByteUtils.getIntSwapped(headerBytes, 8, 4);

        keyLength = ByteUtils.getIntSwapped(headerBytes, 12, 2);

        // The byte is sign-extended, so 0xe0 becomes negative, but the bit tests only look at the
        // low eight bits. Bit 4 wins over bit 1 when both are set.
        flags = headerBytes[14];
        if ((flags & 4) != 0)
            tableType = 4;
        else if ((flags & 1) != 0)
            tableType = 2;
        else
            tableType = 1;

        // Only the highest of 0x80, 0x40 and 0x20 is kept. If none is set, typeFlags stays as it
        // was.
        if ((flags & FLAG_HIGH) != 0)
            typeFlags = FLAG_HIGH;
        else if ((flags & FLAG_MID) != 0)
            typeFlags = FLAG_MID;
        else if ((flags & FLAG_LOW) != 0)
            typeFlags = FLAG_LOW;

        // fine tuning on free block handling
        if (parent == null) {
            // A stored 0 means no chained free block and is normalized to the -1 that getFreeBlock
            // tests.
            if (freeBlock == 0)
                freeBlock = -1;

            // fine tuning next free offset
            int fileLen = (int) store.getLength();
            // A zero or out-of-range next free offset is reset to the current file length.
            if (nextFreeOffset == 0 || nextFreeOffset > (fileLen + pageSize))
                nextFreeOffset = fileLen;

        } // if

        version = headerBytes[15];
        // Version 5 adds mode bit 8 only for mode 1. writeHeader stores version 5 when the spec's
        // mode has bit 8.
        if (version == 5 && tableType == 1)
            tableType |= 8;

        // block size of a table
        pageSize = ByteUtils.getIntSwapped(headerBytes, 36, 2);

        if (pageSize == 0) // default value of 512 bytes
            pageSize = 512;

        // Example: a 1024-byte page leaves 1012 bytes of payload and 1000 for leaves, the same
        // blockSize - 24 that writeHeader gives the initial node.
        payloadSize = pageSize - 12;

        leafPayloadSize = pageSize - 24;

        // Tables without FLAG_HIGH carry expressions. FLAG_HIGH marks the meta table, which has
        // none.
        if (typeFlags != FLAG_HIGH) {
            int expressionLen, filterExpressionLen;

            descending = new boolean[] {
                    (headerBytes[502] & 0x0001) != 0
            }; // assume just one column

            this.keyLengths = new int[] { keyLength }; // assume just one column

            expressionLen = ByteUtils.getIntSwapped(headerBytes, 510, 2);
            filterExpressionLen = ByteUtils.getIntSwapped(headerBytes, 506, 2);

            byte[] expressionBytes = new byte[512];
            store.readAt(offset + 512, expressionBytes);

            // Stored lengths count one extra byte, so length - 1 bytes are decoded and 0 or 1
            // means empty. The filter starts right after that extra byte: a 4-byte expression is
            // stored with length 5 and the filter begins at byte 5. A filter is read only when an
            // expression exists.
            if (expressionLen > 1) {
                expression = TextCodec.decodeRange(expressionBytes, 0,
                        expressionLen - 1, charset);

                if (filterExpressionLen > 1)
                    conditionText = TextCodec.decodeRange(expressionBytes,
                            expressionLen, filterExpressionLen - 1, charset);

            }

            // parse expression
            SelectParser.parseExpressions(this, charset);
        } else {
            initExpression("");

            descending = new boolean[] { false }; // assume just one column
            this.keyLengths = new int[] { keyLength }; // assume just one column
        } // if
    } // parseHeader

    /**
     * Open tables from file.
     * 
     * @param store
     *            the store
     * @param charset
     *            the charset
     * @return the table file[]
     * @throws SQLException
     *             the sQL exception
     */
    public static TableFile[] openTables(AbstractStore store,
            String charset) throws SQLException {
        // Byte 14 of the first header decides the layout. With FLAG_HIGH, the file starts with a
        // meta table whose tree lists table names and header offsets.
        int flag = store.readByteAt(14L);

        if ((flag & FLAG_HIGH) != 0) {
            // open table 0
            BTreePage bTreePage = new BTreePage(new TableFile(store, 0, null,
                    null, 1, charset));

            // collect table offsets
            IntList offsets = bTreePage.collectValues();

            // A meta table with no entries falls through to the single-table path below.
            if ((null != offsets) && (offsets.size() > 0)) {
                TableFile[] tables = new TableFile[offsets.size()];

                // Names and offsets are paired by position, so both lists must come back in the
                // same order.
                ObjectArrayList list = bTreePage.buildEntries();

                byte[] tableName;
                byte[] buffer;

                for (int i = 0; i < tables.length; i++) {
                    tableName = (byte[]) list.get(i);

                    buffer = ByteArrayUtil.padBytes(tableName, (byte) 0);

                    tables[i] = new TableFile(store,
                            offsets.get(i),
                            bTreePage.tableFile, buffer, (i + 1),
                            charset);

                    // The constructor does not set pageStore, so it must be assigned before any
                    // key operation on the table.
                    tables[i].pageStore = new BTreePage(tables[i]);
                } // for
                return tables;
            }
        }

        // single page
        TableFile[] tables = new TableFile[1];

        // With neither 0x40 nor 0x20 set, the returned array still has length 1, but its only
        // entry is null.
        if ((flag & FLAG_MID) != 0 || (flag & FLAG_LOW) != 0) {
            tables[0] = new TableFile(store, 0, null, null, 1, charset);
            tables[0].pageStore = new BTreePage(tables[0]);
        } // if

        return tables;
    } // openTables

    /**
     * Creates a table.
     * 
     * @param store
     *            the store
     * @param isTemporary
     *            the is temporary
     * @param columnSpec
     *            the column spec
     * @param charset
     *            the charset
     * @throws SQLException
     *             the sQL exception
     */
    public static final void createTable(AbstractStore store,
            boolean isTemporary, ColumnSpec[] columnSpec, String charset)
            throws SQLException {
        ColumnSpec metaTable;

        metaTable = new ColumnSpec();
        // Meta table keys are table names cut or zero-padded to 10 bytes.
        metaTable.keyLength = 10;

        int maxLen = metaTable.keyLength;
        for (int i = 0; i < columnSpec.length; i++)
            if (maxLen < columnSpec[i].keyLength)
                maxLen = columnSpec[i].keyLength;

        int offset = 0;
        // blockSize follows the longest key among the meta table and all specs.
        int blockSize = getBlockSize(maxLen);

        int firstBlock = 1024;
        // With the block sizes getBlockSize returns, this yields the larger of 1024 and blockSize:
        // 1024 stays 1024, while 2048 gives 0 + 2048.
        if (firstBlock % blockSize != 0)
            firstBlock = firstBlock / blockSize + blockSize;

        // Write around two blocks
        writeHeader(offset, store, isTemporary, metaTable, true, firstBlock,
                blockSize, charset);

        BTreePage metaTree = new BTreePage(new TableFile(store, 0, null, null,
                1, charset));

        byte[][] names = new byte[columnSpec.length][metaTable.keyLength];

        int[] firstOffsets = new int[columnSpec.length];

        // Write back metatable
        for (int i = 0; i < columnSpec.length; i++) {
            byte[] tableName = Equality.toBytes(columnSpec[i]
                    .name, charset);

            // record name on meta table
            int minLen = tableName.length <= metaTable.keyLength ? tableName.length
                    : metaTable.keyLength;
            // Example: "ORDERS" encodes to 6 bytes followed by 4 zero bytes. A name over 10 bytes
            // keeps only its first 10, so two long names can end up equal.
            for (int j = 0; j < minLen; j++)
                names[i][j] = tableName[j];

            for (int j = minLen; j < metaTable.keyLength; j++)
                names[i][j] = 0;

            // write the table header
            offset = (firstBlock + blockSize) * (i + 1);
            firstOffsets[i] = offset;
            // Table i gets its header at (firstBlock + blockSize) * (i + 1), with offset +
            // firstBlock recorded as its first block. Example: with 1024-byte blocks, table 0 is
            // at 2048 and table 1 at 4096.
            writeHeader(offset, store, isTemporary, columnSpec[i], false,
                    offset + firstBlock, blockSize, charset);
        } // for

        // Update tree
        for (int i = 0; i < columnSpec.length; i++)
            metaTree.insert(names[i], firstOffsets[i]);

        // write back updated meta tree nodes
        metaTree.flush();
    } // createTable

    /**
     * Write header.
     * 
     * @param offset
     *            the offset
     * @param store
     *            the store
     * @param isTemporary
     *            the is temporary
     * @param columnSpec
     *            the column spec
     * @param isMetaTable
     *            the is meta table
     * @param firstBlock
     *            the first block
     * @param blockSize
     *            the block size
     * @param charset
     *            the charset
     * @throws SQLException
     *             the sQL exception
     */
    protected static final void writeHeader(int offset, AbstractStore store,
            boolean isTemporary, ColumnSpec columnSpec, boolean isMetaTable,
            int firstBlock, int blockSize, String charset) throws SQLException {
        // Write around two blocks
        int headerSize = 1024;
        // As in createTable, this gives the larger of 1024 and blockSize, so the header is at
        // least 1024 bytes and the expression area at 512 always fits.
        if (headerSize % blockSize != 0)
            headerSize = headerSize / blockSize + blockSize;

        byte[] headerBytes = new byte[headerSize];

        // Offset 0 receives firstBlock here.
        ByteUtils.writeInt(firstBlock, headerBytes, 0, 4);
        // Still no free block
        ByteUtils.writeInt(0, headerBytes, 4, 4);

        // Still first offset
        ByteUtils.writeInt(0, headerBytes, 8, 4);

        // Key length
        ByteUtils.writeInt(columnSpec.keyLength, headerBytes, 12, 2);

        // 0xe0 sets all three type bits, so parseHeader and openTables see FLAG_HIGH for the meta
        // table.
        if (isMetaTable) {
            // Meta table ...
            headerBytes[14] = (byte) 0xe0;
            headerBytes[15] = 1;

            // Block size
            ByteUtils.writeInt(blockSize, headerBytes, 36, 2);

            headerBytes[504] = 1; // minimal length

            headerBytes[506] = 1; // minimal length

            headerBytes[510] = 1;
        } else {
            // Normal table or index table ...
            headerBytes[14] = 0x20;

            // Every table written at a nonzero offset also gets 0x40.
            if (offset != 0)
                headerBytes[14] |= 0x40;

            // mode flags
            if (!isTemporary && (columnSpec.flags & 2) == 0) {
                // Reached only for non-temporary specs without mode bit 2, which get flag 4 when
                // mode bit 4 is set. Temporary specs and those with mode bit 2 get flag 1, which
                // parseHeader reads back as mode 2.
                if ((columnSpec.flags & 4) != 0)
                    headerBytes[14] |= 4;
            } else
                headerBytes[14] |= 1;

            // 0x08 marks a filter.
            if (columnSpec.filter != null)
                // with filter
                headerBytes[14] |= 0x08;

            headerBytes[15] = 2;

            if ((columnSpec.flags & 8) != 0)
                headerBytes[15] = 5;

            // Block size
            ByteUtils.writeInt(blockSize, headerBytes, 36, 2);

            // deleted column flag
            if (columnSpec.unique[0])
                headerBytes[502] |= 0x01;

            // expression
            byte[] expressionBytes = TextCodec.encode(
                    columnSpec.expression,charset);

            // The stored length is the byte count plus one and must fit in 512, so a 511-byte
            // expression is stored as 512.
            if (expressionBytes.length > 511)
                throw ErrorFactory.create("the length of "
                        + columnSpec.expression
                        + " expression is over 511 bytes limitation.",
                        139264);

            // The extra byte is why parseHeader decodes length - 1 bytes.
            int expressionLen = expressionBytes.length + 1;

            ByteUtils.writeInt(expressionLen, headerBytes, 510, 2); // expression size

            ByteUtils.writeInt(expressionLen, headerBytes, 504, 2);

            ByteArrayUtil.copyInto(expressionBytes, headerBytes, 512);

            if (columnSpec.filter != null) {
                byte[] filterExpressionBytes = TextCodec.encode(
                        columnSpec.filterExpression,charset);

                // The filter follows the expression and its extra byte within the same 512 bytes.
                // Example: a 10-byte expression has length 11, leaving room for a filter of up to
                // 500 bytes.
                if (filterExpressionBytes.length > (511 - expressionLen))
                    throw ErrorFactory.create("the length of "
                            + columnSpec.expression
                            + " for "
                            + columnSpec.filterExpression
                            + " expression is over 510 bytes limitation.",
                            139264);

                ByteArrayUtil.copyInto(filterExpressionBytes, headerBytes,
                        512 + expressionLen);

                ByteUtils.writeInt(
                        filterExpressionBytes.length + 1, headerBytes,
                        506, 2); // filter
            } else
                ByteUtils.writeInt(1, headerBytes, 506, 2); // No filter
        } // if (isMetaTable)

        // Initial node block
        byte[] nodeBytes = new byte[blockSize];
        BTreePage.initHeader(nodeBytes, 3, 0, blockSize - 24, -1, -1,
                BTreePage.bitLength(columnSpec.keyLength), 3);

        // Write back buffers
        store.writePair(offset, headerBytes, nodeBytes);
    } // writeHeader

    /**
     * Gets the block size.
     * 
     * @param keyLength
     *            the key length
     * @return the block size
     */
    protected static int getBlockSize(int keyLength) {
        // Example: a 100-byte key gets 2048-byte blocks and a 200-byte key gets 4096.
        return (keyLength <= 64) ? 1024
                : (keyLength <= 128) ? 2048
                        : 4096;
    } // getBlockSize

} // class TableFile
