/*
 * Reads and updates a multi-index file in which one root header lists the entries and each entry
 * has its own header page, and encodes column values into that format's sort keys. openTables
 * first builds a root instance with no parent, which reads the entry table, then builds one child
 * per entry whose header is read at the offset listed for it. Children hand page allocation and
 * release on to the root, which keeps the shared free-list head and block counter in its own
 * header buffer, while each child keeps its own record count. Setters and allocation edit the
 * in-memory header bytes and set a dirty flag, and advance writes them back, with a child flushing
 * its root first.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.Coerce;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.StringCodec;
import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.expression.SortedKeys;
import com.valsalia.time.Dates;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An instance is either the root (parentTable null) or an entry index; refreshState,
 * readRecordNumber, seekTo and advance each branch on that.
 */
class MdxIndex extends DbfIndex {
    /**
     * Block size in bytes, read from root header bytes 20-21 (big-endian) and passed to the
     * children; page numbers in headers are multiplied by it to get byte offsets.
     */
    protected int recordLength;
    protected int dbfVersion;
    protected int fieldCount           = 0;
    protected int headerSize           = 0;
    protected DbfIndex parentTable = null;
    /**
     * java.sql.Types code chosen from header byte 9 in refreshState; countRecords returns it and
     * encodeField switches on it. An unlisted type letter leaves this initial value, which no
     * encodeField case lists, so a non-null value then throws and a null one gives zero bytes.
     */
    private int fieldTypeCode     = -80298029;
    /**
     * Field names and offsets.
     */
    private byte[][] fieldNames;
    /**
     * Parallel to fieldNames and filled only on the root: the byte offset of each entry's header,
     * i.e. its page number times recordLength.
     */
    private int[] fieldOffsets;
    /**
     * Amount by which the record count and block counter move per allocation; also passed to
     * DbfIndexNode.
     */
    private int step = 2;
    /**
     * Set whenever data is edited in memory; advance writes data back and clears it.
     */
    private boolean headerDirty    = false;

    private int recordCount;

    /**
     * Keeps recordCount and header bytes 4-7 in step; called with +step on allocation and -step on
     * release.
     */
    private void adjustRecordCount(int change) {
        recordCount+=change;
        ByteCodec
            .writeInt(recordCount, data, 4, 4);
        headerDirty = true;
    }

    protected int firstIndexOffset;
    protected int indexCount;

    /**
     * Set pointer to the first index of this file.
     * @param offset int
     */
    protected void setFirstIndexOffset(int offset) {
        firstIndexOffset = offset;
        // Bytes 248-251 are where refreshState reads firstIndexOffset back (24+220+4).
        ByteCodec.writeInt(firstIndexOffset, this.data, 248, 4);
        headerDirty = true;
    }

    /**
     * Set index count of this file.
     * @param count int
     */
    protected void setIndexCount(int count) {
        indexCount = count;
        // Bytes 252-255, read back by refreshState at 24+220+8.
        ByteCodec.writeInt(indexCount, this.data, 252, 4);
        headerDirty = true;
    }

    /**
     * Sets the offset and stores its page number in the header.
     * @param offset int
     */
    protected void setRecordOffset(int offset) {
        super.status = offset;
        // The header holds offset/recordLength by integer division, e.g. 4096 with recordLength
        // 512 stores 8 and refreshState rebuilds 8*512; any remainder is lost.
        ByteCodec.writeInt(super.status/this.recordLength, this.data, 0, 4);
        headerDirty = true;
    }

    protected MdxIndex(ConcurrentFile[] file, int offset, int offsetBias, MdxIndex parentTable, int recordLength,
                        byte[] fieldName, int fieldNo, String charset, short moreVersions) throws SQLException {
        // refreshState runs only after parentTable and recordLength are set, because it branches
        // on parentTable and sizes the child buffer from recordLength.
        super(file, offset, offsetBias, fieldName, fieldNo, charset, moreVersions);
        this.parentTable = parentTable;
        this.recordLength = recordLength;
        refreshState();
    }

