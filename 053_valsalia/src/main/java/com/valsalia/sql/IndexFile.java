/*
 * Reads one index's 512-byte header from a file, keeps its fields and a page cache, allocates
 * pages by growing the file, and turns values into fixed-length byte keys; for numeric, date and
 * currency types the encoded value, read as unsigned, rises with the value. loadIndexes is the
 * entry point: byte 14 of the file decides whether it is a compound file, whose directory tree
 * yields one child IndexFile per entry, or a single index at offset 0. Children forward root-page,
 * allocation and header-flush calls to their parent, so root page and page limit are kept in the
 * top file's header. Header edits happen in memory and reach disk only through flushHeader.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFileAccess;
import com.valsalia.concurrent.RegionLock;
import com.valsalia.global.ByteConverter;
import com.valsalia.e.FunctionCall;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ColumnIndexList;
import com.valsalia.global.DataLimit;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.PageCache;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.global.TextCodec;
import com.valsalia.global.ValueChecker;
import com.valsalia.sql.common.Money;
import com.valsalia.sql.common.SqlTypes;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

public class IndexFile
    extends
KeyEncoder {
  /**
   * Copy of the 512-byte header block at pageOffset; root page and page limit are updated in place
   * here, then written back by flushHeader.
   */
  public byte[] header;
  public int pageOffset = 0;
  public int blockCount = 0;
  public int order = 0;
  private static final int CACHE_SIZE = 400;
  private PageCache cache;
  /**
   * getFile returns files[fileIndex]; members of a compound file are built with the same array and
   * index as the directory.
   */
  protected AbstractFileAccess[] files = null;
  private int fileIndex;
  /**
   * Set for each member of a compound file; root-page, allocation and flush calls then go to it,
   * and getRoot returns it.
   */
  private IndexFile parent = null;
protected IndexNode tree = null;
  static final int NO_VALUE = -1;
  protected static final int EXTEND_SIZE = 2048;
  /**
   * 2048 minus 12, so 2036 bytes.
   */
  protected static final int DATA_LIMIT = EXTEND_SIZE - 12;
  protected static final int NODE_LIMIT = 2024;
  private static final short FLAG_UNIQUE = 128;
  private static final short FLAG_KEY = 64;
  private static final short FLAG_NOT_NULL = 32;
  /**
   * Holds at most one flag: readHeader tests 0x80, then 0x40, then 0x20 and keeps the first set
   * bit, leaving 0 when none is.
   */
  private short keyFlags;
  protected int flagByte = 0;
  protected int type = 0;
  // -80298029 marks a type that has not been resolved yet
  private int sqlType = -80298029;
  protected byte nullByte;
private boolean dirty = false;
private int rootPage = 0;
private int pageLimit = 0;
/**
 * Returns null when no cache exists; otherwise whatever the cache holds for pageId.
 */
protected IndexNode getPage(int pageId) {
  if (cache != null) {
    return (IndexNode) cache.get(pageId);
  }
  return null;
}
protected void putPage(IndexNode page) {
  if (cache != null) {
    cache.put(page.pageId, page);
  }
}
/**
 * Releasing only drops the page from the cache by its pageId; nothing is written to the file.
 */
protected void releasePage(IndexNode page) {
  evictPage(page.pageId);
}
protected void evictPage(int pageId) {
  if (cache != null) {
    cache.remove(pageId);
  }
}
public void flushCache(){
  if(cache != null)
    cache.clear();
}
public AbstractFileAccess getFile() {
  return files[fileIndex];
}
public IndexFile getRoot() {
  return parent == null ? this : parent;
}
public IndexNode getTree() {
  return tree;
}
/**
 * Locks 2048 bytes from offset 0, shared or exclusive as requested. Any SQLException from
 * lockRegion is replaced by a new one naming the file, and the original is not chained to it.
 */
public RegionLock acquireLock(boolean shared, int usage)
    throws SQLException {
  try {
    return getFile().lockRegion(null, 0L, 2048L, shared, usage);
  }
  catch (SQLException ex) {
    throw SQLState.SQLException("Index file " + getFile() +
                                " has been locked by another process",
                                721152);

  }
}
/**
 * Each expression text that is present is parsed with width 32. On failure the message names
 * expressionText while expression is still null, otherwise expressionText2, and the parser's
 * exception is chained behind it.
 */
