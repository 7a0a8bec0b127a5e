package com.valsalia.sql.dbf;

import com.valsalia.bytes.BinaryCodec;
import com.valsalia.bytes.CodePageTable;
import com.valsalia.bytes.DateCodec;
import com.valsalia.cache.ColumnRef;
import com.valsalia.cache.ExprOperators;
import com.valsalia.cache.FunctionCall;
import com.valsalia.cache.RecordSpillBuffer;
import com.valsalia.concurrent.AbstractStorage;
import com.valsalia.global.ArrayBase;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.IntList;
import com.valsalia.global.RemoteConstants;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.Money;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * Index file made of 512-byte pages. A header flagged with 0x80 is a parent
 * index whose records list the tag indexes stored in the same file.
 */
class DBFExtendedTable extends DbfIndexBase{
  static final int NONE = -1;
  protected final static int BLOCK_SIZE = 512;
  /**
   * These values match the header flag bits tested when the header is read.
   */
  private final static short FLAG_MEMO = 0x0080;
  private final static short FLAG_NULL = 0x0040;
  private final static short FLAG_BINARY = 0x0020;
  protected DbfIndexBase parent = null;
  protected short flagBits;
  protected short codePageId = 0;
  protected int flags = 0;
  protected int tableType = 0;
  //marks the key type as not yet computed
  private int cachedLength = -80298029;
  private boolean flushPending = false;
  private int firstFreeBlock = 0;

  /**
   * Only key lengths 8, 16 and 256 have a limit; any other length gives 0.
   */
  protected long maxKeyValue(int maxKeyLength){
    switch(maxKeyLength){
      case 8:
      case 16:
      case 256:
        return 999999999;
    }
    return 0;
  }

  protected int pageSizeFor(int length){
    switch(length){
      case 8:
      case 16:
      case 256:
        return 2;
      default:
        return 1024;
    }
  }

  protected int flushChanges(){
    // The type is computed once from the expression on the first call. Later changes to expression
    // are not seen.
    if(cachedLength == -80298029)
      cachedLength = ExprOperators.sqlTypeOf(valueExpr);
    return cachedLength;
  }

  protected synchronized int allocatePage() throws SQLException{
    // The head of the free list lives at header offset 4, and NONE means empty. After reuse the
    // header is set to NONE and only marked dirty; seekNext writes it.
    if(parent == null){//a tag index takes its pages from the parent
      int ans;
      // With synchronizedAccess, a freed block is never reused and new pages are always appended.
      if(firstFreeBlock != NONE && !synchronizedAccess){
        ans = firstFreeBlock;
        firstFreeBlock = NONE;
        BinaryCodec.writeIntLE(firstFreeBlock, keyBytes, 4, 4);
        flushPending = true;
      }
      else{
        ans = allocateAligned(BLOCK_SIZE);
      }
      return ans;
    }
    return parent.allocatePage();
  }

  protected synchronized void seekRecord(int position)throws SQLException{
    if(parent == null){
      // Only the in-memory head changes here; the header is not marked for writing.
      if(firstFreeBlock != position)
        firstFreeBlock = position;
    }
    else{
      parent.seekRecord(position);
    }
  }

  protected synchronized boolean seekNext()throws SQLException{
    boolean ans = false;
    // The parent header is written first. True is returned if either header was written.
    if(parent!=null)
      ans = parent.seekNext();
    if(flushPending){
      getFile().writeAt(headerSize,keyBytes);
      flushPending = false;
      return true;
    }
    return ans;
  }

  /**
   * Loads the records of the buffer into the root page.
   */
  protected void readRecord(RecordSpillBuffer buffer)throws SQLException{
    ((IndexPage)loadRoot()).bulkLoad(buffer);
  }

  /**
   * Opens one index; parent is the index that lists it, or null.
   * @exception SQLException when failed to set up the index file.
   */
  protected DBFExtendedTable(AbstractStorage[] files,int fileNo,int fileIndex, DbfIndexBase parent, byte[] expressionNames,int idx, String file, short codePage)throws SQLException{
    super(files, fileNo , fileIndex, expressionNames, idx , file, codePage);
    this.parent = parent;
    saveNode();
  }

