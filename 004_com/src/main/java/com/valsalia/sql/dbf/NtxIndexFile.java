/*
 * Maintains a B-tree key index in 1024-byte pages, with a header page at fileOffset that holds the
 * root position (bytes 4..7), the head of a chain of reusable pages (bytes 8..11), the key sizes,
 * the order and two text fields. refresh reads that header into rawData and the fields. Later
 * header changes are made in rawData and written back by moveTo only when headerDirty is set.
 * getPosition takes a page from the reuse chain or appends a new one, and seek pushes a page back
 * onto the chain. bulkLoad writes a whole tree from a sorted KeyList in one pass. encodeValue
 * turns column values into fixed-width keys, and for numeric types it arranges the bytes so that
 * comparing bytes follows numeric order.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.BinaryUtil;
import com.dorlafen.global.ByteArrays;
import com.dorlafen.global.Coerce;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.TextCodec;
import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.data.ByteArrayList;
import com.valsalia.data.DateCodec;
import com.valsalia.data.DoubleCodec;
import com.valsalia.query.KeyList;
import com.valsalia.sql.common.Money;
import com.valsalia.sql.common.TypeMapper;

import java.sql.SQLException;

class NtxIndexFile extends DbfTableBase2 {
    static final int zeroValue = 0;
    protected static final int pageSize = 1024;
    /**
     * Length of a whole key entry: a 4-byte child page pointer, a 4-byte record number, then
     * recordLength key bytes, as laid out by bulkLoad and set in refresh.
     */
    protected int keyLength = 0;
    /**
     * Maximum keys per page, read from header bytes 18..19.
     */
    protected int order = 0;
    /**
     * Width passed to the numeric scaling in encodeValue, read from header bytes 16..17.
     */
    protected int keyFieldLength = 0;
    /**
     * Marker meaning the SQL type has not been mapped yet; getType replaces it on first call.
     */
    private int cachedFieldType = -80298029;
    /**
     * Set whenever header bytes in rawData change; moveTo writes the header page and clears it.
     */
    private boolean headerDirty = false;
    /**
     * Head of the chain of reusable pages, kept equal to header bytes 8..11; zero means the chain
     * is empty.
     */
    private int rootPage = 0;
    /**
     * Collation selector passed to KeyCollator for text keys.
     */
    private short keyType;

    @Override
    protected int getPageSize() {
        return pageSize;
    }

    @Override
    protected int getType() {
        // The mapping is done once and cached, since compareKey and toBytes call this for every
        // key.
        if (cachedFieldType == -80298029) cachedFieldType = TypeMapper.toSqlType(fieldType);
        return cachedFieldType;
    }

    @Override
    protected synchronized int getPosition() throws SQLException {
        int emptyPage;
        // Shared files always get a freshly appended aligned page and leave the chain untouched.
        if (rootPage == 0 || sharedFile) {
            emptyPage = this.appendAligned(pageSize);
        } else {
            // reuse the first free page and unlink it from the header
            emptyPage = rootPage;
            // Copies the link stored in the freed page into header bytes 8..11, so the header now
            // names the next free page.
            getFileHandle().readRange(rootPage, rawData, 8, 4);
            rootPage = BinaryUtil.getInt(rawData, 8, 4);
            // A link that is not a multiple of 1024, below offset 1024, or beyond the file end
            // is treated as damage, and the chain is dropped rather than followed.
            if (rootPage != 0
                    && (rootPage % pageSize != 0 || rootPage < pageSize || rootPage >= getFileHandle().size())) {
                rootPage = 0;
                BinaryUtil.putInt(rootPage, rawData, 8, 4);
            }
            // Only the in-memory header has changed; moveTo must run to persist it.
            headerDirty = true;
        }
        return emptyPage;
    }

    @Override
    protected synchronized void seek(int pos) throws SQLException {
        // Stores the current chain head into page pos, then makes pos the new head, so freed pages
        // form a last-in-first-out list that getPosition pops.
        getFileHandle().writeRange(pos, rawData, 8, 4);
        rootPage = pos;
        BinaryUtil.putInt(rootPage, rawData, 8, 4);
        headerDirty = true;
    }

    @Override
    protected synchronized boolean moveTo(boolean before) throws SQLException {
        // For shared files the counter byte at header offset 2 is bumped and written on its own,
        // regardless of headerDirty; as a Java byte it wraps from 127 to -128.
        if (sharedFile && before) {
            rawData[2]++;
            getFileHandle().writeRange(fileOffset + 2, rawData, 2, 1);
        }
        if (headerDirty) {
            // Returns true only when the full header page was written.
            getFileHandle().writePage(fileOffset, rawData);
            headerDirty = false;
            return true;
        }
        return false;
    }

    @Override
    protected void prepareWhere(KeyList where) throws SQLException {
        // Rebuilds the index pages from the keys through bulkLoad, which reads where in its stored
        // order.
        bulkLoad(this, where, recordLength);
    }

    /**
     * Promotes aKey into upper level l. If that level already buffers order keys, they fill one
     * page whose rightmost pointer is mark (the page just written below), that page goes to mark +
     * 1024, and aKey, now pointing at it, is promoted to level l + 1. Otherwise aKey takes child
     * pointer mark and a copy is buffered. For example, with order 4 and four keys at level 0,
     * those four form a page and aKey moves up. The aPage buffer is overwritten.
     */
    private static final int writeNodes(ByteArrayList[] levels, int l, NtxIndexFile index, int mark, byte[] aPage,
                                        byte[] aKey, int order) throws SQLException {
        if (levels[l].size() == order) {
            int offset;
            for (int i = 0; i < order; i++) {
                offset = BinaryUtil.getInt(aPage, 2 + (i << 1), 2);
                ByteArrays.copy(levels[l].get(i), 0, aPage, offset, index.keyLength);
            }
            int oldPos = mark;
            mark += aPage.length;
            IndexNode2.writeCount(aPage, order);
            offset = BinaryUtil.getInt(aPage, 2 + (order << 1), 2);
            BinaryUtil.putInt(oldPos, aPage, offset, 4);
            index.getFileHandle().writePage(mark, aPage);
            levels[l].removeRange(0, order);
            ByteArrays.clear(aPage, offset, 4);
            BinaryUtil.putInt(mark, aKey, 0, 4);
            mark = writeNodes(levels, l + 1, index, mark, aPage, aKey, order);
        } else {
            BinaryUtil.putInt(mark, aKey, 0, 4);
            levels[l].add(ByteArrays.duplicate(aKey));
        }
        return mark;
    }

    // builds the whole tree from the sorted keys: leaf pages first, then each upper level
    private static final void bulkLoad(NtxIndexFile index, KeyList where, int recordLength)
            throws SQLException {
        int order = index.order;
        int treeLevel = 1;
        int orderTemp = order;
        // Height is the smallest h with order^h at least the key count: with order 10 and 250 keys
        // orderTemp goes 10, 100, 1000, so treeLevel is 3 and levels gets 2 buffers. With no keys,
        // levels is empty and one empty leaf becomes the root.
        while (orderTemp < where.size()) {
            treeLevel++;
            orderTemp *= order;
        }
        ByteArrayList[] levels = new ByteArrayList[treeLevel - 1];
        for (int i = 0; i < levels.length; i++)
            levels[i] = new ByteArrayList(200);
        int total = where.size();
        // Entry layout: bytes 0..3 child pointer, 4..7 record number, 8 onward the key.
        byte[] psKeyValue = new byte[index.keyLength];
        byte[] aKey = new byte[index.keyLength];
        int size = 0;
        // aPage stays as the empty template with its slot offsets; aPageProcessed is the working
        // copy, reset from it after each page.
        byte[] aPage = new byte[1024];
        IndexNode2.writeSlots(aPage, order, psKeyValue.length);
        byte[] aPageProcessed = new byte[1024];
        System.arraycopy(aPage, 0, aPageProcessed, 0, aPage.length);
        // Pages are written one after another from offset 1024: each write first advances mark by
        // 1024, so mark always holds the last page written.
        int mark = 0;
        int i;
        for (i = 0; i < total; i++) {
            int free = order;
            // With more than two upper levels, a leaf is closed one key early while level 0 holds
            // between order/2 + 2 and order keys; for order 10 that means 7 to 10 keys and free of
            // 9.
            if (levels.length > 2 && levels[0].size() > order / 2 + 1 && levels[0].size() <= order)
                free = order - 1;
            // flags[0] comes from bit 0 of header byte 280; when set, keys are read from the end
            // of where, so the tree stores them in reverse order.
            if (index.flags[0]) {
                where.copyKey(where.size() - 1 - i, psKeyValue,
                        8);
                where.copyRecord(where.size() - 1 - i, psKeyValue,
                        4);
            } else {
                where.copyKey(i, psKeyValue, 8);
                where.copyRecord(i, psKeyValue, 4);
            }
            // Reverses the record number's four bytes in place, changing its byte order for
            // storage.
            ByteArrays.reverse(psKeyValue, 4, 4);
            // With order 4, keys 0..3 fill the leaf; key 4 is not stored in a leaf but becomes the
            // separator pointing to it, and key 5 starts the next leaf.
            if (free <= size) {
                // page full: write it and promote the current key to the parent level
                mark += aPageProcessed.length;
                IndexNode2.writeCount(aPageProcessed, size);
                index.getFileHandle().writePage(mark, aPageProcessed);
                mark = writeNodes(levels, 0, index, mark, aPageProcessed, psKeyValue, order);
                // writeNodes may have filled the buffer with an upper-level page.
                System.arraycopy(aPage, 0, aPageProcessed, 0, aPage.length);
                size = 0;
                // Leaf entries must carry a zero child pointer, and copyKey and copyRecord never
                // rewrite bytes 0..3, so the pointer set during promotion is cleared here.
                ByteArrays.clear(psKeyValue, 0, 4);
            } else {
                int offset = BinaryUtil.getInt(aPageProcessed, 2 + (size << 1), 2);
                ByteArrays.copy(psKeyValue, 0, aPageProcessed, offset, psKeyValue.length);
                size++;
            }
        }
        // Writes the last leaf, which may be partly filled or empty.
        mark += aPageProcessed.length;
        IndexNode2.writeCount(aPageProcessed, size);
        index.getFileHandle().writePage(mark, aPageProcessed);
        // Flushes what each upper level still buffers, lowest level first. A level holding more
        // than order keys is split into several pages, each with its rightmost pointer set to the
        // next page written (mark + 1024). The last page's rightmost pointer is oldPos, the last
        // page written at the level below.
        for (i = 0; i < levels.length; i++) {
            int oldPos = mark;
            System.arraycopy(aPage, 0, aPageProcessed, 0, aPage.length);
            int j = 0;
            for (int k = 0; k < levels[i].size(); k++) {
                if (order > j) {
                    int offset = BinaryUtil.getInt(aPageProcessed, 2 + (j << 1), 2);
                    ByteArrays.copy(levels[i].get(k), 0, aPageProcessed, offset, psKeyValue.length);
                    j++;
                } else {
                    int offset = BinaryUtil.getInt(aPageProcessed, 2 + (j << 1), 2);
                    mark += aPageProcessed.length;
                    BinaryUtil.putInt(mark + aPageProcessed.length, aPageProcessed, offset, 4);
                    IndexNode2.writeCount(aPageProcessed, j);
                    index.getFileHandle().writePage(mark, aPageProcessed);
                    j = 0;
                    // Retries the same key on the fresh page after the full one is written.
                    k--;
                }
            }
            BinaryUtil.putInt(oldPos, aPageProcessed, BinaryUtil.getInt(aPageProcessed, 2 + (j << 1), 2), 4);
            mark += aPageProcessed.length;
            IndexNode2.writeCount(aPageProcessed, j);
            index.getFileHandle().writePage(mark, aPageProcessed);
            levels[i].clear();
        }
        // The last page written becomes the root in header bytes 4..7 and bytes 8..11 are zeroed;
        // the header page is written directly rather than through headerDirty.
        BinaryUtil.putInt(mark, index.rawData, 4, 4);
        BinaryUtil.putInt(0, index.rawData, 8, 4);
        index.getFileHandle().writePage(index.fileOffset, index.rawData);
    }

    protected NtxIndexFile(ConcurrentFile[] wx, int dbc, short on,
                           String tname, short order, short keyType2) throws SQLException {
        super(wx, dbc, 0, null, 1, on, tname, order);
        keyType = keyType2;
        refresh();
    }

    @Override
    public int compareKey(byte[] a, int aStart, int aEnd, byte[] b) {
        // Text keys go through KeyCollator with keyType over all of b; other types compare raw
        // bytes, which encodeValue arranges to follow value order.
        switch (getType()) {
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:
                return KeyCollator.compare(keyType, a, aStart, aEnd, b, 0, b.length);
            default:
                return ByteArrays.compare(a, aStart, b);
        }
    }

    @Override
    protected void refresh() throws SQLException {
        // Header layout: bytes 4..7 root position, 8..11 reuse chain head, 14..15 recordLength,
        // 16..17 keyFieldLength, 18..19 order.
        rawData = new byte[pageSize];
        getFileHandle().readPage(fileOffset, rawData);
        position = BinaryUtil.getInt(rawData, 4, 4);
        rootPage = BinaryUtil.getInt(rawData, 8, 4);
        recordLength = BinaryUtil.getInt(rawData, 14, 2);
        keyLength = 8 + recordLength;
        keyFieldLength = BinaryUtil.getInt(rawData, 16, 2);
        order = BinaryUtil.getInt(rawData, 18, 2);
        int i;
        // Scans bytes 22..277 for the zero terminator; an empty field leaves comment unchanged.
        for (i = 22; i < 278 && rawData[i] != 0; i++)
            ;
        if (i > 22) {
            comment = TextCodec.decode(rawData, 22, i - 22, columnName);
        }
        // Bit 0 of byte 278 selects byteWidth 2, otherwise 1.
        if ((rawData[278] & 0x1) != 0) {
            byteWidth = 2;
        } else {
            byteWidth = 1;
        }
        flags = new boolean[]{((rawData[280] & 0x1) != 0)};
        index = new int[]{recordLength};
        for (i = 282; i < 538 && rawData[i] != 0; i++)
            ;
        if (i > 282) {
            table = TextCodec.decode(rawData, 282, i - 282, columnName);
        }
        // The 12 bytes at offset 538 are trimmed with zero as the pad byte before being applied.
        applyExtraHeader(ByteArrays.trim(rawData, 538, 12, (byte) 0));
        setup(columnName, false);
        // Built only after every header field has been parsed and setup has run.
        indexTree = new IndexNode2(this);
    }

    @Override
    protected byte[] toBytes(int type, Object data, int strLen, String encoding) throws SQLException {
        // The mapped SQL type picks the encoding; the type argument serves as the output length
        // for padded and null encodings.
        return encodeValue(getType(), data, type, keyFieldLength, strLen, encoding);
    }

    private static final byte[] encodeValue(int fieldType, Object data, int type, int keyFieldLength, int strLen,
                                            String encoding) throws SQLException {
        // A null value becomes type bytes of filler: spaces for text and binary, '0' characters
        // for dates and times, zero bytes for every other type.
        if (data == null) {
            byte none[];
            none = new byte[type];
            switch (fieldType) {
                case java.sql.Types.LONGVARBINARY:
                case java.sql.Types.VARBINARY:
                case java.sql.Types.BINARY:
                case java.sql.Types.LONGVARCHAR:
                case java.sql.Types.CHAR:
                case java.sql.Types.VARCHAR:
                    for (int i = 0; i < none.length; i++)
                        none[i] = ' ';
                    break;
                case java.sql.Types.DATE:
                case java.sql.Types.TIME:
                case java.sql.Types.TIMESTAMP:
                    for (int i = 0; i < none.length; i++)
                        none[i] = '0';
                    break;
            }
            return none;
        }
        switch (fieldType) {
            case java.sql.Types.TINYINT:
            case java.sql.Types.INTEGER:
            case java.sql.Types.SMALLINT: {
                // flip the sign bit so that keys sort bytewise
                int v_1 = Coerce.toInt(data, encoding);
                // For example, 5 becomes 0x80000005 and -1 becomes 0x7FFFFFFF, so -1 still sorts
                // above -2 (0x7FFFFFFE) and below every non-negative value.
                if (v_1 >= 0) {
                    return BinaryUtil.intToBytes((int) (0x80000000L | v_1));
                } else {
                    return BinaryUtil.intToBytes((int) (0x7fffffffL & v_1));
                }
            }

            case java.sql.Types.BIGINT:
            case 1112: {
                // Money contributes its raw getValue long; the same sign-bit rule as for int then
                // applies over 64 bits.
                long v_1 = (data instanceof Money ? ((Money) data).getValue()
                        : Coerce.toLong(data, encoding));
                if (v_1 >= 0) {
                    return BinaryUtil.longToBytes((long) (0x8000000000000000L | v_1));
                } else {
                    return BinaryUtil.longToBytes((long) (0x7fffffffffffffffL & v_1));
                }
            }

            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL: {
                String s = Coerce.toScaledNumber(data, keyFieldLength, encoding).toString();
                byte[] rawData = TextCodec.encode(
                        s, encoding);

                boolean isMinus = (rawData[0] == '-');
                if (isMinus) {
                    // negative digits are mapped to descending characters so they sort before positives
                    rawData = ByteArrays.subArray(rawData, 1, rawData.length - 1);
                    for (int i = 0; i < rawData.length; i++) {
                        switch (rawData[i]) {
                            case '0':
                                rawData[i] = ',';
                                break;
                            case '1':
                                rawData[i] = '+';
                                break;
                            case '2':
                                rawData[i] = '*';
                                break;
                            case '3':
                                rawData[i] = ')';
                                break;
                            case '4':
                                rawData[i] = '(';
                                break;
                            case '5':
                                rawData[i] = '\'';
                                break;
                            case '6':
                                rawData[i] = '&';
                                break;
                            case '7':
                                rawData[i] = '%';
                                break;
                            case '8':
                                rawData[i] = '$';
                                break;
                            case '9':
                                rawData[i] = '#';
                                break;
                        }
                    }
                }
                // Pads on the left to type bytes, with ',' (the image of '0') for negatives and
                // '0' otherwise. With type 5, -12 becomes ",,,+*" and -3 becomes ",,,,)", and -12
                // sorts lower at the fourth byte because '+' precedes ',' in ASCII. Text longer
                // than type throws.
                if (rawData.length == type) {
                    return rawData;
                } else if (rawData.length < type) {
                    byte[] r = new byte[type];
                    int cut = r.length - rawData.length;
                    byte b = (byte) ((isMinus) ? ',' : '0');
                    for (int i = 0; i < cut; i++) {
                        r[i] = b;
                    }
                    for (int i = 0; i < rawData.length; i++) {
                        r[cut + i] = rawData[i];
                    }
                    return r;
                } else {
                    throw ExceptionFactory.create(
                            "Overflow Error: Can't set a numeric value in NTX index file!", 139264);
                }
            }

            case java.sql.Types.FLOAT:
            case java.sql.Types.DOUBLE:
            case java.sql.Types.REAL: {
                byte[] rec;
                rec = DoubleCodec.toBytes(Coerce.toDouble(data, encoding, null));
                // A clear top bit in the first byte is set, while a set one inverts every byte,
                // the usual transform that makes IEEE double bytes compare in numeric order when
                // the sign comes first.
                if ((rec[0] & 0x80) == 0) {
                    rec[0] = (byte) (rec[0] | 0x80);
                } else {
                    for (int j = 0; j < rec.length; j++) {
                        rec[j] = (byte) (rec[j] ^ 0xFF);
                    }
                }
                return rec;
            }

            case java.sql.Types.BIT: {
                byte[] rec = new byte[1];
                if (Coerce.toBoolean(data, encoding)) {
                    rec[0] = 'T';
                } else {
                    rec[0] = 'F';
                }
                return rec;
            }

            case java.sql.Types.LONGVARBINARY:
            case java.sql.Types.VARBINARY:
            case java.sql.Types.BINARY:
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR: {
                byte[] str = Coerce.toBytes(data, encoding);
                // Text and binary are truncated or space-padded on the right to exactly type
                // bytes.
                if (str.length == type) {
                    return str;
                }
                byte[] dataOut = new byte[type];
                int len = str.length > dataOut.length ? dataOut.length : str.length;
                for (int i = 0; i < len; i++) {
                    dataOut[i] = str[i];
                }
                for (int i = len; i < dataOut.length; i++) {
                    dataOut[i] = ' ';
                }
                return dataOut;
            }

            case java.sql.Types.DATE: {
                return DateCodec.toBytes(
                        Coerce.toDate(data, encoding, null));
            }

            case java.sql.Types.TIME:
            case java.sql.Types.TIMESTAMP: {
                return DateCodec.toBytes(
                        Coerce.toDate(data, encoding, null));
            }

            default:
                // Any type not handled above is rejected with an error naming the value's class
                // and the field type.
                throw ExceptionFactory.create("Failed to transfer class " + data.getClass().getName()
                                + ": " + data + " to byte[] because data type is " + fieldType + ".",
                        139264);
        }
    }
}
