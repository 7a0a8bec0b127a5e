/*
 * Reads the 1024-byte header of a DBF index file into fields, tracks page allocation in an
 * in-memory copy of that header, and turns key values into byte keys for the index nodes.
 * refreshState parses one of two header layouts, chosen by the version byte, and builds the
 * IndexNode3 key. readRecordNumber and seekTo edit the free-page and end-offset entries in the
 * header copy and mark it dirty; advance writes it back. computeIndexBytes encodes a value
 * according to the key type that countRecords resolves and caches.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.Coerce;
import com.dorlafen.global.ExceptionFactory;
import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.expression.Expressions;
import com.valsalia.expression.SortedKeys;
import com.valsalia.sql.common.Money;
import com.valsalia.time.Dates;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

/**
 * Index file whose 1024-byte header is kept in data. Only header bytes 0 and 512 both reading
 * 'R' or 0x81 are accepted. Header edits stay in memory until moveTo writes them.
 */
class DbfIndexFile extends DbfIndex {
    static final byte indexVersionR    = (byte) 'R';
    static final byte indexVersionMemo = (byte) 0x81;

    /**
     * Header byte 0; decides whether refreshState reads the 'R' layout or the 0x81 layout.
     */
    protected byte fileVersion;

    /**
     * The value freePage takes when no page can be reused; refreshState sets it when the header
     * stores page 0.
     */
    static final int noFreePage = -1;
    /**
     * Replaced by header bytes 8–9 on refresh; converts stored page numbers to byte offsets and
     * sizes each newly allocated block.
     */
    protected int blockSize = 1024;

    /** 2 when header byte 1 has bit 0 set, else 1. */
    private int indexFormat;
    private int keyOrder;
    protected int keyCount = 0;
    protected int rootPage = 0;

    /**
     * 256 header bytes from offset 768, captured only when the key type is VARCHAR.
     */
    private byte[] extraData;

    private int keyType = -80298029; // caches the result of getType()
    /**
     * Set by readRecordNumber and seekTo and cleared by advance once the header copy has been
     * written to the file.
     */
    private boolean dirty = false;

    /**
     * Byte offset of a page that can be reused, or -1 when there is none.
     */
    private int freePage = 0;
    /**
     * Byte offset just past the last allocated block.
     */
    private int endOffset = 0;

    @Override
    protected long maxFileSizeFor(int type) {
        switch (type) {
            case 2048:
            case 128:
            case 32:
            case 2:
            case 1:
                return Integer.MAX_VALUE - 1;
            case 512:
            case 1024:
            case 64:
            case 4:
                return 1073741824L;
            case 256:
            case 16:
            case 8:
                return 999999999;
            default:
                return 0;
        }
    }

    @Override
    protected int sectorSizeFor(int type) {
        switch (type) {
            case 2048:
            case 128:
            case 32:
            case 2:
            case 1:
                return 1;
            case 512:
            case 1024:
            case 64:
            case 4:
                return Integer.MAX_VALUE / 2;
            case 256:
            case 16:
            case 8:
                return 2;
            default:
                return 1024;
        }
    }

    protected int getBlockSize() {
        return blockSize;
    }

    @Override
    protected int countRecords() {
        if(keyType == -80298029)
            keyType = Expressions.getDataType(parsedExpression);
        return keyType;
    }

    @Override
    protected synchronized int readRecordNumber() throws SQLException {
        int pos = 0;
        if(freePage!=-1 && !directIo) {
            pos = freePage;
            freePage = -1;
            ByteCodec.writeInt(freePage, data, 4, 4);
            dirty = true;
        }
        else { // alloc more space
            pos = appendAlignedOffset(blockSize);
            endOffset = pos+blockSize;
            ByteCodec.writeInt(endOffset, data, 8, 4);
            dirty = true;
        }
        return pos;
    }

    @Override
    protected synchronized void seekTo(int pos) {
        if(freePage!=pos) {
            freePage = pos;
            ByteCodec.writeInt(freePage, data, 4, 4);
            dirty = true;
        }
    }

