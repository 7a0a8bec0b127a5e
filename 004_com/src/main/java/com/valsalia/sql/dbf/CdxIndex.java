/*
 * Reads the header block of an index kept in 512-byte blocks, decodes its flag bytes into a node
 * type, key kind and key expression, and converts column values into byte keys. For numbers and
 * dates, those keys flip the sign bit or invert negatives. A constructor loads the header at once
 * through refreshState, which picks an IndexNode5 or CdxIndexNode as the key holder. openSegments
 * reads the entry list of a main index and builds one child per entry with that main index as
 * parent. Children forward page allocation, page freeing and flushing to the parent, so the
 * free-page slot and the dirty header live only in the main index.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.Coerce;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.StringCodec;
import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.expression.Expressions;
import com.valsalia.expression.FunctionNode;
import com.valsalia.expression.SortedKeys;
import com.valsalia.sql.common.Money;
import com.valsalia.time.Dates;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

/**
 * One index whose header block sits at the inherited offset; its key bytes depend on padFrom,
 * padTo, defaultValue, indexed and the cached type.
 */
class CdxIndex extends DbfIndex {
    /**
     * Null means this object is the main index and keeps the free-page slot and header write-back
     * itself.
     */
    protected DbfIndex parent = null; // 指向主索引

    protected short kind = 0, flags; // 如果有默认值,则它的类型及标志
    protected Object defaultValue; // 默认值
    /**
     * Set from header bit 0x2; when true formatValue puts a -128 byte before every non-null key,
     * and strings get one byte less room.
     */
    private boolean indexed; // 字段是否进行索引

    /**
     * rawFlags is header byte 14 and rawMode header byte 15, both sign-extended from the byte.
     */
    protected int rawFlags = 0, rawMode = 0;
    private int cachedSqlType = -80298029; // 尚未计算时的标记值
    protected byte padFrom; // 值不满整个字段宽时的填补值
    protected byte padTo; // 基于索引表达式的字符填补
    static final int NO_PAGE = -1; // 没有可复用的页
    /**
     * Set only when readRecordNumber changes the free-page slot in the header buffer; advance
     * writes the block and clears it.
     */
    private boolean dirty = false;
    /**
     * The one reusable page, read from header offset 4; for the main index -1 (NO_PAGE) means
     * none.
     */
    private int pageNumber = 0;
    /** Which node a page of this index is: 1 to 3 by the header flags, 4 for a bitmap (mode 5). */
    protected int segmentType;
    /** The read buffer, in bytes, the index file was opened with. */
    private int bufferSize;

    @Override
    protected long maxFileSizeFor(int fieldDataType) {
        switch (fieldDataType) {
            case 1:
            case 2:
            case 4:
            case 32:
            case 64:
            case 128:
            case 512:
            case 1024:
                return 0x7FFFFFFFL - 1;

            case 8:
            case 16:
            case 256:
                return 999999999L;
        }
        return 0;
    }

    @Override
    protected int sectorSizeFor(int fieldDataType) {
        switch (fieldDataType) {
            case 1:
            case 2:
            case 4:
            case 32:
            case 64:
            case 128:
            case 512:
            case 1024:
                return 1;

            case 8:
            case 16:
            case 256:
                return 2;
        }
        return 1024;
    }

    /**
     * RESERVED_SIZE is 500 and TABLE_END_OFFSET 488; the key options that refreshState reads are
     * at offsets counted from RESERVED_SIZE.
     */
    protected static final int BLOCK_SIZE = 512, // 每个索引块的大小
            RESERVED_SIZE = BLOCK_SIZE - 12,
            TABLE_END_OFFSET = BLOCK_SIZE - 12 - 12;
    /**
     * The three key-kind bits of header byte 14; refreshState keeps only the highest one that is
     * set.
     */
    protected static final short FLAG_HIGH = 0x80, FLAG_MID = 0x40, FLAG_LOW = 0x20;

