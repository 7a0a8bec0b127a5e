/*
 * Reads, checks, builds and writes the header of a block-structured table file, and reads and
 * writes the file's fixed-size data blocks. readHeader parses a fixed prefix of 88 or 120 bytes
 * and then the variable part up to dataOffset. That variable part holds per-column type/length
 * pairs, a name block, column names, field ids, a table name and a properties string, and
 * readHeader checks each position against offsets stored in the prefix. initFromTable derives the
 * same fields from a column list and a charset for a new file, and both paths finish in
 * computeLayout. buildHeaderBytes serializes the whole header. updateHeaderFields and
 * readHeaderFields only patch or reload counters inside headerBytes, so they need readHeader to
 * have run first. Block I/O goes through getBlockOffset and, when cryptKey is non-zero, through
 * ParadoxCipher using the shared decryptBuffer while holding this object's lock.
 */
package com.valsalia.sql.paradox;

import com.valsalia.data.ByteCodec;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.sql.SqlColumn;
import com.valsalia.storage.AbstractStorage;

import java.sql.SQLException;

/**
 * PARADOX数据库信息汇总类
 */
class ParadoxHeader {
    /**
     * File type codes at header byte 4. The predicates below group them: 0 and 2 carry keys, 1 is
     * the plain type, 4 and 7 form a second group, and 3, 5, 6 and 8 carry index data.
     */
    static final byte TYPE_CODE_0 = (byte) 0x00;
    static final byte TYPE_CODE_2 = (byte) 0x02;
    static final byte TYPE_CODE_1 = (byte) 0x01;
    static final byte TYPE_CODE_4 = (byte) 0x04;
    static final byte TYPE_CODE_7 = (byte) 0x07;
    static final byte TYPE_CODE_3 = (byte) 0x03;
    static final byte TYPE_CODE_5 = (byte) 0x05;
    static final byte TYPE_CODE_6 = (byte) 0x06;
    static final byte TYPE_CODE_8 = (byte) 0x08;

    /**
     * Copy of the fixed prefix, 88 or 120 bytes long. updateHeaderFields patches and rewrites it.
     * It stays null until readHeader runs, and writeBlock checks for that.
     */
    byte[] headerBytes; // 文件头
    int recordSize; // 记录大小(字节)
    int dataOffset; // 数据偏移(字节)
    byte fileType; // 文件的类型
    /**
     * Byte 5 times 1024. For example, a stored byte of 4 gives 4096. readHeader accepts only 1024
     * to 32768.
     */
    int blockSize; // 块大小(字节)

    /**
     * This field and the next four are the changing counters at bytes 6, 10, 12, 14 and 16.
     * updateHeaderFields writes them back and readHeaderFields reloads them.
     */
    int recordCountField;
    int maxRecordsField;
    int blockCount; // 块个数
    int freeBlockHead;
    int lastBlock;
    /**
     * Byte 20. It is incremented before each full header build, each header update and each block
     * write, and it wraps as a signed byte (127 becomes -128).
     */
    byte modCount; // 修改次数
    short indexFieldNumber;
    int autoIncValue;
    int encryptionTag;
    short encryptionType;
    /**
     * readHeader accepts only 1 to 255 columns.
     */
    int fieldCount; // 列字段个数

    /**
     * Must not exceed fieldCount. For types 0 and 2, computeLayout sums the lengths of the first
     * keyFieldCount columns.
     */
    int keyFieldCount; // 关键字段个数
    int extraFlags;
    short codePageId; // 排序编号
    byte tableFlags;

    /**
     * Four bytes at offset 44. headerPadding places byte 1 of this array.
     */
    byte[] signatureBytes;
    int nextFieldInfoOffset;

    int fieldInfoOffset;
    byte writeProtected;
    byte fileVersion; // 版本号
    /**
     * readHeader requires this to equal blockCount.
     */
    int dataBlockIndex;
    byte indexFlags;
    int tableOffsetA;
    int indexOffset;
    int recordSizeFlags;
    int maxBlocks;
    byte auxFlags;
    /**
     * End of the variable header, counted from file start. readHeader rejects a parse that runs
     * past it, and initFromTable builds it up piece by piece.
     */
    int headerEndOffset;
    byte fileFlags;

    short ownerFieldId;
    short ownerFieldCount;
    int sortOffset;
    int modifiedTime; // 修改时间(秒)
    int lastFieldHeader;
    /**
     * Position of the field-id list, relative to byte 88. readHeader checks it for versions above
     * 4.
     */
    int fieldCountV;
    /**
     * Like fieldCountV, these offsets are relative to byte 88. They mark where the properties
     * string and the table name start.
     */
    int tablePropertiesOffset;
    int codePage;
    int tableNameOffset;
    short pageSize;
    ColumnDescriptor[] columns = null; // 列类型信息

    byte[] tableNameBytes;

    byte[] tableProperties;

    int fieldBlockOffset;
    /**
     * The fixed-length name block (79 or 261 bytes), kept only up to its first zero byte.
     */
    byte[] fieldNamesBlock;
    /**
     * This field and the next two are derived by computeLayout and are not stored in the header.
     */
    int recordsPerBlock;
    int maxRecordsInBlocks;
    int dataSize;

    boolean hasDeletedRecords = false;
    boolean hasMemo;
    boolean hasIndex;

    /**
     * Non-zero means blocks are encrypted. The key comes from extraFlags for 88-byte headers and
     * from sortOffset for 120-byte ones.
     */
    int cryptKey;
    /**
     * A single blockSize scratch buffer, allocated only when cryptKey is non-zero. readBlockAt,
     * writeBlock and writeBlockAt share it under synchronized(this).
     */
    byte[] decryptBuffer;

    /**
     * 检查类型是否为 0 或 2
     *
     * @param b byte
     * @return boolean
     */
    protected static boolean isKeyedType(byte b) {
        return (b == TYPE_CODE_0) || (b == TYPE_CODE_2);
    }

    /**
     * 检查类型是否为 1
     *
     * @param b byte
     * @return boolean
     */
    protected static boolean isNonKeyedType(byte b) {
        return b == TYPE_CODE_1;
    }

    /**
     * 检查类型是否为 0、2、3、5、6 或 8
     *
     * @param b byte
     * @return boolean
     */
    protected static boolean hasKeyData(byte b) {
        // These types also store a 4-byte name offset per column after fieldBlockOffset.
        // readHeader skips those bytes and buildHeaderBytes writes them.
        return isKeyedType(b) || hasIndexData(b);
    }

