/*
 * Reads a single-key B-tree index header, encodes column values into byte-comparable keys, keeps
 * freed pages on a list linked from the header, and can rebuild the whole tree from sorted keys.
 * refreshState reads the 1024-byte header page at offset into data; readRecordNumber and seekTo
 * pop and push pages on the free list and mark the header dirty, and advance writes it back.
 * bindParameter rebuilds the file: buildIndexFile writes leaf pages in key order from offset 1024,
 * writeLeafChain promotes the key after each full page to the level above, and the header finally
 * names the last page written as the root.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.Coerce;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.StringCodec;
import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.expression.Expressions;
import com.valsalia.expression.SortedKeys;
import com.valsalia.sql.common.Money;
import com.valsalia.time.Dates;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Clipper .NTX index file.
 */
class NtxIndex extends DbfIndex {
    /**
     * Empty free-list marker in header bytes 8-11.
     */
    static final int     NO_PAGE   = 0;
    /**
     * The header and every tree page are this size; buildIndexFile places pages at successive
     * multiples of it.
     */
    protected static final int     PAGE_SIZE = 1024;

    /**
     * Bytes per entry: 4-byte child page offset, 4-byte record number, then keyLength key bytes.
     */
    protected int       recordSize    = 0;
    protected int       entriesPerPage = 0;
    /**
     * Header bytes 16-17; encodeKey passes it to Coerce.toBigDecimal for NUMERIC and DECIMAL keys.
     */
    protected int       keySize        = 0;

    protected NtxIndex(ConcurrentFile[] files, int offset, String fieldName, short ordinal) throws SQLException {
        super(files, offset, 0, null, 1, fieldName, ordinal);
        refreshState();
    }

    @Override
    protected void refreshState() throws SQLException {
        // Header layout: root page offset at 4, free-list head at 8, key length at 14, keySize at
        // 16, entries per page at 18.
        data = new byte[PAGE_SIZE];
        getFile().read(offset, data);
        status = ByteCodec.readInt(data, 4, 4);
        this.freePage = ByteCodec.readInt(this.data, 8, 4);
        this.keyLength = ByteCodec.readInt(this.data, 14, 2);
        this.recordSize = 8 + this.keyLength;
        this.keySize = ByteCodec.readInt(this.data, 16, 2);
        this.entriesPerPage = ByteCodec.readInt(this.data, 18, 2);

        int len;
        // The expression is bytes 22-277 up to the first zero; the second expression uses bytes
        // 282-537 the same way.
        for (len = 22; len<278 && this.data[len]!=0; len++) {}
        if (len>22)
            expression = StringCodec.decode(this.data, 22, len-22, this.fieldName);

        // Bit 0 of byte 278 selects kind 2, bit 0 of byte 280 descending order.
        if ((this.data[278] & 1) != 0)
            this.kind = 2;
        else
            this.kind = 1;
        this.descending = (new boolean[]{(this.data[280] & 1) != 0});

        for (len = 282; len<538 && this.data[len]!=0; len++) {}
        if (len>282)
            this.secondExpression = StringCodec.decode(this.data, 282, len-282, this.fieldName);

        // Tag name: 12 bytes from 538, zero bytes trimmed.
        this.setTag(ArrayOps.copyTrimmed(this.data, 538, 12, (byte) 0));
        this.parseIndexExpression(this.fieldName, false);
        key = new BTreeNode(this);
    }

    /**
     * usedLength is the width for string, numeric-text and null keys.
     */
    @Override
    protected byte[] computeIndexBytes(int usedLength, Object value, String charset) throws SQLException {
        return encodeKey(countRecords(), value, usedLength, keySize, charset);
    }

    // -80298029 marks a field type that has not been resolved yet
    private int cachedFieldType = -80298029;

