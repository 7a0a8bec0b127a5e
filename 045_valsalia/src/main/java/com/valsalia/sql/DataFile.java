/*
 * Manages the fixed 512-byte header of a block file that holds one key, and converts column values
 * into key bytes. The constructor calls readHeader, which parses offsets, key length, flags, block
 * size and the key and filter text into fields, then attaches a RecordWriter. takeFreeOffset,
 * setFreeOffset and writeHeader change the in-memory header and set dirty. flush then writes that
 * header back at headerOffset. writeNewFile builds the header and first block of a fresh file in
 * the same layout that readHeader parses.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtils;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.CharsetCodec;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.SqlException;
import com.dorlafen.global.ValueParser;
import com.valsalia.concurrent.CommandListener;
import com.valsalia.concurrent.MemoryPool;
import com.valsalia.concurrent.SharedFile;
import com.valsalia.sql.common.Money;
import com.valsalia.sql.common.TypeResolver;
import com.valsalia.util.RecordHandler;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;

public class DataFile extends BlockFile
{
    static final int UNSET = -1;
    protected static final int HEADER_SIZE = 512;
    protected int blockSize;
    protected int recordSize = 0;
    protected int recordsPerBlock = 0;
    protected int flags = 0;
    protected int languageId = 0;
    /**
     * Sentinel meaning the data key has not been resolved yet; getDataKey replaces it on first
     * call.
     */
    private int cachedKey = -80298029;
    private int[] columnTypes = null;
    /**
     * Set whenever the header bytes change; flush writes the header only while it is set.
     */
    private boolean dirty = false;
    /**
     * Offset of a reusable block, or -1 when there is none; kept in header bytes 4 to 7.
     */
    private long freeOffset = 0L;
    /**
     * Offset where the next new block goes; kept in header bytes 8 to 11.
     */
    private long nextOffset = 0L;
    protected short fileType;

    /**
     * Lookup keyed by power-of-two ordinals; any ordinal not listed gives 0.
     */
    public long maxSizeOf(int ordinal)
    {
        switch (ordinal)
        {
            case 2:
                return 2147483646L;
            case 512:
                return 1073741822L;
            case 1:
                return 2147483646L;
            case 2048:
                return 2147483646L;
            case 128:
                return 2147483646L;
            case 32:
                return 2147483646L;
            case 4:
                return 1073741824L;
            case 1024:
                return 1073741824L;
            case 64:
                return 1073741824L;
            case 16:
                return 999999999L;
            case 256:
                return 999999999L;
            case 8:
                return 999999999L;
        }
        return 0L;
    }

    /**
     * Companion lookup over the same ordinals; any ordinal not listed gives 1024.
     */
    public int sizeOf(int ordinal)
    {
        switch (ordinal)
        {
            case 1:
                return 1;
            case 2048:
                return 1;
            case 512:
                return 1;
            case 256:
                return 2;
            case 128:
                return 1;
            case 64:
                return 1073741823;
            case 32:
                return 1;
            case 16:
                return 2;
            case 2:
                return 1;
            case 8:
                return 2;
            case 4:
                return 1073741823;
            case 1024:
                return 1073741823;
        }
        return 1024;
    }

    public final int getBlockSize()
    {
        return this.blockSize;
    }

    /**
     * Resolves the key expression's type once through TypeResolver and caches it. toColumnBytes
     * switches on this value.
     */
    public int getDataKey()
    {
        if (this.cachedKey == -80298029) this.cachedKey = TypeResolver.resolveType(getKeyExpression());
        return this.cachedKey;
    }

    protected int[] getColumnTypes()
    {
        // Computed by computeColumnTypes on first call and reused after that.
        if (this.columnTypes == null) this.columnTypes = computeColumnTypes(this);
        return this.columnTypes;
    }

    /**
     * Reuses the recorded free block unless the file is append-only, and resets the free slot to
     * -1 so that block is handed out once. Otherwise it allocates a block of blockSize and records
     * the offset just past it as the next offset. Either path changes only the in-memory header,
     * so flush must follow for the change to reach the file.
     */
    public synchronized long takeFreeOffset() throws SQLException
    {
        long result;
        if ((this.freeOffset != -1L) && (!this.appendOnly))
        {
            result = this.freeOffset;
            this.freeOffset = -1L;
            ByteUtil.putLong(this.freeOffset, this.header, 4, 4);
            this.dirty = true;
        }
        else
        {
            result = allocate(this.blockSize);
            this.nextOffset = (result + this.blockSize);
            ByteUtil.putLong(this.nextOffset, this.header, 8, 4);
            this.dirty = true;
        }
        return result;
    }

    /**
     * Records a block for takeFreeOffset to reuse. The header is touched and marked dirty only
     * when the value actually changes.
     */
    public synchronized void setFreeOffset(int offset)
    {
        if (this.freeOffset != offset)
        {
            this.freeOffset = offset;
            ByteUtil.putLong(this.freeOffset, this.header, 4, 4);
            this.dirty = true;
        }
    }

    /**
     * Writes the whole header at headerOffset when dirty and clears the flag; returns true only if
     * a write happened.
     */
    public synchronized boolean flush(boolean stayDirty) throws SQLException
    {
        if (this.dirty)
        {
            getFile().writeBlock(this.headerOffset, this.header);
            this.dirty = false;
            return true;
        }
        return false;
    }

    /**
     * Works only after readHeader, which installs the RecordWriter this cast expects.
     */
    public void setRecordHandler(RecordHandler recordHandler) throws SQLException
    {
        ((RecordWriter) this.recordAccess).setHandler(recordHandler);
    }

    /**
     * fileType is set before readHeader because readHeader uses it to choose the index mode. The
     * key expression is applied only when no credential is given.
     */
    protected DataFile(SharedFile[] inputPath, int charset, int fileKey, byte[] credential, int engineId, short defaultType, CommandListener pumpListener, String forcedWritePath)
    throws SQLException
    {
        super(inputPath, charset, fileKey, credential, engineId, pumpListener, forcedWritePath);

        this.fileType = defaultType;

        readHeader();
        if (credential == null) applyExpression((Object) this.expression);
    }

    public void readHeader() throws SQLException
    {
        // Header layout read here: bytes 0-3 root offset, 4-7 free offset, 8-11 next offset, 12-13
        // key length, 14 flags, 15 language id, 16-235 key text, 236-455 filter text, 457-458
        // block size.
        this.header = new byte[512];
        getFile().readBlock(this.headerOffset, this.header);

        this.rootOffset = ByteUtil.getInt(this.header, 0, 4);

        this.freeOffset = ByteUtil.getInt(this.header, 4, 4);
        this.nextOffset = ByteUtil.getInt(this.header, 8, 4);

        this.keyLength = ByteUtil.getInt(this.header, 12, 2);
        this.blockSize = ByteUtil.getInt(this.header, 457, 2);

        // A stored block size is used only if it is nonzero and a multiple of 512. Anything else,
        // including the zero that compact files leave here, falls back to 512.
        if ((this.blockSize != 0) && (this.blockSize % 512 == 0))
            setCustomBlockSize(true);
        else
        {
            this.blockSize = 512;
        }

        this.recordSize = (this.keyLength + getPointerSize());
        // Recomputed near the end of this method with 12 bytes per block held back; only that
        // later value survives.
        this.recordsPerBlock = (getBlockSize() / this.recordSize);

        this.flags = this.header[14];

        // Flag 0x4 gives mode 4 only for file types 48, 49, 50 or an extended format. Otherwise
        // flag 0x1 gives mode 2 and neither gives mode 1, so a 0x4 flag on another file type falls
        // through to the 0x1 test.
        if (((this.flags & 0x4) != 0) && ((this.fileType == 48) || (this.fileType == 49) || (this.fileType == 50) || (isExtendedFormat())))
        {
            setIndexMode(4);
        }
        else if ((this.flags & 0x1) != 0)
            setIndexMode(2);
        else
        {
            setIndexMode(1);
        }

        // Zero in the file is read as no free block, the same -1 that takeFreeOffset checks for.
        if (this.freeOffset == 0L) this.freeOffset = -1L;

        this.languageId = this.header[15];

        // Single-key file: one ascending entry and one key length.
        this.descendingFlags = new boolean[] {false};

        this.keyLengths = new int[] {this.keyLength};

        // key expression: zero-terminated text at bytes 16..235
        int labelLen = 16;
        while ((labelLen < 236) && (this.header[labelLen] != 0))
            labelLen++;
        // The text ends at the first zero byte or at byte 236. An empty region leaves expression
        // as it was.
        if (labelLen > 16) this.expression = CharsetCodec.decode(this.header, 16, labelLen - 16, this.charset);

        // filter expression: zero-terminated text at bytes 236..455
        if ((this.flags & 0x8) != 0)
        {
            // Read only when flag 0x8 is set, which writeNewFile sets when the key column has a
            // filter expression.
            labelLen = 236;
            while ((labelLen < 456) && (this.header[labelLen] != 0))
                labelLen++;
            if (labelLen > 236) this.filterExpression = CharsetCodec.decode(this.header, 236, labelLen - 236, this.charset);
        }

        // Example: block size 512 and record size 14 give (512 - 12) / 14 = 35 records per block.
        this.recordsPerBlock = ((this.blockSize - 12) / this.recordSize);

        int realFileSize = (int) getFile().length();
        // The stored next offset is trusted only when it is nonzero and within one block of the
        // real file length.
        if ((this.nextOffset == 0L) || (this.nextOffset > realFileSize + this.blockSize) || (this.nextOffset < realFileSize - this.blockSize))
        {
            // Rounds down to a block boundary after the 512-byte header. Length 5000 with
            // 1024-byte blocks gives (5000 - 512) / 1024 * 1024 + 512 = 4608.
            this.nextOffset = ((realFileSize - 512) / this.blockSize * this.blockSize + 512);
        }

        initCharset(this.charset, true);

        this.recordAccess = new RecordWriter(this);
    }

    public void writeHeader() throws SQLException
    {
        // Each expression field is cleared before the new text is copied in. The header is then
        // flushed at once.
        byte[] buf = CharsetCodec.encode(getKeyExpression().toString(), this.charset);
        // The filter region is cleared and rewritten only when a filter expression exists;
        // otherwise bytes 236-455 keep their old content.
        byte[] okKey = getFilterExpression() != null ? CharsetCodec.encode(getFilterExpression().toString(), this.charset) : null;

        Arrays.fill(this.header, 16, 236, (byte) 0);
        ArrayUtils.arrayCopy(buf, 0, this.header, 16, buf.length);
        if (okKey != null)
        {
            Arrays.fill(this.header, 236, 456, (byte) 0);
            ArrayUtils.arrayCopy(okKey, 0, this.header, 236, okKey.length);
        }
        this.dirty = true;
        flush(false);
    }

    /**
     * Block size grows with key length: 32 or less gives 1024, up to 64 gives 2048, longer keys
     * get 4096. For example, a 40-byte key gets 2048.
     */
    protected static int blockSizeFor(int schemaLength)
    {
        if (schemaLength <= 32) return 1024;
        if (schemaLength <= 64) return 2048;

        return 4096;
    }

    /**
     * Writes the header and then a 512-byte first block at the start of the file, in the layout
     * readHeader parses.
     */
    public static final void writeNewFile(boolean compactModel, SharedFile file, boolean searchAllContent, IndexColumn okKeyColumn, String fileCharset)
    throws SQLException
    {
        int defBlockSize = compactModel ? 512 : blockSizeFor(okKeyColumn.keyLength);

        int headerSize = 512;
        // The header is padded up to a whole block. With 2048-byte blocks, 512 / 2048 * 2048 +
        // 2048 = 2048 bytes.
        if (headerSize % defBlockSize != 0)
        {
            headerSize = headerSize / defBlockSize * defBlockSize + defBlockSize;
        }

        byte[] headerBlock = new byte[headerSize];
        // The root starts right after the header, there is no free block (-1), and the next block
        // follows the root.
        ByteUtil.writeInt(headerSize, headerBlock, 0, 4);
        ByteUtil.writeInt(-1, headerBlock, 4, 4);
        ByteUtil.writeInt(headerSize + defBlockSize, headerBlock, 8, 4);
        ByteUtil.writeInt(okKeyColumn.keyLength, headerBlock, 12, 2);

        // searchAllContent or index option 0x2 sets flag 0x1. Option 0x4 sets flag 0x4 only when
        // 0x1 was not set, so this method never writes both.
        if ((searchAllContent) || ((okKeyColumn.getIndexOptions() & 0x2) != 0))
        {
            headerBlock[14] = ((byte) (headerBlock[14] | 0x1));
        }
        else if ((okKeyColumn.getIndexOptions() & 0x4) != 0)
        {
            headerBlock[14] = ((byte) (headerBlock[14] | 0x4));
        }
        if (okKeyColumn.getFilterExpression() != null)
            headerBlock[14] = ((byte) (headerBlock[14] | 0x8));
        headerBlock[15] = 1;
        byte[] ti = CharsetCodec.encode(okKeyColumn.expression, fileCharset);
        // Each expression region holds 220 bytes, so longer encoded text is rejected with an
        // SqlException rather than cut.
        if (ti.length > 220) throw SqlException.create("the length of " + okKeyColumn.expression + " expression is over 220 bytes limitation.", 139264);
        ArrayUtils.arrayCopy(ti, 0, headerBlock, 16, ti.length);
        if (okKeyColumn.getFilterExpression() != null)
        {
            byte[] trigger = CharsetCodec.encode(okKeyColumn.filterExpression, fileCharset);
            if (trigger.length > 220) throw SqlException.create("the length of " + okKeyColumn.filterExpression + " expression is over 220 bytes limitation.", 139264);
            ArrayUtils.arrayCopy(trigger, 0, headerBlock, 236, trigger.length);
        }

        // Compact files leave bytes 457-458 zero, which readHeader reads back as a 512-byte block.
        if (!compactModel) ByteUtil.writeInt(defBlockSize, headerBlock, 457, 2);

        byte[] firstBlock = new byte[512];
        IndexPage.initPage(firstBlock, 3, 0, -1L, -1L);

        file.writeBlocks(0L, headerBlock, firstBlock);
    }

    protected byte[] toColumnBytes(int justification, Object columnValueObject, int len, String fileCharset)
    throws SQLException
    {
        // The encoding is chosen by the key type from getDataKey, not by the Java class of the
        // value.
        int ordinal = getDataKey();

        // Null becomes justification zero bytes; for key type 91 the first byte is 0x80 instead.
        if (columnValueObject == null)
        {
            byte[] nullBytes = new byte[justification];
            switch (ordinal)
            {
                case 91:
                    nullBytes[0] = -128;
            }
            return nullBytes;
        }

        int heapIndex;
        long i;
        switch (ordinal)
        {
            case -7:
            case 16:
                // One byte: 84 when true, 70 when false.
                byte[] value = new byte[1];
                if (ValueParser.toBoolean(columnValueObject, fileCharset))
                    value[0] = 84;
                else value[0] = 70;
                return value;
            case -6:
            case -5:
            case 4:
            case 5:
                heapIndex = ValueParser.toInt(columnValueObject, fileCharset);
                // set the sign bit for non-negative values, clear it for negative ones
                if (heapIndex >= 0)
                    heapIndex |= -2147483648;
                else
                    heapIndex &= 2147483647;
                // Example: 5 becomes 0x80000005 and -1 becomes 0x7FFFFFFF. Compared as unsigned
                // ints, negatives then sort before non-negatives.
                return ByteUtil.intToBytes(heapIndex);
            case -4:
            case -3:
            case -2:
            case -1:
            case 1:
            case 12:
                // Text and binary values that do not match justification are padded with byte 32
                // on the side isLeftPadded selects for the key expression. An exact fit is
                // returned unchanged.
                byte[] bytes = ValueParser.toBytes(columnValueObject, fileCharset);
                if (bytes.length == justification) return bytes;
                return BlockFile.isLeftPadded(getKeyExpression()) ? padLeft(bytes, justification, (byte) 32) : padRight(bytes, justification, (byte) 32);
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
                byte[] result = com.valsalia.codec.DecimalCodec.toBytes(ValueParser.toDecimal(columnValueObject, fileCharset, null));
                // An encoding with the top bit clear just gets it set. One with the top bit set
                // has every byte inverted, which also clears that bit.
                if ((result[0] & 0x80) == 0)
                    result[0] = ((byte) (byte) (result[0] | 0x80));
                else
                {
                    for (int i5 = 0; i5 < result.length; i5++)
                    {
                        result[i5] = ((byte) (byte) (result[i5] ^ 0xFFFFFFFF));
                    }
                }
                return result;
            case 91:
            case 92:
            case 93:
                i = DateUtil.getMillis((Date) ValueParser.toDate(columnValueObject, fileCharset));
                // A zero millisecond value skips the day and time packing but still gets the sign
                // handling below.
                if (i != 0L)
                {
                    // day number shifted into the upper bits, scaled time of day in the lower bits
                    if (ordinal == 93)
                    {
                        // Example at noon: seconds is 43200, scaled is 43200 * 116480 / 86399 =
                        // 58240, and its last digit 0 is not above 7, so rounded is 5824. Only a
                        // last digit of 8 or 9 rounds up.
                        long seconds = i % 86400000L / 1000L;
                        long scaled = seconds * 116480L / 86399L;
                        long rounded;
                        if (scaled % 10L > 7L)
                            rounded = scaled / 10L + 1L;
                        else
                        {
                            rounded = scaled / 10L;
                        }
                        i = (i / 86400000L << 31) + (4702495534168932352L + (seconds * 24855L + rounded));
                    }
                    else
                    {
                        i = (i / 86400000L << 31) + 4702495534168932352L;
                    }
                }
                // Non-negative values get the top bit set and negative ones are fully inverted.
                long dateBits = i >= 0L ? i | -9223372036854775808L : ~i;
                return ByteUtil.longToBytes(dateBits);
            case 1112:
                long newLong;
                // Money values contribute their raw long and anything else goes through
                // ValueParser.toLong. The sign bit is then flipped as in the integer case.
                if ((columnValueObject instanceof Money))
                    newLong = ((Money) columnValueObject).getValue();
                else {
                    newLong = ValueParser.toLong(columnValueObject, fileCharset);
                }
                long mask = newLong >= 0L ? newLong | -9223372036854775808L : newLong & 9223372036854775807L;
                return ByteUtil.longToBytes(mask);
            default:
                // Any other key type cannot be converted and raises an SqlException that names the
                // value and the type.
                throw SqlException.create("Failed to transfer class " + columnValueObject.getClass().getName() + ": " + columnValueObject + " to byte[] because data type is " + ordinal + ".", 139264);
        }
    }

    protected void appendRecord(MemoryPool memory, SharedFile WriteTo, IndexColumn2[] writeColumns, String fileCharset, AbstractTable metaData) throws SQLException
    {
        // Empties the target, then writes a fresh compact header built from the first column only,
        // using the table's charset.
        WriteTo.setLength(0L);

        writeNewFile(true, WriteTo, false, writeColumns[0], metaData.getCharsetName());
    }
}