    // 取得索引键的SQL类型(计算一次后缓存)
    @Override
    protected int countRecords() {
        // The type is computed from parsedExpression once; refreshState sets VARCHAR directly for
        // FLAG_HIGH headers, so those never reach Expressions.
        if (this.cachedSqlType == -80298029) {
            this.cachedSqlType = Expressions.getDataType(parsedExpression);

        }
        return this.cachedSqlType;
    }

    /**
     * Needs kind, defaultValue and the key type to be known first, so it belongs after
     * refreshState. For code 1024 both pads become zero, and a marker byte at position 32 of the
     * default map is cleared on a copy. That requires the map to have at least 33 entries.
     */
    protected void adjustPadding(int fieldDataType) {
        // 取得填补字节
        this.padFrom = KeyCollator.padByte(kind, this.countRecords(), true);
        this.padTo = KeyCollator.padByte(kind, this.countRecords(), false);

        if (fieldDataType == 1024) { // 不使用填补,并清除默认值中的标记字节
            this.padTo = this.padFrom = 0;
            if (this.defaultValue instanceof byte[]) {
                byte[] value = (byte[]) this.defaultValue;
                if (value[32] == 17) {
                    // Duplicated before clearing, so the array held before, which other indexes
                    // may share, keeps its marker.
                    byte[] copy = ArrayOps.duplicate(value);
                    copy[32] = 0;
                    this.defaultValue = copy;
                }
            } else if (this.defaultValue instanceof byte[][]) {
                byte[][] value = (byte[][]) this.defaultValue;
                if (value[32][0] == 17) {
                    // Only the outer array is copied here; row 32 is the one row duplicated before
                    // it is changed.
                    byte[][] copy = new byte[value.length][];
                    for (int j = 0; j < copy.length; j++) {
                        copy[j] = value[j];
                    }
                    copy[32] = ArrayOps.duplicate(copy[32]);
                    copy[32][0] = 0;
                    this.defaultValue = copy;

                }
            }
        }
    }

    @Override
    protected synchronized int readRecordNumber() throws SQLException {
        if (this.parent == null) {
            int page;
            if (this.pageNumber == CdxIndex.NO_PAGE || this.directIo) {
                page = this.appendAlignedOffset(BLOCK_SIZE);
            } else {
                page = this.pageNumber;
                this.pageNumber = CdxIndex.NO_PAGE;
                ByteCodec.writeInt(this.pageNumber, this.data, 4, 4);
                this.dirty = true;
            }
            return page;
        }
        return this.parent.readRecordNumber();

    }

    // 记录可复用的页号
    @Override
    protected synchronized void seekTo(int page) throws SQLException {
        // Only one reusable page is held, so a later call replaces an earlier one; nothing is
        // written to the header buffer here.
        if (this.parent == null) { // 如果是主索引,则直接记录页号
            if (this.pageNumber != page)
                this.pageNumber = page;

        } else
            this.parent.seekTo(page);
    }

    @Override
    protected synchronized boolean advance(boolean immuted) throws SQLException {
        boolean r = false;
        if (this.parent != null) {
            r = this.parent.advance(immuted);
        } else if (this.directIo && immuted) {
            // 递增记录数
            ByteCodec.writeIntBE(ByteCodec.readIntBE(this.data, 8, 4) + 1, this.data, 8, 4);

            this.getFile().write(this.offset + 8, this.data, 8, 4);
        }

        if (this.dirty) {
            // 将页面写入文件
            this.getFile().write(this.offset, this.data);
            this.dirty = false;
            r = true;
        }
        return r;
    }

    @Override
    protected void bindParameter(SortedKeys manager) throws SQLException {
        ((CdxIndexNode) this.fetchRow()).rebuild(manager);
    }

    protected CdxIndex(ConcurrentFile[] file, int fieldDataType, int longitude, DbfIndex parent, byte[] prefix, int segment, String encoding, short dbfFlags)
            throws SQLException {
        // refreshState runs at once, so the superclass must already have set the file and offset
        // of this header block.
        super(file, fieldDataType, longitude, prefix, segment, encoding, dbfFlags);
        this.parent = parent;

        this.refreshState();
    }