    /**
     * 检查类型是否为 1、4 或 7
     *
     * @param b byte
     * @return boolean
     */
    protected static boolean isFixedFormat(byte b) {
        // Records of these types carry 6 extra bytes. initFromTable adds them to recordSize and
        // computeLayout subtracts them for dataSize.
        return isNonKeyedType(b) || isMemoType(b);
    }

    /**
     * 检查类型是否为 4 或 7
     *
     * @param b byte
     * @return boolean
     */
    protected static boolean isMemoType(byte b) {
        return (b == TYPE_CODE_4) || (b == TYPE_CODE_7);
    }

    /**
     * 检查类型是否为 3、5、6 或 8
     *
     * @param b byte
     * @return boolean
     */
    protected static boolean hasIndexData(byte b) {
        return isIndexedA(b) || isIndexedB(b);
    }

    /**
     * 检查类型是否为 3 或 5
     *
     * @param b byte
     * @return boolean
     */
    private static boolean isIndexedA(byte b) {
        return (b == TYPE_CODE_3) || (b == TYPE_CODE_5);
    }

    /**
     * 检查类型是否为 6 或 8
     *
     * @param b byte
     * @return boolean
     */
    private static boolean isIndexedB(byte b) {
        return (b == TYPE_CODE_6) || (b == TYPE_CODE_8);
    }

    /**
     * @param b byte
     * @return byte[]
     */
    protected static byte[] headerTemplate(byte b) {
        // Four bytes with the type code in position 2 and zeros elsewhere.
        byte[] nh = {0, 0, b, 0};
        return nh;
    }

    /**
     * @param table ParadoxHeader
     * @param b byte
     * @return byte[]
     */
    protected static byte[] headerPadding(ParadoxHeader table, byte b) {
        // Places byte 1 of the table's signature first for types 1, 4 and 7, and last for 3, 5, 6
        // and 8. Types 0 and 2 and any other value get all zeros, and only the first two cases
        // read signatureBytes.
        if (isFixedFormat(b)) {
            byte[] nh = {table.signatureBytes[1], 0, 0, 0};
            return nh;
        } else if (hasIndexData(b)) {
            byte[] nh = {0, 0, 0, table.signatureBytes[1]};
            return nh;
        } else {
            byte[] nh = {0, 0, 0, 0};
            return nh;
        }
    }