protected void parseIndexExpression(String basePath) throws SQLException {
  final int width = 32;
  try {
    if (super.expressionText != null) {
      super.expression = ExpressionParser.parseExpression(1,
          super.expressionText, width, basePath);
    }
    if (super.expressionText2 != null) {
      super.expression2 = ExpressionParser.parseExpression(1,
          super.expressionText2, width, basePath);
    }
  }
  catch (SQLException ex) {
    SQLException sex = SQLState.SQLException("Can't parse index expression " +
        (expression == null ? expressionText : expressionText2),
                                             270336);
    sex.setNextException(ex);
    throw sex;
  }
}
  /**
   * Right-aligns bs in len bytes: {1,2} with len 4 and filler 32 gives {32,32,1,2}. When bs is
   * longer than len, padLen is 0 and only its first len bytes are kept.
   */
  protected static final byte[] padLeft(byte[] bs,int len,byte filler){
    byte[] rs = new byte[len];
    int valuelen = bs.length <= len?bs.length:len;
    int padLen = len-valuelen;
    System.arraycopy(bs, 0,rs, padLen, valuelen);
    for(int i=0;i<padLen;i++)
      rs[i] = filler;
    return rs;
    }
    /**
     * Left-aligns instead: {1,2} with len 4 and filler 17 gives {1,2,17,17}; longer input is cut
     * to len bytes.
     */
    protected static final byte[] padRight(byte[] bs,int len,byte filler){
      byte[] rs = new byte[len];
      int valuelen = bs.length <= len?bs.length:len;

      System.arraycopy(bs, 0,rs, 0, valuelen);
      for(int i=valuelen;i<len;i++)
        rs[i] = filler;
      return rs;
      }
/**
 * Both slots refer to one array, so changing one changes the other. Encoding errors are rewrapped
 * with the expression text and the cause chained.
 */
public byte[][] computeKey(Object value,String charset) throws SQLException {
  try {
	byte[][] bkeys = new byte[2][];
	bkeys[0] = encodeKey(value,charset);
	bkeys[1] = bkeys[0];
    return bkeys;
  }
  catch (SQLException ex) {
    SQLException sex = SQLState.SQLException(
        "Failed to calculate index value for index expression " +
        expressionText + ":" +
        ex.getMessage(),
        393216);
    sex.setNextException(ex);
    throw sex;
  }
}
protected boolean insertKey(Object data, int index,String charset) throws SQLException {
  return tree.remove(computeKey(data,charset), index);
}
protected boolean deleteKey(Object data, int index,String charset) throws SQLException {
  return tree.insert(computeKey(data,charset), index);
}
protected void setSqlType(int sqlType) {
  this.sqlType = sqlType;
}
/**
 * Resolved once, on first use, from the parsed expression; readHeader fixes it to VARCHAR for
 * headers with flag 0x80.
 */
protected int getSqlType(){
if (sqlType == -80298029) {
  sqlType = SqlTypes.typeOf(super.expression);
}
return sqlType;
}
/**
 * nullByte stays 0 until this runs, and encodeKey right-pads text and binary keys with it.
 */
protected void updateNullByte() {
 nullByte = nullByteFor(getSqlType());
}
private static final byte nullByteFor(int type) {
  switch (type) {
    case Types.LONGVARBINARY:
    case Types.VARBINARY:
    case Types.BINARY:
    case Types.LONGVARCHAR:
    case Types.CHAR:
    case Types.VARCHAR:
      return (byte) 17;
    default:
      return 0;
  }
}
/**
 * Rounds the file length up to a pageSize boundary and writes a zero at the last byte of that page
 * to grow the file. With length 5000 and pageSize 2048: 5000 % 2048 = 904, so i = 6144, the byte
 * at 8191 is written and 6144 is returned.
 */
protected synchronized int allocatePage(int pageSize) throws SQLException {
  int i = (int) getFile().getLength();
  if (i % pageSize != 0) {
    i += pageSize - i % pageSize;
  }
  getFile().writeByteAt(i + pageSize - 1, 0); // Extend the file size
  return i;
}
/**
 * In the top file, a rootPage of -1 makes it allocate a fresh 2048-byte page and move pageLimit to
 * its end; otherwise it returns the current root page and sets rootPage to -1 in memory and
 * header. Both paths mark the header dirty.
 */
