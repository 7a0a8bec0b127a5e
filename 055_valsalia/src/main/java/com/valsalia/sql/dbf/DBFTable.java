package com.valsalia.sql.dbf;

import com.valsalia.bytes.BinaryCodec;
import com.valsalia.bytes.DateCodec;
import com.valsalia.cache.RecordSpillBuffer;
import com.valsalia.concurrent.AbstractStorage;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.Money;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Index file with a 512-byte header; node blocks are sized from the header's
 * field count and field size, rounded up to whole 512-byte blocks.
 */
class DBFTable extends DbfIndexBase{
  protected int fieldCount = 0;
  protected int fieldDescSize = 0;
  private int typeCode;
  protected int headerSize2;
  private boolean headerDirty = false;
  private int nextFreeBlock;
  static final int NO_BLOCK = 0;
  private int freeBlock = NO_BLOCK;

  protected long getFileSizeLimit(){
    return 0;
  }

  protected int getHeaderBlockSize(){
    return 512;
  }
  /**
   * Opens the index stored in files[i] and reads its header.
   */
  protected DBFTable(AbstractStorage[] files,int i, String indexName, short codePage) throws SQLException {
    super(files, i , 0, null, 1 , indexName, codePage);
    saveNode();
  }

  protected void saveNode()throws SQLException{
    // The header is first read as one 512-byte block, because the node size is only known after
    // the header is parsed.
    headerSize2 = 512;
    keyBytes = new byte[headerSize2];
    getFile().readAt(headerSize,keyBytes);
    int version = BinaryCodec.readIntLE(keyBytes, 0, 4);
    // The first header int is scaled by 512; a stored 3 gives keyCount 1536.
    keyCount = version * headerSize2;
    nextFreeBlock = BinaryCodec.readIntLE(keyBytes, 4, 4);
    keyLength = BinaryCodec.readIntLE(keyBytes, 12, 2);
    fieldDescSize = BinaryCodec.readIntLE(keyBytes,14,2);
    // Type byte 1 means numeric keys; every other value means character keys.
    switch(keyBytes[16]){
      case 1:
        typeCode = Types.NUMERIC;
        break;
      default:
        typeCode = Types.VARCHAR;
    }
    fieldCount = BinaryCodec.readIntLE(keyBytes, 18, 4);
    // An '@' at offset 23 selects index type 2; anything else gives type 1.
    if(keyBytes[23]=='@')
      indexType = 2;
    else
      indexType = 1;
    // The expression starts at offset 24 and ends at the first zero byte or at the end of the
    // header. If it is empty, keyExpression is left unchanged.
    int j = 24;
    for(;j<headerSize2 && keyBytes[j] != 0;j++);
    if(j > 24)
      expression = new String(keyBytes, 24, j - 24);//expression ends with zero.
    compileIndexExpressions(indexName2,false);
    //node block size, rounded up to whole 512-byte blocks
    headerSize2 = 8 + fieldDescSize * fieldCount;
    // Example: fieldDescSize 12 and fieldCount 100 give 8 + 1200 = 1208, which rounds up to (1208
    // + 512) / 512 * 512 = 1536. An exact multiple such as 1024 is kept.
    if (headerSize2 % 512 != 0) {
      headerSize2 = (headerSize2 + 512) /
          512 * 512;
    }
    rootNode = new IndexNode(this,headerSize2);
  }

  protected int flushChanges(){
    return typeCode;
  }

  /**
   * Only one freed block is remembered. It is reused unless synchronizedAccess is set. Otherwise a
   * new aligned block is taken and its number plus one goes into header offset 4. Example: offset
   * 3072 with size 1536 stores 3.
   */
  protected synchronized int allocatePage()throws SQLException{
    int ans;
    if(freeBlock != NO_BLOCK && !synchronizedAccess){
      ans = freeBlock;
      freeBlock = NO_BLOCK;
    }
    else{
      ans = allocateAligned(headerSize2);
      nextFreeBlock = ans / headerSize2 + 1;
      BinaryCodec.writeIntLE(nextFreeBlock,keyBytes,4,4);
      headerDirty = true;
    }
    return ans;
  }

  protected synchronized void seekRecord(int position)throws SQLException{
    // A later freed block replaces the remembered one; earlier ones are not kept.
    if(freeBlock!=position)
      freeBlock = position;
  }

  protected synchronized boolean seekNext()throws SQLException{
    boolean ans = false;
    // The header is written only after allocatePage changed it. True means a write happened.
    if(headerDirty){
      getFile().writeAt(headerSize,keyBytes);
      headerDirty = false;
      return true;
    }
    return ans;
  }