    /**
     * 读取表头信息
     *
     * @param storage
     * @throws SQLException
     */
    protected void readHeader(AbstractStorage storage) throws SQLException {
        // The first read always asks for 120 bytes, even when the header turns out to be 88 bytes,
        // so any file shorter than 120 bytes is rejected. hdr is later reused for the variable
        // part.
        byte[] hdr = new byte[256];
        int hdrLen = 120;
        if (storage.readRange(0, hdr, 0, hdrLen) < hdrLen) {
            throw SQLState.SQLException("An invalid Paradox file header: inner code 0x001", 147456);
        }

        // Fields are decoded at fixed byte offsets. Bytes not listed here, such as 18 to 19 and 26
        // to 29, are not kept.
        this.recordSize = ByteCodec.readInt(hdr, 0, 2);
        this.dataOffset = ByteCodec.readInt(hdr, 2, 2);
        this.fileType = hdr[4];
        this.blockSize = ByteCodec.toUnsigned(hdr[5]) * 1024;
        this.recordCountField = ByteCodec.readInt(hdr, 6, 4);
        this.maxRecordsField = ByteCodec.readInt(hdr, 10, 2);
        this.blockCount = ByteCodec.readInt(hdr, 12, 2);
        this.freeBlockHead = ByteCodec.readInt(hdr, 14, 2);
        this.lastBlock = ByteCodec.readInt(hdr, 16, 2);
        this.modCount = hdr[20];
        this.indexFieldNumber = (short) ByteCodec.readInt(hdr, 21, 1);
        this.autoIncValue = ByteCodec.readInt(hdr, 22, 4);
        this.encryptionTag = ByteCodec.readInt(hdr, 30, 2);
        this.encryptionType = (short) ByteCodec.readInt(hdr, 32, 1);
        this.fieldCount = ByteCodec.readInt(hdr, 33, 2);

        this.keyFieldCount = ByteCodec.readInt(hdr, 35, 2);
        this.extraFlags = ByteCodec.readInt(hdr, 37, 4);
        // Read unsigned so sort orders above 127 reach sortOrderToCodePage as 128 to 255.
        this.codePageId = ByteCodec.toUnsigned(hdr[41]);
        this.tableFlags = hdr[42];

        this.signatureBytes = ArrayUtil.subArray(hdr, 44, 4);

        this.fieldInfoOffset = ByteCodec.readInt(hdr, 52, 4);
        this.writeProtected = hdr[56];
        this.fileVersion = hdr[57];
        this.dataBlockIndex = ByteCodec.readInt(hdr, 58, 2);
        this.indexFlags = hdr[61];

        this.tableOffsetA = ByteCodec.readInt(hdr, 64, 4);
        this.indexOffset = ByteCodec.readInt(hdr, 68, 4);
        this.recordSizeFlags = ByteCodec.readInt(hdr, 73, 4);
        this.maxBlocks = ByteCodec.readInt(hdr, 77, 2);
        this.auxFlags = hdr[79];
        this.headerEndOffset = ByteCodec.readInt(hdr, 81, 2);
        this.fileFlags = hdr[85];

        // fileType is a signed byte, so stored values 0x80 to 0xFF are negative and fail the lower
        // bound.
        if ((fileType > TYPE_CODE_8) || (fileType < TYPE_CODE_0)) // type>8时，是目前已知的最大类型
        {
            throw SQLState.SQLException("An unkown Paradox file type. Please email webmaster@vendor.example a sample file for support.", 786690);
        }
        if ((blockSize < 1024) || (blockSize > 32768)) {
            throw SQLState.SQLException("An unkown Paradox block size. Please email webmaster@vendor.example a sample file for support.", 786690);
        }
        if ((fileVersion < 3) || (fileVersion > 0xC)) {
            throw SQLState.SQLException("An unkown Paradox file version. Please email webmaster@vendor.example a sample file for support.", 786690);
        }
        // Sanity checks: non-zero sizes, 1 to 255 columns, the block count matching byte 58, and
        // key columns not exceeding the column count.
        if ((recordSize == 0) || (dataOffset == 0) || (fieldCount <= 0) || (fieldCount >= 256)
                || (blockCount != dataBlockIndex) || (keyFieldCount > fieldCount)) {
            throw SQLState.SQLException("An invalid Paradox file header: inner code 0x002", 147456);
        }
        // headerLength picks 88 or 120 from the type and version. Only that many bytes become
        // headerBytes, the image later patched by updateHeaderFields.
        final byte[] data = ArrayUtil.subArray(hdr, 0, headerLength(fileType, fileVersion));
        headerBytes = data;
        // Only the 120-byte form has fields from 88 to 111. It must also have lastFieldHeader
        // greater than fieldCount. The 88-byte form derives codePage from the sort-order byte
        // instead.
        if (data.length == 120) {
            this.ownerFieldId = (short) ByteCodec.readInt(hdr, 88, 2);
            this.ownerFieldCount = (short) ByteCodec.readInt(hdr, 90, 2);
            this.sortOffset = ByteCodec.readInt(hdr, 92, 4);
            this.modifiedTime = ByteCodec.readInt(hdr, 96, 4);
            this.lastFieldHeader = ByteCodec.readInt(hdr, 100, 2);
            this.fieldCountV = ByteCodec.readInt(hdr, 102, 2);
            this.tablePropertiesOffset = ByteCodec.readInt(hdr, 104, 2);
            this.codePage = ByteCodec.readInt(hdr, 106, 2);
            this.tableNameOffset = ByteCodec.readInt(hdr, 110, 2);

            if (this.lastFieldHeader <= fieldCount) {
                throw SQLState.SQLException("An invalid Paradox file header: inner code 0x003", 147456);
            }
        } else {
            this.codePage = ParadoxHeader.sortOrderToCodePage(this.codePageId);
        }
        // The key for 88-byte headers is bytes 37 to 40. For 120-byte headers it is bytes 92 to
        // 95. Zero leaves decryptBuffer unallocated.
        this.cryptKey = (headerBytes.length == 88) ? this.extraFlags : sortOffset;
        if (this.cryptKey != 0) {
            this.decryptBuffer = new byte[this.blockSize];
        }

        // Reads the rest of the header, from the end of the prefix up to dataOffset, growing hdr
        // if needed. For example, dataOffset 2048 with a 120-byte prefix needs 1928 bytes. From
        // here on, idx counts from the end of the prefix, so later checks add headerBytes.length.
        if (hdr.length < (dataOffset - headerBytes.length)) {
            hdr = new byte[dataOffset - headerBytes.length];
        }
        final int startOffset = headerBytes.length;
        final int dataLength = dataOffset - headerBytes.length;
        if (storage.readRange(startOffset, hdr, 0, dataLength) < dataLength) {
            throw SQLState.SQLException("An invalid Paradox file header: inner code 0x004", 147456);
        }

        // Each column has two bytes: a type code and an unsigned length. Offsets accumulate, so
        // lengths 4, 10 and 8 give offsets 0, 4 and 14 and a total of 22.
        int idx = 0;
        this.columns = new ColumnDescriptor[this.fieldCount];
        int dataOffset_0 = 0;
        for (int i = 0; i < this.columns.length; i++) {
            this.columns[i] = new ColumnDescriptor(i, dataOffset_0);
            ParadoxColumn.initColumn(this.columns[i], hdr[idx], hdr[idx + 1] & 0xff, dataOffset_0);
            idx += 2;
            dataOffset_0 += this.columns[i].getLength();
        }
        // The column total must equal recordSize. For types 1, 4 and 7 only, it may instead equal
        // recordSize minus 6. For example, recordSize 28 with a total of 22 passes for type 1 but
        // fails for type 0.
        if ((dataOffset_0 != this.recordSize)
                && ((dataOffset_0 != this.recordSize - 6) || ((!isNonKeyedType(this.fileType)) && (!isMemoType(this.fileType))))) {
            throw SQLState.SQLException("The record size is inconsistent with column information.", 147456);
        }

        // fieldBlockOffset follows the column pairs. For types 0, 2, 3, 5, 6 and 8, a further 4
        // bytes per column are skipped.
        this.fieldBlockOffset = ByteCodec.readInt(hdr, idx, 4);
        idx += 4;
        if (hasKeyData(this.fileType)) {
            idx += (this.fieldCount * 4);
        }

        // The name block is 79 bytes before version 12 and 261 bytes from then on. idx advances by
        // the full length no matter where the zero byte falls.
        this.fieldNamesBlock = ByteArrays.copyUntil(hdr, idx, nameBlockLength(this.fileVersion), (byte) 0);
        idx += nameBlockLength(this.fileVersion);

        // Only version 4 and later, and only types other than 1, 4 and 7, carry column names and
        // the sections after them.
        if ((this.fileVersion >= 0x4) && (!isNonKeyedType(this.fileType)) && (!isMemoType(this.fileType))) {
            for (int i = 0; i < this.columns.length; i++) {
                // Each name ends with a zero byte and must be 1 to 261 bytes long. idx also steps
                // over the terminator.
                this.columns[i].name = ByteArrays.copyUntil(hdr, idx, (hdr.length - idx), (byte) 0);
                if ((columns[i].name.length > 261) || (columns[i].name.length == 0)) {
                    throw SQLState.SQLException("An invalid Paradox column name length", 213249);
                }
                idx += this.columns[i].name.length + 1;
            }
            // Encrypted tables with indexFlags skip an extra area: indexFlags*(24+fieldCount)
            // rounded up to a multiple of 256, plus fieldCount. For example, indexFlags 2 with 8
            // columns gives 64, which rounds up to 256, plus 8 makes 264 bytes.
            if ((this.cryptKey != 0) && (this.indexFlags != 0)) {
                idx += ((indexFlags * (24 + fieldCount) - 1) / 256 + 1) * 256 + fieldCount;
            }
            if (this.fileVersion > 4) {
                // The field-id list must start exactly at 88+fieldCountV, counted from file start.
                if (headerBytes.length + idx != 88 + this.fieldCountV) {
                    throw SQLState.SQLException("An invalid Paradox file header: inner code 0x005", 147456);
                }
                // Field ids are 2 bytes each. For types other than 3, 5, 6 and 8, an id equal to
                // lastFieldHeader raises it by one and any larger id is rejected. With
                // lastFieldHeader 5, id 5 makes it 6, while id 7 throws.
                for (int i = 0; i < this.fieldCount; i++) {
                    this.columns[i].fieldId = ByteCodec.readInt(hdr, idx, 2);
                    if ((this.columns[i].fieldId >= this.lastFieldHeader) && !hasIndexData(this.fileType)) {
                        if (this.columns[i].fieldId == this.lastFieldHeader) {
                            this.lastFieldHeader = this.columns[i].fieldId + 1;
                        } else {
                            throw SQLState.SQLException("An invalid Paradox file header: inner code 0x006", 147456);
                        }
                    }
                    idx += 2;
                }

            }
            // 120-byte headers carry a zero-terminated table name at 88+tableNameOffset. Requiring
            // h1 past idx rejects an empty name.
            if (headerLength(this.fileType, this.fileVersion) != 88) {
                if (headerBytes.length + idx != 88 + this.tableNameOffset) {
                    throw SQLState.SQLException("An invalid Paradox file heade: inner code 0x007r", 147456);
                }
                final int h1 = ByteArrays.indexOfByte(hdr, idx, (hdr.length - idx), (byte) 0x00);
                if (h1 <= idx) {
                    throw SQLState.SQLException("An invalid Paradox file header: inner code 0x007", 147456);
                }
                this.tableNameBytes = ByteArrays.copyUntil(hdr, idx, h1 - idx, (byte) 0);
                idx += (this.tableNameBytes.length + 1);
            }
            // Types 6 and 8 also carry a non-empty properties string at 88+tablePropertiesOffset.
            if (isIndexedB(this.fileType)) {
                if (headerBytes.length + idx != 88 + this.tablePropertiesOffset) {
                    throw SQLState.SQLException("An invalid Paradox file header: inner code 0x008", 147456);
                }
                int h2 = 0;
                h2 = ByteArrays.indexOfByte(hdr, idx, (hdr.length - idx), (byte) 0);
                if (h2 <= idx) {
                    throw SQLState.SQLException("An invalid Paradox file header: inner code 0x009", 147456);
                }
                this.tableProperties = ByteArrays.copyUntil(hdr, idx, h2 - idx, (byte) 0);
                idx += (this.tableProperties.length + 1);
            }
            // Everything parsed must end at or before headerEndOffset.
            if ((headerBytes.length + idx) > headerEndOffset) {
                throw SQLState.SQLException("An invalid Paradox file header: inner code 0x00A", 147456);
            }
        }

        computeLayout();
    }