    @Override
    protected void refreshState() throws SQLException {
        if (parentTable==null) {
            // Root: the first 512 bytes form the header kept in data; the block counter lives at
            // bytes 32-35 and the free-list head at 36-39.
            byte[] head1 = new byte[512];
            getFile().read(offset,
                                        head1);
            data = ArrayOps.subArray(head1, 0,
                head1.length);
            this.dbfVersion = (byte) head1[0];
            this.recordLength = ByteCodec.readIntBE(head1, 20, 2);
            int entryCount = ByteCodec.readInt(head1, 28, 2);
            updateCount = ByteCodec.readInt(head1, 32, 4);
            freeListHead = ByteCodec.readInt(this.data, 36, 4);
            // Entry records are 43 bytes with a 33-byte name when byte 0 is 3, otherwise 32 bytes
            // with an 11-byte name; the table starts 555 or 544 bytes past offset.
            int fieldEntryLength = dbfVersion==3 ? 43 : 32;
            // The buffer grows when the table exceeds 512 bytes, e.g. version 3 with 12 entries
            // needs 516.
            if (head1.length<fieldEntryLength*entryCount)
                head1 = new byte[fieldEntryLength*entryCount];
            getFile().read(
                offset +
                (dbfVersion==3 ? 555 : 544)
                , head1);
            int pos = 0;
            this.fieldNames = new byte[entryCount][];
            this.fieldOffsets = new int[entryCount];
            for (int fieldNo = 0; fieldNo<entryCount; fieldNo++) {
                int fieldOffset = ByteCodec.readInt(head1, pos, 4);
                // Each entry begins with a 4-byte page number, kept here as a byte offset.
                this.fieldOffsets[fieldNo] = fieldOffset*recordLength;
                this.fieldNames[fieldNo] = ArrayOps.copyTrimmed(head1, pos+4,
                    dbfVersion==3 ? 33 : 11, (byte) 0);
                pos+= (fieldEntryLength);
            }
        }
        else {
            // Entry header: two blocks are read, since the second expression lies at bytes
            // 762-1023.
            this.data = new byte[this.recordLength*2];

            getFile().read(offset, this.data);

            super.status = ByteCodec.readInt(data, 0, 4)*this.recordLength;
            this.recordCount = ByteCodec.readInt(data, 4, 4);

            // Bit 0x40 of byte 8 or a nonzero byte 23 gives kind 2, otherwise kind 1; bit 0x08 of
            // byte 8 sets descending.
            if ( (this.data[8] & 0x40) != 0)
                this.kind = 2;
            else
                this.kind = 1;
            this.descending = (new boolean[]{ (this.data[8] & 8) != 0});

            // Byte 9 holds the key's type letter; '+' and 'I' both map to INTEGER.
            switch (this.data[9]) {
                case 'C':
                    this.fieldTypeCode =  Types.VARCHAR;
                    break;
                case 'N':
                    this.fieldTypeCode =  Types.NUMERIC;
                    break;
                case '+':
                case 'I':
                    this.fieldTypeCode =  Types.INTEGER;
                    break;
                case 'D':
                    this.fieldTypeCode =  Types.DATE;
                    break;
                case '@':
                    this.fieldTypeCode =   Types.TIMESTAMP;
                    break;
            }
            this.keyLength = ByteCodec.readInt(this.data, 12,
                2);
            headerSize = ByteCodec.readInt(data, 14, 2);
            this.fieldCount = ByteCodec.readInt(this.data, 18,
                2);
            if (this.kind != 2 && this.data[23] != 0)
                this.kind = 2;
            int len;
            // Expression text runs from byte 24 up to the first zero byte, at most 220 bytes; an
            // empty one leaves expression unchanged.
            for (len = 24; len < 24+220 && this.data[len] != 0; len++) {}
            if (len > 24)
                this.expression = StringCodec.decode(this.data, 24, len-24, this.fieldName);

            // The second expression is read only when byte 245 is 1.
            if (this.data[24+220+1] == 0x01) {
                for (len = 762; len < 1024 && this.data[len] != 0; len++) {}
                if (len > 762)
                    this.secondExpression = StringCodec.decode(this.data, 762, len-762, this.fieldName);
            }
            this.firstIndexOffset = ByteCodec.readInt(this.data, 24+220+4,
                4);
            this.indexCount = ByteCodec.readInt(data, 24+220+8,
                4);
            // The key node is built after the expression is parsed, with the same step and block
            // size.
            this.parseIndexExpression(this.fieldName, false);
            key = new DbfIndexNode(this, step, recordLength);
        }
    }

