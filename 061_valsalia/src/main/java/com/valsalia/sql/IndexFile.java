/*
 * Reads an index header block from one of several FileWriters and decodes its flag byte into form
 * and kind. It then parses the key and filter expressions and turns column values into byte keys,
 * which an IndexNode tree inserts or deletes by record number. openIndexes opens either several
 * child indexes listed under a shared header or a single index. A child passes block allocation,
 * free-block release and flushing up to its parent, so only the root tracks free space. Header
 * edits only set dirty until flush writes them back, and IndexNode pages are kept in a
 * reference-counted cache.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DateUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayUtil;
import com.valsalia.global.RefCountedCache;
import com.valsalia.global.RowCache;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.expr.TypedValue;
import com.valsalia.sql.common.Money;
import com.valsalia.sql.common.TypeUtil;
import com.valsalia.storage.FileLock;
import com.valsalia.storage.FileWriter;

import java.sql.SQLException;
import java.util.Date;

public class IndexFile
  extends BaseFile
{
  public byte[] header;
  public int blockOffset;
  public int recordCount;
  public int position;
  private static final int CACHE_LIMIT = 400;
  private RefCountedCache cache;
  protected FileWriter[] files;
  private int fileIndex;
  private IndexFile parent;
  protected IndexNode tree;
  static final int NO_BLOCK = -1;
  protected static final int BLOCK_SIZE = 2048;
  protected static final int PAGE_DATA_SIZE = 2036;
  protected static final int LEAF_DATA_SIZE = 2024;
  /**
   * kind values come from header flag bits 0x80, 0x40 and 0x20 in readHeader; a 0x80 header lists
   * child indexes.
   */
  private static final short KIND_LARGE = 128;
  private static final short KIND_MEDIUM = 64;
  private static final short KIND_SMALL = 32;
  private short kind;
  protected int flags;
  public int indexType;
  private int sqlType;
  protected byte paddingByte;
  private boolean dirty;
  private int freeBlock;
  private int endOffset;

  /**
   * With no cache this always returns null; lookups go through retain, and removeCached releases
   * the entry.
   */
  protected IndexNode getCached(int pageNo)
  {
    if (this.cache != null) {
      return (IndexNode)this.cache.retain(pageNo);
    }
    return null;
  }

  protected void cacheNode(IndexNode node) {
    if (this.cache != null) {
      // Once 400 entries are held, evictUnused runs before every put, and the put happens whatever
      // it freed.
      if (this.cache.size() >= 400) {
        this.cache.evictUnused();
      }
      this.cache.put(node.pageNo, node);
    }
  }

  protected void removeNode(IndexNode node) {
    removeCached(node.pageNo);
  }

  protected void removeCached(int pageNo) {
    if (this.cache != null)
      this.cache.release(pageNo);
  }

  public void clearCache()
  {
    if (this.cache != null)
      this.cache.clear();
  }

  public FileWriter getFile()
  {
    return this.files[this.fileIndex];
  }

  public IndexFile getRoot() {
    return this.parent == null ? this : this.parent;
  }

  public IndexNode getTree() {
    return this.tree;
  }

  public FileLock lockFile(boolean shared, int timeOut) throws SQLException
  {
    try {
      return getFile().lockRegion(null, 0L, 2048L, shared, timeOut);
    } catch (SQLException ex) {
    }
    // Reached only when lockRegion threw; that exception is dropped and replaced by this lock
    // error with code 721152.
    throw SQLState.SQLException(new StringBuffer().append("Index file ").append(getFile()).append(" has been locked by another process").toString(), 721152);
  }

  protected void parseExpressions(String encoding)
    throws SQLException
  {
    int autoParamCount = 0;
    try
    {
      if (this.expression != null) {
        this.keyValue = SqlParser.evaluateExpression(1, this.expression, autoParamCount, encoding);
      }

      if (this.extraExpression != null) {
        this.filter = SqlParser.evaluateExpression(1, this.extraExpression, autoParamCount, encoding);
      }
    } catch (SQLException ex) {
      // A still-null keyValue means the key expression failed, so it is named; otherwise the
      // filter expression is.
      SQLException sqlException = SQLState.SQLException(new StringBuffer().append("Can't parse index expression ").append(this.keyValue == null ? this.expression : this.extraExpression).toString(), 270336);
      sqlException.setNextException(ex);
       throw sqlException;
    }
  }

  /**
   * Right-aligns key in len bytes: {1,2} with len 4 and pad 17 gives {17,17,1,2}; keys longer than
   * len keep their first len bytes.
   */
  protected static final byte[] padLeft(byte[] key, int len, byte paddingByte)
  {
    byte[] result = new byte[len];
    int keyLen = key.length <= len ? key.length : len;
    int pad = len - keyLen;
    System.arraycopy(key, 0, result, pad, keyLen);
    for (int i = 0; i < pad; i++) {
      result[i] = paddingByte;
    }
    return result;
  }

  /**
   * Left-aligns key: {1,2} with len 4 and pad 17 gives {1,2,17,17}; longer keys are cut to len
   * bytes.
   */
  protected static final byte[] padRight(byte[] key, int len, byte paddingByte)
  {
    byte[] result = new byte[len];
    int keyLen = key.length <= len ? key.length : len;
    System.arraycopy(key, 0, result, 0, keyLen);
    for (int i = keyLen; i < len; i++) {
      result[i] = paddingByte;
    }
    return result;
  }

  /**
   * Both slots hold the same array from toBytes, not copies; encoding failures are wrapped with
   * code 393216 and chained.
   */
  public byte[][] computeKey(Object value, String encoding) throws SQLException
  {
    try {
      byte[][] key = new byte[2][];
      key[0] = toBytes(value, encoding);
      key[1] = key[0];
      return key;
    } catch (SQLException ex) {
      SQLException sqlException = SQLState.SQLException(new StringBuffer().append("Failed to calculate index value for index expression ").append(this.expression).toString(), 393216);
      sqlException.setNextException(ex);
       throw sqlException;
    }
  }

  /**
   * Computes the key for value and deletes its entry for recNo from the tree, returning
   * deleteKey's result.
   */
  protected boolean containsKey(Object value, int recNo, String encoding) throws SQLException
  {
    return this.tree.deleteKey(computeKey(value, encoding), recNo);
  }

  /**
   * Computes the key for value and inserts it with recNo into the tree, returning insert's result.
   */
  protected boolean matchesKey(Object value, int recNo, String encoding) throws SQLException
  {
    return this.tree.insert(computeKey(value, encoding), recNo);
  }

  /**
   * Resolved from the parsed key (keyValue) on first use, then cached.
   */
  protected int getSqlType() {
    // -80298029 marks a type that has not been resolved yet
    if (this.sqlType == -80298029) {
      this.sqlType = TypeUtil.sqlTypeOf(this.keyValue);
    }
    return this.sqlType;
  }

  protected void updatePadding() {
    this.paddingByte = getPadByte(getSqlType());
  }

  /**
   * Character and binary java.sql.Types codes pad with 17 and every other type with 0; encodeValue
   * fills null character keys with the same 17.
   */
  private static final byte getPadByte(int type)
  {
    switch (type) {
    case -4:
    case -3:
    case -2:
    case -1:
    case 1:
    case 12:
      return 17;
    }
    return 0;
  }

  /**
   * Rounds the file length up to a block boundary and writes one zero byte at the block's last
   * position to extend the file. Example: length 5000 and blockSize 2048 give 5000 % 2048 = 904
   * and offset 5000 + 1144 = 6144, so the write lands at 8191 and 6144 is returned.
   */
  protected synchronized int allocateBlock(int blockSize)
    throws SQLException
  {
    int offset = (int)getFile().length();
    if (offset % blockSize != 0) {
      offset += blockSize - offset % blockSize;
    }
    getFile().writeByte(offset + blockSize - 1, 0);
    return offset;
  }

  /**
   * Only the root hands out blocks, and a child recurses up to it. Only one free block is
   * remembered, so taking it resets freeBlock to -1 and the next request grows the file.
   */
  protected synchronized int nextFreeBlock() throws SQLException {
    if (this.parent == null) {
      int block = this.freeBlock;
      if (this.freeBlock == -1) {
        block = allocateBlock(2048);
        this.endOffset = (block + 2048);
        ByteUtil.writeInt(this.endOffset, this.header, 8, 4);
        this.dirty = true;
      } else {
        this.freeBlock = -1;
        ByteUtil.writeInt(this.freeBlock, this.header, 4, 4);

        this.dirty = true;
      }
      return block;
    }
    return this.parent.nextFreeBlock();
  }

  protected synchronized void setFreeBlock(int blockNo)
    throws SQLException
  {
    if (this.parent == null) {
      // Equal values skip the write so dirty stays unset; a different value replaces the
      // previously remembered free block.
      if (this.freeBlock != blockNo) {
        this.freeBlock = blockNo;
        ByteUtil.writeInt(this.freeBlock, this.header, 4, 4);

        this.dirty = true;
      }
    }
    else
      this.parent.setFreeBlock(blockNo);
  }

  /**
   * Ancestors flush first; the result is true if this header or any ancestor's was written. Each
   * instance writes its own 512-byte header at blockOffset.
   */
  protected synchronized boolean flush()
    throws SQLException
  {
    boolean saved = false;
    if (this.parent != null) {
      saved = this.parent.flush();
    }
    if (this.dirty) {
      getFile().writeAt(this.blockOffset, this.header);
      this.dirty = false;
      return true;
    }
    return saved;
  }

  public IndexFile(FileWriter[] files, int fileIndex, int blockOffset, IndexFile parent, byte[] name, int position, String encoding)
    throws SQLException
  {
    this.blockOffset = 0;

    this.recordCount = 0;

    this.position = 0;

    this.files = null;

    this.parent = null;

    this.tree = null;

    this.flags = 0;

    this.indexType = 0;

    this.sqlType = -80298029;

    this.dirty = false;

    this.freeBlock = 0;

    this.endOffset = 0;

    this.files = files;
    this.fileIndex = fileIndex;
    this.blockOffset = blockOffset;
    this.parent = parent;
    setName(name);
    this.position = position;
    this.cache = new RefCountedCache(553);
    // readHeader runs last because it needs files, fileIndex, blockOffset and parent already set.
    readHeader(encoding);
  }

  /**
   * Header layout: bytes 0-3 hold the record count, 4-7 the free block, 8-11 the end offset, 12-13
   * the key length, 14 the flags and 15 the index type. Bit 0 of byte 502 is the extended flag,
   * and bytes 506-507 and 510-511 hold the filter and key expression lengths. The expression text
   * sits in the following 512 bytes.
   */
  protected void readHeader(String encoding) throws SQLException {
    this.header = new byte[512];
    getFile().readAt(this.blockOffset, this.header, 0, this.header.length);
    this.recordCount = ByteUtil.readInt(this.header, 0, 4);
    this.freeBlock = ByteUtil.readInt(this.header, 4, 4);
    this.endOffset = ByteUtil.readInt(this.header, 8, 4);
    this.keyLength = ByteUtil.readInt(this.header, 12, 2);
    this.flags = this.header[14];
    // Bit 0x4 wins over 0x1 for the form; if none of 0x80, 0x40 or 0x20 is set, kind keeps its
    // default 0.
    if ((this.flags & 0x4) != 0) {
      this.form = 3;
    } else if ((this.flags & 0x1) != 0) {
      this.form = 2;
    } else {
      this.form = 1;
    }
    if ((this.flags & 0x80) != 0) {
      this.kind = 128;
    } else if ((this.flags & 0x40) != 0) {
      this.kind = 64;
    } else if ((this.flags & 0x20) != 0) {
      this.kind = 32;
    }
    if (this.parent == null) {
      // Only the root normalizes: a stored 0 means no free block, and an end offset of 0, or more
      // than one block past the file length, falls back to the file length.
      if (this.freeBlock == 0) {
        this.freeBlock = -1;
      }
      int fileLen = (int)getFile().length();
      if ((this.endOffset == 0) || (this.endOffset > 2048 + fileLen))
        this.endOffset = fileLen;
    }
    this.indexType = this.header[15];
    if ((this.indexType == 5) && (this.form == 1)) {
      this.form = 4;
    }

    if (this.kind != 128) {
      this.extended = ((this.header[502] & 0x1) != 0);
      int extraLen = ByteUtil.readInt(this.header, 506, 2);
      int exprLen = ByteUtil.readInt(this.header, 510, 2);
      byte[] buf = new byte[512];
      getFile().readAt(this.blockOffset + 512, buf, 0, buf.length);
      // The stored lengths are passed minus one and the filter text starts at offset exprLen, so
      // exprLen 5 decodes 4 bytes from 0 and the filter from 5. A filter is read only when a key
      // expression exists.
      if (exprLen > 1) {
        this.expression = StringUtil.decode(buf, 0, exprLen - 1, encoding);

        if (extraLen > 1) {
          this.extraExpression = StringUtil.decode(buf, exprLen, extraLen - 1, encoding);
        }
      }

      parseExpressions(encoding);
    }
    else {
      // A 0x80 header parses no expressions, and its keys are treated as VARCHAR (12).
      this.sqlType = 12;
    }
  }

  public static IndexFile[] openIndexes(FileWriter[] files, int fileIndex, String encoding)
    throws SQLException
  {
    int flags = files[fileIndex].readByte(14L);
    IndexFile[] indexes = null;
    if ((flags & 0x80) != 0) {
      IndexFile header = new IndexFile(files, fileIndex, 0, null, null, 0, encoding);

      IndexNode tree = new IndexNode(header);
      // Records give each child's header offset and values give its name; children get positions
      // 1, 2 and so on, with tree.tree as their parent.
      IntList nodes = tree.readAllRecords();
      if ((nodes != null) && (nodes.size() > 0)) {
        indexes = new IndexFile[nodes.size()];
        RowCache pairs = tree.readAllValues();
        for (int i = 0; i < indexes.length; i++) {
          byte[] keyBytes = (byte[])pairs.get(i);
          byte[] keyData = ArrayUtil.copyPadded(keyBytes, 0, keyBytes.length, (byte)0);

          indexes[i] = new IndexFile(files, fileIndex, nodes.get(i), tree.tree, keyData, i + 1, encoding);

          indexes[i].tree = new IndexNode(indexes[i]);
        }
        return indexes;
      }
    }

    // Also reached by a 0x80 file with no children; without bit 0x40 or 0x20 the single slot stays
    // null.
    indexes = new IndexFile[1];
    if (((flags & 0x40) != 0) || ((flags & 0x20) != 0)) {
      indexes[0] = new IndexFile(files, fileIndex, 0, null, null, 1, encoding);

      indexes[0].tree = new IndexNode(indexes[0]);
    }

    return indexes;
  }

  /**
   * Character and binary keys lose trailing zero bytes, then are padded to the key length. An
   * A unary TypedValue with operator 61 pads left with 32; all others pad right with paddingByte.
   */
  public byte[] toBytes(Object value, String encoding) throws SQLException {
    // The length argument only sizes null keys; non-null character values come back at their own
    // length and are fixed by the padding below.
    byte[] result = encodeValue(getSqlType(), value, this.keyLength, encoding);
    switch (getSqlType()) {
    case -4:
    case -3:
    case -2:
    case -1:
    case 1:
    case 12:
      int exactMatch = 0;
      if ((this.keyValue instanceof TypedValue)) {
        exactMatch = ((TypedValue)this.keyValue).type == 61 ? 1 : 0;
      }

      // Example: keyLength 6 and {65,66,0} trim to {65,66}, then padRight with 17 gives
      // {65,66,17,17,17,17}. A null key of all 17s loses nothing here.
      byte[] trimResult = ArrayUtil.trimTrailing(result, (byte)0);

      if (exactMatch != 0)
        result = padLeft(trimResult, this.keyLength, (byte)32);
      else
        result = padRight(trimResult, this.keyLength, this.paddingByte);
    }
    return result;
  }

  private static final byte[] encodeValue(int type, Object val, int length, String encoding) throws SQLException
  {
    // Null keys are length bytes of zero, except that character types are filled with 17 and date
    // types get 0x80 as their first byte.
    if (val == null) {
      byte[] bytes = new byte[length];
      switch (type) {
      case -4:
      case -3:
      case -2:
      case -1:
      case 1:
      case 12:
        for (int i = 0; i < bytes.length; i++)
          bytes[i] = 17;
        break;
      case 91:
      case 92:
      case 93:
        bytes[0] = -128;
      }

      return bytes;
    }

    switch (type)
    {
    case -7:
      byte[] bytes = new byte[1];
      if (ObjectArrayUtil.isTrue(val))
        bytes[0] = 84;
      else {
        bytes[0] = 70;
      }
      return bytes;

    case -6:
    case -5:
    case 4:
    case 5:
      int intVal = ObjectArrayUtil.toInt(val, encoding);
      // flip the sign bit so that keys compare correctly as unsigned bytes
      int keyPart = intVal >= 0 ? intVal | 0x80000000 : 

        intVal & 0x7FFFFFFF;

      // Example: 5 becomes 0x80000005 and -1 (0xFFFFFFFF) becomes 0x7FFFFFFF, so negatives sort
      // below all non-negatives as unsigned bytes.
      return ByteUtil.intToBytes(keyPart);

    case -4:
    case -3:
    case -2:
    case -1:
    case 1:
    case 12:
      bytes = ObjectArrayUtil.toBinary(val, encoding);
      if (bytes != null)
        return bytes;
      break;

    case 2:
    case 3:
    case 6:
    case 7:
    case 8:
      double doubleVal = ObjectArrayUtil.toNumber(val, encoding, null);
      bytes = ByteUtil.longToBytes(Double.doubleToLongBits(doubleVal));
      // Positive doubles get the sign bit set, while negatives have every byte inverted, which
      // reverses their order. Example: 1.0 (0x3FF0...) becomes 0xBFF0..., while -1.0 (0xBFF0...)
      // becomes 0x400FFFFFFFFFFFFF, below every positive key.
      if ((bytes[0] & 0x80) == 0) {
        bytes[0] = ((byte)(bytes[0] | 0x80));
      } else {
        for (int i = 0; i < bytes.length; i++) {
          bytes[i] = ((byte)(bytes[i] ^ 0xFFFFFFFF));
        }
      }
      return bytes;

    case 91:
    case 92:
    case 93:
      Date date = ObjectArrayUtil.toDate(val, encoding);
      long longVal = DateUtil.toMillis(date);
      // Zero milliseconds skip the offset and encode as 0x8000000000000000. Otherwise the day
      // count is shifted left by 31 and added to a fixed offset, keeping only whole seconds.
      if (longVal != 0L) {
        long days = longVal / 86400000L;
        long seconds = longVal % 86400000L / 1000L;

        // Timestamps add 24855 per second plus a scaled fraction rounded on its last digit: 123
        // gives 12 and 128 gives 13, since only digits above 7 round up.
        if (type == 93) {
          long tenths = 10L * (11648L * seconds) / 86399L;
          tenths = tenths % 10L > 7L ? tenths / 10L + 1L : tenths / 10L;

          longVal = (days << 31) + (4702495534168932352L + (24855L * seconds + tenths));
        }
        else
        {
          longVal = (days << 31) + 4702495534168932352L;
        }
      }

      // Non-negative values get the top bit set and negative ones are complemented, which places
      // every negative key below every non-negative one.
      long dateKey = longVal >= 0L ? longVal | 0x8000000000000000L : ~longVal;

      return ByteUtil.longToBytes(dateKey);

    case 1112:
      // Money uses its stored value; other numbers are scaled by 10000 and truncated, so 1.5 gives
      // 15000, then mapped like integer keys.
      long centValue = val instanceof Money ? ((Money)val).getValue() : 

        (long)(ObjectArrayUtil.toNumber(val, encoding, null) * 10000.0D);

      long moneyKey = centValue >= 0L ? centValue | 0x8000000000000000L : centValue & 0x7FFFFFFFFFFFFFFFL;

      return ByteUtil.longToBytes(moneyKey);
    }

    throw SQLState.SQLException(new StringBuffer().append("Failed to transfer class ").append(val.getClass().getName()).append(": ").append(val).append(" to byte[] because data type is ").append(type).append(".").toString(), 139264);
  }
}