    private static int headerLength(byte type, int ver) {
        // For example, type 0 at version 4 gives 88, while type 0 at version 7 gives 120. Types 1,
        // 4 and 7 always give 88.
        if ((ver < 5) || isNonKeyedType(type) || isMemoType(type)) {
            return 88;
        } else {
            return 120;
        }
    }

    private static int nameBlockLength(int version) {
        if (version < 12) {
            return 79;
        } else {
            return 261;
        }
    }

    /**
     * Maps the stored sort-order byte to a code page number. It is used only for 88-byte headers,
     * which lack a codePage field. Any value not listed throws.
     */
    private static int sortOrderToCodePage(short sortOrder) throws SQLException {
        switch (sortOrder) {
            case 0:
            case 20:
            case 22:
            case 40:
            case 107:
            case 183:
            case 209:
            case 221:
            case 227:
            case 236:
            case 237:
            case 238:
            case 240:
            case 241:
            case 244:
            case 253:
                return 437;
            case 3:
            case 233:
                return 936;
            case 5:
            case 17:
            case 19:
            case 24:
            case 30:
            case 41:
            case 43:
            case 44:
            case 47:
            case 51:
            case 55:
            case 56:
            case 58:
            case 60:
            case 64:
            case 78:
            case 93:
            case 98:
            case 100:
            case 105:
            case 120:
            case 161:
            case 220:
                return 1252;
            case 10:
            case 49:
            case 239:
                return 932;
            case 13:
            case 116:
            case 143:
            case 148:
            case 177:
            case 242:
            case 252:
                return 852;
            case 14:
            case 53:
            case 122:
                return 1253;
            case 18:
            case 246:
                return 949;
            case 27:
            case 39:
            case 84:
            case 131:
            case 235:
            case 243:
            case 247:
            case 251:
                return 850;
            case 35:
            case 125:
                return 862;
            case 42:
            case 83:
            case 94:
            case 111:
            case 225:
                return 1250;
            case 48:
                return 895;
            case 63:
                return 1256;
            case 71:
            case 181:
                return 868;
            case 74:
            case 109:
                return 737;
            case 76:
                return 1255;
            case 91:
                return 592;
            case 117:
            case 166:
                return 874;
            case 129:
            case 192:
                return 866;
            case 130:
            case 222:
            case 230:
                return 865;
            case 132:
            case 255:
                return 950;
            case 198:
                return 857;
            case 208:
                return 861;
            case 213:
                return 1254;
            case 226:
                return 867;
            case 248:
                return 860;
            default:
                throw SQLState.SQLException("Paradox has an unsupported sortOrder:" + sortOrder, 139264);
        }
    }

