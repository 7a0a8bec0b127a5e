/*
 * Manages one index stored in a file, using a 512-byte header at headerSize plus a second 512-byte
 * block of expression text. openColumns reads the file's first and fifteenth bytes and returns
 * either one reference column, one column or memo column, or a set of child columns that share a
 * master. reload decodes the header flags into a key type, collation table, padding bytes and a
 * cursor (BitmapIndexNode or IndexPage). toBytes and computeIndexValue turn SQL values into byte
 * keys that keep value order under unsigned byte comparison. The free-slot value at header offset
 * 4 is changed in the in-memory buffer and written back only by findNext; child columns send these
 * calls to their master through parentColumn.
 */
package com.valsalia.sql.dbf;

import com.valsalia.codec.Collations;
import com.valsalia.concurrent.AbstractFileAccess;
import com.valsalia.engine.JoinBlock;
import com.valsalia.e.FunctionCall;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.Constants;
import com.valsalia.global.ColumnIndexList;
import com.valsalia.global.DataLimit;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.global.TextCodec;
import com.valsalia.global.ValueChecker;
import com.valsalia.global.ArrayUtil;
import com.valsalia.sql.common.Money;
import com.valsalia.sql.common.SqlTypes;

import java.sql.SQLException;
import java.util.Date;

class DbfColumn extends DbfIndexBase
{

    /**
     * Maps a datatype code to a size limit; codes not listed return 0.
     */
    @Override
    protected long getMaxSize(int datatype)
    {
        switch(datatype)
        {
        case 1: 
        case 2: 
        case 32: 
        case 64: 
        case 128: 
        case 2048: 
            return 2147483646L;

        case 4: 
        case 1024: 
            return 1073741824L;

        case 512: 
            return 1073741822L;

        case 256: 
        case 8: 
        case 16: 
            return 999999999L;
        }
        return 0L;
    }

    /**
     * Maps a datatype code to a node size; codes not listed fall through to 1024.
     */
    @Override
    protected int getNodeSize(int datatype)
    {
        switch(datatype)
        {
        case 1: 
        case 2: 
        case 32: 
        case 64: 
        case 128: 
        case 512: 
        case 2048: 
            return 1;

        case 4: 
        case 1024: 
            return 0x3fffffff;

        case 256: 
        case 8: 
        case 16: 
            return 2;
        }
        return 1024;
    }

    /**
     * Returns the SQL type code of the index expression, which computeIndexValue and transformKey
     * pass to toBytes as psdType. It is resolved once and cached in charsetId.
     */
    @Override
    protected int getRecordCount()
    {
        // -80298029 marks a value that has not been resolved yet
        if(charsetId == -80298029)
            charsetId = SqlTypes.typeOf(expression);
        return charsetId;
    }

    /**
     * Sets paddingByte and emptyByte from the collation and the resolved type. For datatype 2048
     * both become 0, and entry 32 of the default table is cleared when it holds 17.
     */
    protected void initPadding(int datatype)
    {
        paddingByte = Collations.getPadByte(valueType, getRecordCount(), true);
        emptyByte = Collations.getPadByte(valueType, getRecordCount(), false);
        if(datatype == 2048)
        {
            emptyByte = 0;
            paddingByte = 0;
            if(defaultValue instanceof byte[])
            {
                byte des[] = (byte[])defaultValue;
                if(des[32] == 17)
                {
                    // The array is copied before entry 32 is cleared, so the array that
                    // defaultValue pointed to before is left unchanged.
                    byte src[] = ArrayUtil.copy(des);
                    src[32] = 0;
                    defaultValue = src;
                }
            } else
            if(defaultValue instanceof byte[][])
            {
                byte des[][] = (byte[][])defaultValue;
                if(des[32][0] == 17)
                {
                    // Only the outer array is copied here, so rows are still shared with the old
                    // table. Row 32 alone is copied again at the next step before it is changed.
                    byte src[][] = new byte[des.length][];
                    int i = 0;
                    do
                    {
                        if(i >= src.length)
                            break;
                        src[i] = des[i];
                        i++;
                    } while(true);
                    src[32] = ArrayUtil.copy(src[32]);
                    src[32][0] = 0;
                    defaultValue = src;
                }
            }
        }
    }

