/*
 * Reads, creates and bulk-loads a single-key B-tree index file made of 1024-byte pages, with a
 * header page at offset 0 that is mirrored in keyBuffer. refresh, called from the constructor,
 * parses that header into the key length, entry length, keys per page, expression, filter, unique
 * and descending settings. initializeHeader writes a fresh header and an empty node page, and
 * buildIndexTree fills the file from a sorted ExternalSorter. nextKey and setPosition maintain a
 * chain of reusable pages whose head sits at header offset 8, and setOption writes the header back
 * when it has changed. buildKey encodes values as fixed-length keys, reworking signs and negative
 * digits for ordering, and compareRange compares keys with a collation for text and as raw bytes
 * otherwise.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.LongValue;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.sql.SqlValues;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.paradox.ByteArrayList;
import com.valsalia.sql.AbstractIndexKey;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.IndexedCommand;
import com.valsalia.value.ExternalSorter;

import java.sql.SQLException;
import java.sql.Types;

class NtxIndex extends IndexedCommand {
    static final int FIRST_PAGE = 0;
    /**
     * Size of the header page and of every node page this code writes.
     */
    protected static final int PAGE_SIZE = 1024;

    /**
     * Reports the descending flag read from header byte 280; when it is set, buildIndexTree reads
     * the sorter from its last row backwards.
     */
    public boolean isHidden() {
        return flagArray[0];
    }

    /**
     * Bytes per stored entry: a 4-byte child pointer at 0, a 4-byte record value at 4 and the key
     * from 8, so 8 plus the key length.
     */
    protected int entryLength = 0;
    /**
     * Read from header offset 18, where initializeHeader stores twice its entries-per-page value;
     * buildIndexTree uses it as the page capacity.
     */
    protected int keysPerPage = 0;
    /**
     * Read from header offset 16; passed as the scale when numeric keys are formatted in buildKey.
     */
    protected int keyCapacity = 0;
    /**
     * Same value that mapDbfTypeToSql returns for an unknown code; here it means the SQL type has
     * not been looked up yet.
     */
    private int cachedSqlType = -80298029;

    /**
     * Set whenever the header copy in keyBuffer changes; setOption writes the header only while
     * this is set, then clears it.
     */
    private boolean dirty = false;

    public int getBlockSize() {
        return PAGE_SIZE;
    }

    public int getSqlType() {
        if (cachedSqlType == -80298029)
            cachedSqlType = SqlValues.getSqlType(getData());
        return cachedSqlType;
    }

    /**
     * Head of the chain of reusable pages, kept equal to header bytes 8..11; FIRST_PAGE (0) means
     * the chain is empty.
     */
    private int rootPage = NtxIndex.FIRST_PAGE;
    private short collationType;

    /**
     * Returns a file position for a page: a freshly allocated aligned page when the chain is empty
     * or the index is lockable, otherwise the chain head. Popping reads the next link from the
     * head page's first 4 bytes straight into header bytes 8..11. A link that is not a multiple of
     * 1024, is at most 1024, or lies at or past the file end empties the chain; for example 1500
     * and 1024 are dropped, while 4096 inside the file is kept.
     */
    public synchronized long nextKey() throws SQLException {
        if (rootPage == NtxIndex.FIRST_PAGE || lockable) {
            return allocateAligned(NtxIndex.PAGE_SIZE);
        } else {
            int temp = rootPage;
            getCurrentIndex().readRange(rootPage, this.keyBuffer, 8, 4);
            rootPage = ByteCodec.readUnsignedLE(keyBuffer, 8, 4);
            if (rootPage != FIRST_PAGE
                    && (rootPage % NtxIndex.PAGE_SIZE != 0 || rootPage <= NtxIndex.PAGE_SIZE || rootPage >= getCurrentIndex().getEnd())) {
                // The stored page link is invalid, so reset it
                rootPage = NtxIndex.FIRST_PAGE;
                ByteCodec.writeIntLE(rootPage, keyBuffer, 8, 4);
            }
            dirty = true;
            return temp;
        }
    }

    /**
     * Pushes the page at previous onto the reusable chain: its first 4 bytes receive the old head,
     * then previous becomes the head in both the field and the header copy, which is saved on the
     * next setOption.
     */
    public synchronized void setPosition(int previous) throws SQLException {
        getCurrentIndex().writeBytesAt(previous, keyBuffer, 8, 4);
        this.rootPage = previous;
        ByteCodec.writeIntLE(rootPage, keyBuffer, 8, 4);
        dirty = true;
    }

    /**
     * With a lockable index and force, bumps the change counter at header byte 2 and writes that
     * one byte immediately, so a later needsSync comparison sees the change. It then writes the
     * full header only if it is dirty, and returns true only in that case.
     */
    public synchronized boolean setOption(boolean force) throws SQLException {
        if (this.lockable && force) {
            keyBuffer[2]++;
            getCurrentIndex().writeBytesAt(this.recordOffset + 2, keyBuffer, 2, 1);
        }
        if (dirty) {
            getCurrentIndex().writeFully(recordOffset, keyBuffer);
            dirty = false;
            return true;
        }
        return false;
    }

    /**
     * Compares the change counter at byte 2 before and after rereading the first 16 header bytes.
     * The reread also replaces cached bytes 0..15, including offsets 4 and 8, but does not update
     * the rootPage field.
     */
    protected boolean needsSync() throws SQLException {
        byte b = keyBuffer[2];
        getCurrentIndex().readRange(FIRST_PAGE, this.keyBuffer, 0, 16);
        return (b != keyBuffer[2]);
    }

    /**
     * Bulk-loads the tree from rows the sorter already holds in order, with position as the key
     * length.
     */
    public void load(ExternalSorter sorter) throws SQLException {
        buildIndexTree(this, sorter, this.position);
    }

    /**
     * Adds the promoted entry in keyBuffer to level depth, with its child pointer set to
     * writePosition. If that level already holds keysPerPage entries, they first go into one
     * internal page whose rightmost pointer is writePosition. That page is written one page
     * further on, and the entry is promoted a level higher pointing at it. Returns the last
     * position written, so the caller keeps appending after it.
     */
    private final static int writeSubtree(ByteArrayList[] stack, int depth, NtxIndex ntx, int writePosition,
                                          byte[] pageBuffer, byte[] keyBuffer, int keysPerPage) throws SQLException {
        if (stack[depth].getSize() == keysPerPage) {
            for (int i = 0; i < keysPerPage; i++) {
                int offset = ByteCodec.readUnsignedLE(pageBuffer, 2 + i * 2, 2);
                ArrayUtil.copy(stack[depth].getRow(i), 0, pageBuffer, offset, ntx.entryLength);
            }
            int nextWritePosition = writePosition + pageBuffer.length;
            BTreeNode.writeCount(pageBuffer, keysPerPage);// for its lower level
            int offset = ByteCodec.readUnsignedLE(pageBuffer, 2 + keysPerPage * 2, 2);
            ByteCodec.writeIntLE(writePosition, pageBuffer, offset, 4);// for this page

            // Write the upper level node
            ntx.getCurrentIndex().writeFully(nextWritePosition, pageBuffer);

            stack[depth].removeRange(0, keysPerPage);
            // Clears the rightmost pointer so the shared page buffer does not carry it into the
            // next page built from it.
            ArrayUtil.clear(pageBuffer, offset, 4);
            ByteCodec.writeIntLE(nextWritePosition, keyBuffer, 0, 4);
            writePosition = writeSubtree(stack, depth + 1, ntx, nextWritePosition, pageBuffer, keyBuffer, keysPerPage);

        } else {
            ByteCodec.writeIntLE(writePosition, keyBuffer, 0, 4);
            stack[depth].add(ArrayUtil.copyOf(keyBuffer));
        }

        return writePosition;
    }

    /**
     * Writes pages one after another, each one page past the last, starting at 1024 just after the
     * header. Leaves are written as they fill, with full internal pages in between. The entry that
     * would overflow a leaf becomes a separator pointing at that leaf and is held in per-level
     * stacks. The stacks are packed into internal pages at the end, and the last page written is
     * recorded as the root at header offset 4.
     */
    private final static void buildIndexTree(NtxIndex ntx, ExternalSorter sorter, int distance) throws SQLException {
        // Initialize stack
        int keysPerPage = ntx.keysPerPage;
        // Finds the tree height from the row count. With keysPerPage 10 and 250 rows, testHeight
        // goes 10, 100, 1000, so the height is 3 and there are two stack levels. With no rows the
        // height is 1, there is no stack, and only one empty leaf is written at 1024.
        int height = 1;
        int testHeight = keysPerPage;
        while (testHeight < sorter.getRowCount()) {
            testHeight *= keysPerPage;
            height++;
        }
        ByteArrayList stack[] = new ByteArrayList[height - 1];
        for (int i = 0; i < stack.length; i++)
            stack[i] = new ByteArrayList(200L);

        byte[] buffer = new byte[ntx.entryLength];
        byte[] keyBuffer = new byte[ntx.entryLength];
        int keyCount = 0;
        // Template page whose slot offset table is already filled in; the offset of slot i is read
        // from bytes 2 + i*2.
        byte[] emptyPageBuffer = new byte[PAGE_SIZE];
        BTreeNode.writeOffsets(emptyPageBuffer, keysPerPage, buffer.length);
        byte[] pageBuffer = new byte[PAGE_SIZE];
        System.arraycopy(emptyPageBuffer, 0, pageBuffer, 0, emptyPageBuffer.length);

        // Write leaf nodes while stacking non-leaf nodes
        int write = 0;
        int subTreeKeysPerPage = keysPerPage;
        for (int i = 0; i < sorter.getRowCount(); i++) {
            // With more than two stack levels, leaves take one key fewer while the lowest stack
            // level holds more than half of keysPerPage plus one, up to keysPerPage entries.
            if (stack.length > 2 && stack[0].getSize() > keysPerPage / 2 + 1 && stack[0].getSize() <= keysPerPage) {
                subTreeKeysPerPage = keysPerPage - 1;
            } else {
                subTreeKeysPerPage = keysPerPage;
            }
            // Descending indexes take rows starting from the end of the sorter. Key bytes go to
            // offset 8 and the record value to offset 4, then those 4 bytes are reversed in place.
            if (ntx.flagArray[0]) {
                sorter.readRecord(sorter.getRowCount() - 1 - (long) i, buffer, 8);
                sorter.readValueAt(sorter.getRowCount() - 1 - (long) i, buffer, 4);
            } else {
                sorter.readRecord((long) i, buffer, 8);
                sorter.readValueAt((long) i, buffer, 4);
            }
            ArrayUtil.reverse(buffer, 4, 4);

            if (subTreeKeysPerPage > keyCount) // it's not full, keep buffering to pageBuffer
            {
                int offset = ByteCodec.readUnsignedLE(pageBuffer, 2 + keyCount * 2, 2);
                ArrayUtil.copy(buffer, 0, pageBuffer, offset, buffer.length);
                keyCount++;
            } else // it's full, write the buffer
            {
                // The current entry does not go into the full leaf. It is promoted with a pointer
                // to the leaf just written, and its pointer bytes are cleared afterwards so the
                // next leaf starts clean.
                int nextWrite = write + pageBuffer.length;
                BTreeNode.writeCount(pageBuffer, keyCount); // mark number of keys in this buffer
                ntx.getCurrentIndex().writeFully(nextWrite, pageBuffer);
                write = writeSubtree(stack, 0, ntx, nextWrite, pageBuffer, buffer, keysPerPage);
                keyCount = 0;
                ArrayUtil.clear(buffer, 0, 4);
            }
        }

        // Writes the last leaf, which may be partly filled or empty.
        int nextWrite = write + pageBuffer.length;
        BTreeNode.writeCount(pageBuffer, keyCount); // mark number of keys in this buffer
        ntx.getCurrentIndex().writeFully(nextWrite, pageBuffer);
        write = nextWrite;

        // Write non-leaf nodes from stack
        for (int j = 0; j < stack.length; j++) {
            // Each stack level, lowest first, is packed into internal pages. lastWritePosition,
            // the last page written before this level starts, becomes the rightmost pointer of the
            // level's final page.
            int lastWritePosition = write;

            System.arraycopy(emptyPageBuffer, 0, pageBuffer, 0, emptyPageBuffer.length);
            keyCount = 0;
            for (int i = 0; i < stack[j].getSize(); i++) {
                if (keysPerPage > keyCount) // it's not full, keep buffering to pageBuffer
                {
                    int offset = ByteCodec.readUnsignedLE(pageBuffer, 2 + keyCount * 2, 2);
                    ArrayUtil.copy(stack[j].getRow(i), 0, pageBuffer, offset, buffer.length);
                    keyCount++;
                } else // it's full, write the buffer
                {
                    // When a page is full, its rightmost pointer is set to the position of the
                    // page that will follow it and the page is written. i is then stepped back so
                    // the entry that did not fit starts the next page.
                    int offset = ByteCodec.readUnsignedLE(pageBuffer, 2 + keyCount * 2, 2);
                    write += pageBuffer.length;
                    ByteCodec.writeIntLE(write + pageBuffer.length, pageBuffer, offset, 4);
                    BTreeNode.writeCount(pageBuffer, keyCount); // mark number of keys in this buffer
                    ntx.getCurrentIndex().writeFully(write, pageBuffer);
                    keyCount = 0;
                    i--;
                }
            }
            int offset = ByteCodec.readUnsignedLE(pageBuffer, 2 + keyCount * 2, 2);
            ByteCodec.writeIntLE(lastWritePosition, pageBuffer, offset, 4);
            write += pageBuffer.length;
            BTreeNode.writeCount(pageBuffer, keyCount);
            ntx.getCurrentIndex().writeFully(write, pageBuffer);
            stack[j].clear();
        }

        // Update the header page
        ByteCodec.writeIntLE(write, ntx.keyBuffer, 4, 4);
        // After offset 4 receives the root position, the reusable chain is emptied and the whole
        // header is saved at recordOffset.
        ByteCodec.writeIntLE(FIRST_PAGE, ntx.keyBuffer, 8, 4);
        ntx.getCurrentIndex().writeFully(ntx.recordOffset, ntx.keyBuffer);

    }

    /**
     * Reads the header right away, so every field refresh parses is set when construction returns.
     */
    protected NtxIndex(AbstractByteStore[] fd, int number, StorageConfig cfg, String label,
                       short collationType) throws SQLException {
        super(fd, number, 0L, null, 1, cfg, label);
        this.collationType = collationType;
        refresh();
    }

    /**
     * Text keys are ordered by DbfCollator using the stored collation type. All other types
     * compare data as a byte prefix of hbase at hoffset, and length is not used.
     */
    public int compareRange(byte[] hbase, int hoffset, int length, byte[] data) {
        switch (getSqlType()) {
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                int result = DbfCollator.compare(collationType, hbase, hoffset, length, data, 0,
                        data.length);
                return result;
            default:
                return ArrayUtil.comparePrefix(hbase, hoffset, data);
        }
    }

    /**
     * Replaces keyBuffer with the header page read at recordOffset and derives the index settings
     * from fixed offsets, using label as the charset for the text fields. parseIndexExpression and
     * the new BTreeNode come last, after every header field has been parsed.
     */
    public void refresh() throws java.sql.SQLException {
        this.keyBuffer = new byte[PAGE_SIZE];
        getCurrentIndex().readAt(this.recordOffset, keyBuffer);
        // Offset 4 holds the page position written by initializeHeader and buildIndexTree; it is
        // kept here in rowCount.
        this.rowCount = ByteCodec.readUnsignedLE(keyBuffer, 4, 4);
        this.rootPage = ByteCodec.readUnsignedLE(keyBuffer, 8, 4);
        this.position = ByteCodec.readUnsignedLE(keyBuffer, 14, 2);
        entryLength = 8 + position;
        this.keyCapacity = ByteCodec.readUnsignedLE(keyBuffer, 16, 2);
        this.keysPerPage = ByteCodec.readUnsignedLE(keyBuffer, 18, 2);

        // Read expression
        int i, end = 22 + 256;
        // The expression is the text up to the first zero byte within 256 bytes; an empty
        // expression leaves errorText unchanged.
        for (i = 22; i < end; i++) {
            if (keyBuffer[i] == 0)
                break;
        }
        if (i > 22)
            this.errorText = StringUtil.newString(keyBuffer, 22, i - 22, label);

        // Read unique byte;
        if ((keyBuffer[278] & 1) != 0) // bit as 1 means "yes"
            setFlags(2);
        else // bit as 0 means "no"
            setFlags(1);

        // Read descending byte
        this.flagArray = new boolean[]{(keyBuffer[280] & 1) != 0};

        intArray = new int[]{position};

        // Filter expression
        for (i = 282, end = 282 + 256; i < end; i++) {
            if (keyBuffer[i] == 0)
                break;
        }
        if (i > 282)
            sourceName = StringUtil.newString(keyBuffer, 282, i - 282, label);

        // Signature
        byte[] tagBytes = ArrayUtil.copyUntil(keyBuffer, 538, 12, (byte) 0);

        // Index structure
        parseIndexExpression(label, true);
        indexHandler = new BTreeNode(this);
    }

    /**
     * Lays out a new file: a header page at 0 and one empty node page at 1024, whose position is
     * also stored at header offset 4. Page capacity follows from the key length as ((1024 - 2) /
     * (key + 10) - 1) / 2. A key of 10 gives 1022 / 20 = 51, then 50 / 2 = 25, stored at offset
     * 20, with the doubled 50 at offset 18. A key of 200 gives 1022 / 210 = 4, then 1, and is
     * rejected as too long.
     */
    protected final static void initializeHeader(AbstractByteStore RAF, boolean uniqueConstraint, ColumnInfo info,
                                                 int keyCapacity, String encoding) throws SQLException {
        // Write the header page
        byte[] buffer = new byte[PAGE_SIZE];
        buffer[0] = 6;
        buffer[2] = 1;
        ByteCodec.writeIntLE(NtxIndex.PAGE_SIZE, buffer, 4, 4);

        // Entry length, key length and key capacity
        ByteCodec.writeIntLE(info.position + 8, buffer, 12, 2);
        ByteCodec.writeIntLE(info.position, buffer, 14, 2);

        ByteCodec.writeIntLE(keyCapacity, buffer, 16, 2);

        final int entriesPerPage = ((buffer.length - 2) / (2 + info.position + 8) - 1) >> 1;
        if (entriesPerPage < 2)
            throw SqlErrors.createSqlException("Key length " + info.position + "is too long",
                    270337);
        int entriesLength = entriesPerPage << 1;
        ByteCodec.writeIntLE(entriesLength, buffer, 18, 2);
        ByteCodec.writeIntLE(entriesPerPage, buffer, 20, 2);

        byte[] names =StringUtil.getBytes(info.errorText, encoding);
        if (names.length > 256)
            throw SqlErrors.createSqlException(
                    "the length of " + info.errorText + " expression" + " is over 256 bytes limitation.",
                    139264);
        ArrayUtil.copy(names, buffer, 22);

        // The index is unique when the argument or flag 2 says so; flag 4 raises an error only
        // when neither does.
        if (uniqueConstraint || (info.getFlags() & 2) != 0)
            buffer[278] = 1;// if unique
        else if ((info.getFlags() & 4) != 0)
            throw SqlErrors.createSqlException("NTX index files can't support PRIMARY KEY",
                    270337);
        if (info.flagArray[0])
            buffer[280] = 1;

        // The filter text is written only when getMeta is non-null, and like the expression it
        // must encode to at most 256 bytes.
        if (info.getMeta() != null) {
            byte[] filters = StringUtil.getBytes(info.sourceName, encoding);
            if (filters.length > 256)
                throw SqlErrors
                        .createSqlException("the length of " + info.sourceName
                                        + " expression" + " is over 256 bytes limitation.",
                                139264);
            ArrayUtil.copy(filters, buffer, 282);
        }

        byte[] tagBytes= ValueConverter.toBytes(info.getIndexName(encoding),encoding);
        ArrayUtil.copy(tagBytes, buffer, 538, 12);
        RAF.writeFully(FIRST_PAGE, buffer);

        ArrayUtil.clear(buffer);
        buffer = new byte[PAGE_SIZE];
        BTreeNode.writeOffsets(buffer, entriesLength, 8 + info.position);
        RAF.writeFully(buffer.length, buffer);
    }

    protected void build(ResourcePath filename, AbstractByteStore RAF, AbstractIndexKey[] columns,
                         String encoding, AbstractTable table) throws SQLException {
        // Truncating first discards all old pages. The header is then rebuilt from the first key
        // column's settings, using the table's charset.
        RAF.truncate(0L);
        initializeHeader(RAF, false, columns[0], ((NtxIndex) columns[0]).keyCapacity, table.getCharset());
    }

    /**
     * Rewrites the header's expression and filter areas from getData and getMeta, clearing each
     * 256-byte area first so no tail of longer old text remains. It then saves through setOption
     * without bumping the change counter.
     */
    public void reset() throws SQLException {
        byte[] deft =StringUtil.getBytes(this.getData().toString(), label);
        byte[] filter=getMeta() != null ? StringUtil.getBytes(this.getMeta().toString(), label) : null;
        if (deft.length > 256 || (filter != null && filter.length > 256))
            throw SqlErrors.createSqlException("the length of expression is over 256 bytes limitation.",
                    139264);
        ArrayUtil.clear(keyBuffer, 22, 256);
        ArrayUtil.copy(deft, keyBuffer, 22, deft.length);
        ArrayUtil.clear(keyBuffer, 282, 256);
        if (filter != null)
            ArrayUtil.copy(filter, keyBuffer, 282, filter.length);
        dirty = true;
        setOption(false);
    }

    /**
     * Encodes a value as a key of the given length according to the index's SQL type; a non-null
     * value of any unmatched type raises an SQLException.
     */
    protected byte[] buildKey(int length, Object value, String encoding) throws SQLException {
        int type = getSqlType();
        // Null becomes length spaces for text and binary types, length '0' characters for date
        // types, and zero bytes for any other type.
        if (value == null) {
            byte[] result = new byte[length];
            switch (type) {
                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.LONGVARCHAR:
                case Types.CHAR:
                case Types.VARCHAR:
                    for (int i = 0; i < result.length; i++)
                        result[i] = ' ';
                    break;
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    for (int i = 0; i < result.length; i++)
                        result[i] = '0';
                    break;
            }
            return result;
        }
        switch (type) {
            case Types.BIT: {
                byte[] result = new byte[1];
                if (ValueConverter.toBoolean(value, encoding))
                    result[0] = 'T';
                else
                    result[0] = 'F';
                return result;
            }
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER: {
                int value2 = ValueConverter.toInt(value, encoding);
                // Flips the sign bit so unsigned order matches signed order: 5 becomes 0x80000005
                // and 0 becomes 0x80000000, while -1 becomes 0x7FFFFFFF, which is below both.
                if (value2 >= 0)
                    value2 = 0x80000000 | value2;
                else
                    value2 = 0x7fffffff & value2;
                return ByteCodec.intToBytes(value2);
            }
            case Types.BIGINT:
            case 1112: {
                // A LongValue supplies its raw long; other values go through toScaledLong. The
                // same sign-bit flip is then applied across 64 bits.
                long value2 = value instanceof LongValue
                        ? ((LongValue) value).getValue()
                        : ValueConverter.toScaledLong(value, encoding);
                if (value2 >= 0)
                    value2 = 0x8000000000000000l | value2;
                else
                    value2 = 0x7fffffffffffffffl & value2;
                return ByteCodec.longToBytes(value2);
            }
            case Types.DATE: {
                byte[] result = com.valsalia.paradox.DateUtil.toEightByteDate(ValueConverter.toDateWithFallbacks(value, encoding,null));
                return result;
            }
            case Types.TIME:
            case Types.TIMESTAMP: {
                return com.valsalia.paradox.DateUtil.toEightByteDate(ValueConverter.toDateWithFallbacks(value, encoding,null));
            }
            case Types.REAL:
            case Types.DOUBLE:
            case Types.FLOAT: {

                byte[] result = ByteCodec.longToBytes(ValueConverter
                        .doubleToLongBits(ValueConverter.toDoubleWithFallbacks(value, encoding, null)));
                // Non-negative doubles get the top bit of byte 0 set, and negative ones have every
                // byte inverted. So 1.0 (0x3FF0...) becomes 0xBFF0..., while -1.0 (0xBFF0...)
                // becomes 0x400F...FF and sorts below it.
                if ((result[0] & 0x80) == 0)
                    result[0] = (byte) (result[0] | 0x80);
                else
                    for (int i = 0; i < result.length; i++)
                        result[i] = (byte) (result[i] ^ 0xFF);
                return result;
            }
            case Types.DECIMAL:
            case Types.NUMERIC: {
                // Formats the number with keyCapacity as its scale; the resulting decimal text
                // itself becomes the key.
                String value2=ValueConverter
                        .toScaledBigDecimal(value, keyCapacity, encoding).toString();
                byte[] source = StringUtil.getBytes(value2,encoding);
                byte[] result;

                // Negative values: drop the sign and map the digits so that
                // larger magnitudes sort lower

                boolean comparingNegative = source[0] == '-';
                // Negative values lose the '-', and each digit is swapped for a character whose
                // code falls as the digit rises, while the point is kept; -12.5 becomes +*.'
                // before padding.
                if (comparingNegative) {
                    // remove the leading '-' sign;
                    source = ArrayUtil.copyRange(source, 1, source.length - 1);
                    for (int i = 0; i < source.length; i++)
                        switch (source[i]) {
                            case '0':
                                source[i] = ',';
                                break;
                            case '1':
                                source[i] = '+';
                                break;
                            case '2':
                                source[i] = '*';
                                break;
                            case '3':
                                source[i] = ')';
                                break;
                            case '4':
                                source[i] = '(';
                                break;
                            case '5':
                                source[i] = '\'';
                                break;
                            case '6':
                                source[i] = '&';
                                break;
                            case '7':
                                source[i] = '%';
                                break;
                            case '8':
                                source[i] = '$';
                                break;
                            case '9':
                                source[i] = '#';
                                break;
                        }
                }

                // Shorter keys are left-padded to length with '0', or with ',' (the mapped zero)
                // for negatives. At length 6, -12.5 gives ,,+*.' and 12.5 gives 0012.5; text
                // longer than length is an overflow error.
                if (source.length == length)
                    result = source;
                else if (source.length < length) {
                    result = new byte[length];
                    int left = result.length - source.length;
                    byte prefix = (byte) (comparingNegative ? ',' : '0');
                    for (int i = 0; i < left; i++)
                        result[i] = prefix;
                    for (int i = 0; i < source.length; i++)
                        result[left + i] = source[i];
                } else {
                    throw SqlErrors.createSqlException(
                            "Overflow Error: Can't set a numeric value in NTX index file!",
                            139264);
                }

                return result;
            }
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY: {
                byte[] result = ValueConverter.toBytes(value, encoding);
                // Binary and text keys are padded with spaces to length: on the left when the
                // index expression is boolean, on the right otherwise.
                if (result.length != length) {
                    if (IndexedCommand.isBooleanExpression(this.getData()))
                        result = padLeft(result, length, (byte) 0x20);
                    else
                        result = padRight(result, length, (byte) 0x20);
                }
                return result;
            }
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR: {
                byte[] result = ValueConverter.toBytes(value, encoding);
                if (result.length != length) {
                    if (IndexedCommand.isBooleanExpression(this.getData()))
                        result = padLeft(result, length, (byte) 0x20);
                    else
                        result = padRight(result, length, (byte) 0x20);
                }
                return result;
            }
        }
        throw SqlErrors.createSqlException(
                "Failed to transfer class " + value.getClass().getName() + ": " + value
                        + " to byte[] because data type is " + type + ".",
                139264);
    }

}