    /**
     * @param columnList ObjectList
     * @param keyFieldCount int
     * @param type byte
     * @param version byte
     * @param size int
     * @param signature byte[]
     * @param namesBlock byte[]
     * @param properties byte[]
     * @param charset String
     * @throws SQLException
     */
    protected void initFromTable(ObjectList columnList, int keyFieldCount, byte type, byte version, int size, byte[] signature, byte[] namesBlock, byte[] properties, String charset) throws SQLException {
        // A type 2 table with key fields is written as type 0.
        if (type == TYPE_CODE_2 && keyFieldCount > 0) {
            type = TYPE_CODE_0;
        }
        this.fileType = type;
        this.fileVersion = version;
        this.blockSize = size;
        this.signatureBytes = signature;
        this.fieldNamesBlock = namesBlock;
        this.tableProperties = properties;

        // The charset decides codePage. The switch then sets the sort-order byte and a short name
        // kept in tableNameBytes, which is written after the field ids in 120-byte headers. For
        // 865 the choice depends on version. A code page not listed throws.
        this.codePage = ParadoxTable3.charsetToCodePage(charset);
        switch (this.codePage) {
            case 0:
            case 437:
                codePageId = 0x00;
                tableNameBytes = "ascii".getBytes();
                break;
            case 592:
                codePageId = 0x5B; // 91
                tableNameBytes = "il2czw".getBytes();
                break;
            case 620:
                codePageId = 0x8F; // 143
                tableNameBytes = "polish".getBytes();
                break;
            case 1251:
                codePageId = 0x8F; // 143
                tableNameBytes = "ancyrr".getBytes();
                break;
            case 737:
                codePageId = 0x4a;
                tableNameBytes = "grcp437".getBytes();
                break;
            case 850:
                codePageId = 0x54; // 84
                tableNameBytes = "intl850".getBytes();
                break;
            case 852:
                codePageId = 0x0D;
                tableNameBytes = "czech".getBytes();
                break;
            case 857:
                codePageId = 0xC6; // 198
                tableNameBytes = "turk".getBytes();
                break;
            case 860:
                codePageId = 0xF8; // 248
                tableNameBytes = "DB860PT0".getBytes();
                break;
            case 861:
                codePageId = 0xD0;
                tableNameBytes = "iceland".getBytes();
                break;
            case 862:
                codePageId = 0x7D;
                tableNameBytes = "hebrew".getBytes();
                break;
            case 863:
                codePageId = 0xE1;
                tableNameBytes = "DB863CF1".getBytes();
                break;
            case 865:
                if (version <= 4) {
                    codePageId = 0x82;
                    tableNameBytes = "nordan".getBytes();
                } else {
                    codePageId = 0xE6;
                    tableNameBytes = "nordan40".getBytes();
                }
                break;
            case 866:
                codePageId = 0xC0;
                tableNameBytes = "cyrr".getBytes();
                break;
            case 867:
                codePageId = 0xE2;
                tableNameBytes = "cskamen".getBytes();
                break;
            case 868:
                codePageId = 0x47;
                tableNameBytes = "Bulgaria".getBytes();
                break;
            case 874:
                codePageId = 0xA6; // 166
                tableNameBytes = "thai".getBytes();
                break;
            case 895:
                codePageId = 0x30; // 48
                tableNameBytes = "czechw".getBytes();
                break;
            case 932:
                codePageId = 0x0A;
                tableNameBytes = "japan".getBytes();
                break;
            case 936:
                codePageId = 0x03;
                tableNameBytes = "china".getBytes();
                break;
            case 949:
                codePageId = 0x12;
                tableNameBytes = "korea".getBytes();
                break;
            case 950:
                codePageId = 0x84; // 132
                tableNameBytes = "taiwan".getBytes();
                break;
            case 1250:
                codePageId = 0x5E;
                tableNameBytes = "anpolish".getBytes();
                break;
            case 1252:
                codePageId = 0x62;
                tableNameBytes = "ANSIINTL".getBytes();
                break;
            case 1253:
                codePageId = 0x0E;
                tableNameBytes = "angreek1".getBytes();
                break;
            case 1254:
                codePageId = 0xD5;
                tableNameBytes = "ANTURK".getBytes();
                break;
            case 1255:
                codePageId = 0x4C;
                tableNameBytes = "ANHEBREW".getBytes();
                break;
            case 1256:
                codePageId = 0x3F;
                tableNameBytes = "BLWINAR0".getBytes();
                break;
            default:
                throw SQLState.SQLException("Paradox doesn't support codePageID " + (this.codePage) + ". Please email webmaster@vendor.example a paradox sample file and tell him what's your local charset for support.", 786688);
        }

        this.fieldCount = columnList.size();

        // headerEndOffset grows in the same order readHeader parses: prefix, 2 bytes per column,
        // 4-byte fieldBlockOffset, optional 4 per column, name block, names, ids, table name and
        // properties.
        headerEndOffset = headerLength(this.fileType, version) + this.fieldCount * 2 + 4;

        if (hasKeyData(this.fileType)) {
            headerEndOffset += (4 * fieldCount);
        }
        headerEndOffset += nameBlockLength(this.fileVersion);

        this.columns = new ColumnDescriptor[fieldCount];
        int dataOffset_0 = 0;
        for (int i = 0; i < fieldCount; i++) {
            Object item = columnList.get(i);
            ColumnDescriptor column = new ColumnDescriptor(i, dataOffset_0);
            // An item is either an existing descriptor, which is copied, or a SqlColumn converted
            // by ParadoxColumn.setupColumn.
            if (item instanceof ColumnDescriptor) {
                column.copyFrom((ColumnDescriptor) item);
            } else {
                ParadoxColumn.setupColumn(column, (SqlColumn) item, charset);
            }
            // Types 0, 2, 4 and 7, and any column without an id, get the id i+1. Other types keep
            // a copied non-zero id.
            if (this.isKeyedType(this.fileType) || this.isMemoType(this.fileType) || column.fieldId == 0) {
                column.fieldId = i + 1;
            }
            column.offset = dataOffset_0;
            dataOffset_0 += column.getLength();
            // Name bytes count only for the types and versions whose headers hold names. Each name
            // adds its length plus one terminator byte.
            if (this.fileVersion >= 0x4 && !isNonKeyedType(this.fileType) && !isMemoType(this.fileType)) {
                this.headerEndOffset += (column.name.length + 1);
            }
            this.columns[i] = column;
        }
        this.recordSize = dataOffset_0;

        // Types 1, 4 and 7 add 6 bytes per record. For 3, 5, 6 and 8, the key columns set
        // fileFlags bits 0x20 and 0x01.
        if (isFixedFormat(this.fileType)) {
            this.recordSize += 6;
            this.recordSizeFlags = 1;
        } else if (this.hasIndexData(this.fileType)) {
            for (int i = 0; i < keyFieldCount; i++) {
                if (this.columns[i].hasSecondaryFlag()) {
                    this.fileFlags |= 0x20;
                }
                if (ParadoxColumn.needsIndexFlag(this.columns[i].getSqlType())) {
                    this.fileFlags |= 0x01;
                }
            }
        }

        if (hasIndexData(this.fileType)) {
            // The first column's id is cast to a byte, so only its low 8 bits are kept.
            this.indexFieldNumber = (short) (byte) columns[0].fieldId;
        }
        // Taken before the field ids are added, so it marks where they start. For example, a type
        // 0 table at version 7 with columns "a", "bc" and "def" reaches 120+6+4+12+79+9 = 230, so
        // fieldCountV is 142. The ids then bring the end to 236, and tableNameOffset becomes 148.
        this.fieldCountV = headerEndOffset - 88;
        if (this.fileVersion > 4) {
            this.headerEndOffset += this.fieldCount * 2;
        }

        if (headerLength(this.fileType, version) != 88) {
            this.tableNameOffset = headerEndOffset - 88;
            this.headerEndOffset += this.tableNameBytes.length + 1;
        }

        if (isIndexedB(this.fileType)) {
            this.tablePropertiesOffset = headerEndOffset - 88;
            this.headerEndOffset += this.tableProperties.length + 1;
        }

        // A blockSize below 1024, such as 0, is chosen from recordSize: under 32 gives 2048, under
        // 64 gives 4096, under 256 gives 16384, and larger records get 32768.
        if (blockSize < 1024) {
            if (this.recordSize < 32) {
                this.blockSize = 2048;
            } else if (this.recordSize < 64) {
                this.blockSize = 4096;
            } else if (this.recordSize < 256) {
                blockSize = 16384;
            } else {
                blockSize = 32768;
            }
        }
        // Always the next multiple of 2048 strictly above headerEndOffset. For example, 242 gives
        // 2048 and 2048 gives 4096, so at least one byte of zero padding follows the header.
        this.dataOffset = ((headerEndOffset / 2048) + 1) * 2048;// Paradox start points are 2k aligned.

        if (keyFieldCount > 0) {
            this.keyFieldCount = keyFieldCount;
            this.autoIncValue = -2093605228;
        } else {
            this.keyFieldCount = 0;
        }

        this.fieldInfoOffset = -2093591974;
        // fieldBlockOffset is derived from fieldInfoOffset plus 4 plus 6 per column.
        this.fieldBlockOffset = fieldInfoOffset + 4 + 6 * this.fieldCount;
        // 120-byte headers get fixed extraFlags and owner fields of 0x100 plus the version.
        // lastFieldHeader is set to fieldCount+1, which meets readHeader's rule that it exceed
        // fieldCount.
        if (headerLength(this.fileType, version) == 120) {
            this.extraFlags = 0xFF00FF00;
            this.ownerFieldId = this.ownerFieldCount = (short) (0x100 + this.fileVersion);
            lastFieldHeader = fieldCount + 1;
        }
        computeLayout();
    }