    // 将索引页数据载入内存
    @Override
    protected void refreshState() throws SQLException {
        // A fresh buffer per load, so a reload drops any unflushed change to the free-page slot.
        this.data = new byte[BLOCK_SIZE];
        this.getFile().read(this.offset, this.data);

        this.status = ByteCodec.readInt(this.data, 0, 4);
        this.pageNumber = ByteCodec.readInt(this.data, 4, 4);
        this.keyLength = ByteCodec.readInt(this.data, 12, 2);
        this.rawFlags = this.data[14];

        // Order decides the type: bit 0x4 wins over 0x1, so raw flags 0x05 give type 3 and neither
        // bit gives type 1.
        if ((this.rawFlags & 0x4) != 0) {
            this.segmentType = 3;
        } else if ((this.rawFlags & 0x1) != 0) {
            this.segmentType = 2;
        } else
            this.segmentType = 1;

        this.indexed = (this.rawFlags & 0x2) != 0;

        // Only the highest key-kind bit is kept; raw byte 0xE0 gives FLAG_HIGH and 0x60 gives
        // FLAG_MID.
        if ((this.rawFlags & CdxIndex.FLAG_HIGH) != 0) {
            this.flags = CdxIndex.FLAG_HIGH;
        } else if ((this.rawFlags & CdxIndex.FLAG_MID) != 0) {
            this.flags = CdxIndex.FLAG_MID;
        } else if ((this.rawFlags & CdxIndex.FLAG_LOW) != 0)
            this.flags = CdxIndex.FLAG_LOW;

        if (this.parent == null && this.pageNumber == 0) { // 0 表示没有可复用的页
            this.pageNumber = -1;
        }
        this.rawMode = this.data[15];
        // Mode 5 upgrades only type 1 to the bitmap type 4; types 2 and 3 keep their value.
        if ((this.rawMode == 5) && (this.segmentType == 1)) {
            this.segmentType = 4;
        }

        // 取得索引字段
        if ((this.flags & CdxIndex.FLAG_HIGH) == 0) {
            // flags holds 0, FLAG_MID or FLAG_LOW here, so kind and default are read for every
            // case except FLAG_LOW.
            if (((this.flags & CdxIndex.FLAG_LOW) == 0) || (this.flags & CdxIndex.FLAG_MID) != 0) {
                // The kind is read from header offset 494, six bytes before RESERVED_SIZE.
                this.kind = KeyCollator.readKind(this.data, RESERVED_SIZE - 6, this.fieldName);

                switch (this.kind) {
                    case 2:
                        // Kind 2 stores Boolean.TRUE, which formatValue checks by identity to emit
                        // its fixed six-byte key for a null string.
                        this.defaultValue = Boolean.TRUE;
                        break;
                    default:
                        this.defaultValue = KeyCollator.defaultValueOf(this.kind);

                }
            }

            // 读取索引选项信息
            this.descending = new boolean[] { (this.data[RESERVED_SIZE + 2] & 1) != 0 };
            // Both lengths come from two-byte fields at offsets 506 and 510 and are used minus
            // one; a value of 1 or less means that expression is absent.
            int kBegin = ByteCodec.readInt(this.data, RESERVED_SIZE + 6, 2), kEnd = ByteCodec.readInt(this.data, RESERVED_SIZE + 10, 2);

            byte[] seperators = new byte[BLOCK_SIZE];
            // The expression text is not in the header but in the block that follows it.
            this.getFile().read(this.offset + BLOCK_SIZE, seperators); // 读入下一块中的表达式数据

            //  解析索引表达式
            if (kEnd > 1) {
                this.expression = StringCodec.decode(seperators, 0, kEnd - 1, this.fieldName);
                if (kBegin > 1) {

                    this.secondExpression = StringCodec.decode(seperators, kEnd, kBegin - 1, this.fieldName);
                }
            }

            // Runs even when no expression text was read.
            this.parseIndexExpression(this.fieldName, true);
        } else {
            // 字段类型为文本
            this.cachedSqlType = Types.VARCHAR;

            this.descending = new boolean[] { false };
        }

        // The bitmap type 4 gets IndexNode5; types 1 to 3 share CdxIndexNode.
        switch (this.segmentType) {
            case 4:
                this.key = new IndexNode5(this);
                break;
            default:
                this.key = new CdxIndexNode(this);

        }
    }