  /**
   * Reads the header page and the expression page of this index.
   */
  protected void saveNode()throws SQLException{
    keyBytes = new byte[BLOCK_SIZE];
    getFile().readAt(headerSize,keyBytes);
    keyCount = BinaryCodec.readIntLE(keyBytes,0,4);
    firstFreeBlock = BinaryCodec.readIntLE(keyBytes,4,4);
    keyLength = BinaryCodec.readIntLE(keyBytes,12,2);
    flags = keyBytes[14];
    // Bit 4 takes precedence over bit 1 when both are set.
    if((flags & 4)!= 0){
      indexType = 3;
    }
    else if((flags & 1)!= 0){
      indexType = 2;
    }
    else{
      indexType = 1;
    }
    // Only the first matching flag of 0x80, 0x40 and 0x20 is kept. If none is set, flagBits stays
    // 0.
    if((flags & 0x0080)!= 0)
      flagBits = FLAG_MEMO;
    else if((flags & 0x0040)!= 0)
      flagBits = FLAG_NULL;
    else if((flags & 0x0020)!= 0)
      flagBits = FLAG_BINARY;
    //for an index without parent, 0 means an empty free list
    if(parent == null){
      // An index without a parent reads 0 as an empty free list. Writing back NONE also reads as
      // empty.
      if(firstFreeBlock == 0)
        firstFreeBlock = NONE;
    }
    tableType = keyBytes[15];
    // Table type 5 turns a plain type-1 index into type 4, which gets a DbfIndexPage root below.
    if(tableType == 5 && indexType == 1)
      indexType = 4;
    // A header flagged 0x80 has no code page, unique flag or expressions; these are read only for
    // other headers.
    if(flagBits != FLAG_MEMO){
      codePageId = CodePageTable.readCodePage(keyBytes,494,indexName2);
      unique = (keyBytes[502] & 0x01) != 0;
      int filterLength = BinaryCodec.readIntLE(keyBytes,506,2);
      int id = BinaryCodec.readIntLE(keyBytes,510,2);
      byte[] myNames = new byte[BLOCK_SIZE];//key and filter expressions
      getFile().readAt(headerSize + BLOCK_SIZE,myNames);
      // The second page holds the key expression in bytes 0 to id-2, and the filter from byte id
      // on. Example: id 6 gives a 5-byte key expression with the filter starting at byte 6. An id
      // of 0 or 1 leaves both unset.
      if(id > 1){
        expression = StringCodec.decode(myNames,0,id-1,indexName2);
        if(filterLength > 1)
          expressionText2 = StringCodec.decode(myNames,id,filterLength-1,indexName2);
      }
      compileIndexExpressions(indexName2,true);
    }
    switch(indexType){
      default:
        rootNode = new IndexPage(this);
        break;
      case 4:
        rootNode = new DbfIndexPage(this);
    }
  }

  /**
   * Opens the indexes stored in files[fileIndex]: the tags listed by a parent
   * index, or else the single index of the file.
   * @param className code page of the index.
   * @return the opened indexes
   * @exception SQLException
   */
  protected static DbfIndexBase[] openTables(AbstractStorage[] files,int fileIndex,String indexName, short className)throws SQLException{
    DbfIndexBase[] node;
    // The flag byte is read before anything is constructed, because it decides which layout is
    // opened.
    int type = files[fileIndex].readByteAt(14L);//header flags
    boolean usemdx = (type & FLAG_MEMO) != 0;
    if(usemdx){//open the parent, then one index per listed tag
      DBFExtendedTable parent = new DBFExtendedTable(files,fileIndex,0,null,null,0,indexName,className);
      // Each child position of the parent's root is one tag. Record i gives the tag name with
      // trailing zeros trimmed, and the tag is numbered i+1.
      IntList pages = parent.rootNode.toBuffer();
      // A parent that lists no tags falls through and the file is opened as a single index.
      if(pages != null && pages.size()  > 0){
        node = new DbfIndexBase[pages.size()];
        ArrayBase children = ((IndexPage)parent.rootNode).collectRecords();
        for(int i = 0;i<node.length;i++){
          byte[] pageNames = (byte[])children.get(i);
          byte[] key = ArrayUtil.copyTrimmed(pageNames,0,pageNames.length,(byte)0);
          node[i] = new DBFExtendedTable(files,fileIndex,pages.get(i),parent,key,i+1,indexName,className);
        }
        return node;
      }
    }
    node = new DbfIndexBase[1];
    // Flags 0x40 or 0x20 select this class; otherwise IdxIndex (the plain IDX) reads the file.
    if((type & FLAG_NULL)!= 0 || (type & FLAG_BINARY)!= 0 )
      node[0] = new DBFExtendedTable(files,fileIndex,0,null,null,1,indexName,className);
    else
      node[0] = new IdxIndex(files,fileIndex,0,null,null,1,indexName,className);
    return node;
  }