    /**
     * Returns the resolved column type code, not a count; computeIndexBytes passes it to
     * encodeField.
     */
    @Override
    protected int countRecords() {
        return fieldTypeCode;
    }

    /**
     * Power-of-two arguments from 1 to 1024 give a limit of 0xEFFFFFFE bytes; any other argument
     * gives 0.
     */
    @Override
    protected long maxFileSizeFor(int arg) {
        switch (arg) {
            case 1024:
            case 512:
            case 256:
            case 128:
            case 64:
            case 32:
            case 16:
            case 8:
            case 4:
            case 2:
            case 1:
                return 0xEFFFFFFEL;
            default:
                return 0l;
        }
    }

    /**
     * Same set of arguments as maxFileSizeFor: those map to 1, anything else to 1024.
     */
    @Override
    protected int sectorSizeFor(int arg) {
        switch (arg) {
            case 1024:
            case 512:
            case 256:
            case 128:
            case 64:
            case 32:
            case 16:
            case 8:
            case 4:
            case 2:
            case 1:
                return 1;
            default:
                return 1024;
        }
    }

    /**
     * Reads the root header and opens one index for each entry listed in it.
     */
    protected static DbfIndex[] openTables(ConcurrentFile[] file, int offset, String charset, short moreVersions) throws SQLException {
        // The recordLength of 0 passed here is replaced by refreshState, which reads it from the
        // header on the root branch.
        MdxIndex t =
            new MdxIndex(file, offset, 0, null, 0, null,
                          0, charset, moreVersions);
        // One child per entry; an empty table gives an empty array.
        DbfIndex[] retval = new DbfIndex[t.fieldOffsets.length];

        int fieldNo = 0;
        while (fieldNo < t.fieldOffsets.length) {
            // Each child gets its header offset as offsetBias, the root as parent and a 1-based
            // field number.
            retval[fieldNo] = new MdxIndex(file, offset, t.fieldOffsets[fieldNo],
                                              t, t.recordLength, t.fieldNames[fieldNo],
                                              fieldNo+1, charset, moreVersions);
            fieldNo++;
        }
        return retval;
    }

    /**
     * Root only: block counter at header bytes 32-35, set on each append.
     */
    private int updateCount;

    static final int NO_OFFSET   = 0;
    /**
     * Root only: at most one released block offset, kept at header bytes 36-39; NO_OFFSET means
     * none.
     */
    private int freeListHead = NO_OFFSET;

    /**
     * Hands out a block's byte offset. The root reuses the freed block unless directIo is set,
     * otherwise appends one aligned to recordLength and records recno/recordLength+step, e.g.
     * recno 8192 with recordLength 512 gives 18. A child adds step to its own count, then asks the
     * root.
     */
    @Override
    protected synchronized int readRecordNumber() throws SQLException {
        int recno;
        if (parentTable==null) {
            if (this.freeListHead != NO_OFFSET && super.directIo == false) {
                recno = this.freeListHead;
                this.freeListHead = NO_OFFSET;
                ByteCodec.writeInt(freeListHead, super.data, 36, 4);
                headerDirty = true;
            }
            else {
                recno = appendAlignedOffset(recordLength);
                updateCount = recno/ recordLength+ step;
                ByteCodec.writeInt(updateCount, super.data, 32, 4);
                headerDirty = true;
            }
        }
        else {
            this.adjustRecordCount(step);
            recno = parentTable.readRecordNumber();
        }
        return recno;
    }