    /**
     * Returns the key's java.sql.Types code, taken from the parsed expression on first use and
     * cached.
     */
    @Override
    protected int countRecords() {
        if (cachedFieldType == -80298029) cachedFieldType = Expressions.getDataType(parsedExpression);
        return cachedFieldType;
    }

    /**
     * Takes a page from the free list, or appends a new page when the list is empty.
     */
    @Override
    protected synchronized int readRecordNumber() throws SQLException {
        int p;
        if (this.freePage != NO_PAGE && super.directIo == false) {
            p = this.freePage;
            // The freed page's first 4 bytes hold the next link that seekTo stored there; it is
            // read into header bytes 8-11 to become the new head.
            getFile().read(freePage, super.data, 8, 4);
            freePage = ByteCodec.readInt(super.data, 8, 4);
            // A next link that is not a multiple of 1024, not past the first page, or not inside
            // the file empties the list, e.g. 1500 or 1024 is dropped while 3072 in an 8192-byte
            // file is kept.
            if (freePage != NO_PAGE && (freePage % PAGE_SIZE != 0 || freePage <= PAGE_SIZE || freePage >= getFile().length())) {
                freePage = NO_PAGE;
                ByteCodec.writeInt(this.freePage, super.data, 8, 4);
            }
            headerDirty = true;
        }
        else {
            // directIo or an empty list appends a new page aligned to 1024.
            p = appendAlignedOffset(PAGE_SIZE);
        }
        return p;
    }

    private int freePage = NO_PAGE;
    private boolean headerDirty = false;

    /**
     * Puts the page at the head of the free list.
     */
    @Override
    protected synchronized void seekTo(int recno) throws SQLException {
        // The page is linked to the old head before it becomes the new head.
        getFile().write(recno, data, 8, 4);
        this.freePage = recno;
        ByteCodec.writeInt(this.freePage, data, 8, 4);
        headerDirty = true;
    }

    @Override
    protected synchronized boolean advance(boolean desModifiedInDirectIo) throws SQLException {
        // In direct I/O with changes, byte 2 of the header is incremented and that one byte
        // written.
        if (directIo && desModifiedInDirectIo) {
            // bump the change counter in the header
            data[2]++;
            getFile().write(offset + 2, data, 2, 1);
        }

        // Returns true only when the whole header was written.
        if (headerDirty) {
            getFile().write(offset, data);
            headerDirty = false;
            return true;
        }
        return false;
    }

    /**
     * Adds key to the entry list of level, pointing at page p. When that level already holds
     * entriesPerPage entries, they are written as a new page after p whose rightmost pointer is p,
     * and the key is pointed at that new page and carried up one level in the same way. Returns
     * the offset of the last page written, which the caller continues from.
     */
    private static final int writeLeafChain(ObjectList[] node, int level, NtxIndex ntx, int p, byte[] w,
                                            byte[] key, int entriesPerPage) throws SQLException {
        if (node[level].size() == entriesPerPage) {
            for (int i = 0; i<entriesPerPage; i++) {
                // Slot byte positions come from the page's slot table at 2+2i, which
                // buildIndexFile sets up from a template made by BTreeNode.fillSlots.
                int pos = ByteCodec.readInt(w, 2+(i<<1), 2);
                ArrayOps.copy((byte[]) node[level].get(i), 0, w, pos, ntx.recordSize);
            }
            int thePage = p;
            p+=w.length;
            BTreeNode.writeKeyCount(w, entriesPerPage);
            int pos = ByteCodec.readInt(w, 2+(entriesPerPage<<1), 2);
            ByteCodec.writeInt(thePage, w, pos, 4);
            ntx.getFile().write(p, w);
            node[level].removeRange(0, entriesPerPage);
            ArrayOps.clear(w, pos, 4);
            ByteCodec.writeInt(p, key, 0, 4);
            p = writeLeafChain(node, level+1, ntx, p, w, key, entriesPerPage);
        }
        else {
            ByteCodec.writeInt(p, key, 0, 4);
            node[level].add(ArrayOps.duplicate(key));
        }
        return p;
    }

