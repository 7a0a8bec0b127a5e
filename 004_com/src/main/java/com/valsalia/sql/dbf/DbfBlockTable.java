/*
 * Reads and updates a block-structured file. One root object holds a 512-byte file header and a
 * directory of tables, and each directory entry becomes a child object with its own 1024-byte
 * header. createBlockTables builds the root first and then one child per entry; each child keeps
 * the root as parent and copies its block size, entries per block and pointer size. A child sends
 * block allocation and release on to the root, adjusting its own counter on the way, while the
 * root reuses one remembered free block or appends a new one. Header changes go into rawData and
 * set dirty, and moveTo writes the root before the child. encodeValue turns values into comparable
 * key bytes and compare orders them.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.Coerce;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ByteOps;
import com.dorlafen.global.StringOps;
import com.valsalia.codec.BytesCodec;
import com.valsalia.codec.NumberCodec;
import com.valsalia.query.Criteria;
import com.valsalia.concurrent.ColumnDef;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Types;

class DbfBlockTable extends DbfTableBase2
{
    /**
     * Mirrored in header bytes 4-7 by addRecordCount; it grows by entriesPerBlock for each block a
     * child allocates and shrinks by the same amount for each block it releases.
     */
    private int recordCount;
    protected int freeHead;
    protected int freeTail;
    protected int blockSize;
    protected int fileType;
    protected short pointerSize;
    protected int headerFlags = 0;
    protected int encryptFlag = 0;
    protected DbfTableBase2 parent = null;
    /**
     * Stays at this sentinel unless refresh finds a known type letter in child header byte 9; the
     * sentinel then sends compare to the plain byte comparison.
     */
    private int typeCode = -80298029;

    /**
     * Filled only for the root, one slot per directory entry: the entry's name bytes, and its
     * block number times blockSize as a byte offset; createBlockTables hands both to each child.
     */
    private byte[][] blockData;
    private int[] blockOffsets;
    /**
     * Read from root header bytes 20-21 and copied into each child; getBlockSize multiplies it by
     * blockSize.
     */
    private int entriesPerBlock;

    private boolean dirty = false;
    private int lastBlockNo;
    static final int NULL_BLOCK = 0;
    /**
     * Root only: one reusable block position, kept in header bytes 36-39, where 0 means none; seek
     * sets it and getPosition consumes it.
     */
    private int freeBlock = NULL_BLOCK;

    @Override
    protected long maxValue(int type)
    {
        // Type codes are grouped by value, and unitSize uses the same grouping; any unlisted type
        // gives 0 here but 1024 from unitSize.
        switch (type)
        {
            case 1:
            case 2:
            case 8:
            case 16:
            case 32:
            case 64:
            case 128:
            case 256:
            case 512:
            case 2048:
                return 0xf0000000L - 2L;

            case 4:
            case 1024:
                return 0x40000000L;
        }
        return 0;
    }

    @Override
    protected int unitSize(int type)
    {
        switch (type)
        {
            case 1:
            case 2:
            case 8:
            case 16:
            case 32:
            case 64:
            case 128:
            case 256:
            case 512:
            case 2048:
                return 1;
            case 4:
            case 1024:
                return 0x3fffffff;
        }
        return 1024;
    }

    /**
     * Takes positive or negative deltas and writes the new total straight into header bytes 4-7,
     * so the next moveTo persists it.
     */
    private void addRecordCount(int i)
    {
        recordCount += i;
        ByteOps.writeInt(this.recordCount, this.rawData, 4, 4);
        dirty = true;
    }

    /**
     * freeHead and freeTail live in child header bytes 248-251 and 252-255, the same places
     * refresh reads them from.
     */
    protected void setFreeHead(int position)
    {
        this.freeHead = position;
        ByteOps.writeInt(this.freeHead, this.rawData, 248, 4);
        dirty = true;
    }

    protected void setFreeTail(int position)
    {
        this.freeTail = position;
        ByteOps.writeInt(this.freeTail, this.rawData, 252, 4);
        dirty = true;
    }

    /**
     * Keeps the byte position in memory but stores a block number on disk, which refresh
     * multiplies back: 1536 with blockSize 512 is written as 3, and any remainder below blockSize
     * is lost on reload.
     */
    protected void setFirstBlock(int position)
    {
        this.position = position;
        ByteOps.writeInt(this.position / blockSize, this.rawData, 0, 4);
        dirty = true;
    }

    @Override
    protected int getBlockSize()
    {
        // For the root this equals the node size that refresh checks against header bytes 22-23.
        return blockSize * entriesPerBlock;
    }

    protected DbfBlockTable(ColumnDef[] columns, int index, int offset, DbfBlockTable parent,
                            byte[] data, int pos, short fileType, String fullpath, short languageType)
            throws SQLException
    {
        super(columns, index, offset, data, pos, fileType, fullpath, languageType);
        // The geometry must be copied before refresh, which sizes the child header as blockSize *
        // 2 and builds the DbfIndexNode from these values.
        if (parent != null)
        {
            this.parent = parent;
            this.blockSize = parent.blockSize;
            this.entriesPerBlock = parent.entriesPerBlock;
            this.pointerSize = parent.pointerSize;
        }
        refresh();
    }

    @Override
    public int compare(byte[] b1, int off1, int len1, byte[] b2)
    {
        // len1 is used only for DATE and the default case; NUMERIC reads the fixed 12-byte layout
        // from both arrays.
        switch (this.getType())
        {
            case Types.NUMERIC:
                return compareDecimal(b1, off1, b2, 0);
            case Types.DATE:
                return BytesCodec.compare(b1, off1, len1, b2, 0, b2.length);
            default:
                return ByteComparator.compare(this.length, b1, off1, len1, b2, 0, b2.length);
        }
    }

    /**
     * Reads the layout written by encodeDouble: byte 0 is 52 plus the decimal exponent, bit 0x80
     * of byte 1 marks a negative value, and bytes 2-11 hold 20 packed digits. Exponent bytes are
     * compared as signed Java bytes.
     */
    private static final int compareDecimal(byte[] values1, int position1, byte[] values2, int position2)
    {
        // Both non-negative: the larger exponent is the larger value, and equal exponents fall
        // back to the packed digits.
        if (((values1[position1 + 1] & 0x80) == 0) && ((values2[position2 + 1] & 0x80) == 0))
        {
            if (values1[position1] == values2[position2])
                return ArrayOps.compare(values1, position1 + 2, 10, values2, position2 + 2, 10);
            else if (values1[position1] < values2[position2])
                return -1;
            else
                return 1;
        }

        // Sign bits can only match here when both values are negative, so every result is
        // reversed, because the larger magnitude is the smaller value.
        if ((values1[position1 + 1] & 0x80) == (values2[position2 + 1] & 0x80))
        {
            if (values1[position1] == values2[position2])
                return -ArrayOps.compare(values1, position1 + 2, 10, values2, position2 + 2, 10);
            else if (values1[position1] < values2[position2])
                return 1;
            else
                return -1;
        }
        else if ((values1[position1 + 1] & 0x80) != 0)
            return -1;

        // Reached only when value 1 is non-negative and value 2 is negative.
        return 1;
    }

    @Override
    protected void refresh() throws SQLException
    {
        // Root: a fixed 512-byte header at fileOffset, with the block size fixed at 512 and 4-byte
        // pointers.
        if (this.parent == null)
        {
            // root table: file header followed by the block directory
            byte[] headerData = new byte[512];
            this.getFileHandle().read(fileOffset, headerData);
            // rawData is a separate copy, so reading the directory into headerData below leaves
            // the header that moveTo writes back unchanged.
            this.rawData = ArrayOps.copy(headerData, 0, 512);
            this.fileType = (headerData[0]);
            this.blockSize = 512;
            this.pointerSize = 4;
            this.entriesPerBlock = ByteOps.readInt(headerData, 20, 2);
            int totalUsageSize = ByteOps.readInt(headerData, 22, 2);
            // Rejects a header whose node size in bytes 22-23 is not entriesPerBlock * 512; for
            // example, 2 entries require 1024.
            if ((this.entriesPerBlock * this.blockSize) != totalUsageSize)
                throw ExceptionFactory.create(
                        "Invalid node size: " + totalUsageSize, 139264);

            int blockRecordSize = ByteOps.readUnsigned(headerData, 26, 1);
            int blockRecordCount = ByteOps.readUnsigned(headerData, 28, 1);
            this.lastBlockNo = ByteOps.readInt(headerData, 32, 4);
            this.freeBlock = ByteOps.readInt(this.rawData, 36, 4);

            int i, offset;
            {
                // The directory reuses headerData as its buffer when blockRecordSize *
                // blockRecordCount fits in 512 bytes; it is read from offset 555 for file type 3
                // and 544 otherwise.
                int blockSize = blockRecordSize * blockRecordCount;
                byte[] bytes = null;
                if (headerData.length < blockSize)
                    bytes = new byte[blockSize];
                else
                    bytes = headerData;
                this.getFileHandle().read(this.fileOffset + ((this.fileType == 3) ? 555 : 544), bytes);
                offset = 0;

                this.blockData = new byte[blockRecordCount][];
                this.blockOffsets = new int[blockRecordCount];

                for (i = 0; i < blockRecordCount; i++)
                {
                    int blockNo = ByteOps.readInt(bytes, offset, 4);
                    this.blockOffsets[i] = blockNo * this.blockSize;
                    // Each entry starts with a 4-byte block number, followed by name bytes taken
                    // by copyUntil with a limit of 33 (file type 3) or 11 and a zero stop byte;
                    // offset then moves by the full entry size.
                    this.blockData[i] = ArrayOps.copyUntil(bytes, offset + 4, ((this.fileType == 3) ? 33 : 11), (byte) 0);
                    offset += blockRecordSize;
                }
            }
        }
        else
        {
            // Child: the header spans two blocks (1024 bytes with the inherited 512), which is why
            // the memo name at 762 and later fields fit.
            this.rawData = new byte[this.blockSize*2];
            this.getFileHandle().read(fileOffset, rawData);

            // Bytes 0-3 hold a block number, turned here into a byte position; setFirstBlock does
            // the reverse.
            this.position = (this.blockSize * ByteOps.readInt(rawData, 0, 4));
            this.recordCount = (ByteOps.readInt(rawData, 4, 4));
            // Either bit 0x40 of byte 8 or a non-zero byte 23 selects two-byte characters.
            if ((this.rawData[8] & 0x40) != 0)
                charWidth = 2;
            else
                charWidth = 1;

            switch (this.rawData[9])
            {
                case '+':
                case 'I':
                    this.typeCode = Types.INTEGER;
                    break;
                case '@':
                    this.typeCode = Types.TIMESTAMP;
                    break;
                case 'C':
                    this.typeCode = Types.VARCHAR;
                    break;
                case 'D':
                    this.typeCode = Types.DATE;
                    break;
                case 'N':
                    this.typeCode = Types.NUMERIC;
                    break;
            }

            this.dataLength = (ByteOps.readInt(this.rawData, 12, 2));
            this.encryptFlag = ByteOps.readInt(rawData, 14, 2);

            this.headerFlags = (ByteOps.readInt(rawData, 18, 2));

            if (charWidth != 2 && this.rawData[23] != 0)
                charWidth = 2;

            int i = 24;

            // The label is zero-terminated within bytes 24-243; a zero first byte leaves label
            // unset.
            for (; i < 244 && rawData[i] != 0; i++);
            if (i > 24)
                this.label = (StringOps.decode(rawData, 24, i - 24, this.columnName));

            // A memo name is read only when byte 245 is 1, from zero-terminated bytes 762-1023.
            if (this.rawData[245] == (byte) 1)
            {
                for (i = 762; i < 1024 && this.rawData[i] != 0; i++);
                if (i > 762)
                    this.memoName = StringOps.decode(rawData, 762, i - 762, this.columnName);
            }

            this.freeHead = ByteOps.readInt(this.rawData, 248, 4);
            this.freeTail = ByteOps.readInt(this.rawData, 252, 4);

            this.boolFlags = new boolean[]{(this.rawData[8] & 0x8) != 0};

            this.lengths = new int[]{dataLength};
            this.parseIndexExpressions(columnName, false);
            // Built last because it uses entriesPerBlock, blockSize and pointerSize, which the
            // constructor copied from the root.
            this.indexTree = new DbfIndexNode(this, entriesPerBlock, blockSize, pointerSize);
        }
    }

    @Override
    protected int getType()
    {
        return typeCode;
    }

    /**
     * Only the children are returned; the root stays reachable as each child's parent. Child i
     * gets pos i + 1 and its entry's name bytes as data.
     */
    protected static DbfTableBase2[] createBlockTables(final ColumnDef[] ids, final int index,
                                                     final short fileType, final String fullpath, final short languageType)
            throws SQLException
    {
        DbfBlockTable theRoot = new DbfBlockTable(ids, index, 0, null, null, 0, fileType, fullpath, languageType);

        DbfTableBase2[] tables = new DbfTableBase2[theRoot.blockOffsets.length];
        int i = 0;
        for (; i < theRoot.blockOffsets.length; i++)
        {
            tables[i] = new DbfBlockTable(ids, index, theRoot.blockOffsets[i], theRoot, theRoot.blockData[i], i + 1, fileType, fullpath, languageType);
        }
        return tables;
    }

    /**
     * A child counts the allocation against itself and passes it to the root. The root reuses the
     * remembered free block unless the file is shared, and otherwise appends a block-aligned one.
     */
    @Override
    protected synchronized int getPosition() throws SQLException
    {
        int pos;
        if (this.parent == null)
        {
            if (freeBlock != NULL_BLOCK && !sharedFile)
            {
                pos = freeBlock;
                freeBlock = NULL_BLOCK;
                ByteOps.writeInt(this.freeBlock, this.rawData, 36, 4);
                dirty = true;
            }
            else
            {
                pos = appendAligned(blockSize);
                // For example, pos 10240 with blockSize 512 and 4 entries per block gives
                // lastBlockNo 24.
                lastBlockNo = (pos / blockSize) + entriesPerBlock;
                ByteOps.writeInt(lastBlockNo, this.rawData, 32, 4);
                dirty = true;
            }
        }
        else
        {
            addRecordCount(entriesPerBlock);
            pos = parent.getPosition();
        }
        return pos;
    }

    @Override
    protected synchronized void seek(int startPos) throws SQLException
    {
        if (this.parent == null)
        {
            // Only one free block is remembered, so releasing a second block before the first is
            // reused replaces it; an unchanged position leaves the header clean.
            if (this.freeBlock != startPos)
            {
                this.freeBlock = (startPos);
                ByteOps.writeInt(this.freeBlock, this.rawData, 36, 4);
                dirty = true;
            }
        }
        else
        {
            // Undoes the count a child's getPosition added before handing the block to the root.
            addRecordCount(-entriesPerBlock);
            parent.seek(startPos);
        }
    }

    /**
     * A child flushes the root first and then its own header. The result is true when this header
     * was written, and otherwise the root's result.
     */
    @Override
    protected synchronized boolean moveTo(boolean save) throws SQLException
    {
        boolean result = false;
        if (this.parent != null)
        {
            result = parent.moveTo(save);

            // On a shared file each save bumps the one-byte counter at byte 20 and writes just
            // that byte at once, without marking the header dirty; the counter wraps as a Java
            // byte.
            if (sharedFile && save)
            {
                this.rawData[20]++;
                this.getFileHandle().writeRange(fileOffset + 20, rawData, 20, 1);
            }
        }
        if (dirty)
        {
            this.getFileHandle().write(fileOffset, rawData);
            dirty = false;
            return true;
        }
        return result;
    }

    @Override
    protected void prepareWhere(Criteria cond) throws SQLException
    {

    }

    @Override
    protected byte[] computeIndexValue(int length, Object value, int scale, String format) throws SQLException
    {
        return encodeValue(this.getType(), value, length, scale, format);
    }

    private static final byte[] encodeValue(final int type, final Object value, final int length, final int scale, final String format)
            throws SQLException
    {
        // Null values get a fixed filler of the requested length; BIT needs a length of at least 1
        // and numerics at least 2.
        if (value == null)
        {
            byte[] bytes = new byte[length];
            switch (type)
            {
                case Types.BIT:
                    bytes[0] = 'F';
                    return bytes;

                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.LONGVARCHAR:
                case Types.CHAR:
                case Types.VARCHAR:
                    for (int j = 0; j < length; j++)
                        bytes[j] = (byte) 0x20;
                    return bytes;

                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.FLOAT:
                case Types.REAL:
                case Types.DOUBLE:
                case 1112: // money
                    // 0x34 and 0x01 are the first two bytes encodeDouble produces for 0.0:
                    // exponent byte 52 and length code 1.
                    bytes[0] = 0x34;
                    bytes[1] = 0x01;
                    return bytes;

                default:
                    return bytes;
            }
        }

        switch (type)
        {
            case Types.BIT:
            {
                // A non-null BIT always yields one byte, whatever length says.
                byte[] result = new byte[1];
                result[0] = Coerce.toBoolean(value, format) ? (byte) 'T' : (byte) 'F';
                return result;
            }

            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            {
                byte[] result = new byte[length];
                int iValue = Coerce.toInt(value, format);
                // Flipping the sign bit makes values ascend as unsigned numbers: Integer.MIN_VALUE
                // becomes 0, -1 becomes 0x7fffffff, and 0 becomes 0x80000000.
                if (iValue >= 0)
                    iValue |= 0x80000000;
                else
                    iValue &= 0x7fffffff;
                ByteOps.putInt(iValue, result, 0, length);
                return result;
            }

            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
            {
                byte[] bytes = Coerce.toBytes(value, format);
                byte[] copyBytes;

                // Strings are cut to length or padded with spaces (0x20); a value already of that
                // length is returned as converted.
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
            }

            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case 1112: // money
                // Numerics always take encodeDouble's 12 bytes, whatever length says.
                return encodeDouble(Coerce.toDouble(value, format, null));

            case Types.DATE:
            case Types.TIME:
            {
                byte[] bs = BytesCodec.encode(NumberCodec.toNumber(Coerce.toDateValue(value, format, null)));
                byte[] newBs = new byte[bs.length];
                // stored in reversed byte order
                for (int j = 0; j < bs.length; j++)
                    newBs[j] = bs[bs.length - 1 - j];
                return newBs;
            }

            case Types.TIMESTAMP:
                return ObjectHashMap.encode(Coerce.toTimestamp(value, format, null));
        }

        // Types with no case above fail with code 139264.
        throw ExceptionFactory.create("Failed to transfer class " + value
                .getClass().
                        getName() + ": " + value + " to byte[] because data type is " + type + ".", 139264);

    }

    /**
     * Builds the 12-byte key that compareDecimal reads. Digits go into a buffer, integer digits
     * ending at index 1023 and fraction digits from 1024. The first 20 significant digits are
     * rounded and packed two per byte behind an exponent byte and a sign/length byte.
     */
    private static byte[] encodeDouble(double dl)
    {
        final int divide = 10;
        int negative = dl < 0 ? 1 : 0;
        if (negative != 0)
            dl = -dl;
        double fraction = dl % 1;
        final int FRACTION_SIZE = 1024;
        final int TOTAL_SIZE = 2 * FRACTION_SIZE + 64;
        byte[] digits = new byte[TOTAL_SIZE];
        // Integer digits fill leftwards from index 1023, least significant first; for 123.5 they
        // land at 1021-1023 as 1, 2, 3.
        int p = FRACTION_SIZE - 1;
        // integer part
        // Exact digits past the long range; NaN and infinity (dl - fraction is NaN) still give none.
        BigInteger integer = Double.isNaN(dl - fraction) ? BigInteger.ZERO : new BigDecimal(dl - fraction).toBigInteger();

        while (integer.signum() != 0 && p >= 0)
        {
            digits[p] = (byte) integer.mod(BigInteger.TEN).intValue();
            integer = integer.divide(BigInteger.TEN);
            p--;
        }

        // Fraction digits fill rightwards from 1024 by repeated multiplication by 10: 0.5 gives a
        // single 5 at 1024, while fractions not exact in binary can run to the end of the buffer.
        p = FRACTION_SIZE;

        // decimal part
        while (fraction > 0 && p < digits.length)
        {
            fraction *= divide;
            digits[p] = (byte) fraction;

            if (digits[p] >= 1)
            {
                fraction -= digits[p];
            }
            p++;
        }

        int exp = 0;
        p = 0;

        // p becomes the first significant digit and exp the number of digits before the point,
        // negative for leading fraction zeros. 123.5 gives p 1021 and exp 3, 0.05 gives exp -1,
        // and zero gives p and exp 0.
        for(; p<digits.length && digits[p] == 0; p++);
        if(p == digits.length)
            p = exp = 0;
        else
            exp =  FRACTION_SIZE - p;

        // Rounds half up on the 21st significant digit, carrying leftwards through the 20 kept
        // digits.
        if (digits[p + 20] >= (divide / 2))
        {
            int i = 19;

            while (true)
            {
                digits[p + i] = (byte) (digits[p + i] + 1);

                if (digits[p + i] >= divide)
                {
                    digits[p + i] = 0;

                    if (i-- >= 0)
                        continue;
                }

                // A carry out of the first digit has already written a 1 one place to its left, so
                // the start moves there and the exponent grows. Twenty 9s followed by a 5 become 1
                // and zeros, with exp one higher.
                if (i < 0)
                {
                    p--;
                    exp++;
                }

                break;
            }
        }

        byte[] bs = new byte[12];

        // Two digits per byte, high nibble first: 1, 2, 3, 5 become 0x12 and 0x35.
        for (int i = 0; i < 20; i += 2)
            bs[2 + i / 2] = (byte) ((digits[p + i] << 4) + digits[p + i + 1]);

        // For 123.5 this is 55.
        bs[0] = (byte) (52 + exp);

        // endpos counts the significant digits up to the last non-zero one: for 123.5 the last
        // non-zero byte is 0x35 at index 1, giving 4.
        int endpos = 0;
        int i = 9;
        for (; i >= 0; i--)
           if(bs[2 + i] != 0)
           {
               endpos = (i + 1) * 2;
               if((bs[2+i]&0xf) == 0)
                   endpos--;
               break;
           }

        boolean isen = false;
        // Values with 1 to 5 significant digits whose digit string is below 32768 take the fixed
        // code 0x29 instead of 1 + 4 * endpos. So 123.5 (digits 1235) gets 0x29, while 123456 gets
        // 25.
        if(endpos >0 && endpos < 6)
        {
            int intVal = 0;
            for( i=0; i<endpos; i++)
                intVal = intVal*10 + digits[p+i];
            isen = intVal<32768;
        }

        if(isen)
            bs[1] = 0x29;
        else
            bs[1] = (byte) (1 + 4 * endpos);

        // The int OR sets bit 0x80 of byte 1 for negatives, the flag compareDecimal checks.
        if (negative != 0)
            bs[1] |= 0xffffff80;
        return bs;
    }
}