  /**
   * Converts a value to the sortable byte form of a key of the given length.
   * @exception SQLException thrown when the key type can't hold the value.
   */
  protected byte[] evaluateExpression(int recLen, Object o, String sqlDate)throws SQLException{
    byte[] ans;
    // sqlDate is passed on as the encoding argument of the value conversions.
    ans = convertToBytes(indexType,flushChanges(),o,recLen,sqlDate,codePageId);

    switch(flushChanges()){
      case Types.VARCHAR:
      case Types.CHAR:
      case Types.BINARY:
      case Types.LONGVARCHAR:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
        boolean tryCon = false;
        if(valueExpr instanceof FunctionCall)
     	  tryCon = ((FunctionCall)valueExpr).getOperator() == 61;
        // For a function expression with operator 61, the key is left-padded with spaces.
        if(tryCon){
          ans = padLeft(ans,recLen,(byte)0x20);
        }
        else if(recLen == keyLength){
          // Keys of the full key length go through trimPadding. Any other requested length is
          // right-padded with spaces instead.
          ans = trimPadding(ans,recLen,(byte)0x20,(byte)0);
        }
        else if(recLen != keyLength){
          ans = padRight(ans,recLen,(byte)0x20);
        }
        break;
      default:
    }
    return ans;
  }

  /**
   * Adjusts the padding of a character key.
   */
  protected byte[] transformKey(byte[] v)throws SQLException{
    byte[] ans;
    ans = v;

    switch(flushChanges()){
      case Types.VARCHAR:
      case Types.CHAR:
      case Types.BINARY:
      case Types.LONGVARCHAR:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
        boolean tryCon = false;
        if(valueExpr instanceof FunctionCall)
          tryCon = ((FunctionCall)valueExpr).getOperator() == 61;
        if(tryCon)
          ans = padLeft(ans,v.length,(byte)0x20);
        else{
          ans = trimPadding(ans,v.length,(byte)0,(byte)0x20);
        }
        break;
      default:
    }
    return ans;
  }

  /**
   * Converts a value of the given SQL type to the sortable byte form of a key.
   * @param recLen key length.
   * @param compressCodePage code page of the index.
   * @exception SQLException thrown when the type isn't supported.
   */
  private static final byte[] convertToBytes(int indexType,int sqlType,Object o,int recLen,
                                             String sqlDate,short compressCodePage)throws SQLException{
    byte[] ans;
    if(o == null){
      // A null key is recLen zero bytes, except for dates, which get a leading 0x80.
      ans = new byte[recLen];
      switch(sqlType){
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
          ans[0] = (byte)0x80;
          break;
        default:
          break;
      }
      return ans;
    }

    switch(sqlType){
      case Types.BIT:
        ans = new byte[1];
        switch(indexType){
          // Type-4 indexes store booleans as 1 or 0. Other index types use 'T' and 'F'.
          case 4:
            if(ValueConverter.toBoolean(o))
              ans[0] = 0x01;
            break;
          default:
            if(ValueConverter.toBoolean(o))
              ans[0] = (byte)84;//'T'
            else
              ans[0] = (byte)70;//'F'
        }
        break;

      case Types.TINYINT:
      case Types.BIGINT:
      case Types.INTEGER:
      case Types.SMALLINT:
        int l = ValueConverter.toInt(o,sqlDate);
        ans= ByteUtils.toBytes(
                 (l>=0)?(l|0x80000000):(l & 0x7FFFFFFF));
        //flipping the sign bit makes byte comparison match int comparison
        break;
      case 1112://money
        long v;
        if(o instanceof Money){
          v = ((Money)o).getValue();
        }
        else{
          // Money is scaled by 10000 and truncated toward zero, as in DBFTable.
          v = BigDecimal.valueOf(ValueConverter.toDoubleValue(o,sqlDate)).movePointRight(4).longValue();
        }
        ans= ByteUtils.toBytes(
                 (v>=0)?(v|0x8000000000000000L):(v & 0x7FFFFFFFFFFFFFFFL));
        break;
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
        // Any value ValueConverter can turn into a double is accepted here, not only Number.
        ans= BinaryCodec.encodeDouble(
                 ValueConverter.toDoubleValue(o,sqlDate));
        if((0x80&ans[0]) == 0)
          ans[0]=(byte)(ans[0]|0x80);//set first bit to be one
        else{//invert all bits of negative values so that the bytes sort like the doubles
          for(int i=0;i<ans.length;i++)
            ans[i] =(byte)(255^ans[i]);
        }
        break;

      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        long lo,lt;
        if(o instanceof Date)
          lo = DateCodec.toMillis((java.util.Date)o);
        else
          lo = DateCodec.toMillis((java.util.Date)ValueConverter.toDate(o,sqlDate));
        if(o instanceof Timestamp){
          // lo is in milliseconds, so 12:00:00 gives lt 43200.
          lt = lo % 86400000l / 1000l;//seconds of the day
          long frac = lt*116480l/86399l;
          if(frac % 10l > 7l)
            frac = frac / 10l + 1l;
          else
            frac = frac / 10l;
          // Each day takes a slot of 2^31 and the seconds fill it in proportion. Noon gives
          // 43200*24855 + 5824 = 2^30. The last second, 86399, gives 2147458793, still below 2^31.
          lo = (lo / 86400000l << 31) + (4702495534168932352l + (lt*24855l + frac));
        }
        else
          lo = (lo / 86400000l << 31) + 4702495534168932352l;
        ans= ByteUtils.toBytes(
                 (lo>=0)?(lo|0x8000000000000000L):(~lo));
        break;

      case Types.VARCHAR:
      case Types.CHAR:
      case Types.BINARY:
      case Types.LONGVARCHAR:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
        ans = ValueConverter.toBytes(o,sqlDate);
        // A null conversion result becomes an empty key before the code page mapping.
        if(ans == null)
          ans = RemoteConstants.EMPTY_BYTES;
        ans = encodeWithCodePage(ans,compressCodePage,recLen);
        break;

      default:
        throw SQLState.SQLException(new StringBuffer().append(
            "Failed to transfer class ").append(o.getClass().getName()).append(
            ": ").append(o).append(" to byte[] because data type is ").append(sqlType).append(
            ".").toString(),139264);
    }
    return ans;
  }