    /**
     * Writes the leaves in sorted order, then one closing page per upper level, then the header.
     * E.g. with 4 entries per page and 11 keys: levels is 2, leaves hold keys 0-3 at 1024 and 5-8
     * at 2048, keys 4 and 9 go up pointing at them, key 10 ends in the leaf at 3072, and the page
     * at 4096 holds keys 4 and 9 with rightmost pointer 3072 and becomes the root.
     */
    private static final void buildIndexFile(NtxIndex headerPage, SortedKeys tab, int fieldLength) throws SQLException {
        int entriesPerPage = headerPage.entriesPerPage;
        int levels = 1;
        // levels is 1 plus the number of times entriesPerPage is multiplied before reaching
        // tab.size(); node holds the levels above the leaves, none when all keys fit in one page.
        for (int i = entriesPerPage; i<tab.size(); levels++) i*=entriesPerPage;
        ObjectList[] node = new ObjectList[levels-1];
        for (int i = 0; i<node.length; i++) node[i] = new ObjectList(200);
        byte[] w = new byte[headerPage.recordSize];
        byte[] key = new byte[headerPage.recordSize];
        int recordNumber = 0;
        byte[] ntxPage = new byte[PAGE_SIZE];
        byte[] init = new byte[PAGE_SIZE];
        BTreeNode.fillSlots(init, entriesPerPage, w.length);
        System.arraycopy(init, 0, ntxPage, 0, init.length);
        int offset = 0;
        for (int tabRow = 0; tabRow<tab.size(); tabRow++) {
            // With more than two upper levels, a leaf takes one entry fewer while the first upper
            // level holds more than half plus one entries and at most a full page.
            int _entriesPerPage = entriesPerPage;
            if (node.length>2  &&
                node[0].size()> entriesPerPage/2+1  &&
                node[0].size() <= entriesPerPage) _entriesPerPage--;
            // Descending indexes read the sorted keys from the end. Entry layout is child pointer
            // at 0, record number at 4 and key at 8.
            if (headerPage.descending[0]) {
                tab.copyKey(tab.size()-1- (tabRow), key, 8);
                tab.copyRecordNumber(tab.size()-1- (tabRow), key, 4);
            }
            else {
                tab.copyKey(tabRow, key, 8);
                tab.copyRecordNumber(tabRow, key, 4);
            }
            // Reverses the byte order of the record number field.
            ArrayOps.reverse(key, 4, 4);
            // With room in the leaf the entry goes to the slot's position; otherwise the leaf is
            // written at the next page and this key, not stored in it, is promoted pointing at
            // that leaf.
            if (_entriesPerPage>recordNumber) {
                ArrayOps.copy(key, 0, ntxPage, ByteCodec.readInt(ntxPage, 2+(recordNumber<<1), 2), key.length);
                recordNumber++;
            }
            else {
                offset+=ntxPage.length;
                BTreeNode.writeKeyCount(ntxPage, recordNumber);
                headerPage.getFile().write(offset, ntxPage);
                recordNumber = 0;
                offset = writeLeafChain(node, 0, headerPage, offset, ntxPage, key, entriesPerPage);
                // writeLeafChain may have filled the buffer with an upper-level page.
                System.arraycopy(init, 0, ntxPage, 0, init.length);
                // Leaf entries carry a zero child pointer, so the pointer set during promotion is
                // cleared.
                ArrayOps.clear(key, 0, 4);
            }
        }

        // The last, possibly partial, leaf is always written.
        offset+=ntxPage.length;
        BTreeNode.writeKeyCount(ntxPage, recordNumber);
        headerPage.getFile().write(offset, ntxPage);

        for (int level = 0; level<node.length; level++) {
            // The page written last is the rightmost child of this level's closing page.
            int currentLevelPageNumber = offset;
            System.arraycopy(init, 0, ntxPage, 0, init.length);
            recordNumber = 0;
            for (int i = 0; i<node[level].size(); i++) {
                if (entriesPerPage>recordNumber) {
                    int pos = ByteCodec.readInt(ntxPage, 2+(recordNumber<<1), 2);
                    ArrayOps.copy((byte[]) node[level].get(i), 0, ntxPage, pos, key.length);
                    recordNumber++;
                }
                else {
                    int pos = ByteCodec.readInt(ntxPage, 2+(recordNumber<<1), 2);

                    offset+=ntxPage.length;
                    ByteCodec.writeInt(offset+ntxPage.length, ntxPage, pos, 4);
                    BTreeNode.writeKeyCount(ntxPage, recordNumber);
                    headerPage.getFile().write(offset, ntxPage);
                    recordNumber = 0;
                    i--;
                }
            }
            // Slot recordNumber, one past the last entry, gets the rightmost child pointer.
            ByteCodec.writeInt(currentLevelPageNumber, ntxPage,
                                ByteCodec.readInt(ntxPage, 2+(recordNumber<<1), 2), 4);
            offset+=ntxPage.length;
            BTreeNode.writeKeyCount(ntxPage, recordNumber);
            headerPage.getFile().write(offset, ntxPage);
            node[level].clear();
        }

        // The last page written is the root, and the rebuilt file has no free pages.
        ByteCodec.writeInt(offset, headerPage.data, 4, 4);
        ByteCodec.writeInt(0, headerPage.data, 8, 4);
        headerPage.getFile().write(headerPage.offset, headerPage.data);
    }