    @Override
    protected synchronized boolean advance(boolean commit) throws SQLException {
        if(directIo) {
            if(commit && fileVersion==indexVersionR) {
                int count = ByteCodec.readInt(data,10,2)+1;
                ByteCodec.writeInt(count, data, 10, 2);
                getFile().write(this.offset+10, data, 10, 2);
            }
        }
        if(dirty) {
            getFile().write(this.offset, data);
            dirty = false;
            return true;
        }
        return false;
    }

    @Override
    protected void bindParameter(SortedKeys where) throws SQLException {
        ((IndexNode3)key).bulkLoad(where);
    }

    protected DbfIndexFile(ConcurrentFile[] files, int index, int offset, DbfIndex parent, byte[] tag, int segment, String charset, short codePage) throws SQLException {
        // The header is parsed during construction, so an unreadable or unknown file fails here
        // with an SQLException.
        super(files, index, offset, tag, segment, charset, codePage);
        refreshState();
    }

    @Override
    protected void refreshState() throws SQLException {
        // A fresh buffer replaces the previous header copy, dropping any edits not yet written by
        // advance.
        data = new byte[1024];
        getFile().read(this.offset,data);
        fileVersion = data[0];
        // The copy at byte 512 must carry the same version byte as byte 0.
        if(data[512]!=fileVersion)
            throw ExceptionFactory.create("Unknown index file version", 786691);
        switch(fileVersion) {
            case indexVersionMemo:
            case indexVersionR:
                if((data[1]&0x01)!=0)
                    indexFormat = 2;
                else
                    indexFormat = 1;

                // The key type byte is at header offset 4 in the 'R' layout and at offset 20 in
                // the 0x81 layout.
                int typeOffset = fileVersion==indexVersionR?4:20;
                switch(data[typeOffset]) {
                    case 'C':
                        keyType = Types.VARCHAR;
                        break;
                    case 'N':
                        keyType = Types.NUMERIC;
                        break;
                    case 'D':
                        keyType = Types.DATE;
                        break;
                    case 'L':
                        keyType = Types.BIT;
                        break;
                    case 'I':
                        keyType = Types.INTEGER;
                        break;
                    // An unrecognized type byte leaves keyType unchanged, so countRecords may
                    // later fall back to the key expression.
                    default: ;
                }
                if(fileVersion==indexVersionR) {
                    keyOrder = ByteCodec.readInt(data,2,1);
                    // In this layout, header byte 3 supplies the key length only for numeric keys.
                    if(keyType==Types.NUMERIC)
                        keyLength = ByteCodec.readInt(data,3,1);

                    // parse blockSize
                    blockSize = ByteCodec.readInt(data,8,2);
                    // The header stores page numbers, which become byte offsets here; page 3 with
                    // blockSize 512 is offset 1536.
                    status = ByteCodec.readInt(data,16,4)*blockSize;
                    freePage = ByteCodec.readInt(data,4,4)*blockSize;
                    // A stored page 0 means no reusable page.
                    if(freePage==0) freePage =-1;
                    rootPage = ByteCodec.readInt(data,24,4);
                    // real filelength
                    endOffset = ByteCodec.readInt(data,4,4)*blockSize;
                    int fileLength = (int)getFile().length();
                    // The stored end is trusted only when it is nonzero and within one block of
                    // the real file length; otherwise the length is rounded down to whole blocks,
                    // so 5000 bytes with blockSize 1024 gives 4096.
                    if(endOffset==0 || endOffset>fileLength+blockSize || endOffset<fileLength-blockSize)
                        endOffset = fileLength/blockSize*blockSize;


                    // key expression
                    int expressionEnd = 82;
                    // The key expression runs from offset 82 up to the first zero byte or offset
                    // 512; an empty run leaves expression unchanged.
                    while(expressionEnd<512 && data[expressionEnd]!=0)
                        expressionEnd++;
                    if(expressionEnd>82)
                        expression = com.dorlafen.global.StringCodec.decode(data, 82, expressionEnd-82, fieldName);

                    // FOR filter
                    expressionEnd = 538;
                    // The FOR filter is read the same way from offset 538, stopping at a zero byte
                    // or offset 738.
                    while(expressionEnd<738 && data[expressionEnd]!=0)
                        expressionEnd++;
                    if(expressionEnd>538)
                        secondExpression = com.dorlafen.global.StringCodec.decode(data, 538, expressionEnd-538, fieldName);

                } else {
                    // In the 0x81 layout, keyOrder is first read from byte 2 and then replaced by
                    // bytes 24–27, while the key length always comes from byte 3.
                    keyOrder = ByteCodec.readInt(data,2,1);
                    keyLength = ByteCodec.readInt(data,3,1);

                    // real filelength
                    endOffset = ByteCodec.readInt(data,4,4)*blockSize;
                    int fileLength = (int)getFile().length();
                    if(endOffset==0 || endOffset>fileLength+blockSize || endOffset<fileLength-blockSize)
                        endOffset = fileLength/blockSize*blockSize;


                    blockSize = ByteCodec.readInt(data,8,2);
                    keyOrder = ByteCodec.readInt(data,24,4);
                    rootPage = ByteCodec.readInt(data,28,4);
                    // key expression
                    int expressionEnd = 32;
                    while(expressionEnd<452 && data[expressionEnd]!=0)
                        expressionEnd++;
                    if(expressionEnd>32)
                        expression = com.dorlafen.global.StringCodec.decode(data, 32, expressionEnd-32, fieldName);
                    // FOR filter
                    expressionEnd = 538;
                    while(expressionEnd<768 && data[expressionEnd]!=0)
                        expressionEnd++;
                    if(expressionEnd>538)
                        secondExpression = com.dorlafen.global.StringCodec.decode(data, 538, expressionEnd-538, fieldName);
                }
                // 12 is Types.VARCHAR, so only character keys keep the extra header block.
                if(keyType==12) {
                    extraData = ArrayOps.subArray(data, 768, 0x100);
                }

                // decide if unique key
                kind = (data[1]&0x02)!=0 ? 2 : 1;

                // The key has a single sort direction, descending whenever keyOrder is nonzero.
                this.descending = new boolean[]{keyOrder != 0};
                // The expression is parsed before the IndexNode3 is built, so the node is created
                // after the expression state is in place.
                parseIndexExpression(fieldName, true);
                key = new IndexNode3(this);
                break;
            default:
                throw ExceptionFactory.create("Unknown index file version", 786691);
        }
    }