    /**
     * Returns a record slot. On a master this is the stored free slot, or, when none is stored, a
     * new position from alignFileLength(512). Taking the free slot sets it to -1 in the buffer,
     * and the change reaches disk only on the next findNext.
     */
    @Override
    protected synchronized int getFieldCount()
        throws SQLException
    {
        if(parentColumn == null)
        {
            int result = 0;
            // -1 means no free slot. While fileLocked, the stored slot is never handed out, even
            // if one exists.
            if(freeRecord == -1 || fileLocked)
            {
                result = alignFileLength(512);
            } else
            {
                result = freeRecord;
                freeRecord = -1;
                ByteConverter.writeIntLE(freeRecord, buffer, 4, 4);
                pendingWrite = true;
            }
            return result;
        } else
        {
            return parentColumn.getFieldCount();
        }
    }

    /**
     * Stores rid as the free slot. The buffer is marked dirty only when the value actually
     * changes, so repeating the same rid causes no extra write.
     */
    @Override
    protected synchronized void seekRecord(int rid)
        throws SQLException
    {
        if(parentColumn == null)
        {
            if(freeRecord != rid)
            {
                freeRecord = rid;
                ByteConverter.writeIntLE(freeRecord, buffer, 4, 4);
                pendingWrite = true;
            }
        } else
        {
            parentColumn.seekRecord(rid);
        }
    }

    /**
     * Writes pending header changes to disk. A child column first asks its master, then checks its
     * own pendingWrite flag. The method returns true whenever this object wrote its buffer;
     * otherwise it returns the parent's result.
     */
    @Override
    protected synchronized boolean findNext(boolean clear)
        throws SQLException
    {
        boolean result = false;
        if(parentColumn != null)
        {
            result = parentColumn.findNext(clear);
        } else
        if(fileLocked && clear)
        {
            // A locked master with clear set increments the big-endian counter at bytes 8 to 11.
            // Only those 4 bytes are written, directly at headerSize + 8.
            int push = ByteConverter.readIntBE(buffer, 8, 4);
            ByteConverter.writeIntBE(push + 1, buffer, 8, 4);
            getFile().writeRangeAt(8 + headerSize, buffer, 8, 4);
        }
        if(pendingWrite)
        {
            // The whole 512-byte buffer goes out in one write, so the free slot at offset 4 and
            // any other header changes reach disk together.
            getFile().writeAt(headerSize, buffer);
            pendingWrite = false;
            return true;
        } else
        {
            return result;
        }
    }

    @Override
    protected void writeKey(JoinBlock key)
        throws SQLException
    {
        ((IndexPage)syncCursor()).buildFromTable(key);
    }

    /**
     * parentColumn must be set before reload, because reload resets a zero free slot to -1 only
     * when there is no parent.
     */
    protected DbfColumn(AbstractFileAccess data[], int masterID, int linkID, DbfIndexBase parent, byte masterIndex[], int id, String idxFile, short userData)
        throws SQLException
    {
        super(data, masterID, linkID, masterIndex, id, idxFile, userData);
        parentColumn = parent;
        reload();
    }

