/*
 * Turns a 512-byte index header read from storage into fields (root pointer, free-block pointer,
 * append offset, key length, flags, names and index expression), then hands out and releases
 * 512-byte blocks by changing those header fields and marking the header dirty. Nothing is written
 * back until advance is called, which writes the header only when it is dirty. It also encodes key
 * values into fixed-order byte arrays chosen by the column's SQL type, so keys can be compared
 * byte by byte.
 */
package com.valsalia.sql.dbf;

import com.valsalia.codec.DoubleCodec;
import com.valsalia.concurrent.FileHandle;
import com.valsalia.engine.IndexSource;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.DateUtil;
import com.valsalia.global.SQLState;
import com.valsalia.global.TextUtil;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.Money;
import com.valsalia.sql.common.TypeMapper;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

class IndexFile extends IndexBase {
    protected static final int BLOCK_SIZE = 512;
    protected int recordSize = 0;
    protected int recordsPerBuffer = 0;
    protected int flags = 0;
    protected int languageDriver = 0;
    /**
     * Sentinel meaning the SQL type has not been looked up yet; countRecords replaces it on its
     * first call.
     */
    private int cachedCharsetCode = -80298029;
    /**
     * Set by every header change; advance clears it after writing the header back.
     */
    private boolean headerDirty = false;
    /**
     * -1 means no free block is held; refreshState maps a stored 0 to -1.
     */
    private int freeBlockPointer = 0;
    private int appendOffset = 0;
    static final int NO_VALUE = -1;

    @Override
    protected long maxFileSizeFor(int fieldType) {
        // Groups of type flags share one limit; any flag outside these groups gets 0.
        switch (fieldType) {
            case 1:
            case 2:
            case 4:
            case 32:
            case 128:
            case 1024:
                return 2147483646L;
            case 8:
            case 16:
            case 256:
                return 999999999L;
            case 64:
            case 512:
                return 1073741824L;
            default:
                return 0L;
        }
    }

    @Override
    protected int sectorSizeFor(int fieldType) {
        // Uses the same flag groups as maxFileSizeFor; any unlisted flag falls back to 1024.
        switch (fieldType) {
            case 1:
            case 2:
            case 4:
            case 32:
            case 128:
            case 1024:
                return 1;
            case 8:
            case 16:
            case 256:
                return 2;
            case 64:
            case 512:
                return 1073741823;
            default:
                return 1024;
        }
    }

    @Override
    protected int countRecords() {
        // Despite the method name, this returns the SQL type of typeCode, looked up once and
        // cached for later calls.
        if (this.cachedCharsetCode == -80298029)
            this.cachedCharsetCode = TypeMapper.sqlTypeOf(typeCode);
        return this.cachedCharsetCode;
    }

    @Override
    protected synchronized int readRecordNumber() throws SQLException {
        int retval;
        // Reuses the single held free block unless the index is append-only; the head then becomes
        // -1, and -1 is also written at header offset 4.
        if (freeBlockPointer != -1 && appendOnly == false) {
            retval = freeBlockPointer;
            freeBlockPointer = -1;
            ByteUtil.putInt(this.freeBlockPointer, header, 4, 4);
            headerDirty = true;
        } else {
            // Grows the file by one block and moves the append offset just past it, e.g. a block
            // at 1024 stores 1536 at header offset 8.
            retval = allocate(512);
            appendOffset = retval + 512;
            ByteUtil.putInt(appendOffset, header, 8, 4); // update append offset
            headerDirty = true;
        }
        return retval;
    }

    @Override
    protected synchronized void seekTo(int item) {
        // Records item as the free block; the header is only dirtied when the value changes, so
        // repeated calls with the same item cause no write.
        if (freeBlockPointer != item) {
            freeBlockPointer = item;
            ByteUtil.putInt(freeBlockPointer, header, 4, 4);
            headerDirty = true;
        }
    }

    @Override
    protected synchronized boolean advance(boolean isDelete) throws SQLException {
        // Returns true only when a header write took place; the flag is cleared after writeAt, so
        // a failed write leaves the header dirty.
        if (headerDirty) {
            storage().writeAt(headerOffset, header);
            headerDirty = false;
            return true;
        }
        return false;
    }

    @Override
    protected void bindParameter(IndexSource parameter) throws SQLException {
        ((IndexNode3) fetchRow()).buildIndex(parameter);
    }

    protected IndexFile(FileHandle[] handle, int j, int pageSize, IndexBase previousPage,
           byte[] headerCopy, int aIndex, String key, short tail)
            throws SQLException {
        super(handle, j, pageSize, headerCopy, aIndex, key, tail);
        refreshState();
    }