    /**
     * Releases a block. The root keeps it as the single free-list head, replacing any earlier
     * value; a child first takes step off its count, then passes the block to the root.
     */
    @Override
    protected synchronized void seekTo(int recno) throws SQLException {
        if (parentTable==null) {
            if (freeListHead != recno) {
                this.freeListHead = recno;
                ByteCodec.writeInt(freeListHead, super.data, 36, 4);
                headerDirty = true;
            }
        }
        else {
            this.adjustRecordCount(-step);
            parentTable.seekTo(recno);
        }
    }

    /**
     * A child flushes the root first, then in direct I/O mode with desModifiedInDirectIo
     * increments byte 20 and writes just that byte. A dirty header is written whole and gives
     * true; otherwise the root's result is returned for a child, and false for the root itself.
     */
    @Override
    protected synchronized boolean advance(boolean desModifiedInDirectIo) throws SQLException {
        boolean modifications = false;
        if (parentTable != null) {
            modifications = parentTable.advance(desModifiedInDirectIo);
            if (this.directIo && desModifiedInDirectIo) {
                // bump the change counter in the header
                super.data[20]++;
                getFile().write(offset + 20,
                    super.data, 20, 1);
            }
        }
        if (headerDirty) {
            getFile().write(this.offset, super.data);
            headerDirty = false;
            return true;
        }
        else {
            return modifications;
        }
    }

    /**
     * Nothing to build for this index format.
     */
    @Override
    protected void bindParameter(SortedKeys t) throws
        SQLException {
    }

    /**
     * Encodes with the type from countRecords; usedLength sets the width for string and null keys.
     */
    @Override
    protected byte[] computeIndexBytes(int usedLength, Object o, String charset) throws SQLException {
        return encodeField(countRecords(), o, usedLength, charset);
    }

    /**
     * Convert a java Object to index bytes.<br>
     * Convert errored if couldn't convert object to bytes totally.
     * @param type int
     * @param o Object
     * @param itemLength int
     * @return byte[]
     * @throws SQLException
     */
    private static final byte[] encodeField(int type, Object o, int itemLength, String charset) throws SQLException {
        byte[] w;
        // Null gives itemLength bytes: 'F' for BIT, spaces for character and binary types, '4'
        // then 0x01 for numbers (the same first two bytes encodeDouble gives for zero), zeros
        // otherwise.
        if (o == null) {
            w = new byte[itemLength];
            switch (type) {
                case Types.BIT:
                    w[0] = (byte)'F';
                    break;
                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.LONGVARCHAR:
                case Types.CHAR:
                case Types.VARCHAR:
                    for (int i = 0; i < w.length; i++)
                        w[i] = (byte)' ';
                    break;
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.FLOAT:
                case Types.REAL:
                case Types.DOUBLE:
                case 1112: // money
                    w[0] = '4';
                    w[1] = '\01';
                    break;
                default:
                    break;
            }
            return w;
        }
        switch (type) {
            case Types.BIT:
                boolean b = Coerce.toBoolean(o);
                w = new byte[1];
                if (b)
                    w[0] = (byte)'T';
                else
                    w[0] = (byte)'F';
                return w;
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                w = new byte[itemLength];
                int ii = Coerce.toInt(o, charset);
                // Flipping the sign bit makes unsigned byte order match signed order: 5 becomes
                // 0x80000005 and -1 becomes 0x7FFFFFFF.
                if (ii >= 0)
                    ii |= 0x80000000 /*  Integer.MIN_VALUE */;
                else
                    ii &= 0x7FFFFFFF /*  Integer.MAX_VALUE */;
                ByteCodec.writeIntBE(ii, w, 0, itemLength);
                return w;
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                w = Coerce.toBytes(o, charset);
                // Strings are cut or space-padded to itemLength.
                if (w.length == itemLength)
                    return w;
                else {
                    byte[] w2 = new byte[itemLength];
                    int bLen = w.length <= itemLength ? w.length : itemLength;
                    for (int i = 0; i < bLen; i++) {
                        w2[i] = w[i];
                    }
                    for (int i = bLen; i < itemLength; i++) {
                        w2[i] = (byte)' ';
                    }

                    return w2;
                }
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case 1112: // money
                // Numbers always produce the 12-byte form of encodeDouble, whatever itemLength is.
                double d = Coerce.toDouble(o, charset, null);
                return encodeDouble(d);
            case Types.DATE:
            case Types.TIME:
                // Dates become a Julian day double whose bytes are stored in reverse order.
                w = ByteCodec.doubleToBytes(Dates.toJulian(Coerce.toDate(o, charset, null)));
                byte[] w3 = new byte[w.length];
                for (int i = 0; i < w.length; i++)
                    w3[i] = w[w.length - 1 - i];
                return w3;
            case Types.TIMESTAMP:
                return DateTimeKey.encode(Coerce.toTimestamp(o, charset, null));
            default:
                throw ExceptionFactory.create("Failed to transfer class "+o.getClass().getName()+": "+o+
                                            " to byte[] because data type is "+type+".", 139264);
        }
    }