    // 为表创建索引数组
    protected static DbfIndex[] openSegments(ConcurrentFile[] file, int opAss, String encoding, short dbfFlags) throws SQLException {
        // A first byte of 82 or -127 selects a single DbfIndexFile; otherwise byte 14 decides
        // between an entry list and a single index.
        byte gflags = (byte) file[opAss].readByte(0L);
        if (gflags == 82 || gflags == -127) {
            DbfIndex[] result = new DbfIndex[1];
            result[0] = new DbfIndexFile(file, opAss, 0, null, null, 1, encoding, dbfFlags);
            return result;
        }

        int flags = file[opAss].readByte(14L);

        if ((flags & CdxIndex.FLAG_HIGH) != 0) {
            CdxIndex main = new CdxIndex(file, opAss, 0, null, null, 0, encoding, dbfFlags);

            // Offsets and names come back in the same order, so entry j pairs offset j with name
            // j.
            IntList idxExp = main.key.buildKeyBuffer();
            if (idxExp != null && idxExp.size() > 0) { // 有主索引
                DbfIndex[] result = new DbfIndex[idxExp.size()];
                ObjectList segmentName = ((CdxIndexNode) main.key).collectKeys();

                for (int j = 0; j < result.length; j++) {
                    byte[] name = (byte[]) segmentName.get(j);
                    // 去掉名字中的 0 填补
                    byte[] low = ArrayOps.copyTrimmed(name, 0, name.length, (byte) 0);
                    // Segment numbers start at 1; the main index itself was built with 0.
                    result[j] = new CdxIndex(file, opAss, idxExp.get(j), main, low, j + 1, encoding, dbfFlags);
                }

                return result;
            }
        }

        // Reached when FLAG_HIGH is clear or the entry list is empty: a CdxIndex if LOW or MID is
        // set, otherwise an IdxIndex.
        DbfIndex[] result = new DbfIndex[1];
        if ((flags & CdxIndex.FLAG_LOW) != 0 || ((flags & CdxIndex.FLAG_MID) != 0)) {
            result[0] = new CdxIndex(file, opAss, 0, null, null, 1, encoding, dbfFlags);
        } else {
            result[0] = new IdxIndex(file, opAss, 0, null, null, 1, encoding, dbfFlags);
        }
        return result;
    }

    protected void setBufferSize(int bufferSize) {
        // Only stored here; nothing in this class reads it.
        this.bufferSize = bufferSize;
    }

    // 将数据转换为索引使用的格式
    @Override
    protected byte[] computeIndexBytes(int size, Object value, String encoding) throws SQLException {
        // For string types the formatted bytes lose trailing zeros and are padded back to size.
        // When the expression is function 61 the padding is spaces on the left; otherwise it is
        // padFrom on the right. Example: "AB", size 5, padFrom ' ' gives "AB   ".
        byte[] trimmed = formatValue(this.segmentType, this.countRecords(), value, size, encoding, this.indexed, this.defaultValue, this.padFrom);
        switch (this.countRecords()) {
            case Types.BINARY:
            case Types.CHAR:
            case Types.LONGVARBINARY:
            case Types.LONGVARCHAR:
            case Types.VARBINARY:
            case Types.VARCHAR: {
                // 取得索引数据源值
                boolean anchorToRight = false;
                if (this.parsedExpression instanceof FunctionNode) {
                    anchorToRight = ((FunctionNode) this.parsedExpression).functionId() == 61;
                }

                trimmed = ArrayOps.trimRight(trimmed, (byte) 0); // 去掉可能的填补值

                if (anchorToRight) {
                    trimmed = padLeft(trimmed, size, (byte) ' ');
                } else
                    trimmed = padRight(trimmed, size, this.padFrom);
            }

        }
        return trimmed;
    }