    /**
     * Reads the header. Offset 0 holds position, 4 the free slot, 12 the 2-byte keyLength, 14 the
     * flags and 15 fieldLength. Offset 494 holds the collation, 502 the descending bit, and 506
     * and 510 the two text lengths. The next 512 bytes hold the expression texts.
     */
    @Override
    protected void reload()
        throws SQLException
    {
        buffer = new byte[512];
        getFile().readAt(headerSize, buffer);
        position = ByteConverter.readIntLE(buffer, 0, 4);
        freeRecord = ByteConverter.readIntLE(buffer, 4, 4);
        keyLength = ByteConverter.readIntLE(buffer, 12, 2);
        flags = buffer[14];
        // Bit 4 wins over bit 1. For example, flags 5 give keyType 3, flags 1 give 2 and flags 0
        // give 1.
        if((flags & 4) != 0)
            keyType = 3;
        else
        if((flags & 1) != 0)
            keyType = 2;
        else
            keyType = 1;
        binaryFlag = (flags & 2) != 0;
        // flagBits takes the highest of bits 128, 64 and 32 that is set. If none is set, it keeps
        // its previous value.
        if((flags & 128) != 0)
            flagBits = 128;
        else
        if((flags & 64) != 0)
            flagBits = 64;
        else
        if((flags & 32) != 0)
            flagBits = 32;
        // On a master, a stored free slot of 0 is read as "none" and becomes -1, the value
        // getFieldCount tests for.
        if(parentColumn == null && freeRecord == 0)
            freeRecord = -1;
        fieldLength = buffer[15];
        // A field length of 5 on type 1 selects type 4, which uses BitmapIndexNode instead of
        // IndexPage.
        if(fieldLength == 5 && keyType == 1)
            keyType = 4;
        // Without bit 128 this is an ordinary index with an expression. The collation is read only
        // when bit 32 is clear or bit 64 is set.
        if((flagBits & 128) == 0)
        {
            if((flagBits & 32) == 0 || (flagBits & 64) != 0)
            {
                valueType = Collations.readCollation(buffer, 494, tableName);
                switch(valueType)
                {
                case 2: // '\002'
                    // Collation 2 stores Boolean.TRUE instead of a table. toBytes checks for it to
                    // return a fixed 6-byte key for null string values.
                    defaultValue = Boolean.TRUE;
                    break;

                default:
                    defaultValue = Collations.getTable(valueType);
                    break;
                }
            }
            descending = (new boolean[] {
                    (buffer[502] & 1) != 0
                });
            // Each length counts one byte beyond the text. With countRef 6, the first text is
            // decoded from bytes 0 to 4, and the second is decoded from offset 6 for countAllData
            // - 1 bytes.
            int  countAllData= ByteConverter.readIntLE(buffer, 506, 2);
            int  countRef= ByteConverter.readIntLE(buffer, 510, 2);
            byte refData[] = new byte[512];
            getFile().readAt(headerSize + 512, refData);
            if(countRef > 1)
            {
                expressionText = TextCodec.decode(refData, 0, countRef - 1, tableName);
                if(countAllData > 1)
                    expressionText2 = TextCodec.decode(refData, countRef, countAllData - 1, tableName);
            }
            parseIndexExpressions(tableName, true);
        } else
        {
            // With bit 128 set, no expression is parsed. The type is fixed at 12, so
            // getRecordCount never resolves it, and the key is ascending.
            charsetId = 12;
            descending = (new boolean[] {
                    false
                });
        }
        // Only keyType 4 uses BitmapIndexNode; every other key type gets an IndexPage.
        switch(keyType)
        {
        case 4: // '\004'
            cursor = new BitmapIndexNode(this);
            break;

        default:
            cursor = new IndexPage(this);
            break;
        }
    }