protected synchronized int allocateRootPage() throws SQLException {
  if (parent == null) {
    int i = rootPage;
    if (rootPage == -1) { // If root page is not allocated
      i = allocatePage(EXTEND_SIZE); // Allocate a new flat file block
      pageLimit = i + EXTEND_SIZE;
      ByteUtil.writeInt(pageLimit, header, 8, 4); // Update file end page number
      dirty = true;
    }
    else {
      rootPage = -1; // Let root page become flat page
      ByteUtil.writeInt(rootPage, header, 4, 4);
      dirty = true;
    }
    return i;
  }
  else {
    return parent.allocateRootPage();
  }
}
/**
 * The header changes only when the number differs, so repeated calls with the same page leave
 * dirty untouched.
 */
protected synchronized void setRootPage(int pageNbr) throws SQLException {
  if (parent == null) {
    if (rootPage != pageNbr) {
      rootPage = pageNbr;
      ByteUtil.writeInt(rootPage, header, 4, 4);
      dirty = true;
    }
  }
  else {
    parent.setRootPage(pageNbr);
  }
}
/**
 * The parent's header is flushed first, then this one if dirty; returns true when either was
 * written.
 */
protected synchronized boolean flushHeader() throws SQLException {
  boolean np = false;
  if (parent != null) {
    np = parent.flushHeader();
  }
  if (dirty) {
    getFile().writeAt(pageOffset, header);
    dirty = false;
    return true;
  }
  else {
    return np;
  }
}
  /** The tag's name as the compound file's directory holds it; null for a file of one index. */
  protected byte[] keyBytes;

  protected void setKeyBytes(byte[] keyBytes) {
    this.keyBytes = keyBytes;
  }

  /**
   * The header is read during construction, so the file and offset must be valid before the call;
   * tree is not set here, and loadIndexes assigns it.
   */
  public IndexFile(AbstractFileAccess[] file_,
                   int fileIndex_,
                   int pageOffset_,
                   IndexFile parent,
                   byte[] keyBytes,
                   int order,
                   String charset) throws SQLException {
	    this.files = file_;
	    this.fileIndex = fileIndex_;
	    this.pageOffset = pageOffset_;
	    this.parent = parent;
	    this.setKeyBytes(keyBytes);
	this.order = order;
	this.cache = new PageCache(553, CACHE_SIZE);
	readHeader(charset);

  }

/**
 * Header layout: block count at 0, root page at 4, page limit at 8, a 2-byte key length at 12,
 * flags at 14, type at 15.
 */
protected void readHeader(String charset) throws SQLException {
	this.header = new byte[512];
	getFile().readAt(pageOffset, header);

  blockCount = ByteUtil.readInt(header, 0, 4);
  rootPage = ByteUtil.readInt(header, 4, 4); // 4
  pageLimit = ByteUtil.readInt(header, 8, 4); // 8
  keyLength = ByteUtil.readInt(header, 12, 2); // 12
  keyType = 1;
  flagByte = header[14]; // 14
  // keyType is 3 when flag bit 4 is set, else 2 when bit 1 is set, else 1; a type byte of 5 later
  // turns 1 into 4.
  if ( (flagByte & 4) != 0) {
    keyType = 3;
  }
  else if ( (flagByte & 1) != 0) {
    keyType = 2;
  }
  if ( (flagByte & 0x80) != 0) {
    keyFlags = FLAG_UNIQUE;
  }
  else if ( (flagByte & 0x40) != 0) {
    keyFlags = FLAG_KEY;
  }
  else if ( (flagByte & 0x20) != 0) {
    keyFlags = FLAG_NOT_NULL;
  }
  // Only the top file repairs these: a root page of 0 becomes -1, the value allocateRootPage tests
  // for, and a page limit of 0 or more than 2048 bytes past the file end is reset to the file
  // length.
  if (parent == null) {
    if (rootPage == 0) {
      rootPage = -1;
    }
    int fileSize = (int) getFile().getLength();
    if ( (pageLimit == 0)
        || (pageLimit > fileSize + IndexFile.EXTEND_SIZE)) {
      pageLimit = fileSize;
    }
  }
 type = header[15];
 if(type == 5 && keyType ==1){
   keyType = 4;
 }
  // Without flag 0x80 the descending bit is at byte 502 and the two expression end offsets at 506
  // and 510; texts come from the 512 bytes after the header, and only those whose end offset
  // exceeds 1 are decoded.
  if (keyFlags != FLAG_UNIQUE) {
    descending = new boolean[1];
    descending[0] = (header[502] & 1) != 0;
    int expr1end = ByteUtil.readInt(header, 506, 2);
    int expr2end = ByteUtil.readInt(header, 510, 2);
    byte[] buffer = new byte[512];
    getFile().readAt(pageOffset + 512, buffer);
    if (expr2end > 1) {
      expressionText = TextCodec.decode(buffer, 0, expr2end - 1,charset);
      if (expr1end > 1) {
        expressionText2 = TextCodec.decode(buffer, expr2end,
                                                 expr1end - 1,charset);
      }
    }
    parseIndexExpression(charset);
  }
  else {
	this.sqlType = Types.VARCHAR;
    descending = new boolean[1];
    descending[0] = false;
  }
}
/**
 * With bit 0x80 set, a directory IndexFile at offset 0 is read as a tree whose values are the
 * members' header offsets and whose entries are their names; each member gets order i + 1 and the
 * directory node's file as parent. Otherwise, or with no entries, the one-element result is filled
 * only when bit 0x40 or 0x20 is set and stays null otherwise.
 */
