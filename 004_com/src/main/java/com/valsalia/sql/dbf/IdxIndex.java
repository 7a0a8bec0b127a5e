/*
 * Keeps one index's 512-byte header page in memory. refreshState parses the key length, flags, key
 * expressions, free slot and append offset, then creates the IdxIndexNode that bindParameter
 * bulk-loads. Page allocation in readRecordNumber reuses the one remembered free slot or appends a
 * page, and seekTo records a released page as that slot; both mark the header dirty so advance
 * writes it back. encodeRecordValue turns key values into bytes, flipping sign bits so that
 * negative numbers come before non-negative ones when read as unsigned values.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.Coerce;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.StringCodec;
import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.expression.Expressions;
import com.valsalia.expression.SortedKeys;
import com.valsalia.sql.common.Money;
import com.valsalia.time.Dates;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

/**
 * Table with a single 512-byte header page. Records take keyLength + 4 bytes, and space is
 * allocated in whole pages.
 */
class IdxIndex extends DbfIndex
{

    /**
     * refreshState maps a stored 0 to this value, while readRecordNumber writes it to the header
     * as it is.
     */
    static final int NO_SLOT = -1;

    protected int recordSize = 0;
    protected int slotsPerPage = 0;
    protected int flags3 = 0;
    protected int languageDriver = 0;

    protected static final int PAGE_SIZE = 512;
    protected static final int HEADER_SIZE = PAGE_SIZE;
    private int cachedTypeCode = -80298029;

    private boolean dirty = false;
    /**
     * The one reusable page position, kept in header bytes 4-7.
     */
    private int freeSlot = 0;
    /**
     * Offset just past the last appended page, kept in header bytes 8-11.
     */
    private int appendOffset = 0;

    @Override
    protected long maxFileSizeFor(final int type)
    {
        // Unlisted types give 0 here and 0x400 from sectorSizeFor; type 512 is grouped differently
        // in the two methods.
        switch (type)
        {
            case 1:
            case 2:
            case 32:
            case 128:
            case 2048:
                return 0x7ffffffe;

            case 4:
            case 64:
            case 1024:
                return 0x40000000;

            case 8:
            case 16:
            case 256:
                return 999999999;

            case 512:
                return 0x3ffffffe;
        }
        return 0;
    }

    @Override
    protected int sectorSizeFor(final int type)
    {
        switch (type)
        {
            case 1:
            case 2:
            case 32:
            case 128:
            case 512:
            case 2048:
                return 1;

            case 4:
            case 64:
            case 1024:
                return 0x3fffffff;

            case 8:
            case 16:
            case 256:
                return 2;
        }
        return 0x400;
    }

    protected int getBlockSize()
    {
        return HEADER_SIZE;
    }

    /**
     * The result is passed as the data type to encodeRecordValue.
     */
    @Override
    protected int countRecords()
    {
        // Resolved lazily from the parsed key. If that gives the sentinel, it is recomputed on
        // every call.
        if (cachedTypeCode == -80298029)
            cachedTypeCode = Expressions.getDataType(parsedExpression);
        return cachedTypeCode;
    }

    @Override
    protected synchronized int readRecordNumber() throws SQLException
    {
        int pos;
        // A free page is reused only when directIo is off; otherwise a page-aligned page is
        // appended and the append offset moves one page past it.
        if (freeSlot != NO_SLOT && !directIo)
        {
            pos = freeSlot;
            freeSlot = NO_SLOT;
            ByteCodec.writeInt(this.freeSlot, this.data, 4, 4);
            dirty = true;
        }
        else
        {
            pos = appendAlignedOffset(PAGE_SIZE);
            appendOffset = pos + PAGE_SIZE;
            ByteCodec.writeInt(appendOffset, this.data, 8, 4);
            dirty = true;
        }
        return pos;
    }