  protected void readRecord(RecordSpillBuffer buffer)throws SQLException{
    ((IndexNode)loadRoot()).buildFrom(buffer);
  }
  /**
   * Converts a value to the sortable byte form of a key of the given length.
   * @exception SQLException thrown when the key type can't hold the value.
   */
  protected byte[] evaluateExpression(int colIndx, Object o,String encoding)throws SQLException{
    return convertToBytes(flushChanges(),o,colIndx,encoding);
  }

  /**
   * Converts a value of the given SQL type to the sortable byte form of a key.
   * @param colIndx key length.
   * @exception SQLException thrown when the type isn't supported.
   */
  private static final byte[] convertToBytes(int sqlType,Object o,int colIndx,String encoding)throws SQLException{
    byte[] ans;
    if(o == null){
      // A null becomes a key of the full length. Types not listed stay all zero bytes.
      ans = new byte[colIndx];
      switch(sqlType){
        case Types.BIT:
          ans[0] = 70;
          break;
        case Types.TINYINT:
        case Types.BIGINT:
        case Types.INTEGER:
        case Types.SMALLINT:
        case 1112://money
          ans[0] = (byte)0x80;
          break;
        case Types.VARCHAR:
        case Types.CHAR:
        case Types.BINARY:
        case Types.LONGVARCHAR:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
          int i = ans.length;
          while(--i >= 0)
            ans[i] = 0x20;
          break;
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
          ans[0] = 0x34;
          ans[1] = 0x01;
          break;
        default:
          break;
      }
      return ans;
    }
    switch(sqlType){
      case Types.VARCHAR:
      case Types.CHAR:
      case Types.LONGVARCHAR:
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
        ans = ValueConverter.toBytes(o,encoding);
        // Character keys are cut or space-padded to exactly colIndx bytes; "ab" with length 4
        // becomes 'a','b',' ',' '.
        if(ans.length == colIndx)
          break;
        byte[] sub = new byte[colIndx];
        //copy what fits, pad the rest with spaces
        int j = (ans.length <= colIndx)?ans.length:colIndx;
        for(int i=0;i<j;i++)
          sub[i] = ans[i];
        for(int i=j;i<colIndx;i++)
          sub[i] = (byte)0x20;
        ans = sub;
        break;
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        ans = BinaryCodec.encodeDouble((double) DateCodec.toJulianDay(ValueConverter.toDate(o, encoding)));
        //reverse the byte order
        byte[] reversed = new byte[ans.length];
        for (int k = 0; k < ans.length; k++) {
          reversed[k] = ans[ans.length - 1 - k];
        }
        ans = reversed;
        break;

      case Types.BIT:
        ans = new byte[1];
        if(ValueConverter.toBoolean(o))
          ans[0] = (byte)84;//'T'
        else
          ans[0] = (byte)70;//'F'
        break;
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
        ans= BinaryCodec.encodeDouble(
                 ((Number)o).doubleValue());
        // Positives get the sign bit and negatives are fully inverted, so every negative sorts
        // below every positive, and larger magnitudes of negatives sort lower.
        if((0x80&ans[0]) == 0)
          ans[0]=(byte)(ans[0]|0x80);//set first bit to be one
        else{
          //invert all bits of negative values so that the bytes sort like the doubles
          for(int i=0;i<ans.length;i++)
            ans[i] =(byte)(255^ans[i]);
        }
        break;

      case Types.TINYINT:
      case Types.BIGINT:
      case Types.INTEGER:
      case Types.SMALLINT:
        // Example: 0 becomes 0x80000000 and -1 becomes 0x7FFFFFFF, so -1 sorts just below 0.
        int l = ValueConverter.toInt(o,encoding);
        ans= ByteUtils.toBytes(
                 (l>=0)?(l|0x80000000):(l & 0x7FFFFFFF));
        //flipping the sign bit makes byte comparison match int comparison
        break;

      case 1112://money
        long sv;
        if (o instanceof Money) {
          sv = ( (Money) o).getValue();
        }
        else {
          // Money is fixed point scaled by 10000, in decimal, and truncated toward zero, so
          // 12.34567 gives 123456 and 0.29 gives 2900.
          sv = BigDecimal.valueOf(ValueConverter.toDoubleValue(o, encoding)).movePointRight(4).longValue();
        }
        ans= ByteUtils.toBytes(
                 (sv>=0)?(sv|0x8000000000000000L):(sv & 0x7FFFFFFFFFFFFFFFL));
        break;

      default:
        // Any other SQL type fails with state code 139264.
        throw SQLState.SQLException(new StringBuffer().append(
            "Failed to transfer class ").append(o.getClass().getName()).append(
            ": ").append(o).append(" to byte[] because data type is ").append(sqlType).append(
            ".").toString(),139264);
    }
    return ans;
  }

}