    /**
     * Chooses the column objects from the file's first byte and its flag byte at offset 14. Every
     * path returns at least one column.
     */
    protected static DbfIndexBase[] openColumns(AbstractFileAccess data[], int masterID, String tableName, short userData)
        throws SQLException
    {
        byte head = (byte)data[masterID].readByteAt(0L);
        switch(head)
        {
        // A first byte of 'R' or -127 opens the file as a single reference column.
        case 82: // 'R'
        case -127: 
        {
            DbfIndexBase cs[] = new DbfIndexBase[1];
            cs[0] = new DbfReferenceColumn(data, masterID, 0, null, null, 1, tableName, userData);
            return cs;
        }
        default:
            int flags = data[masterID].readByteAt(14L);
            // With flag 128 the file holds several indexes under a master. Child i takes link ID
            // dl.get(i), the name from cursor entry i cut at its first zero byte, and ID i + 1.
            // Every child shares the master as its parent. If the master lists no entries, the
            // code falls through to open a single column.
            if((flags & 128) != 0)
            {
                DbfColumn master = new DbfColumn(data, masterID, 0, null, null, 0, tableName, userData);
                DataLimit dl = master.cursor.buildKey();
                if(dl != null && dl.size() > 0)
                {
                    DbfIndexBase sub[] = new DbfIndexBase[dl.size()];
                    ColumnIndexList mdis = ((IndexPage) (master.cursor)).openCursor();
                    for(int i = 0; i < sub.length; i++)
                    {
                        byte fi[] = (byte[])mdis.get(i);
                        fi = ArrayUtil.truncateAt(fi, 0, fi.length, (byte)0);
                        sub[i] = new DbfColumn(data, masterID, dl.get(i), master, fi, i + 1, tableName, userData);
                    }

                    return sub;
                }
            }
            DbfIndexBase cs[] = new DbfIndexBase[1];
            // Flag 64 or 32 selects a DbfColumn; otherwise the single column is a DbfMemoColumn.
            if((flags & 64) != 0 || (flags & 32) != 0)
                cs[0] = new DbfColumn(data, masterID, 0, null, null, 1, tableName, userData);
            else
                cs[0] = new DbfMemoColumn(data, masterID, 0, null, null, 1, tableName, userData);
            return cs;
        }
    }

    /**
     * Builds the key through toBytes. For string types it then trims trailing zero bytes and pads
     * the key to forWhat bytes, so keys of one index all have the same length.
     */
    @Override
    protected byte[] computeIndexValue(int forWhat, Object value, String cfg)
        throws SQLException
    {
        byte ba[] = toBytes(keyType, getRecordCount(), value, forWhat, cfg, binaryFlag, defaultValue, paddingByte);
        switch(getRecordCount())
        {
        case -4: 
        case -3: 
        case -2: 
        case -1: 
        case 1: 
        case 12: // '\f'
            boolean isEqualOperator = false;
            // When the expression's function id (getOperator) is 61, the key is padded on the left with spaces instead
            // of on the right with the padding byte.
            if(expression instanceof FunctionCall)
                isEqualOperator = ((FunctionCall)expression).getOperator() == 61;
            ba = ArrayUtil.trimTrailing(ba, (byte)0);
            ba = isEqualOperator ? padLeft(ba, forWhat, (byte)32) : padRight(ba, forWhat, paddingByte);
            break;

        default:
            break;
        }
        return ba;
    }

    @Override
    protected byte[] transformKey(byte key[])
        throws SQLException
    {
        // Runs only when paddingByte and emptyByte differ. For string types it turns trailing
        // padding into emptyByte through padBytes, or into left space padding when the function id
        // is 61.
        if(paddingByte != emptyByte)
            switch(getRecordCount())
            {
            case -4: 
            case -3: 
            case -2: 
            case -1: 
            case 1: 
            case 12: // '\f'
                boolean isEqualOperator = false;
                if(expression instanceof FunctionCall)
                    isEqualOperator = ((FunctionCall)expression).getOperator() == 61;
                key = isEqualOperator ? padLeft(key, key.length, (byte)32) : padBytes(key, key.length, paddingByte, emptyByte);
                break;

            default:
                break;
            }
        return key;
    }

    /**
     * Copies up to forWhat bytes and fills the rest with newByte. It then walks backward, changing
     * each old byte into newByte until it meets a byte that is neither. For example, src {65, 32,
     * 32}, old 32, new 0 and forWhat 4 give {65, 0, 0, 0}.
     */
    protected static final byte[] padBytes(byte src[], int forWhat, byte old, byte newByte)
    {
        byte result[] = new byte[forWhat];
        int len2 = src.length <= forWhat ? src.length : forWhat;
        System.arraycopy(src, 0, result, 0, len2);
        for(int i = len2; i < forWhat; i++)
            result[i] = newByte;

        for(int i = len2 - 1; i >= 0; i--)
            if(result[i] == old)
                result[i] = newByte;
            else
            if(result[i] != newByte)
                return result;

        return result;
    }