    /**
     * Encodes a number as an exponent byte, a sign/length byte and ten bytes of packed decimal digits.
     */
    private static byte[] encodeDouble(double o) {
        byte[] w;
        boolean negative = o < 0;
        if (negative) o = -o;
        double fraction = o%1;
        // Digit workspace: integer digits fill leftwards ending at index 1023, fraction digits
        // fill rightwards from 1024.
        w = new byte[2112];
        int start = 1024;
        int p1 = start-1;
        // Exact digits past the long range; NaN and infinity (o-fraction is NaN) still give none.
        BigInteger d1 = Double.isNaN(o-fraction) ? BigInteger.ZERO : new BigDecimal(o-fraction).toBigInteger();
        while (d1.signum() != 0 && p1 >= 0) {
            w[p1] = (byte)d1.mod(BigInteger.TEN).intValue();
            d1 = d1.divide(BigInteger.TEN);
            p1--;
        }
        int p2 = start;
        while (fraction > 0 && p2 < w.length) {
            fraction*= 10;
            w[p2] = (byte)fraction;
            if (w[p2] >= 1) fraction-= w[p2];
            p2++;
        }

        // pt finds the first significant digit and p1 = 1024-pt is the decimal exponent, e.g. 3
        // for 123.45; all-zero input gives pt = p1 = 0.
        int pt = 0;
        for (pt = 0; pt<w.length ; pt++) {
            if (w[pt] != 0) break;
        }
        p1 = 0;
        if (pt == w.length) {
            p1 = 0;
            pt = 0;
        }
        else
            p1 = start-pt;

        // Rounds to 20 significant digits on the 21st; a carry out of the first digit moves pt
        // left onto the new leading 1 and raises p1, as for a run of 9s.
        if (w[pt+20] >= 5) {
            int p3 = 19;
            while (true) {
                w[pt+p3]++;
                if (w[pt+p3] >= 10) {
                    w[pt+p3] = 0;
                    if (p3-- >= 0) {
                        continue;
                    }
                }
                if (p3 < 0) {
                    pt--;
                    p1++;
                }
                break;
            }
        }
        byte[] w2 = new byte[12];
        // Packs the 20 digits two per byte into w2[2..11].
        for (int m = 0; m<20; m+= 2)
            w2[2+m/2] = (byte) ((w[pt+m] << 4) +w[pt+m+1]);
        // Byte 0 is 0x34 plus the exponent, e.g. 2.5 gives 0x35 with digit byte 0x25.
        w2[0] = (byte) (0x34+p1);
        // Negative values get 0xFD in byte 1; positive ones get 8 times the count of used digit
        // bytes plus 1, so 9 for 2.5 and 1 for zero.
        if (negative) {
            w2[1] = (byte) 0xFD;
        }
        else {
            int p3 = 9;
            while (p3 >= 0 && w2[2+p3] == 0) {
                --p3;
            }
            w2[1] = (byte) ( (p3+1)*8+1);
        }
        return w2;
    }
}