    @Override
    protected synchronized void seekTo(int startPos)
    {
        // Only one released page is remembered, so a later call replaces an earlier one; an
        // unchanged position leaves the header clean.
        if (freeSlot != startPos)
        {
            freeSlot = startPos;
            ByteCodec.writeInt(freeSlot, this.data, 4, 4);
            dirty = true;
        }
    }

    @Override
    protected synchronized boolean advance(boolean save) throws SQLException
    {
        // Writes the whole header page back at offset when a change is pending; true means it was
        // written.
        if (dirty)
        {
            this.getFile().write(offset, data);
            dirty = false;
            return true;
        }

        return false;
    }

    @Override
    protected void bindParameter(SortedKeys cond) throws SQLException
    {
        ((IdxIndexNode) key).bulkLoad(cond);
    }

    protected IdxIndex(ConcurrentFile[] files, int index, int offset, DbfIndex parent,
                        byte[] buffer, int segment, String charset, short codePage) throws SQLException
    {
        super(files, index, offset, buffer, segment, charset, codePage);
        // Must run before setTag, because it parses the expression setTag receives and creates the
        // key node that bindParameter casts.
        refreshState();
        if (buffer == null)
            setTag(expression);
    }

    @Override
    protected void refreshState() throws SQLException
    {
        int i;
        this.data = new byte[PAGE_SIZE];

        this.getFile().read(offset, data);

        status = ByteCodec.readInt(this.data, 0, 4);
        freeSlot = ByteCodec.readInt(this.data, 4, 4);
        appendOffset = ByteCodec.readInt(this.data, 8, 4);

        keyLength = ByteCodec.readInt(this.data, 12, 2);
        // For example, keyLength 60 gives recordSize 64 and 8 slots per page. A keyLength above
        // 508 gives 0 slots.
        recordSize = keyLength + 4;
        slotsPerPage = PAGE_SIZE / recordSize;

        flags3 = this.data[14];

        // Flag bit 4 takes precedence over bit 1 only when fieldLength is 0x30, 0x31 or 0x32.
        if ((this.flags3 & 4) != 0 && (fieldLength == 0x30 || fieldLength == 0x31 || fieldLength == 0x32))
            this.kind = 4;
        else if ((this.flags3 & 1) != 0)
            this.kind = 2;
        else
            this.kind = 1;

        if (freeSlot == 0)
            freeSlot = NO_SLOT;

        // With a 2000-byte file, a stored 0 becomes 1488 / 512 * 512 + 512 = 1536, and with 2048
        // bytes it becomes 2048; stored values within one page of the file length are kept.
        int fileLength = (int) (getFile().length());

        // an append offset outside the file is recomputed from the file length
        if (appendOffset == 0 || appendOffset > fileLength + PAGE_SIZE || appendOffset < fileLength - PAGE_SIZE)
            appendOffset = (fileLength - PAGE_SIZE) / PAGE_SIZE * PAGE_SIZE + PAGE_SIZE;

        this.languageDriver = this.data[15];

        this.descending = new boolean[]{false};

        // The key expression is zero-terminated within bytes 16-235; a second one in bytes 236-455
        // is read only when flag bit 8 is set.
        for (i = 16; i < 236 && this.data[i] != 0; i++) ;

        if (i > 16)
            this.expression = StringCodec.decode(data, 16, i - 16, this.fieldName);

        if ((flags3 & 8) != 0)
        {

            for (i = 236; i < 456 && this.data[i] != 0; i++) ;

            if (i > 236)
                this.secondExpression = StringCodec.decode(data, 236, i - 236, this.fieldName);
        }

        this.parseIndexExpression(fieldName, true);
        key = new IdxIndexNode(this);
    }

    @Override
    protected byte[] computeIndexBytes(int length, Object value, String format) throws SQLException
    {
        return encodeRecordValue(this.countRecords(), value, length, 0, format);
    }