    private static final byte[] toBytes(int fileType, int psdType, Object data, int forWhat, String cfg, boolean binaryFlag, Object defaultValue, byte padByte)
        throws SQLException
    {
        byte ret[] = null;
        // A null value gives forWhat zero bytes when binaryFlag is set. Every non-null binaryFlag
        // key starts with -128 instead. Without binaryFlag, string types are filled with padByte
        // (or get the fixed 6-byte key), and date types get -128 as their first byte.
        if(data == null)
        {
            ret = new byte[forWhat];
            if(!binaryFlag)
                switch(psdType)
                {
                case -4: 
                case -3: 
                case -2: 
                case -1: 
                case 1: 
                case 12: // '\f'
                    if(defaultValue == Boolean.TRUE)
                    {
                        ret = new byte[] {
                            7, 2, 1, 1, 1, 1
                        };
                        break;
                    }
                    for(int i = 0; i < ret.length; i++)
                        ret[i] = padByte;

                    break;

                case 91: // '['
                case 92: // '\\'
                case 93: // ']'
                    ret[0] = -128;
                    break;
                }
            return ret;
        }
        switch(psdType)
        {
        // Booleans become 1 or 0 for fileType 4, and 'T' or 'F' otherwise, followed by zero bytes
        // up to forWhat.
        case -7: 
        {
            ret = new byte[forWhat];
            int pos = 0;
            if(binaryFlag)
                ret[pos++] = -128;
            switch(fileType)
            {
            case 4: // '\004'
                if(ValueChecker.toBoolean(data))
                    ret[pos] = 1;
                break;

            default:
                if(ValueChecker.toBoolean(data))
                    ret[pos] = 84;
                else
                    ret[pos] = 70;
                break;
            }
            return ret;
        }

        case 4: // '\004'
        case 5: // '\005'
        case -5: 
        case -6: 
        {
            // flip the sign bit so that signed values sort as unsigned bytes
            int ret1 = ValueChecker.toInt(data, cfg);
            // For example, 0 becomes 0x80000000 and -1 (0xFFFFFFFF) becomes 0x7FFFFFFF, so -1
            // orders before 0 as unsigned bytes.
            if(ret1 >= 0)
                ret1 |= 0x80000000;
            else
                ret1 &= 0x7fffffff;
            if(binaryFlag)
            {
                ret = new byte[5];
                ret[0] = -128;
                ByteConverter.writeIntBE(ret1, ret, 1, 4);
            } else
            {
                ret = ByteConverter.intToBytes(ret1);
            }
            return ret;
        }

        case 2: // '\002'
        case 3: // '\003'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
            ret = ByteConverter.doubleToBytes(ValueChecker.toDouble(data, cfg, null));
            // A positive double only gains the sign bit, while a negative double has every bit
            // inverted so that larger magnitudes order lower. For example, 1.0 (0x3FF0...) becomes
            // 0xBFF0..., and -1.0 (0xBFF0...) becomes 0x400FFFFFFFFFFFFF.
            if((ret[0] & 0x80) == 0)
            {
                ret[0] |= 0x80;
            } else
            {
                for(int i = 0; i < ret.length; i++)
                    ret[i] ^= 0xffffffff;

            }
            if(binaryFlag)
            {
                byte flagged[] = new byte[9];
                flagged[0] = -128;
                ArrayUtil.copyInto(ret, flagged, 1);
                return flagged;
            } else
            {
                return ret;
            }

        case -4: 
        case -3: 
        case -2: 
        case -1: 
        case 1: 
        case 12: // '\f'
            // A value with no bytes gives a single zero byte under binaryFlag, or
            // Constants.DEFAULT_BYTES otherwise. One byte of capacity is held back for the -128
            // marker when binaryFlag is set.
            byte ba[] = ValueChecker.toBytes(data, cfg);
            if(ba == null)
            {
                if(binaryFlag)
                    return new byte[1];
                ba = Constants.DEFAULT_BYTES;
            }
            ba = translateBytes(ba, defaultValue, binaryFlag ? forWhat - 1 : forWhat);
            if(binaryFlag)
            {
                byte ret2[] = new byte[ba.length + 1];
                ret2[0] = -128;
                ArrayUtil.copyInto(ba, ret2, 1);
                return ret2;
            } else
            {
                return ba;
            }

        case 91: // '['
        case 92: // '\\'
        case 93: // ']'
        {
            // day number in the high bits, time of day in the low bits
            Date datum = (Date)ValueChecker.toDate(data, cfg);
            long ret1 = StringUtil.toMillis(datum);
            if(ret1 != 0L)
                if(psdType == 93)
                {
                    // msec holds the seconds of the day, and ustart scales them to about one tenth
                    // of 116480 per day, rounding up when the last digit is above 7. At noon,
                    // 43200 seconds gives ustart 5824, and 43200 * 24855 + 5824 = 2^30, half of
                    // the 31-bit time field.
                    long msec = ret1 % 86400000L / 1000L;
                    long ustart = msec * 116480L / 86399L;
                    if(ustart % 10L > 7L)
                        ustart = ustart / 10L + 1L;
                    else
                        ustart /= 10L;
                    ret1 /= 86400000L;
                    ret1 = 4702495534168932352L + msec * 24855L + ustart + (ret1 << 31);
                } else
                {
                    ret1 /= 86400000L;
                    ret1 = 4702495534168932352L + (ret1 << 31);
                }
            // A zero millisecond value skips the offset and becomes 0x8000000000000000. Negative
            // results have every bit inverted so that they order below positive ones.
            if(ret1 >= 0L)
                ret1 |= 0x8000000000000000L;
            else
                ret1 = ~ret1;
            if(binaryFlag)
            {
                ret = new byte[9];
                ret[0] = -128;
                ByteConverter.writeLongBE(ret1, ret, 1, 8);
            } else
            {
                ret = ByteConverter.longToBytes(ret1);
            }
            return ret;
        }

        case 1112: 
        {
            long ret1 = 0L;
            // Non-Money values are scaled by 10000 and truncated toward zero; for example, 1.23456
            // becomes 12345. The sign is then flipped as for ints.
            if(data instanceof Money)
                ret1 = ((Money)data).getValue();
            else
                ret1 = (long)(ValueChecker.toDouble(data, cfg, null) * 10000D);
            if(ret1 >= 0L)
                ret1 |= 0x8000000000000000L;
            else
                ret1 &= 0x7fffffffffffffffL;
            if(binaryFlag)
            {
                ret = new byte[9];
                ret[0] = -128;
                ByteConverter.writeLongBE(ret1, ret, 1, 8);
            } else
            {
                ret = ByteConverter.longToBytes(ret1);
            }
            return ret;
        }
        }
        // Any psdType not handled above reaches this point and raises an SQLException naming the
        // value's class, the value and the type.
        throw SQLState.SQLException((new StringBuffer()).append("Failed to transfer class ").append(data.getClass().getName()).append(": ").append(data).append(" to byte[] because data type is ").append(psdType).append(".").toString(), 0x22000);
    }