    @Override
    protected void refreshState() throws SQLException {
        // Header layout: bytes 0-3 root, 4-7 free block, 8-11 append offset, 12-13 key length, 14
        // flags, 15 language driver, then names from 16.
        header = new byte[512];
        storage().readAt(headerOffset, header);
        rootPointer = ByteUtil.getInt(header, 0, 4);
        freeBlockPointer = ByteUtil.getInt(header, 4, 4);
        appendOffset = ByteUtil.getInt(header, 8, 4);
        recordLength = ByteUtil.getInt(header, 12, 2);
        // Each entry is the key plus a 4-byte pointer, e.g. key length 8 gives 12-byte entries and
        // (512-12)/12 = 41 per block.
        recordSize = recordLength + 4;
        recordsPerBuffer = (512 - 12) / recordSize;
        flags = header[14];
        // Flag bit 4 wins over bit 1 when both are set.
        if ((flags & 4) != 0)
            dbfType = 3;
        else if ((flags & 1) != 0)
            dbfType = 2;
        else
            dbfType = 1;
        if (freeBlockPointer == 0)
            freeBlockPointer = -1;
        int d = (int) storage().length();
        // guess the append offset from file size.
        if (appendOffset == 0 || appendOffset > d + 512 || appendOffset < d - 512)
            appendOffset = d / 512 * 512;
        this.languageDriver = header[15];
        tryFlags = new boolean[]{false};
        int z;
        // zero-terminated text stored from offset 16 up to offset 236
        for (z = 16;
             z < 236
                     && header[z] != 0; z++) ;
        // An empty name (first byte zero) leaves tableName unchanged.
        if (z > 16)
            tableName = TextUtil.decode(header, 16, z - 16, this.fieldName);
        // A second name at offsets 236 to 455 is read only when flag bit 8 is set.
        if ((flags & 8) != 0) {
            for (z = 236; // 0xEC
                 z < 456 // 0x1c8
                         && header[z] != 0; z++) ;
            if (z > 236)
                memoName = TextUtil.decode(header, 236, z - 236,
                        this.fieldName);
        }
        // The expression is parsed before the node is built from this object.
        parseIndexExpression(this.fieldName, true);
        key = new IndexNode3(this);
    }

    @Override
    protected byte[] computeIndexBytes(int columnIndex, Object value, String charsetName) throws SQLException {
        // Passes the cached SQL type as the field type and columnIndex as the fixed key width.
        return encodeFieldBytes(countRecords(), value, columnIndex, charsetName);
    }

    private static final byte[] encodeFieldBytes(int fieldType, Object value, int sectorSize, String charsetName) throws SQLException {
        // Null gives a zero-filled key of the given width; for Types.DATE the first byte becomes
        // 0x80.
        if (value == null) {
            byte r[] = new byte[sectorSize];
            switch (fieldType) {
                case 91:
                    r[0] = -128;
                    break;
            }
            return r;
        }
        switch (fieldType) {
            case -4:
            case -3:
            case -2:
            case -1:
            case 1:
            case 12:
                byte bytes[] = ValueConverter.toBytes(value, charsetName);
                // Text of the exact width is returned as is; otherwise it is cut or space-padded,
                // e.g. "ab" at width 4 becomes "ab  ".
                if (bytes.length == sectorSize)
                    return bytes;
                byte elem[] = new byte[sectorSize];
                int z;
                for (z = 0; z < (bytes.length <= elem.length ? bytes.length : elem.length); z++)
                    elem[z] = bytes[z];
                for (; z < elem.length; z++)
                    elem[z] = 0x20; // space fill
                return elem;
            case 1112: // currency
                // Non-Money values are scaled by 10^4, e.g. 1.5 becomes 15000.
                long n;
                if (value instanceof Money)
                    n = ((Money) value).getValue();
                else
                    n = BigDecimal.valueOf(ValueConverter.toDouble(value, charsetName, null)).movePointRight(4).longValue();
                // flip the sign bit so that keys compare as unsigned bytes
                return ByteUtil.longToBytes(n >= 0 ? n | 0x8000000000000000L : n & 0x7fffffffffffffffL);
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.NUMERIC:
            case Types.REAL:
                byte x[] = DoubleCodec.encode(ValueConverter.toDouble(value, charsetName, null));
                // Non-negative encodings get the top bit set, and encodings with the top bit set
                // have every byte inverted.
                if ((x[0] & 0x80) == 0)
                    x[0] |= 0x80;
                else
                    for (int y = 0; y < x.length; y++)
                        x[y] = (byte) (~x[y]);
                return x;
            case Types.BIT:
                // Booleans become a single 'T' or 'F' byte.
                byte r[] = new byte[1];
                if (ValueConverter.toBoolean(value))
                    r[0] = (byte) 'T';
                else
                    r[0] = (byte) 'F';
                return r;
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.TINYINT:
            case Types.SMALLINT:
                // BIGINT also goes through toInt and 4 bytes; flipping the sign bit gives 5 ->
                // 0x80000005 and -1 -> 0x7FFFFFFF, so -1 sorts below 0 (0x80000000).
                int ix = ValueConverter.toInt(value, charsetName);
                ix = (ix >= 0 ? ix | 0x80000000 : ix & 0x7fffffff);
                return ByteUtil.intToBytes(ix);
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                long dbl = DateUtil.toMillis((Date) ValueConverter.toDate(value, charsetName));
                // A zero millisecond value skips the day conversion.
                if (dbl != 0)
                    switch (fieldType) {
                        case Types.TIMESTAMP:
                            // Seconds into the day are rescaled and rounded up only when the last
                            // digit is 8 or 9, e.g. noon: 43200*116480/86399 = 58240, so rounded =
                            // 5824.
                            long seconds = dbl % 86400000L / 1000L;
                            long scaled = seconds * 116480L / 86399L;
                            long rounded;
                            if (scaled % 10 > 7)
                                rounded = scaled / 10 + 1;
                            else
                                rounded = scaled / 10;
                            // The day count goes into the bits from 31 upward, plus the fixed
                            // offset and the time-of-day part.
                            dbl = (dbl / 86400000L << 31) + (4702495534168932352L + (seconds * 24855L + rounded));
                            break;
                        default:
                            dbl = (dbl / 86400000L << 31) + 4702495534168932352L;
                    }
                // Non-negative values get the top bit set and negatives are fully inverted,
                // keeping the order under unsigned byte comparison.
                dbl = (dbl >= 0 ? dbl | 0x8000000000000000L : ~dbl);
                return ByteUtil.longToBytes(dbl);
            default:
                // Any other type fails with error code 139264.
                throw SQLState.SQLException("Failed to transfer class " + value.getClass().getName() + ": " + value + " to byte[] because data type is " + fieldType + ".", 139264);
        }
    }


}