    /**
     * Build a byte array to representate the specific value.
     */
    @Override
    protected byte[] computeIndexBytes(int size, Object value, String encoding) throws SQLException {
        // The cached key type decides the encoding; size is the field length, used for null values
        // and for padding strings.
        return encodeByType(countRecords(), value, size, 0, encoding);
    }

    private final static byte[] encodeByType(int paramtype, Object obj, int dbfFieldLength, int valueType, String encoding) throws SQLException {
        // Null becomes a zero-filled array of the field length. For DATE the first byte is 0x80,
        // which for an 8-byte field equals the encoding of a date whose millisecond value is 0.
        if (obj == null) {
            byte[] data = new byte[dbfFieldLength];
            switch (paramtype) {
                case Types.DATE:
                    data[0] = (byte) 0x80;
                    break;
            }
            return data;
        }

        switch (paramtype) {
            case Types.BIT : {
                byte[] result = new byte[1];
                if(Coerce.toBoolean(obj, encoding))
                    result[0] = 1;
                else
                    result[0] = 0;
                return result;
            }
            case Types.TINYINT :
            case Types.BIGINT :
            case Types.INTEGER :
            case Types.SMALLINT : {
                // Worked example: 5 becomes 0x80000005, 0 becomes 0x80000000 and -1 becomes
                // 0x7FFFFFFF, so -1 sits just below 0.
                int longValue = Coerce.toInt(obj, encoding);

                // the sign bit is flipped so that the bytes sort in numeric order
                if(longValue>=0)
                    longValue = longValue | 0x80000000;
                else
                    longValue = longValue & 0x7FFFFFFF;

                byte[] data = ByteCodec.intToBytes(longValue);
                return data;
            }
            case Types.LONGVARBINARY :
            case Types.VARBINARY :
            case Types.BINARY :
            case Types.LONGVARCHAR :
            case Types.CHAR :
            case Types.VARCHAR : {
                // Values of a different length are cut or padded to the field length; "AB" with
                // length 5 becomes 'A', 'B' and three spaces.
                byte[] value = Coerce.toBytes(obj, encoding);
                if(value.length==dbfFieldLength)
                    return value;
                byte[] result = new byte[dbfFieldLength];
                int len = value.length<=dbfFieldLength?value.length:dbfFieldLength;
                for(int i=0; i<len; i++)
                    result[i] = value[i];
                for(int i=len; i<dbfFieldLength; i++)
                    result[i] = ' '; // pad value with 0x20
                return result;
            }
            case Types.NUMERIC :
            case Types.DECIMAL :
            case Types.FLOAT :
            case Types.REAL :
            case Types.DOUBLE : {
                byte[] data = ByteCodec.doubleToBytes(Coerce.toNumber(obj, encoding, null).doubleValue());
                // positive values get the high bit set, negative ones are inverted
                if((data[0]&0x80)==0)
                    data[0] |= 0x80;
                else
                    for(int i=0; i<data.length; i++)
                        data[i] ^= 0xff;
                return data;
            }
            case Types.DATE :
            case Types.TIME :
            case Types.TIMESTAMP : {
                long longValue = Dates.toMillis((Date)Coerce.toDate(obj, encoding));
                // A millisecond value of 0 skips the day conversion and goes straight to the sign
                // step.
                if(longValue!=0) {
                    if(paramtype==Types.TIMESTAMP){
                        // the day number goes above bit 31, the scaled time of day below
                        long seconds = longValue % 86400000 / 1000;
                        long scaled = seconds * 116480 / 86399;
                        long rounded;
                        if(scaled % 10 > 7) {
                            rounded = scaled / 10 + 1;
                        } else {
                            rounded = scaled / 10;
                        }
                        longValue = (longValue / 86400000 << 31) + (4702495534168932352L + (seconds * 24855 + rounded));
                    } else {
                        // Plain dates keep only the whole day number, shifted above bit 31 and
                        // added to the same constant as timestamps.
                        longValue = 4702495534168932352L + (longValue/86400000 << 31);
                    }
                }
                // Unlike the integer cases, negative values here are fully inverted with ~ instead
                // of having only the sign bit cleared.
                if(longValue>=0)
                    longValue = longValue | 0x8000000000000000L;
                else
                    longValue = ~longValue;

                byte[] data = ByteCodec.longToBytes(longValue);
                return data;
            }
            case 1112: {
                long longValue = 0;
                // Money values contribute their raw long value; anything else goes through
                // Coerce.toLong. The sign bit is then flipped as in the 4-byte integer case, but
                // over 64 bits.
                if(obj instanceof Money)
                    longValue = ((Money)obj).getValue();
                else
                    longValue = Coerce.toLong(obj, encoding);
                if(longValue>=0)
                    longValue = longValue | 0x8000000000000000L;
                else
                    longValue = longValue & 0x7FFFFFFFFFFFFFFFL;
                byte[] data = ByteCodec.longToBytes(longValue);
                return data;
            }
            default:
                // Every key type not handled above, such as BLOB, ends in an SQLException with
                // code 139264.
                throw ExceptionFactory.create("Failed to transfer class " + obj.getClass().getName() + ": " + obj + " to byte[] because data type is " + paramtype + ".", 139264);
        }
    }
}