    /**
     * i stops at the last byte that is not a space. A single-level table rewrites bytes in place
     * up to that index, leaving trailing spaces as they are, and returns the same array. Any other
     * non-null dictionary goes to SortKeyCodec with the capacity.
     */
    private static byte[] translateBytes(byte data[], Object dic, int capacity)
    {
        if(dic == null)
            return data;
        int i = data.length - 1;
        for(; i >= 0 && data[i] == 32; i--);
        if(dic instanceof byte[])
        {
            byte btd[] = (byte[])dic;
            for(; i >= 0; i--)
                data[i] = btd[data[i] & 0xff];

            return data;
        }
        if(dic instanceof byte[][])
        {
            byte btd[][] = (byte[][])dic;
            // A two-level table doubles the length: first weight 0 of every byte, then weight 1,
            // trailing spaces included. For example, "ab " gives w0(a) w0(b) w0(space) w1(a) w1(b)
            // w1(space).
            byte ret[] = new byte[data.length << 1];
            int j = 0;
            for(i = 0; i < data.length; i++)
                ret[j++] = btd[data[i] & 0xff][0];

            for(i = 0; i < data.length; i++)
                ret[j++] = btd[data[i] & 0xff][1];

            return ret;
        } else
        {
            return SortKeyCodec.toSortKey(data, capacity);
        }
    }

