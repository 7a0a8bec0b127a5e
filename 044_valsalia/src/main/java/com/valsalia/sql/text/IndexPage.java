package com.valsalia.sql.text;

import com.valsalia.expr.ColumnRef;
import com.valsalia.expr.ExprUtil;
import com.valsalia.expr.FunctionCall;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BaseList;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.BytesDecoder;
import com.valsalia.global.IntList;
import com.valsalia.global.SQLState;
import com.valsalia.rowset.DateUtil;
import com.valsalia.sql.common.Money;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * Reads a 512-byte index header page and turns values into byte keys. The constructor decodes the
 * header fields and, unless the 0x80 flag marks a container, also reads the key and filter
 * expressions from the following page. openIndexes uses the flag byte at file offset 14 to open
 * either each tag listed in a container's B-tree or one single tag. Free space is managed on the
 * root page: getHeadPointer hands out a recycled page or grows the file by one page, and
 * setHeadPointer gives a page back. These changes stay in the buffer until flushPage writes them.
 */
class IndexPage extends IndexDefinition {
  protected short keyFlag;
  protected int flagsByte = 0;
  /**
   * -9999 marks the type as not yet computed; getDataType fills it from the compiled expression on
   * first use.
   */
  private int cachedType = -9999;
  private boolean dirty = false;
  private int headPointer = 0;
  private int nextFree = 0;
  final static int NONE = -1;
  protected final static int PAGE_SIZE = 512;
  private final static short KEY_FLAG_128 = 128;
  private final static short KEY_FLAG_64 = 64;
  private final static short KEY_FLAG_32 = 32;


  protected int getDataType() {
    if (cachedType == -9999) {
      cachedType = ExprUtil.getSqlType(compiledExpression);
    }
    return cachedType;
  }

  /**
   * Writes header bytes 8 to 11 and marks the page dirty only when the value changes, so equal
   * calls cause no write.
   */
  protected synchronized void setNextFree(int value) {
    if (nextFree != value) {
      nextFree = value;
      ByteUtil.writeInt(nextFree, page, 8, 4);//store next free space pointer
      dirty = true;
    }
  }

  /**
   * On the root, a stored head pointer is returned and cleared to NONE. When it is already NONE,
   * nextFree is returned and moved on one page, e.g. 4096 is returned and 4608 is kept. Tags with
   * a parent delegate to it.
   */
  protected synchronized int getHeadPointer() throws SQLException {
    if (parent == null) {
      int result = headPointer;
      if (headPointer == NONE) { // delete chain empty
        result = nextFree;
        setNextFree(nextFree + PAGE_SIZE);
      } else {
        headPointer = NONE;
        ByteUtil.writeInt(headPointer, page, 4, 4); // set first free space pointer
        dirty = true;
      }
      return result;
    } else {
      return parent.getHeadPointer();
    }
  }

  protected synchronized void setHeadPointer(int value) throws SQLException {
    if (parent == null) {
      if (headPointer != value) {
        // A page just below nextFree is returned by shrinking the file end, e.g. freeing 4096 with
        // nextFree 4608 sets nextFree back to 4096. Any other offset is stored in header bytes 4
        // to 7.
        if (nextFree - PAGE_SIZE == value) {
          setNextFree(nextFree - PAGE_SIZE);
        } else {
          headPointer = value;
          ByteUtil.writeInt(headPointer, page, 4, 4);
          dirty = true;
        }
      }
    } else {
      parent.setHeadPointer(value);
    }
  }

  protected synchronized boolean flushPage() throws SQLException {
    // The local dirty only holds the parent's result; this.dirty tracks this page. The parent is
    // written first, and the method returns true if either one was written.
    boolean dirty = false;
    if (parent != null) {//parent flush
      dirty = parent.flushPage();
    }
    if (this.dirty) {//self flush
      getChannel().writeAt(pageOffset, page);
      this.dirty = false;
      return true;
    }
    return dirty;
  }