    // 替换索引键中的填补字节
    @Override
    protected byte[] toIndexKey(byte[] value) throws SQLException {
        // Nothing changes when both pads match. With padFrom ' ' and padTo 0, trailing spaces
        // become zero bytes while inner spaces stay.
        if (this.padFrom != this.padTo) {
            switch (this.countRecords()) {
                case Types.BINARY:
                case Types.CHAR:
                case Types.LONGVARBINARY:
                case Types.LONGVARCHAR:
                case Types.VARBINARY:
                case Types.VARCHAR: {
                    // 取得索引数据源值
                    boolean anchorToRight = false;
                    if (this.parsedExpression instanceof FunctionNode) {
                        anchorToRight = ((FunctionNode) this.parsedExpression).functionId() == 61;
                    }

                    if (anchorToRight) {
                        value = padLeft(value, value.length, (byte) ' ');
                    } else
                        value = padBytes(value, value.length, this.padFrom, this.padTo);
                }
            }
        }
        return value;
    }

    /**
     * Copies at most size bytes and fills the rest with newValue. It then walks back from the last
     * copied byte, turning oldValue into newValue and stopping at the first byte that is neither.
     * Example: "A B " with size 6, old ' ', new 0 gives A, ' ', B, 0, 0, 0.
     */
    protected static final byte[] padBytes(byte[] value, int size, byte oldValue, byte newValue) {
        byte[] newV = new byte[size];
        int nFill = value.length <= size ? value.length : size;
        System.arraycopy(value, 0, newV, 0, nFill);
        int j;
        for (j = nFill; j < size; j++)
            newV[j] = newValue;
        for (j = nFill - 1; j >= 0; j--) {
            if (newV[j] == oldValue) {
                newV[j] = newValue;
            } else if (newV[j] != newValue)
                break;
        }
        return newV;
    }