  /**
   * Maps character key bytes through the collation table of the code page.
   */
  private static byte[] encodeWithCodePage(byte[] ans, short compressCodePage, int recLen){
    switch(compressCodePage){
      case 2:
        return KeyCodec.decodeLength(ans,recLen);
      default:
        Object op = CodePageTable.lookupTable(compressCodePage);
        // Without a table the bytes are returned unchanged, trailing spaces included.
        if(op == null)
          return ans;
        int i = ans.length-1;
        //trailing spaces become zeros
        while(i>=0 && ans[i]==(byte)0x20)
          ans[i--] = 0;
        if(op instanceof byte[]){
          byte[] table = (byte[])op;
          // Only bytes before the trailing zeros are mapped.
          while (i >= 0) {
            ans[i] = table[ans[i] & 0x000000FF];
            i--;
          }
          return ans;
        }
        //two-byte table: all first bytes, then all second bytes
        byte[][] table = (byte[][])op;
        // Unlike the one-byte case, every byte is mapped here, trailing zeros too. "ab" becomes
        // a1, b1, a2, b2.
        byte[] sub = new byte[ans.length<<1];
        int b = 0;
        for(i = 0;i < ans.length;i++)
          sub[b++] = table[ans[i]&0x000000FF][0];
        for(i = 0;i < ans.length;i++)
          sub[b++] = table[ans[i]&0x000000FF][1];
        return sub;
    }
  }

  /**
   * Converts key bytes of the given code page back through its collation
   * table and drops trailing zeros.
   */
  protected static byte[] decodeWithLength(byte[] myNames, short jdbcClassName){
    byte[] ans = null;
    switch(jdbcClassName){
      case 2:
        ans = KeyCodec.decodeAll(myNames);
        break;
      default:
        Object op = CodePageTable.lookupTable(jdbcClassName);
        if(op==null){
          // Without a table only trailing zeros are dropped.
          ans = ArrayUtil.trimTrailing(myNames,(byte)0);
          break;
        }
        if(op instanceof byte[]){
          byte[] table = (byte[])op;
          ans = new byte[myNames.length];
          for (int i=0;i<myNames.length; i++) {
            // The search is linear in the table. The first matching index wins, and a byte found
            // nowhere becomes 0.
            for (int j = 0; j < table.length; j++) {
              if (myNames[i] == table[j]) {
                ans[i] = (byte) j;
                break;
              }
            }
          }
          ans = ArrayUtil.trimTrailing(ans,(byte)0);
        }
        else{
          byte[][] table = (byte[][])op;
          ans = new byte[myNames.length<<1];
          int k = 0;
          for(int i = 0;i < myNames.length;i++)
            ans[k++] = table[myNames[i]&0x000000FF][0];
          for(int i = 0;i < myNames.length;i++)
            ans[k++] = table[myNames[i]&0x000000FF][1];
          ans = ArrayUtil.trimTrailing(ans,(byte)0);
        }
        break;
    }
    return ans;
  }

  protected byte[][] splitBytes(byte[] v)throws SQLException{
    // Non-character keys use the same array for both entries.
    byte[][] range = new byte[2][];
    switch(flushChanges()){
      case Types.VARCHAR:
      case Types.CHAR:
      case Types.BINARY:
      case Types.LONGVARCHAR:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
        if(valueExpr instanceof ColumnRef){
          // range[0] uses the padding argument order of evaluateExpression and range[1] the order
          // of transformKey.
          range[0] = trimPadding(v,keyLength,(byte)0x20,(byte)0);
          range[1] = trimPadding(v,keyLength,(byte)0,(byte)0x20);
        }
        else{
          // Non-column expressions are left-padded to keyLength, with the same bytes in both
          // entries.
          range[0] = padLeft(v,keyLength,(byte)0x20);
          range[1] = padLeft(v,keyLength,(byte)0x20);
        }
        break;
      default:
        range[0] = v;
        range[1] = range[0];
    }
    return range;
  }

}