  protected IndexPage(IndexTable owner, int slot, int offset, IndexDefinition parent, byte[] data, int length, String encoding) throws SQLException {
    super(owner, slot, offset, parent, data, length);
    page = new byte[PAGE_SIZE];
    getChannel().readInto(pageOffset, page);
    rowCount = ByteUtil.readInt(page, 0, 4);
    headPointer = ByteUtil.readInt(page, 4, 4);
    nextFree = ByteUtil.readInt(page, 8, 4);
    keySize = ByteUtil.readInt(page, 12, 2);
    flagsByte = page[14];

    // keyType follows the first set bit in the order 0x04 (3), 0x01 (2), otherwise 1; indexType 5
    // later turns 1 into 4.
    if ((flagsByte & 0x04) != 0) keyType = 3;
    else if ((flagsByte & 0x01) != 0) keyType = 2;
    else keyType = 1;

    // keyFlag keeps the highest of bits 0x80, 0x40 and 0x20, and stays 0 when none is set.
    if ((flagsByte & 0x80) != 0) keyFlag = KEY_FLAG_128;
    else if ((flagsByte & 0x40) != 0) keyFlag = KEY_FLAG_64;
    else if ((flagsByte & 0x20) != 0) keyFlag = KEY_FLAG_32;

    if (parent == null) {
      // On disk, 0 means no recycled page. A nextFree of 0, or one more than a page past the file
      // end, is reset to the file length, e.g. length 2048 with a stored 4096 gives 2048.
      if (headPointer == 0) {
        headPointer = NONE;
      }
      int len = (int)getChannel().length();
      if (nextFree == 0 || nextFree > len + PAGE_SIZE) nextFree = len;
    }
    indexType = page[15];
    if (indexType == 5 && keyType == 1) {
      keyType = 4;
    }
    // Container pages carry no expression. Other tags read a sort bit at byte 502, the filter
    // value at 506 and the expression length at 510, then load the next 512 bytes that hold the
    // texts.
    if (keyFlag != KEY_FLAG_128) {
      needsSort = (page[502] & 1) != 0;
      int ndx = ByteUtil.readInt(page, 506, 2);
      int exprLength = ByteUtil.readInt(page, 510, 2);
      byte[] more = new byte[PAGE_SIZE];
      this.getChannel().readInto(pageOffset + PAGE_SIZE, more);
      // Values of 1 or less mean there is no text, and the filter is read only when an expression
      // exists.
      if (exprLength > 1) {
        this.expression = BytesDecoder.decode(more, 0, exprLength - 1, encoding);
        if (ndx > 1) {
          this.filterExpression = BytesDecoder.decode(more, exprLength, ndx - 1, encoding);
        }
      }
      compileExpressions(encoding);
    }
  }

  protected static IndexDefinition[] openIndexes(IndexTable owner, int slot, String encoding) throws SQLException {
    // Bit 0x80 marks a container whose B-tree lists each tag's page offset and name. Each listed
    // tag gets its own IndexPage with the container as parent and order i + 1.
    int flag = owner.handles[slot].readByteAt(14L);
    if ((flag & 0x80) != 0) {
      BTreeNode node = new BTreeNode(new IndexPage(owner, slot, 0, null, null, 0, encoding));
      IntList index = node.buildBuffer();
      if (index != null && index.size() > 0) {
        IndexDefinition[] array = new IndexDefinition[index.size()];
        BaseList list = node.collectValues();
        for (int i = 0; i < array.length; i++) {
          byte[] value = (byte[])list.get(i);
          // Stored names are zero-padded, and the trailing zeros are cut before load decodes them.
          byte[] r = ArrayUtil.trimTrailing(value, 0, value.length, (byte)0);
          array[i] = new IndexPage(owner, slot, index.get(i), (IndexPage)node.index, r, i + 1, encoding);
          array[i].cursor = new BTreeNode((IndexPage)array[i]);
        }
        return array;
      }
    }
    // With no container, or an empty one, a one-slot array is returned; the slot stays null unless
    // bit 0x40 or 0x20 is set.
    IndexDefinition[] array = new IndexDefinition[1];
    if ((flag & 0x40) != 0 || (flag & 0x20) != 0) {
      array[0] = new IndexPage(owner, slot, 0, null, null, 1, encoding);
      array[0].cursor = new BTreeNode((IndexPage)array[0]);
    }
    return array;
  }

  public byte[] encode(Object value, String encoding) throws SQLException {
    // String types are padded to keySize: right-aligned with spaces for function id 61, otherwise
    // with trailing spaces turned into zero bytes.
    byte[] result = encodeValue(getDataType(), value, keySize, encoding);
    switch (getDataType()) {
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR: {
        boolean flag = false;
        if (compiledExpression instanceof FunctionCall) {
          flag = ((FunctionCall)compiledExpression).getFunctionId() == 61;
        }
        if (flag) {
          result = padLeft(result, keySize, (byte)0x20);
        } else {
          result = padRight(result, keySize, (byte)0x20, (byte)0);
        }
      }
      break;
    }
    return result;
  }

  /**
   * For column keys, trailing zero bytes become spaces, which reverses encode's spaces-to-zeros
   * step; other string keys are right-aligned with spaces.
   */
  protected byte[] transformKey(byte[] value) throws SQLException {
    switch (getDataType()) {
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR: {
        if (compiledExpression instanceof ColumnRef) {
          value = padRight(value, keySize, (byte)0, (byte)0x20);
        } else {
          value = padLeft(value, keySize, (byte)0x20);
        }
      }
      break;
    }
    return value;
  }