    // 将值按特定长度编码为字节数组
    private static final byte[] formatValue(int segmentType, int fieldDataType, Object value, int size, String encoding, boolean indexed, Object defaultValue,
            byte defaultByte) throws SQLException {
        // An indexed null is size zero bytes. A non-indexed null string gets the fixed six-byte
        // key when the default is Boolean.TRUE, whatever the size, or is filled with defaultByte.
        // A null date starts with -128, and other types stay all zero.
        if (value == null) { // 空值
            byte[] result = new byte[size];
            if (!indexed) {
                switch (fieldDataType) {
                    case Types.BINARY:
                    case Types.CHAR:
                    case Types.LONGVARBINARY:
                    case Types.LONGVARCHAR:
                    case Types.VARBINARY:
                    case Types.VARCHAR:
                        if (defaultValue == Boolean.TRUE) {
                            result = new byte[] { 7, 2, 1, 1, 1, 1 };
                        } else { // 使用默认值填补索引值
                            for (int j = 0; j < result.length; j++)
                                result[j] = defaultByte;

                        }
                        break;
                    case Types.DATE:
                    case Types.TIME:
                    case Types.TIMESTAMP:
                        // 设为最小日期
                        result[0] = -128;
                        break;

                }
            }
            return result;
        } else
            switch (fieldDataType) {
                case Types.BINARY:
                case Types.CHAR:
                case Types.LONGVARBINARY:
                case Types.LONGVARCHAR:
                case Types.VARBINARY:
                case Types.VARCHAR: {
                    byte[] value2;
                    value2 = Coerce.toBytes(value, encoding);
                    // A value that converts to null gives a single zero byte when indexed, and
                    // otherwise an empty string.
                    if (value2 == null) {
                        if (indexed) {
                            return new byte[1];
                        }
                        value2 = ArrayOps.EMPTY;
                    }

                    // One byte less room when indexed, because the -128 marker is put in front.
                    value2 = applyMap(value2, defaultValue, indexed ? size - 1 : size);
                    if (indexed) {
                        byte[] newV = new byte[value2.length + 1];
                        newV[0] = -128;
                        ArrayOps.copyInto(value2, newV, 1);
                        value2 = newV;
                    }
                    return value2;
                }
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    // 按天数及一天中的时间编码
                    long time = Dates.toMillis((Date) Coerce.toDate(value, encoding));
                    // A zero time skips day encoding and only gets the sign bit below.
                    if (time != 0) {
                        if (fieldDataType == Types.TIMESTAMP) { // 时间也需要编码
                            // millis holds seconds of the day. Example for noon: 43200 * 116480 /
                            // 86399 gives 58240, whose last digit 0 does not exceed 7, so j1
                            // becomes 5824. A last digit of 8 or 9 rounds up.
                            long millis = time % 86400000/* MILLIS_IN_DAY */ / 1000L;
                            long j1 = millis * 116480 / 86399;
                            // 四舍五入
                            j1 = ((j1 % 10) > 7 ? j1 / 10 + 1 : j1 / 10);
                            // 将天数左移31位
                            time = (time / 86400000 /* MILLIS_IN_DAY */
                                    << 31) + (4702495534168932352L
                                    + (millis * 24855 + j1));
                        } else // 只有日期,不需要计算时间
                            time = (time / 86400000 /* MILLIS_IN_DAY */
                                    << 31) + 4702495534168932352L;
                    }
                    // Non-negative times get the top bit set, and negatives are inverted so their
                    // top bit is clear and they order below.
                    if (time >= 0)
                        time |= 0x8000000000000000L;
                    else
                        time = ~time; // 使负数变小!

                    if (indexed) {
                        byte[] result = new byte[9];
                        result[0] = -128;
                        ByteCodec.writeLongBE(time, result, 1, 8);
                        return result;
                    } else
                        return ByteCodec.longToBytes(time);

                case 1112:
                    // Without a Money object the value is scaled by 10^4 and truncated to a long,
                    // so 12.5 becomes 125000.
                    long money = (value instanceof Money) ? ((Money) value).getValue() : BigDecimal.valueOf(Coerce.toDouble(value, encoding, null)).movePointRight(4).longValue();
                    // Example: 125000 becomes 0x800000000001E848, and -1 becomes
                    // 0x7FFFFFFFFFFFFFFF, which stays below every non-negative amount.
                    if (money >= 0)
                        money |= 0x8000000000000000L;
                    else
                        money &= 0x7fffffffffffffffL;
                    if (indexed) {
                        byte[] result = new byte[9];
                        result[0] = -128;
                        ByteCodec.writeLongBE(money, result, 1, 8);
                        return result;
                    } else
                        return ByteCodec.longToBytes(money);

                case Types.DOUBLE:
                case Types.FLOAT:
                case Types.NUMERIC:
                case Types.REAL:
                case Types.DECIMAL: {
                    double numberValue = Coerce.toDouble(value, encoding, null);
                    // A non-negative double only gains the top bit, so 1.0 goes from 3F F0 00...
                    // to BF F0 00.... A negative one has every byte inverted, so a larger
                    // magnitude gives smaller bytes.
                    byte[] result = ByteCodec.doubleToBytes(numberValue);

                    // 由于数字负数用补码存储,所以转换为字节处理必须颠倒次序

                    if ((result[0] & 0x80) == 0) // 非负数
                        result[0] = (byte) (result[0] | 0x80);
                    else
                        for (int j = 0; j < result.length; j++)
                            result[j] = (byte) ~result[j]; // 使负数变小!

                    if (indexed) {
                        byte[] newV = new byte[9];
                        newV[0] = -128;
                        ArrayOps.copyInto(result, newV, 1);
                        result = newV;
                    }
                    return result;
                }

                case Types.BIT: {
                    // The key is size bytes long. Type 4 stores 1 for true and leaves 0 for false;
                    // other types store 'T' or 'F'. When indexed, the value goes after the marker.
                    byte[] result = new byte[size];
                    int pos = 0;
                    if (indexed) {
                        result[pos++] = -128;
                    }
                    switch (segmentType) {
                        case 4:
                            if (Coerce.toBoolean(value)) {
                                result[pos] = 1;
                            }
                            break;
                        default:
                            if (Coerce.toBoolean(value)) {
                                result[pos] = (byte) 'T';
                                break;
                            }
                            result[pos] = (byte) 'F';
                            break;
                    }
                    return result;
                }

                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT:
                case Types.BIGINT: {
                    // All four integer types go through toInt, so their keys are four bytes plus
                    // the optional marker. Example: 5 becomes 0x80000005 and -1 becomes
                    // 0x7FFFFFFF.
                    int num = Coerce.toInt(value, encoding);

                    if (num >= 0)
                        num |= 0x80000000;
                    else
                        num &= 0x7fffffff;

                    if (indexed) {
                        byte[] newV = new byte[5];
                        newV[0] = -128;
                        ByteCodec.writeIntBE(num, newV, 1, 4);
                        return newV;
                    } else
                        return ByteCodec.intToBytes(num);
                }
                default:
                    // Any other type code raises an error with code 139264, naming the value's
                    // class.
                    throw ExceptionFactory.create("Failed to transfer class " + value.getClass().getName() + ": " + value + " to byte[] because data type is "
                            + fieldDataType + ".", 139264);
            }
    }