    /**
     * 计算各初始化字段信息
     */
    private void computeLayout() {
        // Six bytes of each block are left out of the record area. For example, a 2048-byte block
        // with 28-byte records holds 2042/28 = 72 records. blockCount is 0 after initFromTable, so
        // maxRecordsInBlocks is then 0.
        this.recordsPerBlock = (this.blockSize - 6) / this.recordSize;
        this.maxRecordsInBlocks = this.blockCount * this.recordsPerBlock;
        // For types 0 and 2, any marked column sets hasDeletedRecords, and dataSize covers the key
        // columns or, with no keys, the whole record.
        if (isKeyedType(this.fileType)) {
            for (int i = 0; i < this.columns.length; i++) {
                if (this.columns[i].marked) {
                    this.hasDeletedRecords = true;
                }
            }
            if (this.keyFieldCount > 0) {
                this.dataSize = 0;
                for (int i = 0; i < this.keyFieldCount; i++) {
                    this.dataSize += this.columns[i].getLength();
                }
            } else {
                this.dataSize = this.recordSize;
            }
        } else {
            this.hasDeletedRecords = false;
            // Types 1, 4 and 7 drop the 6 added bytes. The remaining types drop 2 bytes and read
            // the memo and index bits 0x10 and 0x01 from fileFlags.
            if (isFixedFormat(this.fileType)) {
                this.dataSize = this.recordSize - 6;
            } else {
                this.dataSize = this.recordSize - 2;
                this.hasMemo = (this.fileFlags & 0x10) != 0;
                this.hasIndex = (this.fileFlags & 0x01) != 0;
            }
        }
    }

    protected long getBlockOffset(int blockIndex) {
        // Blocks are numbered from 1 and block 1 starts at dataOffset. With dataOffset 2048 and
        // blockSize 4096, block 3 starts at 2048+2*4096 = 10240. The long cast keeps the product
        // from overflowing int.
        return dataOffset + (blockIndex - 1) * (long) blockSize;
    }