  /**
   * Gives the zero-padded and the space-padded form of a column key. Other string keys get two
   * right-aligned copies, and non-string types share one array in both slots.
   */
  protected byte[][] splitKey(byte[] key) throws SQLException {
    byte[][] r = new byte[2][];
    switch (getDataType()) {
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
        if (compiledExpression instanceof ColumnRef) {
          r[0] = padRight(key, keySize, (byte)0x20, (byte)0);
          r[1] = padRight(key, keySize, (byte)0, (byte)0x20);
        } else {
          r[0] = padLeft(key, keySize, (byte)0x20);
          r[1] = padLeft(key, keySize, (byte)0x20);
        }
        break;
      default:
        r[0] = key;
        r[1] = r[0];
    }
    return r;
  }

  /**
   * Flips or inverts sign bits so that byte order follows numeric order; strings are returned
   * unpadded for encode to size.
   */
  private final static byte[] encodeValue(final int type, Object value, final int width, final String encoding) throws SQLException {
    // A null gives width zero bytes, and date types set the first byte to 0x80.
    if (value == null) {
      byte[] result = new byte[width];
      switch (type) {
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
          result[0] = Byte.MIN_VALUE;
      }
      return result;
    }
    switch (type) {
      case Types.BIT: {
        byte[] result = new byte[1];
        if (com.valsalia.global.DateUtil.toBoolean(value)) {
          result[0] = (byte)'T';
        } else {
          result[0] = (byte)'F';
        }
        return result;
      }
      case Types.TINYINT:
      case Types.BIGINT:
      case Types.INTEGER:
      case Types.SMALLINT: {
        int i = com.valsalia.global.DateUtil.toInt(value, encoding);
        // Sets the sign bit on non-negative values and clears it on negative ones: 5 becomes
        // 0x80000005, and -1 becomes 0x7FFFFFFF.
        i = i >= 0 ? (i | 0x80000000) : (i & 0x7fffffff);
        return ByteUtil.intToBytes(i);
      }
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR: {
        byte[] r = com.valsalia.global.DateUtil.toBytes(value, encoding);
        if (r != null) return r;
        break;
      }
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE: {
        byte[] l = ByteUtil.toBytes(com.valsalia.global.DateUtil.toDouble(value, encoding));
        // A positive double gets its sign bit set, while a negative one has every byte inverted,
        // so larger magnitudes end up lower.
        if ((l[0] & 0x80) == 0) l[0] |= Byte.MIN_VALUE;
        else
          for (int i = 0; i < l.length; i++)
             l[i] ^= -1;
        return l;
      }
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP: {
         long localtime;
         if (value instanceof Date) {
             localtime = DateUtil.dateToLocalMillis((Date)value);
         } else {
             localtime = DateUtil.dateToLocalMillis((Date)com.valsalia.global.DateUtil.toDate(value));
         }
         long l2;
         if (value instanceof Timestamp) {
           // Time of day is added for timestamps. Example: 3600 seconds gives l4 = 419328000 /
           // 86399 = 4853, and its last digit 3 is not above 7, so l4 becomes 485. The added part
           // is then 3600 * 24855 + 485 = 89478485.
           long l3 = localtime % 86400000;
           l3 = l3 / 1000;
           long l4 = l3 * 116480 / 86399;
           if ((l4 % 10) > 7) {
             l4 = l4 / 10 + 1;
           } else {
             l4 = l4 / 10;
           }
           l2 = 4702495534168932352L + (l3 * 24855 + l4) +
              ((localtime / 86400000) << 31);
         } else {
           l2 = 4702495534168932352L + ((localtime / 86400000) << 31);
         }
         l2 = l2 >= 0 ? (l2 | 0x8000000000000000L) : (~l2);
         return ByteUtil.longToBytes(l2);
      }
      case 1112: {
           // Non-Money values are scaled by 10^4 (1.5 becomes 15000); the sign bit is then flipped
           // as for integers.
           long l = value instanceof Money ? ((Money)value).getValue() : BigDecimal.valueOf(com.valsalia.global.DateUtil.toDouble(value, encoding)).movePointRight(4).longValue();
           l = l >= 0 ? (l | 0x8000000000000000L) : (l & 0x7fffffffffffffffL);
           return ByteUtil.longToBytes(l);
      }
      default:
        break;
    }
    // Reached for types not listed and for string types whose conversion returned null.
    throw SQLState.SQLException("Failed to transfer class " + value.getClass().getName() + ": " + value + " to byte[] because data type is " + type + ".", 139264);
  }

}