    protected static byte[] encodeCharset(byte src[], Object dic)
    {
        if(dic == null)
            return ArrayUtil.trimTrailing(src, (byte)0);
        if(dic instanceof byte[])
        {
            // reverse lookup of each byte in the translation table
            byte abD[] = (byte[])dic;
            byte result[] = new byte[src.length];
            for(int i = 0; i < src.length; i++)
            {
                for(int j = 0; j < abD.length; j++)
                    if(src[i] == abD[j])
                    {
                        result[i] = (byte)j;
                        break;
                    }

            }

            return ArrayUtil.trimTrailing(result, (byte)0);
        }
        if(dic instanceof byte[][])
        {
            // Builds the same two halves as translateBytes does, taken from rows 0 and 1, and then
            // trims trailing zero bytes.
            byte abD[][] = (byte[][])dic;
            byte res[] = new byte[src.length << 1];
            int j = 0;
            for(int i = 0; i < src.length; i++)
                res[j++] = abD[src[i] & 0xff][0];

            for(int i = 0; i < src.length; i++)
                res[j++] = abD[src[i] & 0xff][1];

            return ArrayUtil.trimTrailing(res, (byte)0);
        } else
        {
            return SortKeyCodec.fromSortKey(src);
        }
    }

    protected static final int NOT_SET = -1;
    protected static final int HEADER_SIZE = 512;
    protected static final int FIELD_DATA_LIMIT = 500;
    protected static final int FIELD_DATA_OFFSET = 488;
    protected static final short FLAG_HIGH_BIT = 128;
    protected static final short FLAG_BIT_64 = 64;
    protected static final short FLAG_BIT_32 = 32;
    /**
     * Null for a master or a single column. A child of a flag-128 master points to that master,
     * which owns the free slot and the header buffer.
     */
    protected DbfIndexBase parentColumn = null;
    /** The value DBFIndex opened its index files with (its keyLength). */
    protected int openFlags;

    /**
     * Stores the argument in openFlags only; the keyLength read by reload is a separate value and
     * is not changed here.
     */
    protected void setKeyLength(int keyLength)
    {
        openFlags = keyLength;
    }

    protected short flagBits;
    protected short valueType = 0;
    /**
     * The collation table read in reload (byte[], byte[][] or another form), or Boolean.TRUE for
     * collation 2. toBytes passes it to translateBytes as the dictionary.
     */
    protected Object defaultValue;
    /**
     * Set from header bit 2. When true, non-null keys carry a leading -128 marker byte.
     */
    private boolean binaryFlag;
    protected int flags = 0;
    protected int fieldLength = 0;
    /**
     * Holds the sentinel until getRecordCount resolves the expression type; reload sets 12
     * directly for flag-128 files.
     */
    private int charsetId = -80298029;
    protected byte paddingByte;
    protected byte emptyByte;
    /**
     * Set when the header buffer was changed in memory; findNext writes the buffer out and clears
     * it.
     */
    private boolean pendingWrite = false;
    /**
     * The header's free slot. On a master, -1 means none is available.
     */
    private int freeRecord = 0;
}