    private static final byte[] encodeRecordValue(final int type, final Object value, final int length, final int scale, final String format)
            throws SQLException
    {
        int bi = 0;
        // Null gives zeros of the requested length, and only DATE sets 0x80 in its first byte.
        if (value == null)
        {
            byte[] bytes = new byte[length];

            switch (type)
            {
                case Types.DATE:
                    bytes[0] = (byte) 0x80;
                    return bytes;
            }
            return bytes;
        }

        switch (type)
        {
            case Types.BIT:
            {
                byte[] result = new byte[1];
                result[0] = Coerce.toBoolean(value, format) ? (byte) 'T' : (byte) 'F';
                return result;
            }

            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            {
                int iValue = Coerce.toInt(value, format);
                // Same sign-bit flip as the integer key in DbfBlockTable, but the result is always
                // the 4 bytes from intToBytes, whatever length says.
                if (iValue >= 0)
                    iValue |= 0x80000000;
                else
                    iValue &= 0x7fffffff;
                return ByteCodec.intToBytes(iValue);
            }

            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:

                byte[] bts = ByteCodec.doubleToBytes(Coerce.toDouble(value, format, null));
                // A non-negative double gets its top bit set, and a negative one has every bit
                // inverted, taking the first byte as the one holding the sign.
                if ((bts[0] & 0x80) == 0)
                    bts[0] |= 0x80;
                else
                {
                    for (bi = 0; bi < bts.length; bi++)
                        bts[bi] ^= 0xff;
                }
                return bts;

            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                byte[] bytes = Coerce.toBytes(value, format);
                byte[] copyBytes;

                // Cut to length or padded with spaces, as in DbfBlockTable.
                if (bytes.length != length)
                {
                    copyBytes = new byte[length];
                    int end = bytes.length <= length ? bytes.length : length;
                    for (int j = 0; j < end; j++)
                        copyBytes[j] = bytes[j];
                    for (int j = end; j < length; j++)
                        copyBytes[j] = 0x20;
                }
                else
                    copyBytes = bytes;

                return copyBytes;

            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:

                long lValue = Dates.toMillis((Date) Coerce.toDate(value, format));

                // A zero millisecond value skips the day and time arithmetic and encodes as
                // 0x8000000000000000.
                if (lValue != 0l)
                {

                    if (type == Types.TIMESTAMP)
                    {
                        long millisOfDay = lValue % 86400000L;
                        long secOfDay = (millisOfDay / 1000l);

                        // Time of day is scaled into the low 31 bits, and mins2 rounds mins / 10
                        // up when its last digit is above 7. At noon, secOfDay 43200 gives mins
                        // 58240 and mins2 5824, and 43200 * 24855 + 5824 = 1073741824, half the
                        // 2^31 step per day.
                        long mins = secOfDay * 116480l / 86399l;
                        long mins2 = mins % 10l > 7l ? mins / 10l + 1l : mins / 10l;
                        lValue = (lValue / 86400000l << 31) + (4702495534168932352L + (secOfDay * 24855l + mins2));
                    }
                    else
                    {
                        lValue = (lValue / 86400000l << 31) + 4702495534168932352L;
                    }
                }
                // Non-negative values get the top bit set, while negative ones are bitwise
                // inverted.
                if (lValue >= 0)
                    lValue |= 0x8000000000000000L;
                else
                    lValue = ~lValue;
                return ByteCodec.longToBytes(lValue);

            case 1112: // money
                // Money uses its raw long; non-negatives get the top bit set and negatives have it
                // cleared, as for integers.
                lValue = (value instanceof Money) ?
                        ((Money) value).getValue() : Coerce.toLong(value, format);

                if (lValue >= 0)
                    lValue |= 0x8000000000000000L;
                else
                    lValue &= 0x7fffffffffffffffL;

                return ByteCodec.longToBytes(lValue);

        }

        // Types with no case above fail with code 139264.
        throw ExceptionFactory.create("Failed to transfer class " + value
                .getClass().
                        getName() + ": " + value + " to byte[] because data type is " + type + ".", 139264);

    }
}