public static IndexFile[] loadIndexes(AbstractFileAccess[] file_,int fileIndex_,String charset) throws SQLException {
    int flag = file_[fileIndex_].readByteAt(14L);
    if ( (flag & 0x80) != 0) { // compound index
    IndexNode tree = new IndexNode(new IndexFile(file_,fileIndex_,0, null, null, 0,charset));
    DataLimit list = tree.collectValues(); // Get all roots for compound index
    if (list != null && list.size() > 0) {
    IndexFile[] result = new IndexFile[list.size()];
    ColumnIndexList lst = tree.collectEntryList();
    for (int i = 0; i < result.length; i++) {
      byte[] buffer = (byte[])lst.get(i);
      byte[] bs = ArrayUtil.copyUntil(buffer,0,buffer.length,(byte)0);
          result[i] = new IndexFile(file_,fileIndex_,list.get(i), tree.file, bs, i + 1,charset);
          result[i].tree = new IndexNode(result[i]);
        }
        return result;
      }
      }
        IndexFile[] result = new IndexFile[1];
        if ( (flag & 0x40) != 0 || (flag & 0x20) != 0) {
          result[0] = new IndexFile(file_,fileIndex_,0, null, null, 1,charset);
          result[0].tree = new IndexNode(result[0]);
        }
        return result;
  }
  /**
   * Character and binary keys lose trailing zero bytes and are padded to keyLength: on the left
   * with spaces when the expression is a FunctionCall with operator 61, otherwise on the right
   * with nullByte. Other types return encodeField's bytes unchanged.
   */
  public byte[] encodeKey(Object value,String charset) throws SQLException {
    byte[] rst = IndexFile.encodeField(getSqlType(), value, keyLength, charset);
    switch (getSqlType()) {
        case Types.JAVA_OBJECT:
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:

        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:

          boolean flag = false;
          if(expression instanceof FunctionCall){
            FunctionCall f = (FunctionCall) super.expression;
            flag = f.getOperator() == 61 ;
          }
          byte[] bs = ArrayUtil.trimTrailing(rst,(byte)0);
          if (flag) { // use left pad
            rst = padLeft(bs, keyLength, (byte) 32);
          }
          else {
            rst = padRight(bs, keyLength, nullByte);
          }
      }
      return rst;
  }

