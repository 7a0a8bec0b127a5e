/*
 * Reads a 512-byte header block at offset headerSize into a shared buffer, takes pointers, key
 * length, flag-derived key type, code page and one or two expression texts from it, then parses
 * the expressions and builds a BTreeNode cursor. Space for records comes from the one remembered
 * free block or from extending the file by a 512-byte block. Each pointer change is written into
 * the header buffer and marked dirty until findNext writes it back. encodeValue turns key values
 * into fixed-width bytes chosen by the key expression's cached JDBC type.
 */
package com.valsalia.sql.dbf;

import com.valsalia.global.ByteConverter;
import com.valsalia.concurrent.AbstractFileAccess;
import com.valsalia.engine.JoinBlock;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.SQLState;
import com.valsalia.global.TextCodec;
import com.valsalia.global.StringUtil;
import com.valsalia.global.ValueChecker;
import com.valsalia.sql.common.Money;
import com.valsalia.sql.common.SqlTypes;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

class DbfMemoColumn extends DbfIndexBase {

    /**
     * Means no free block is remembered; reload turns a stored 0 into this value.
     */
    final static int NONE = -1;

    static protected final int headerSize2 = 512;// header block size

    protected int recordSize = 0;

    protected int recordsPerBlock = 0;

    protected int flags = 0;

    protected int codePage = 0;

    private int cachedCode = -80298029;

    /**
     * Set when the header buffer has changed and has not been written yet.
     */
    private boolean dirty = false;

    private int freeBlock = 0;//free block start

    private int endOffset = 0;//end of the allocated blocks

    /**
     * Maps a type code to a size limit; any code not listed gives 0.
     */
    @Override
    protected long getMaxSize(int type) {
        switch (type) {
        case 1:
        case 2:
        case 32:
        case 128:
        case 2048:
        	return Integer.MAX_VALUE - 1;
        case 4:
        case 64:
        case 1024:
            return 1024 * 1024 * 1024;// 1GB = 1024 * 1024 * 1024
        case 8:
        case 16:
        case 256:
            return 999999999;
        case 512:
            return 1024 * 1024 * 1024 - 2;
        default:
            return 0;
        }
    }

    /**
     * Maps a type code to a node size; any code not listed gives 1024.
     */
    @Override
    protected int getNodeSize(int type) {
        switch (type) {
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
            return 1024 * 1024 * 1024 - 1;
        case 8:
        case 16:
        case 256:
        	return 2;
        default:
        	return 1024;
        }
    }

   /**
    * Returns the JDBC type code of the key expression, which computeIndexValue passes to
    * encodeValue to pick the encoding.
    */
   @Override
    protected int getRecordCount() {
        // -80298029 marks "not yet computed", so the key expression's type is resolved once and
        // then cached.
        if (cachedCode == -80298029) {
            cachedCode = SqlTypes.typeOf(expression);
        }
        return cachedCode;
    }

    /**
     * Allocate new space for the record
     * 
     * @return file offset for the record
     * @throws SQLException
     */
    @Override
    protected synchronized int getFieldCount() throws SQLException {
        // The free block is reused only while the file is unlocked. Afterwards no free block is
        // known, so later calls grow the file until seekRecord records another one.
        final int ret;
        if (freeBlock != NONE && !fileLocked) {
            ret = freeBlock;
            freeBlock = NONE;
            ByteUtil.writeInt(freeBlock, buffer, 4, 4);
            dirty = true;
        } else {
            // For example, an aligned start of 4096 sets endOffset to 4608 in header bytes 8 to
            // 12.
            ret = alignFileLength(512);
            endOffset = ret + 512;
            ByteUtil.writeInt(endOffset, buffer, 8, 4);
            dirty = true;
        }
        return ret;
    }

    /**
     * Update the free block pointer in the table header buffer.
     * 
     * @param txtPosition
     */
    @Override
    protected synchronized void seekRecord(int txtPosition) {
        // An unchanged pointer leaves the header clean, so findNext has nothing to write.
        if (freeBlock != txtPosition) {
            freeBlock = txtPosition;
            ByteUtil.writeInt(freeBlock, buffer, 4, 4);
            dirty = true;
        }
    }

