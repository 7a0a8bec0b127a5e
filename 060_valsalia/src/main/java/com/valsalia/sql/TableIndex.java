/*
 * Gives one index stored in a block-structured file its on-disk header fields, its
 * ordering-preserving key encoding and its cache of tree nodes. openIndexes reads the flag byte at
 * header offset 14. It either builds a root index and one child per sub-index record, or builds a
 * single index. Every child passes its node allocation, free-list updates and header flushes to
 * the root. Only the root holds freeHead and fileLength and its dirty header buffer. A caller
 * turns a value into a key with computeKey, and the key pair goes to the IndexNode tree's insert
 * or remove.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ByteStream;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.encoder.Function;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.JdbcDateUtil;
import com.valsalia.global.IntObjectMap;
import com.valsalia.global.IntSet;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ValueConverter;
import com.valsalia.numeric.DoubleCodec;
import com.valsalia.sql.common.Money;
import com.valsalia.sql.common.TypeNames;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

public class TableIndex
   extends IndexBase {
  /**
   * Byte offset of this index's header block within its data file; header reads and flushIfDirty
   * both use it.
   */
  public int nodeOffset = 0;

  protected ByteStream[] dataFiles = null;
  /**
   * Position in dataFiles of the stream this index reads and writes, through getDataFile.
   */
  private int fileIndex;

  /**
   * Ordinal of this index within its file.
   */
  public int ordinal = 0;

  /**
   * Index header block.
   */
  public byte[] buffer;

  // Root index that owns the file header, or null if this is the root.
  private TableIndex parent = null;

  /**
   * Marks an empty free list in freeHead; a zero read from the header is turned into this value
   * for the root.
   */
  static final int UNSET = -1;
  /**
   * Once the node cache holds this many entries, cacheNode calls trim on the map before each new
   * put.
   */
  private static final int MAX_CACHE_SIZE = 400;
  protected IndexNode tree = null;

  /**
   * Page offset -> IndexNode.
   */
  private IntObjectMap cache;

  /**
   * Header bytes 0 to 3. The temporary-index constructor sets it to BLOCK_SIZE instead of reading
   * it.
   */
  public int nodeCount = 0;
  private int freeHead = 0;
  private int fileLength = 0;
  protected static final int BLOCK_SIZE = 1024;
  protected static final int BLOCK_PAYLOAD = BLOCK_SIZE - 12;

  protected static final int CHUNK_SIZE = 1000;
  private static final short FLAG_HIGH = 0x80;
  private static final short FLAG_MID = 0x40;
  private static final short FLAG_LOW = 0x20;

  // One of FLAG_HIGH, FLAG_MID, FLAG_LOW.
  private short keyFlag;

  // Flag byte at header offset 14.
  protected int flags = 0;

  // Kind byte at header offset 15.
  protected int indexKind = 0;

  // Lock the first 512 bytes of the index file.
  public LockHandle lockRange(boolean share, int timeoutInSeconds) throws SQLException {
    // Any lock failure is reported as a lock held by another process with code 721152, and the
    // original exception is not chained.
    try {
      LockHandle lhIndex = this.getDataFile().lock(null, 0L, 512L, share, timeoutInSeconds);
      return lhIndex;
    }
    catch (SQLException ex) {
      throw SQLState.SQLException("Index file " + this.getDataFile() + " has been locked by another process", 721152);
    }
  }

  /**
   * Copies at most iSize bytes, so a longer value loses its tail. Example: {0x41,0x42} with iSize
   * 4 and blank 0x20 gives {0x20,0x20,0x41,0x42}.
   */
  protected static final byte[] padLeft(byte[] value, int iSize, byte blank) {
    // Right-align value, filling the left side with blank.
    byte[] goal = new byte[iSize];
    int iStart = (value.length > iSize ? iSize : value.length);
    int iStartOff = iSize - iStart;
    System.arraycopy(value, 0, goal, iStartOff, iStart);
    for (int i = 0; i < iStartOff; i++) {
      goal[i] = blank;
    }
    return goal;
  }

  /**
   * Example: "AB " (41 42 20) with size 5, fill 0x20 and pad 0 gives 41 42 00 00 00. Positions 3
   * and 4 are padded, and the backward scan turns the trailing 0x20 into 0 and stops at 0x42.
   */
  protected static final byte[] trimAndPad(byte[] value, int size, byte fill, byte pad) {
    byte[] r = new byte[size];
    int l = (value.length > size ? size : value.length);
    System.arraycopy(value, 0, r, 0, l);
    for (int i = l; i < size; i++) {
      r[i] = pad;
    }
    // Replace trailing fill bytes with the pad byte.
    for (int i = l - 1; i >= 0; i--) {
      if (r[i] == fill) {
        r[i] = pad;
      }
      else if (r[i] != pad) {
        break;
      }
    }
    return r;
  }

  // 缓存。
  protected IndexNode loadNode(int iPage) {
    // Returns null on a cache miss, and also when no cache exists.
    if (cache != null) {
      IndexNode page = (IndexNode) cache.get(iPage);
      return page;
    }
    return null;
  }

  protected void cacheNode(IndexNode p) {
    if (cache != null) {
      // Trimming happens before the put, so the new node is always stored.
      if (cache.size() >= MAX_CACHE_SIZE) {
        cache.trim();
      }
      cache.put(p.pageOffset, p);
    }
  }

  protected void dropNode(IndexNode p) {
    removeNode(p.pageOffset);
  }

  protected void removeNode(int iPageOffset) {
    if (cache != null) {
      cache.remove(iPageOffset);
    }
  }

  public void clearCache() {
    if (cache != null) {
      cache.clear();
    }
  }

  /**
   * Any index built by the temporary constructor has only a null element here.
   */
  public ByteStream getDataFile() {
    return this.dataFiles[this.fileIndex];
  }

  // The root index, or this one if it has no parent.
  public TableIndex getRootIndex() {
    return parent == null ? this : parent;
  }

  public IndexNode getTree() {
    return tree;
  }

  /**
   * Encodes a value as bytes whose unsigned order follows the value's order, so keys can be
   * compared bytewise. Unsupported types, and string types that convert to null, end in the
   * SQLException at the bottom.
   */
  private static final byte[] encodeByType(int iDataType, Object value,int keyLength,String charset) throws SQLException {
    byte[] kv;
    // A null value becomes keyLength zero bytes. Date and time types set the first byte to 0x80 so
    // the null key has its top bit set like encoded non-negative dates.
    if (value == null) {
      kv = new byte[keyLength];
      switch (iDataType) {
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
          kv[0] = (byte) 0x80;
          break;
        default:
      }
      return kv;
    }
    switch (iDataType) {
      case Types.BIT:
        kv = new byte[1];
        if (ValueConverter.toBoolean(value)) {
          kv[0] = 'T';
        } else {
          kv[0] = 'F';
        }
        return kv;
      case Types.TINYINT:
      case Types.BIGINT:
      case Types.INTEGER:
      case Types.SMALLINT:
        // Flipping the sign bit keeps the order. 5 becomes 0x80000005 and -1 (0xFFFFFFFF) becomes
        // 0x7FFFFFFF, so -1 sorts below 5 when the bytes are compared unsigned.
        int iKey = ValueConverter.toInt(value, charset);
        // Flip the sign bit so that negative numbers sort first.
        if (iKey >= 0) {
          iKey |= 0x80000000;
        }
        else {
          iKey &= 0x7fffffff;
        }
        return ByteConverter.intToBytes(iKey);
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
        // Raw bytes are returned unpadded. encodeValue fits them to keyLength.
        kv = ValueConverter.toBytes(value, charset);
        if (kv != null) {
          return kv;
        }
        break;
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
        // A first byte with its top bit clear just gets that bit set. Otherwise every byte is
        // inverted, which clears the top bit and places these encodings below the others.
        kv = DoubleCodec.encode(ValueConverter.toDouble(value, charset));
        // So "6" is before "17", "-3" is before "24"
        if ((kv[0] & 0x80) == 0) {
          kv[0] |= 0x80;
        } else {
          for (int i = 0; i < kv.length; i++) {
            kv[i] ^= 0xff;
          }
        }
        return kv;
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        // A zero millisecond value skips the day arithmetic and goes straight to the sign
        // handling.
        long lDate = JdbcDateUtil.toOffsetMillis( (Date) ValueConverter.toDate(value, charset));
        if (lDate != 0) {
          if (iDataType == Types.TIMESTAMP) {
            // lSeconds is the seconds within the day (86400000 ms per day). lScaled is divided by
            // ten and rounded up only when its last digit is 8 or 9.
            long lSeconds = lDate % 86400000L / 1000L;
            long lScaled = lSeconds * 116480L / 86399L;
            long lRounded;
            if (lScaled % 10L > 7L) {
              lRounded = lScaled / 10L + 1L;
            }
            else {
              lRounded = lScaled / 10L;
            }
            lDate = ((lDate / 86400000L) << 31) +
                (4702495534168932352L + (lSeconds * 24855L + lRounded));
          }
          else {
            lDate = ( (lDate / 86400000L) << 31) + 4702495534168932352L;
          }
        }
        // Non-negative values get bit 63 set. Negative ones are bit-inverted, which clears bit 63,
        // so every negative result sorts before every non-negative one.
        if (lDate >= 0) {
          lDate |= (1l << 63);
        }
        else {
          lDate = ~lDate;
        }
        return ByteConverter.longToBytes(lDate);

        // Money in units of 1/10000.
      case 1112:
        long value2;
        if (value instanceof Money) {
          value2 = ( (Money) value).getValue();
        }
        else {
          // Non-Money values are scaled by four decimal places, so 12.5 becomes 125000. Below,
          // negatives only lose bit 63, which keeps two's-complement order, so -1 becomes
          // 0x7FFFFFFFFFFFFFFF.
          value2 = BigDecimal.valueOf(ValueConverter.toDouble(value, charset)).movePointRight(4).longValue();
        }
        if (value2 >= 0) {
          value2 |= (1l << 63);
        }
        else {
          value2 &= ~ (1l << 63);
        }
        return ByteConverter.longToBytes(value2);
      default:
    }
    // Reached by any unhandled type and by a string-type value that converts to null.
    throw SQLState.SQLException(
        "Failed to transfer class " + value.getClass().getName() + ": " + value +
        " to byte[] because data type is " + iDataType + ".", 139264);
  }

  /**
   * Builds the indexes of one data file from its header flag byte. A root index at offset 0 with
   * ordinal 0 is created only when FLAG_HIGH is set, and it is used to list the children.
   */
  public static TableIndex[] openIndexes(ByteStream[] dataFiles, int fileIndex, String charset) throws SQLException {
    int iFlags = dataFiles[fileIndex].readByte(14L);
    if ( (iFlags & FLAG_HIGH) != 0) {
      // 创建根索引。
      IndexNode idxParent = new IndexNode(new TableIndex(dataFiles, fileIndex, 0, null, null, 0, charset));
      // collectRecords yields the header offsets of the sub-indexes. The i-th offset is paired
      // with the i-th key from collectAllKeys.
      IntSet indexNodes = idxParent.collectRecords();
      if (indexNodes != null && indexNodes.size() > 0) {
        TableIndex[] indexes = new TableIndex[indexNodes.size()];
        ObjectList indexKeys = idxParent.collectAllKeys();
        for (int i = 0; i < indexes.length; i++) {
          byte[] keyRaw = (byte[])indexKeys.get(i);
          // Key bytes are zero-padded on disk, so trailing zeros are trimmed before the key
          // becomes the index name.
          byte[] key = ArrayUtil.trimEnd(keyRaw, 0, keyRaw.length, (byte) 0);
          indexes[i] = new TableIndex(dataFiles, fileIndex,
                                      indexNodes.get(i), idxParent.file, key,
                                      i + 1, charset);
          indexes[i].tree = new IndexNode(indexes[i]);
        }
        return indexes;
      }
    }
    // No sub-indexes: at most a single index.
    TableIndex[] indexes = new TableIndex[1];
    // If neither FLAG_MID nor FLAG_LOW is set, the single slot stays null. The same happens when
    // FLAG_HIGH is set but no sub-index records are found.
    if ( (iFlags & FLAG_MID) != 0 || (iFlags & FLAG_LOW) != 0) {
      indexes[0] = new TableIndex(dataFiles, fileIndex, 0, null, null, 1, charset);
      indexes[0].tree = new IndexNode(indexes[0]);
    }

    return indexes;
  }

  /**
   * Sentinel meaning the type has not yet been resolved by computeHash.
   */
  private int cachedHash = -80298029;
  /**
   * True when the root's header buffer holds changes not yet written by flushIfDirty.
   */
  private boolean dirty = false;

  /**
   * Only the root allocates. With no free block it appends a new aligned block and records the new
   * file length in header bytes 8 to 11. Otherwise it hands out the free block and resets the free
   * head to UNSET in bytes 4 to 7.
   */
  protected synchronized int nextNodeId() throws SQLException {
    if (this.parent == null) {
      int ioff = freeHead;
      if (freeHead == UNSET) {
        // 索引文件扩展。
        ioff = allocateAligned(BLOCK_SIZE);
        // Example: if allocateAligned returns 3072, the file length becomes 4096.
        fileLength = ioff + BLOCK_SIZE;
        ByteConverter.writeInt(fileLength, buffer, 8, 4); //文件大小。
        dirty = true;
      }
      // 索引文件重用。
      else {
        freeHead = UNSET;
        ByteConverter.writeInt(freeHead, buffer, 4, 4);//模块偏删除移置-1
        dirty = true;
      }
      return ioff;
    }
    else {
      return parent.nextNodeId();
    }
  }

  /**
   * Only a changed value is written, so repeating the same head leaves the header clean.
   */
  protected synchronized void setFreeHead(int freeHead) throws SQLException {
    if (this.parent == null) {
      if (this.freeHead != freeHead) {
        this.freeHead = freeHead;
        ByteConverter.writeInt(this.freeHead, buffer, 4, 4);
        dirty = true;
      }
    }
    else {
      parent.setFreeHead(freeHead);
    }
  }

  protected synchronized boolean flushIfDirty() throws SQLException {
    boolean ret = false;
    // The parent's header is written first. The result is true if either this header or the
    // parent's was written.
    if (this.parent != null) {
      ret = this.parent.flushIfDirty();
    }

    // Only the first buffer.length bytes at nodeOffset are rewritten, which is half a block for
    // indexes read from disk.
    if (this.dirty) {
      getDataFile().setData(this.nodeOffset, buffer);
      this.dirty = false;
      return true;
    }
    else {
      return ret;
    }
  }

  // Temporary index.
  protected TableIndex(String expressionText, Object expression, int keyLength) throws SQLException {
    // Builds an in-memory index with no backing stream. It has a full-block buffer, an empty free
    // list, a two-block file length, a non-unique key and FLAG_LOW, and it takes the expression as
    // already parsed.
    dataFiles = new ByteStream[1];
    this.fileIndex = 0;
    this.nodeOffset = 0;
    this.parent = null;
    this.setName("temporary index");
    this.ordinal = 0;
    cache = new IntObjectMap(553);
    this.buffer = new byte[BLOCK_SIZE];
    this.nodeCount = BLOCK_SIZE;
    this.freeHead = UNSET;
    this.fileLength = (BLOCK_SIZE * 2);
    this.keyLength = keyLength;
    keyKind = 1;
    this.keyFlag = FLAG_LOW;
    this.unique = false;
    this.expressionText = expressionText;
    this.expression = expression;
  }

  /**
   * Reads the first half block at nodeOffset as the header. Bytes 0 to 3 hold the node count, 4 to
   * 7 the free head, 8 to 11 the file length, 12 and 13 the key length, 14 the flags and 15 the
   * kind. Flag bit 4 is tested before bit 1 when choosing keyKind. If no FLAG_* bit is set,
   * keyFlag stays 0.
   */
  public TableIndex(ByteStream[] dataFiles, int fileIndex, int nodeOffset,
                    TableIndex parent, byte[] key, int ordinal, String charset) throws
      SQLException {

    this.dataFiles = dataFiles;
    this.fileIndex = fileIndex;
    this.nodeOffset = nodeOffset;
    this.parent = parent;
    this.setName(key);
    this.ordinal = ordinal;
    cache = new IntObjectMap(553);
    this.buffer = new byte[BLOCK_SIZE / 2];
    this.getDataFile().getData(this.nodeOffset, buffer);
    this.nodeCount = ByteConverter.readInt(buffer, 0, 4);
    this.freeHead = ByteConverter.readInt(buffer, 4, 4);
    this.fileLength = ByteConverter.readInt(buffer, 8, 4);
    this.keyLength = (int) ByteConverter.readInt(buffer, 12, 2);
    this.flags = buffer[14];
    if ( (this.flags & 4) != 0) {
      this.keyKind = 3;
    }
    else if ( (this.flags & 1) != 0) {
      this.keyKind = 2;
    }
    else {
      this.keyKind = 1;
    }
    if ( (this.flags & FLAG_HIGH) != 0) {
      this.keyFlag = FLAG_HIGH;
    }
    else if ( (this.flags & FLAG_MID) != 0) {
      this.keyFlag = FLAG_MID;
    }
    else if ( (this.flags & FLAG_LOW) != 0) {
      this.keyFlag = FLAG_LOW;
    }
    // Only the root keeps the free list and file length, so only its values are corrected.
    if (parent == null) {
      // A zero free-list head means no free block.
      this.freeHead = (this.freeHead == 0 ? UNSET : this.freeHead);
      // Correct file length on index file if don't matching.
      int l = (int) this.getDataFile().length();
      // A stored length that is zero, or more than one block past the real length, is replaced by
      // the real length. For example, a stored 10240 with a real 8192 exceeds 9216 and becomes
      // 8192.
      this.fileLength = (this.fileLength == 0 ||
                         this.fileLength > l + BLOCK_SIZE) ? l : this.fileLength;
    }
    indexKind = buffer[15];
    if (indexKind == 5 && keyKind == 1) {
      keyKind = 4;
    }

    // Every index except a FLAG_HIGH one reads its unique bit from byte 502 and its expression
    // lengths from bytes 506 and 510. The expression texts come from the second half block.
    if (keyFlag != FLAG_HIGH) {
      unique = (buffer[502] & 1) != 0;
      int exprlen2 = ByteConverter.readInt(buffer, 506, 2);
      int exprlen1 = ByteConverter.readInt(buffer, 510, 2);
      byte[] aExps = new byte[BLOCK_SIZE / 2];
      this.getDataFile().getData(this.nodeOffset + BLOCK_SIZE / 2, aExps);

      // Each stored length counts one extra byte that is not decoded. For example, exprlen1 of 5
      // decodes 4 bytes from offset 0, and the second text then starts at offset 5.
      if (exprlen1 > 1) {
        this.expressionText = StringCodec.decode(aExps, 0, exprlen1 - 1, charset);
        if (exprlen2 > 1) {
          this.expressionText2 = StringCodec.decode(aExps, exprlen1, exprlen2 - 1, charset);
        }
      }
      this.compileExpression(charset);
    }
  }

  protected void compileExpression(String charset) throws SQLException {
    try {
      if (this.expressionText != null) {
        this.expression = SelectParser.parseSelectValue(0, this.expressionText,charset);
      }
      if (this.expressionText2 != null) {
        this.expression2 = SelectParser.parseSelectValue(0, this.expressionText2,charset);
      }
    }
    catch (SQLException ex) {
      // The message names expressionText if the first parse failed, since expression is still
      // null; otherwise it names expressionText2.
      SQLException sQLException;
      sQLException = SQLState.SQLException("Can't parse index expression " +
                                           (this.expression == null ? this.
                                            expressionText :
                                            this.expressionText2),
                                           270336);
      sQLException.setNextException(ex);
      throw sQLException;
    }
  }

  /**
   * 封装编码项。
   * @param o Object
   * @return byte[]
   */
  public byte[] encodeValue(Object o,String charset) throws SQLException {
    // String-type keys are fitted to keyLength. Function id 61 right-aligns them with spaces. Any
    // other expression left-aligns them, turns trailing spaces into zeros and pads with zeros.
    byte[] k = encodeByType(computeHash(), o, keyLength,charset);
    switch (computeHash()) {
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
        boolean f = ( (expression instanceof Function) &&
                     ( (Function) expression).getFunctionId() == 61);
        k = f ? padLeft(k, keyLength, (byte) 0x20) : trimAndPad(k, keyLength,
            (byte) 0x20, (byte) 0x00);
      default:
    }
    return k;
  }

  /**
   * r[0] is the stored zero-padded form and r[1] the normalized form. Any encoding failure is
   * rethrown with code 393216, and the cause is chained.
   */
  public byte[][] computeKey(Object key,String charset) throws SQLException {
    try {
      byte[] k = null;
      byte[][] r = new byte[2][];
      r[0] = k = this.encodeValue(key, charset);
      // Trailing zero bytes of a string key become spaces.

      r[1] = normalizeKey(k);
      return r;
    }
    catch (java.sql.SQLException sQLException) {
      SQLException e;
      e = SQLState.SQLException("Failed to calculate index value for index expression " + this.expressionText,393216);
      e.setNextException(sQLException);
      throw e;
    }
  }

  protected byte[] normalizeKey(byte[] k) throws SQLException {
    switch (computeHash()) {
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
        // For function 61 the key keeps its own length, so padLeft copies it unchanged.
        boolean f = ( (expression instanceof Function) &&
                     ( (Function) expression).getFunctionId() == 61);
        byte[] r = f ? padLeft(k, k.length, (byte) 32) :
                   trimAndPad(k, k.length, (byte) 0, (byte) 32);
        return r;

      default:
        return k;
    }
  }

  protected boolean containsKey(Object key,int iFrom,String charset) throws SQLException {
    // Hands the key pair and iFrom to the tree's remove and returns its result.
    return this.tree.remove(this.computeKey(key,charset), iFrom);
  }

  protected boolean findKey(Object key, int iMRecord, String charset) throws SQLException {
    // Hands the key pair and record number to the tree's insert and returns its result.
    return tree.insert(this.computeKey(key, charset), iMRecord);
  }

  // SQL type of the index expression, computed once.
  protected int computeHash() {
    // The type comes from TypeNames.getType on first use. Any later change to expression is not
    // seen.
    if (this.cachedHash == -80298029) {
      this.cachedHash = TypeNames.getType(expression);
    }
    return this.cachedHash;
  }

  protected synchronized int allocateAligned(int al) throws SQLException {
    int offset = (int) this.getDataFile().length();
    // Rounds the end of the file up to a multiple of al. For example, length 2500 with al 1024
    // gives 3072. Writing the block's last byte (4095) extends the file to cover the whole new
    // block.
    if (offset % al != 0) {
      offset += (al - (offset % al));
    }
    this.getDataFile().writeByte(offset + al - 1, 0);
    return offset;
  }

}