    // 使用映象表对字段值重新编码,返回的数组可能是双字节字符
    private static byte[] applyMap(byte[] value, Object mapTo, /* 字段长度或字节数组长度 */
            int fieldLength) {
        // A null map returns the input as is. A byte[] map rewrites in place every byte before the
        // trailing spaces and changes the array it was given. A byte[][] map returns a new array
        // twice as long. Any other map goes to KeyCollator.encode with fieldLength.
        if (mapTo == null) // 字符及字节模式无需编号
            return value;

        // The trailing-space scan only limits the byte[] branch; the byte[][] branch maps every
        // byte, spaces included.
        int nChars = value.length - 1;
        // 跳过末尾的空格
        while (nChars >= 0 && value[nChars] == ' ')
            nChars--;

        if (mapTo instanceof byte[]) { // 单字节字符集编号
            byte[] newV = (byte[]) mapTo;
            while (nChars >= 0) {
                value[nChars] = newV[value[nChars] & 0xff];
                nChars--;
            }
        } else if (mapTo instanceof byte[][]) { // 双字节编号
            byte[][] newV = (byte[][]) mapTo;
            // The first bytes of all pairs come first, then all second bytes: "AB" gives m[A][0],
            // m[B][0], m[A][1], m[B][1].
            byte[] newValue = new byte[value.length << 1];
            int newPos = 0;
            for (int k = 0; k < value.length; k++)
                newValue[newPos++] = newV[value[k] & 0xff][0];
            for (int k = 0; k < value.length; k++)
                newValue[newPos++] = newV[value[k] & 0xff][1];

            value = newValue;

        } else
            value = KeyCollator.encode(value, fieldLength);
        return value;
    }

    /**
     * Reverses applyMap. Each byte or pair is found by a linear search for the first matching
     * index, and a byte with no match becomes 0. Trailing zero bytes are trimmed in each table
     * case and with no map.
     */
    protected static byte[] invertMap(byte[] newV, Object mapTo) {
        if (mapTo == null) {
            return ArrayOps.trimRight(newV, (byte) 0);
        } else if (mapTo instanceof byte[]) {
            byte[] to = (byte[]) mapTo;
            byte[] tmp = new byte[newV.length];
            for (int j = 0; j < newV.length; j++) {
                for (int k = 0; k < to.length; k++) {
                    if (newV[j] == to[k]) {
                        tmp[j] = (byte) k;
                        break;
                    }
                }
            }
            newV = ArrayOps.trimRight(tmp, (byte) 0);
        } else if (mapTo instanceof byte[][]) {
            byte[][] to = (byte[][]) mapTo;
            byte[] src = newV;
            // The input is split at its middle: byte j pairs with byte n + j, matching the layout
            // that applyMap builds.
            int n = src.length >> 1;
            newV = new byte[n];
            for (int j = 0; j < n; j++) {
                for (int k = 0; k < to.length; k++) {
                    if (to[k][0] == src[j] && to[k][1] == src[n + j]) {
                        newV[j] = (byte) k;
                        break;
                    }
                }
            }

            newV = ArrayOps.trimRight(newV, (byte) 0);

        } else
            newV = KeyCollator.decode(newV);

        return newV;
    }

}