private static final byte[] encodeField(int columnType, Object value, int keyLength,String charset) throws
                  SQLException {
  // A null becomes keyLength bytes: all 17 for character and binary types, a leading 0x80 for date
  // types, which then fall into the empty default, and zeros for the rest.
  if (value == null) {
    byte[] bs = new byte[keyLength];
    switch (columnType) {

      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
      case Types.JAVA_OBJECT:

      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
        for (int i = 0; i < bs.length; i++) {
          bs[i] = (byte) 17;
        }
        break;
      case Types.TIMESTAMP:
      case Types.TIME:
      case Types.DATE:
        bs[0] = (byte) 0x80;
      default:
        ;
    }
    return bs;
  }
  switch (columnType) {
    case Types.BIT:
      byte[] bs = new byte[1];
      if (ValueChecker.toBoolean(value)) {
        bs[0] = (byte) 'T';
      }
      else {
        bs[0] = (byte) 'F';
      }
      return bs;
    case Types.BINARY:
    case Types.VARBINARY:
    case Types.LONGVARBINARY:
    case Types.JAVA_OBJECT:

    case Types.CHAR:
    case Types.VARCHAR:
    case Types.LONGVARCHAR:
      // When toBytes gives null, the break leads to the exception at the end.
      bs = ValueChecker.toBytes(value,charset);
      if(bs!=null)
      return bs;
      break;
    case Types.TINYINT:
    case Types.SMALLINT:
    case Types.INTEGER:
    case Types.BIGINT:
      // Every integer type goes through a 32-bit int, and flipping the sign bit makes the unsigned
      // value follow numeric order: 5 becomes 0x80000005, 0 becomes 0x80000000, -1 becomes
      // 0x7FFFFFFF.
      int i = ValueChecker.toInt(value,charset);
      int k;
      if(i>=0)
        k = i | 0x80000000;
      else
        k = i & 0x7FFFFFFF;
      return ByteConverter.intToBytes(k);
    case Types.FLOAT:
    case Types.REAL:
    case Types.DOUBLE:
    case Types.DECIMAL:
    case Types.NUMERIC:
      // Non-negative doubles get the sign bit set; negatives have every bit inverted, so larger
      // magnitudes end up lower.
      bs = ByteConverter.doubleToBytes(ValueChecker.toDouble(value, charset,null));
      if ( (bs[0] & 0x80) == 0) {
        bs[0] |= 0x80;
      }
      else {
        for (int j = 0; j < bs.length; j++) {
          bs[j] ^= 0xFF;
        }
      }
      return bs;
    case Types.TIMESTAMP:
    case Types.TIME:
    case Types.DATE:
      // A non-zero date becomes its day count shifted left 31 bits plus a constant; for TIMESTAMP
      // the added part also comes from the seconds of the day. With secs = 1: 116480 / 86399 = 1,
      // whose last digit is not above 7, so l2 becomes 0, then 1 * 24855 + 0 = 24855.
      long l = StringUtil.toMillis((Date) ValueChecker.toDate(value,charset));
      if (l != 0) {
        if (columnType == Types.TIMESTAMP) {
          long secs = l % 86400000L / 1000;
          long l2 = secs * 116480;
          l2 = l2 / 86399;
          // A last decimal digit of 8 or 9 rounds the value divided by ten up; 0 to 7 truncate.
          if (l2 % 10 > 7) {
            l2 = l2 / 10 + 1;
          }
          else {
            l2 = l2 / 10;
          }
          l2 = secs * 24855L + l2;
          l2 = l2 + 4702495534168932352L;
          l = l / 86400000L << 31;
          l += l2;
        }
        else {
          l = l / 86400000L << 31;
          l += 4702495534168932352L;
        }
      }
      // Like the int case, but negatives are fully inverted; a zero date skips the block above and
      // encodes as 0x8000000000000000.
      if (l >= 0) {
        l |= 0x8000000000000000L;
      }
      else
        l = ~l;
      return ByteConverter.longToBytes(l);

    // Currency is a long scaled by 10^4, so 1.5 becomes 15000, taken directly from a Money or
    // converted through BigDecimal; the sign bit is then set for non-negatives and cleared for
    // negatives.
    case 1112: // currency
      long ll = 0;
      if(value instanceof Money)
        ll= ( (Money) value).getValue();
      else
         ll = BigDecimal.valueOf(ValueChecker.toDouble(value,charset, null)).movePointRight(4).longValue();
      if (ll >= 0) {
        ll |= 0x8000000000000000L; // set the highest bit to 1.
      }
      else
        ll = ll & 0x7FFFFFFFFFFFFFFFL;
      return ByteConverter.longToBytes(ll);
    default:
  }
  // Reached by unmatched type codes and by character or binary values that toBytes cannot convert;
  // the message gives the value's class and the type code.
  throw SQLState.SQLException(
      "Failed to transfer class " + value.getClass().getName() + ": " +
      value +
      " to byte[] because data type is " + columnType + ".",
      139264);
}



  }