    @Override
    protected synchronized boolean findNext(boolean strict) throws SQLException {
        // Writes the whole header buffer back at headerSize; true only when a write happened.
        if (dirty) {
        	getFile().writeAt(headerSize,buffer);
            dirty = false;
            return true;
        }
        return false;
    }

    @Override
    protected void writeKey(JoinBlock j) throws SQLException {
        BTreeNode curr = (BTreeNode) syncCursor();
        curr.buildIndex(j);
    }

    protected DbfMemoColumn(AbstractFileAccess[] nio,int block_length, int bit, 
        DbfIndexBase parent, byte buffer[], int cursor_type, 
        String fileurl, short access_method) throws SQLException {

        super(nio, block_length, bit, buffer, cursor_type, fileurl, access_method);
        // Runs after super so the file is set up before the header is read.
        reload();    
    }

    @Override
    protected void reload()   throws SQLException {    	
    	// Replaces the buffer given to the constructor with one sized to the header block.
    	buffer = new byte[headerSize2];
        
        getFile().readAt(headerSize,buffer);

        /* 0~4 */
        position = ByteUtil.readInt(buffer, 0, 4);

        //4~8 pointer to first free block;
        freeBlock = ByteUtil.readInt(buffer, 4, 4);

        //8~12 end of the allocated blocks
        endOffset = ByteUtil.readInt(buffer, 8, 4);

        /* 12~14 block_size/byte */
        keyLength = ByteUtil.readInt(buffer, 12, 2);

        // For example, keyLength 96 gives recordSize 100 and 500 / 100 = 5 records per block.
        // Integer division gives 0 once keyLength exceeds 496.
        recordSize = keyLength + 4;

        recordsPerBlock = 500 / recordSize;

        /* 14 Flag byte */
        flags = buffer[14];

        // Bit 0x04 takes priority over bit 0x01 when both are set.
        if ((flags & 0x04) != 0) {
            keyType = 3;
        } else if ((flags & 0x01) != 0) {
            keyType = 2;
        } else {
            keyType = 1;
        }

        // A stored 0 means no free block, the same as NONE in getFieldCount.
        if (freeBlock == 0) {
            freeBlock = NONE;
        }

        int l = (int) getFile().getLength();
        
        // realign the end offset when it is missing or far from the file length
        if (endOffset == 0 || endOffset > l + 512 || endOffset < l - 512){
        	// For example, a file of 5000 bytes gives 9 * 512 = 4608.
        	endOffset = (l / 512) * 512;
        }

        /* 15 Code page flag byte */
        codePage = buffer[15];

		// One ascending flag for the single key.
		descending = new boolean[]{false};
		
        //16~235 description
        int pos = 16;

        // Stops at the first zero byte or at byte 236, so a text filling all 220 bytes is read
        // without a terminator.
        while (pos < 236 && buffer[pos] != 0){ 
        	pos++;
        }

        if (pos > 16) {
            expressionText = TextCodec.decode(buffer, 16, pos - 16, tableName);
        }

        //236~455 second description
        if ((flags & 0x08) != 0) {
            // The second text is read only when flag bit 0x08 is set.
            pos = 236;

            while (pos < 456 && buffer[pos] != 0) {
               pos++;
            }

            if (pos > 236) {
               expressionText2 = TextCodec.decode(buffer, 236, pos - 236, tableName);
            }
        }

        // Both texts must be decoded before parsing, and the cursor is built only after parsing.
        parseIndexExpressions(tableName, true);

        cursor = new BTreeNode(this);
    }

    @Override
    protected byte[] computeIndexValue(final int length, final Object obj, final String charset) throws SQLException {
    	return encodeValue(getRecordCount(), obj, length, charset);
    }

