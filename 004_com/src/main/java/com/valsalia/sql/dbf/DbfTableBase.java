/*
 * Reads an index file's 512-byte header, derives the node size from it and builds the IndexNode
 * tree, then serves that tree with block allocation, header write-back and key encoding. refresh
 * has to run first, because it sets blockSize, rawData and every header field. getPosition reuses
 * the one block remembered by seek or allocates a new one and marks the header dirty, and moveTo
 * writes the header back when it is dirty. computeIndexValue turns a value into key bytes for the
 * type getType derives from the key type byte.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.Coerce;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.NumberCodec;
import com.valsalia.concurrent.StorageFile;
import com.valsalia.core.Condition;
import com.valsalia.sql.common.Money;
import com.valsalia.sql.common.SqlTypes;
import com.valsalia.util.ByteOps;
import com.valsalia.util.DateConverter;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;

class DbfTableBase extends DbfTableBase2 {
    /**
     * Entries per node, read from header offset 18.
     */
    protected int itemCount = 0;
    /**
     * Bytes per entry, read from header offset 14.
     */
    protected int itemSize = 0;
    protected boolean unique;
    /**
     * Key type byte from header offset 16; getType maps it to a SQL type.
     */
    private byte keyType;
    /**
     * Node size in bytes: 512 while the header is read, then recomputed from itemCount and
     * itemSize.
     */
    protected int blockSize;
    /**
     * Set when rawData holds a pageCount that moveTo has not yet written.
     */
    private boolean dirty = false;
    /**
     * Header offset 4, one past the highest block number allocated.
     */
    private int pageCount;
    final static int NULL_PAGE = 0;
    /**
     * A single freed block that getPosition may reuse; NULL_PAGE when there is none.
     */
    private int freeBlock = NULL_PAGE;
    
    protected long initialOffset() {
        return 0;
    }
    
    protected int defaultBlockSize(){
        return 512;
    }

    protected DbfTableBase(StorageFile[] fs,int uID, short iID,String n, short formatID) throws SQLException {
        super(fs, uID, 0, null, 1, iID, n, formatID);
        refresh();
    }
    
    @Override
    protected void refresh() throws SQLException {
        blockSize = 512;
        rawData = new byte[blockSize];
        getFileHandle().readBlock(fileOffset, rawData);
        // Offset 0 counts 512-byte blocks, so a stored 3 becomes byte offset 1536.
        position = NumberCodec.readInt(rawData, 0, 4) * blockSize;
        
        pageCount = NumberCodec.readInt(rawData, 4, 4);
        keyLength = NumberCodec.readInt(rawData, 12, 2);
        itemSize = NumberCodec.readInt(rawData, 14, 2);
        keyType = rawData[16];
        itemCount = NumberCodec.readInt(rawData, 18,2);
        unique = NumberCodec.readInt(rawData, 20, 2)!=0;
        
        // An '@' at offset 23 selects uniqueMode 2; any other byte gives 1.
        if(rawData[23]=='@')uniqueMode=2;
        else uniqueMode=1;
        keyFlags=new boolean[]{false};
        keyLengths=new int[]{keyLength};
        int i;
        // the index expression is a zero-terminated string at offset 24
        for(i=24;i<rawData.length && rawData[i] != 0;i++);
        // When the string is empty, indexExpression is left as it was; the bytes are decoded with
        // the platform default charset.
        if(i>24)indexExpression=new String(rawData, 24,i-24);
        parseIndexExpressions(columnName, false);
        // Node size is 8 bytes plus all entries, rounded up to a multiple of 512: 40 entries of 12
        // bytes give 488 and so 512, 50 of 20 give 1008 and so 1024, and 8 + 42 * 12 = 512 stays
        // 512.
        blockSize = 8 + itemCount * itemSize;
        if((blockSize%512)!=0){
            blockSize = (blockSize + 512) / 512 * 512;
        }
        // The 512-byte header buffer is reused when nodes are also 512 bytes, else grown with the
        // header kept.
        if(blockSize!=512){
            rawData = Arrays.copyOf(rawData, blockSize);
        }
        indexTree = new IndexNode(this, blockSize);
    }

    
    @Override
    protected int getType() {
        int type;

        // Type 0 keys are NUMERIC or else VARCHAR and type 1 keys DATE or else NUMERIC, by the key
        // expression's type; any other byte gives VARCHAR.
        switch (keyType) {
        case 0:
            type = SqlTypes.typeOf(keyExpression);
            if (type != Types.NUMERIC) {
                type = Types.VARCHAR;
            }
            break;
        case 1:
            type = SqlTypes.typeOf(keyExpression);
            if (type != Types.DATE) {
                type = Types.NUMERIC;
            }
            break;
        default:
            type = Types.VARCHAR;
        }

        return type;
    }

    @Override
    protected int getBlockSize() {
        return blockSize;
    }

    

    @Override
    protected synchronized int getPosition() throws SQLException {
        int position;

        // A remembered free block is used once, and never when the file is shared; otherwise a new
        // block is allocated and pageCount becomes one past its block number, so offset 5120 with
        // 512-byte blocks gives 11.
        if ( (freeBlock != NULL_PAGE) && !sharedFile) {
            position = freeBlock;
            freeBlock = NULL_PAGE;
        } else {
            position = allocate(blockSize);
            pageCount = position / blockSize + 1;
            NumberCodec.writeInt(pageCount, rawData, 4, 4);
            dirty = true;
        }

        return position;
    }

    
    @Override
    protected synchronized void seek(int pos) throws SQLException {
        // Only one free block is remembered; a later seek replaces it.
        if (freeBlock != pos) {
            freeBlock = pos;
        }
    }

    
    @Override
    protected synchronized boolean moveTo(boolean zeroPad) throws SQLException {
        boolean flag = false;

        // Returns true only when the header was written.
        if (dirty) {
            getFileHandle().writeBlock(fileOffset, rawData);
            dirty = false;
            return true;
        }

        return flag;
    }

    
    @Override
    protected void prepareWhere(Condition where)throws SQLException{
        ((IndexNode)indexTree).applyCondition(where);
    }
    
    @Override
    protected byte[] computeIndexValue(int keyMaxLen, Object value, int sqlType, String charset) throws SQLException {
        return convertToBytes(getType(), value, keyMaxLen, sqlType, charset);
    }
    
    /**
     * Encodes a value as key bytes for myType. A null gives keyMaxLen bytes that are all spaces
     * for character types, 'F' first for BIT, a fixed two-byte prefix for decimal types and 0x80
     * first for integer types, with the rest zero.
     */
    private final static byte[] convertToBytes(int myType, Object obj, int keyMaxLen, int sqlType, String charset) throws SQLException{
        byte barr[];
        if (obj == null) {
            barr = new byte[keyMaxLen];
            switch(myType){
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:{
                for(int i=0;i<keyMaxLen;i++){
                    barr[i] = ' ';
                }
                break;
            }
            case Types.BIT:{
                barr[0] = 'F';
                break;
            }
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:{
                barr[0] = 0x34;
                barr[1] = 0x1;
                break;
            }
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case 1112:{
                barr[0] = (byte) 0x80;
                break;
            }
            }
            return barr;
        }
        double d;
        long lValue;
        switch(myType){
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:{
            // Bytes in charset are cut or space padded to keyMaxLen: "AB" with keyMaxLen 4 gives
            // A, B, space, space.
            barr = Coerce.toBytes(obj, charset);
            if(barr.length == keyMaxLen){
                return barr;
            }
            byte[] barr2 = new byte[keyMaxLen];
            int len = barr.length<=keyMaxLen?barr.length:keyMaxLen;
            for(int i=0;i<len;i++){
                barr2[i] = barr[i];
            }
            for(int i=len;i<keyMaxLen;i++){
                barr2[i] = ' ';
            }
            return barr2;
        }
        case Types.BIT:{
            barr = new byte[1];
            // 84 and 70 are 'T' and 'F'.
            int b = Coerce.toBoolean(obj, charset)?84:70;
            barr[0] = (byte) b;
            return barr;
        }
        case Types.TINYINT:
        case Types.BIGINT:
        case Types.INTEGER:
        case Types.SMALLINT:{
            // the sign bit is inverted
            lValue = Coerce.toInt(obj, charset);
            // 5 becomes 0x80000005 and -1 becomes 0x7FFFFFFF.
            if (lValue >= 0L)
                lValue |= 0x80000000L;
            else
                lValue &= 0x7fffffffL;
            return NumberCodec.intToBytes((int)lValue);
        }
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:{
            // The value must be a Number. When the first byte's top bit is clear it is set;
            // otherwise every bit of every byte is flipped, since XOR with 0xffffff flips all
            // eight bits of a byte.
            d = ((Number)obj).doubleValue();
            barr = ByteOps.doubleToBytes(d);
            if((barr[0] & 0x80) == 0)
                barr[0] = (byte) (barr[0] | 0x80);
            else
                for(int i = 0; i < barr.length; i++)
                    barr[i] ^= 0xffffff;

            return barr;
        }
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:{
            // Dates become a double through DateConverter, and its bytes are stored in reverse
            // order.
            d = DateConverter.toDouble(Coerce.toDate(obj, charset, null));
            barr = ByteOps.doubleToBytes(d);
            byte arr[] = new byte[barr.length];
            for(int i=0;i<barr.length;i++){
                arr[i] = barr[barr.length-1-i];
            }
            return arr;
        }
        case 1112:{
            // money values are stored as long with an inverted sign bit
            if(obj instanceof Money){
                lValue = ((Money)obj).getValue();
            }else{
                lValue = Coerce.toLong(obj, charset);
            }
            if (lValue >= 0L)
                lValue |= 0x8000000000000000L;
            else
                lValue &= 0x7fffffffffffffffL;

            return NumberCodec.longToBytes(lValue);
        }
        default: {
            // Any type not handled above raises error 139264.
            throw ExceptionFactory.create("Failed to transfer class " + obj.getClass().getName() + ": " + obj
                    + " to byte[] because data type is " + myType + ".", 139264);
        }
        }
    }

    
}