    /**
     * 
     * 创建用于覆盖用的文件表头部信息
     * 
     * @return byte[]
     * @throws SQLException
     */
    private final byte[] buildHeaderBytes() throws SQLException {
        // The buffer spans up to dataOffset, so every byte not set below stays zero, including
        // name terminators and padding. Offsets mirror readHeader.
        byte[] buffer = new byte[this.dataOffset];
        ByteCodec.write(this.recordSize, buffer, 0, 2);
        ByteCodec.write(this.dataOffset, buffer, 2, 2);
        buffer[4] = this.fileType;
        ByteCodec.write(blockSize / 1024, buffer, 5, 1);

        ByteCodec.write(recordCountField, buffer, 0x06, 4);
        ByteCodec.write(maxRecordsField, buffer, 0x0a, 2);
        ByteCodec.write(blockCount, buffer, 0x0c, 2);
        ByteCodec.write(freeBlockHead, buffer, 0x0e, 2);
        ByteCodec.write(this.lastBlock, buffer, 0x10, 2);
        // modCount is incremented before it is stored, so each full header write records a new
        // count.
        buffer[0x14] = ++this.modCount;
        if (hasIndexData(this.fileType)) {
            ByteCodec.write(this.indexFieldNumber, buffer, 0x15, 1);
        }

        ByteCodec.write(this.autoIncValue, buffer, 0x16, 4);
        // Some fields are written only for certain types: encryption fields for 1, 4 and 7, index
        // field number for 3, 5, 6 and 8, and key count for those and type 0 but not type 2.
        if (isFixedFormat(fileType)) {
            ByteCodec.write(this.encryptionTag, buffer, 0x1e, 2);
            ByteCodec.write(this.encryptionType, buffer, 0x20, 1);
        }

        ByteCodec.write(this.fieldCount, buffer, 0x21, 2);
        if (hasIndexData(this.fileType) || this.fileType == TYPE_CODE_0) {
            ByteCodec.write(this.keyFieldCount, buffer, 0x23, 2);
        }
        ByteCodec.write(this.extraFlags, buffer, 0x25, 4);
        ByteCodec.write(this.codePageId, buffer, 0x29, 1);
        ByteArrays.copyInto(this.signatureBytes, buffer, 0x2c);
        // Bytes 0x30 get fieldInfoOffset plus 2 per column, while 0x34 gets fieldInfoOffset
        // itself.
        ByteCodec.write(this.fieldInfoOffset + this.fieldCount * 2, buffer, 0x30, 4);
        ByteCodec.write(this.fieldInfoOffset, buffer, 0x34, 4);
        buffer[0x38] = this.writeProtected;
        buffer[0x39] = this.fileVersion;
        ByteCodec.write(this.dataBlockIndex, buffer, 0x3a, 2);
        buffer[0x3d] = this.indexFlags;
        if (hasKeyData(this.fileType)) {
            ByteCodec.write(3871, buffer, 62, 2);
        }
        ByteCodec.write(this.tableOffsetA, buffer, 0x40, 4);
        ByteCodec.write(this.indexOffset, buffer, 0x44, 4);
        ByteCodec.write(this.recordSizeFlags, buffer, 0x49, 4);
        ByteCodec.write(this.maxBlocks, buffer, 0x4d, 2);
        buffer[0x4f] = this.auxFlags;

        ByteCodec.write(this.headerEndOffset, buffer, 0x51, 2);
        buffer[0x55] = this.fileFlags;
        if (hasIndexData(this.fileType)) {

        }
        // Byte 0x56 is set to 0x20 for types 0 and 2 at version 5 or later, and for 3, 5, 6 and 8.
        if (((isKeyedType(this.fileType) && (this.fileVersion >= 0x05)) || hasIndexData(this.fileType))) {
            buffer[0x56] = 0x20;
        }
        int offset = 88;
        // The 120-byte extension. modifiedTime is refreshed to the current Unix time in seconds on
        // each build.
        if (this.headerLength(this.fileType, this.fileVersion) == 120) {
            ByteCodec.write(this.ownerFieldId, buffer, 88, 2);
            ByteCodec.write(this.ownerFieldCount, buffer, 90, 2);
            ByteCodec.write(this.sortOffset, buffer, 92, 4);
            this.modifiedTime = (int) (System.currentTimeMillis() / 1000L);
            ByteCodec.write(this.modifiedTime, buffer, 96, 4); // 修改时间(秒)
            ByteCodec.write(this.lastFieldHeader, buffer, 100, 2);
            ByteCodec.write(this.fieldCountV, buffer, 102, 2);
            ByteCodec.write(this.tablePropertiesOffset, buffer, 104, 2);
            ByteCodec.write(this.codePage, buffer, 106, 2);
            ByteCodec.write(0x0101, buffer, 108, 2);
            ByteCodec.write(this.tableNameOffset, buffer, 110, 2);
            offset = 120;
        }
        // Two bytes per column: the type code, then the length, except that type code 23 stores
        // getSizeField. The byte cast keeps only the low 8 bits.
        for (int i = 0; i < this.columns.length; i++) {
            buffer[offset++] = this.columns[i].typeCode;
            buffer[offset++] =
                    (byte) ((this.columns[i].typeCode == 23) ? this.columns[i].getSizeField() : this.columns[i].getLength());
        }

        ByteCodec.write(this.fieldBlockOffset, buffer, offset, 4);
        offset += 4;
        // Per-column name offsets start after the name block and step by each name's length plus
        // one. With a 79-byte block and names "a" and "bc", they are fieldBlockOffset+79 and
        // fieldBlockOffset+81.
        if (hasKeyData(this.fileType)) {
            int fo = this.fieldBlockOffset + nameBlockLength(this.fileVersion);
            for (int i = 0; i < this.columns.length; i++) {
                ByteCodec.write(fo, buffer, offset, 4);
                fo += (this.columns[i].name.length + 1);
                offset += 4;
            }
        }
        ByteArrays.copyInto(this.fieldNamesBlock, buffer, offset);
        offset += nameBlockLength(this.fileVersion);
        // Names, field ids, table name and properties follow in readHeader's order. Each string's
        // terminator is the zero byte the offset skips.
        if ((this.fileVersion >= 0x4) && (!isNonKeyedType(this.fileType)) && (!isMemoType(this.fileType))) {
            for (int i = 0; i < this.columns.length; i++) {
                ByteArrays.copyInto(this.columns[i].name, buffer, offset);
                offset += (this.columns[i].name.length + 1);
            }
            if (this.fileVersion > 4) {
                for (int i = 0; i < this.columns.length; i++) {
                    ByteCodec.write(this.columns[i].fieldId, buffer, offset, 2);
                    offset += 2;
                }
            }
            if (headerLength(this.fileType, this.fileVersion) != 88) {
                ByteArrays.copyInto(this.tableNameBytes, buffer, offset);
                offset += (this.tableNameBytes.length + 1);
            }
            if (isIndexedB(this.fileType)) {
                ByteArrays.copyInto(this.tableProperties, buffer, offset);
                offset += (this.tableProperties.length + 1);
            }
        }
        return buffer;
    }

    /**
     * 按映射重排列的顺序
     * 
     * @param list
     * @param addr
     */
    protected static void reorderColumns(ObjectList list, int[][] addr) {
        // addr[0][k] is the original index of the item wanted at position k. Items it does not
        // name are placed after those positions, keeping their relative order. An identity mapping
        // leaves the list untouched.
        if (addr == null || addr[0] == null) {
            return;
        }
        boolean needMove = false;
        for (int i = 0; i < addr[0].length; i++) {
            if (addr[0][i] != i) {
                needMove = true;
                break;
            }
        }
        if (needMove) {
            int firstInserted = addr[0].length;
            int[] details = new int[list.size()];
            // details[i] is the new position of original item i. For example, list A, B, C with
            // addr[0] = {2, 0} gives A→1, B→2, C→0, so the list becomes C, A, B.
            for (int i = 0; i < list.size(); i++) {
                int position = ByteArrays.indexOf(addr[0], i);
                if (position < 0) {
                    details[i] = firstInserted;
                    firstInserted++;
                } else {
                    details[i] = position;
                }
            }
            ObjectList temp = new ObjectList(list.size());
            temp.addAll(list);

            list.clear();
            for (int i = 0; i < details.length; i++) {
                list.add(temp.get(ByteArrays.indexOf(details, i)));
            }

            // addr[1] holds original indexes, which are rewritten in place to new positions. With
            // the example above, {1} becomes {2}.
            if (addr[1] != null) {
                for (int i = 0; i < addr[1].length; i++) {
                    addr[1][i] = details[addr[1][i]];
                }
            }
        }
    }

    /**
     * 
     * 根据名字查找字段描述
     * 
     * @param table
     * @param name
     * @return
     * @throws SQLException
     */
    protected static ColumnDescriptor findColumnByName(final ParadoxHeader table, final byte[] name, final String charset) throws SQLException {
        // A linear scan using exact byte comparison of names. The charset is used only to decode
        // the name for the error message.
        final ColumnDescriptor[] columns = table.columns;
        for (int i = 0; i < columns.length; i++) {
            if (ByteArrays.compare(name, columns[i].name) == 0) {
                return columns[i];
            }
        }
        throw SQLState.SQLException("Failed to find column " + StringCodec.decode(name, charset), 786692);
    }