    @Override
    protected void bindParameter(SortedKeys tab) throws SQLException {
        buildIndexFile(this, tab, this.keyLength);
    }

    /**
     * Turns a value into key bytes; integer, money, numeric and float keys are arranged so
     * unsigned byte order follows value order.
     */
    private static final byte[] encodeKey(int columnType, Object columnValue,
                                          int usedLength,
                                          int keySize,
                                          String charset) throws SQLException {
        byte[] w;
        // Null gives usedLength bytes: spaces for character and binary types, '0' characters for
        // dates and times, zeros otherwise.
        if (columnValue == null) {
            w = new byte[usedLength];
            switch (columnType) {
                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.LONGVARCHAR:
                case Types.CHAR:
                case Types.VARCHAR:
                    for (int i = 0; i<w.length; i++) {
                        w[i] = (byte) ' ';
                    }
                    break;
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    for (int i = 0; i<w.length; i++) {
                        w[i] = (byte) '0';
                    }
                    break;
                default:
                    break;
            }
            return w;
        }
        switch (columnType) {
            case Types.BIT:
                boolean b = Coerce.toBoolean(columnValue);
                w = new byte[1];
                if (b) w[0] = (byte) 'T';
                else w[0] = (byte) 'F';
                return w;
            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                int ii = Coerce.toInt(columnValue, charset);
                // Sign-bit flip as in MdxIndex: 7 gives 0x80000007 and -1 gives 0x7FFFFFFF, in 4
                // bytes whatever usedLength is.
                if (ii>=0) ii|= 0x80000000 /*  Integer.MIN_VALUE */;
                else ii&= Integer.MAX_VALUE;
                return ByteCodec.intToBytes(ii);
            case Types.BIGINT:
            case 1112: // money
                // Non-Money values are scaled by 10000 in decimal and truncated toward zero, so
                // 12.34567 gives 123456. A BIGINT outside the long range once scaled is clamped.
                long l = columnValue instanceof Money ? ((Money)columnValue).getValue() : (long) BigDecimal.valueOf(Coerce.toDouble(columnValue, charset, null)).movePointRight(4).doubleValue();
                // The same flip on the 8-byte long.
                if  (l >= 0) l|= 0x8000000000000000L /*  Long.MIN_VALUE */;
                else l&= Long.MAX_VALUE;
                return ByteCodec.longToBytes(l);
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                w = Coerce.toBytes(columnValue, charset);
                if (w.length==usedLength) return w;
                else {
                    byte[] w2 = new byte[usedLength];
                    int bLen = w.length<=usedLength ? w.length : usedLength;
                    for (int i = 0; i<bLen ; i++) {
                        w2[i] = w[i];
                    }
                    for (int i = bLen; i<usedLength; i++) {
                        w2[i] = (byte) ' ';
                    }
                    return w2;
                }
            case Types.NUMERIC:
            case Types.DECIMAL:
                // The text is the string form of the BigDecimal that Coerce.toBigDecimal builds
                // with keySize.
                w = StringCodec.encode(Coerce.toBigDecimal(columnValue, keySize, charset).toString(), charset);
                boolean negative = (w[0] == '-');
                if (negative) {
                    // negative values map their digits so that they sort below positive ones
                    w = ArrayOps.subArray(w, 1, w.length-1);
                    // Digits 0-9 map to ASCII 44 down to 35, all below '0', so a larger magnitude
                    // sorts lower; other characters such as '.' stay as they are.
                    for (int i = 0; i<w.length; i++) {
                        switch (w[i]) {
                            case (byte) '0':
                                w[i] = (byte) ',';
                                break;
                            case (byte) '1':
                                w[i] = (byte) '+';
                                break;
                            case (byte) '2':
                                w[i] = (byte) '*';
                                break;
                            case (byte) '3':
                                w[i] = (byte) ')';
                                break;
                            case (byte) '4':
                                w[i] = (byte) '(';
                                break;
                            case (byte) '5':
                                w[i] = '\'';
                                break;
                            case (byte) '6':
                                w[i] = (byte) '&';
                                break;
                            case (byte) '7':
                                w[i] = (byte) '%';
                                break;
                            case (byte) '8':
                                w[i] = (byte) '$';
                                break;
                            case (byte) '9':
                                w[i] = (byte) '#';
                                break;
                        }
                    }
                }
                // Shorter text is left-padded with '0', or with ',' (the mapped zero) when
                // negative, e.g. -12 at width 5 gives ',,,+*'; longer text throws.
                if (w.length == usedLength)
                    return w;
                else if (w.length<usedLength) {
                    byte[] w2 = new byte[usedLength];
                    int zeroPrefixLen = w2.length-w.length;
                    byte zero = negative ? (byte) ',' : (byte) '0';
                    for (int i = 0; i<zeroPrefixLen; i++) w2[i] = zero;
                    for (int i = 0; i<w.length; i++) w2[zeroPrefixLen+i] = w[i];
                    return w2;
                }
                else
                    throw ExceptionFactory.create("Overflow Error: Can't set a numeric value in NTX index file!", 139264);
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                w = ByteCodec.doubleToBytes(Coerce.toDouble(columnValue, charset, null));
                // Byte 0 is taken as holding the sign bit: a clear sign bit is set, and a negative
                // value has every byte inverted, so unsigned order follows numeric order.
                if ( (w[0] & 128)==0) w[0] = (byte) (w[0] | 0x80);
                else {
                    for (int i = 0; i<w.length; i++)
                        w[i] = (byte) (w[i] ^ 0xFF);
                }
                return w;
            // DATE, TIME and TIMESTAMP all go through Coerce.toDate and Dates.toKeyBytes.
            case Types.DATE:
                return Dates.toKeyBytes(Coerce.toDate(columnValue, charset, null));
            case Types.TIME:
            case Types.TIMESTAMP:
                return Dates.toKeyBytes(Coerce.toDate(columnValue, charset, null));
            // Any other type ends in the exception.
            default:
                throw ExceptionFactory.create("Failed to transfer class "+columnValue.getClass().getName()+": "+columnValue+
                                  " to byte[] because data type is "+columnType+".", 139264);
        }
    }
}