    /**
     * Encodes a value as bytes whose unsigned byte order follows the order of the values.
     */
    private final static byte[] encodeValue(final int jdbc_type,
                                               final Object obj,
                                               final int field_length,
                                               final String charset) throws SQLException {
        // A null gives zero bytes of the field length. For DATE the first byte is 0x80, which
        // matches the encoding of a zero millisecond date below.
        if (obj == null) {
        	byte[] ret = new byte[field_length];

            switch (jdbc_type) {            
                case Types.DATE:

                    ret[0] = (byte) (0x80);

                    break;                    

                default:
                    break;
            }

            return ret;
        }

        byte[] chars;
        byte[] ret;
        int i;
        int value;
        long l;
        boolean b;

        switch (jdbc_type) {
            // 'F' (0x46) is below 'T' (0x54), so false sorts before true.
            case Types.BIT:
                ret = new byte[1];
                b = ValueChecker.toBoolean(obj);
                if (b){
                    ret[0] = 'T';
                }else{
                    ret[0] = 'F';
                }
                return ret;

            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                value = ValueChecker.toInt(obj, charset);
                // Flipping the sign bit keeps negatives below non-negatives: -1 becomes 0x7fffffff
                // and 0 becomes 0x80000000.
                value = (value >= 0) ? (value | 0x80000000) : (value & 0x7fffffff);
                return ByteConverter.intToBytes(value);

            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
            	chars = ValueChecker.toBytes(obj, charset);

                // A result of exactly field_length is returned as converted. Longer results are
                // cut, and shorter ones are padded with blanks.
                if (chars.length == field_length) {
                    return chars;
                }

                ret = new byte[field_length];
                int l2 = chars.length > field_length ? field_length : chars.length;

                for (i = 0; i < l2; i++) {
                    ret[i] = chars[i];
                }

                for (i = l2; i < field_length; i++) {
                    ret[i] = (byte) 0x20;    // padr chars with blanks; 
                }
                return ret;

            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                chars = ByteConverter.doubleToBytes(ValueChecker.toDouble(obj, charset, null));

                // For a positive double, setting the sign bit lifts it above all negatives, so 1.0
                // (0x3FF0...) becomes 0xBFF0.... Inverting every bit of a negative puts larger
                // magnitudes lower, so -1.0 (0xBFF0...) becomes 0x400F....
                if ((chars[0] & 0x80) == 0) {
                    chars[0] |= 0x80;
                } else {
                    for (i = 0; i < chars.length; i++) {
                        chars[i] ^= 0xff;
                    }
                }
                return chars;

            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            	l = StringUtil.toMillis((Date) ValueChecker.toDate(obj, charset));

                // A zero millisecond value skips the day arithmetic and stays 0.
                if (l != 0) {
                    if (jdbc_type == Types.TIMESTAMP) {
                        // For noon, seconds is 43200, and scaled is 43200 * 116480 / 86399 =
                        // 58240. Its last digit is 0, not above 7, so rounded is 5824.
                        long seconds = l % 86400000L / 1000L;
                        long scaled = seconds * 116480L / 86399L;
                        long rounded = (scaled % 10L > 7L) ? (scaled / 10L + 1L) : (scaled / 10L);
                        l = (l / 86400000L << 31) + (4702495534168932352L + (seconds * 24855L + rounded));
                    } else {
                        l = (l / 86400000L << 31) + 4702495534168932352L;
                    }
                }

                // Same sign-bit flip as for doubles: set the top bit on non-negatives and invert
                // negatives.
                if (l >= 0) {
                    l |= (1l << 63);
                } else {
                    l = ~l;
                }
       
                return ByteConverter.longToBytes(l);

            case 1112:
                // Money values are used as they are. Anything else is scaled by 10^4, so 12.5
                // becomes 125000, and then the sign bit is flipped as for ints.
                l = (obj instanceof Money) ?
                        ((Money) obj).getValue() :
                        BigDecimal.valueOf(ValueChecker.toDouble(obj, charset, null)).movePointRight(4).longValue();

                l = (l >= 0) ? (l | (1l << 63)) : (l & (Long.MAX_VALUE));
                return ByteConverter.longToBytes(l);

            default:
                break;
        }

        // Any type code without a case here ends in this exception.
        throw SQLState.SQLException("Failed to transfer class " + obj.getClass().getName() + ": " + obj
            + " to byte[] because data type is " + jdbc_type + ".", 139264);
    }

}