    /**
     * @param store AbstractStorage
     * @throws SQLException
     */
    protected void writeHeader(AbstractStorage store) throws SQLException {
        // Rewrites everything from byte 0 up to dataOffset, including a fresh modCount and, for
        // 120-byte headers, the modified time.
        store.writeAt(0L, buildHeaderBytes());
    }

    /**
     * @param store AbstractStorage
     * @throws SQLException
     */
    protected void updateHeaderFields(AbstractStorage store) throws SQLException {
        // Patches only the counter fields inside the existing headerBytes and writes just that
        // prefix, so readHeader must have set headerBytes. Encryption fields are written only for
        // types 1, 4 and 7.
        ByteCodec.write(recordCountField, headerBytes, 6, 4);
        ByteCodec.write(maxRecordsField, headerBytes, 10, 2);
        ByteCodec.write(blockCount, headerBytes, 12, 2);
        ByteCodec.write(freeBlockHead, headerBytes, 14, 2);
        ByteCodec.write(lastBlock, headerBytes, 16, 2);
        headerBytes[20] = ++modCount;
        if (isFixedFormat(this.fileType)) {

            ByteCodec.write(encryptionTag, headerBytes, 30, 2);
            ByteCodec.write(encryptionType, headerBytes, 32, 1);
        }
        ByteCodec.write(dataBlockIndex, headerBytes, 58, 2);
        ByteCodec.write(recordSizeFlags, headerBytes, 73, 4);
        ByteCodec.write(maxBlocks, headerBytes, 77, 2);

        // Only the 120-byte form has the modified-time field at byte 96.
        if (headerBytes.length > 88) {
            this.modifiedTime = (int) (System.currentTimeMillis() / 1000L);
            ByteCodec.write(modifiedTime, headerBytes, 88 + 8, 4); // 修改时间(秒)
        }
        store.writeAt(0L, headerBytes);
    }

    /**
     * @param store AbstractStorage
     * @throws SQLException
     */
    protected void readHeaderFields(AbstractStorage store) throws SQLException {
        // Rereads the prefix into headerBytes and reloads the counters from it, for example to see
        // changes made by another writer of the same file.
        store.readAt(0L, headerBytes);
        this.recordCountField = ByteCodec.readInt(headerBytes, 6, 4);
        this.maxRecordsField = ByteCodec.readInt(headerBytes, 10, 2);
        this.blockCount = ByteCodec.readInt(headerBytes, 12, 2);
        this.freeBlockHead = ByteCodec.readInt(headerBytes, 14, 2);
        this.lastBlock = ByteCodec.readInt(headerBytes, 16, 2);
        this.modCount = headerBytes[20];
        this.encryptionTag = ByteCodec.readInt(this.headerBytes, 30, 2);
        this.encryptionType = (short) ByteCodec.readInt(this.headerBytes, 32, 1);
        this.signatureBytes = ArrayUtil.subArray(this.headerBytes, 44, 4);
        this.writeProtected = headerBytes[56];
        this.dataBlockIndex = ByteCodec.readInt(headerBytes, 58, 2);

        this.recordSizeFlags = ByteCodec.readInt(headerBytes, 73, 4);
        this.maxBlocks = ByteCodec.readInt(headerBytes, 77, 2);
        if (headerBytes.length > 88) {
            this.modifiedTime = ByteCodec.readInt(headerBytes, 96, 4);
        }
    }

    /**
     * 读取指定的块
     * 
     * @param blockIndex
     * @param buffer
     * @param store
     * @throws SQLException
     */
    protected int readBlock(int blockIndex, final byte[] buffer, AbstractStorage store) throws SQLException {
        // A non-zero key decrypts the block in place, using the block index as a cipher input. The
        // returned count is the one from the raw read.
        long offset = getBlockOffset(blockIndex);
        if (this.cryptKey == 0) {
            return store.readAt(offset, buffer);
        } else {
            int n = store.readAt(offset, buffer);
            ParadoxCipher.decrypt(buffer, buffer, this.cryptKey, this.blockSize, (short) blockIndex);
            return n;
        }
    }

    /**
     * Unencrypted reads fetch only the requested slice. Encrypted reads must decrypt the whole
     * block into the shared buffer, so they hold the lock until the slice is copied out.
     */
    protected void readBlockAt(int blockIndex, int offset, final byte[] buffer, AbstractStorage store) throws SQLException {
        final long blockOffset = getBlockOffset(blockIndex);
        if (this.cryptKey == 0) {
            store.readAt(blockOffset + offset, buffer);
        } else {
            synchronized (this) {
                readBlock(blockIndex, decryptBuffer, store);
                ByteArrays.copy(decryptBuffer, offset, buffer, 0, buffer.length);
            }
        }
    }

    /**
     * 写入块的内容
     * 
     * @param blockIndex int
     * @param buffer byte[]
     * @param store AbstractStorage
     * @throws SQLException
     */
    protected void writeBlock(int blockIndex, final byte[] buffer, AbstractStorage store) throws SQLException {
        // Encryption writes into decryptBuffer, leaving the caller's buffer unchanged. In
        // writeBlockAt the two arrays are the same and encryption works in place. The lock is
        // reentrant, so that nested call does not block.
        long offset = getBlockOffset(blockIndex);
        if (this.cryptKey == 0) {
            store.writeAt(offset, buffer);
        } else {
            synchronized (this) {
                ParadoxCipher.encrypt(buffer, decryptBuffer, cryptKey, blockSize, (short) blockIndex);
                store.writeAt(offset, decryptBuffer);
            }
        }
        // Every block write also increments modCount and writes that single byte at offset 20.
        // This is skipped when headerBytes is null, as after initFromTable without readHeader.
        if (headerBytes != null) {
            headerBytes[20] = ++modCount;
            store.writeAt(20L, new byte[] {headerBytes[20]});
        }
    }

    protected void writeBlockAt(int blockIndex, int offset, final byte[] buffer, int bOff, int length, AbstractStorage store) throws SQLException {
        // Unencrypted writes touch only the given range. Encrypted writes decrypt the whole block,
        // patch it, then re-encrypt and write the whole block, which also updates modCount through
        // writeBlock.
        long blockOffset = getBlockOffset(blockIndex);
        if (this.cryptKey == 0) {
            store.writeRange(blockOffset + offset, buffer, bOff, length);
        } else {
            synchronized (this) {
                this.readBlock(blockIndex, decryptBuffer, store);
                ByteArrays.copy(buffer, bOff, decryptBuffer, offset, length);
                this.writeBlock(blockIndex, decryptBuffer, store);
            }
        }
    }
}
