/*
 * Base for one index tag stored in a file of an IndexTable. It holds the tag's page buffer, file
 * offset, row count and order, and a parent link to the tag that owns the file header. The file
 * channel is picked by fileSlot from the owner's handles. Subclasses supply the data type, the
 * free-space head pointer and page flushing. This class builds a search key by encoding a value
 * and passing it through transformKey, then hands the key pair to the cursor to seek.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.FileAccessBase;
import com.valsalia.concurrent.FileRegion;
import com.valsalia.global.SQLState;
import com.valsalia.sql.BinaryEncoder;
import com.valsalia.sql.ExpressionCompiler;

import java.sql.SQLException;

abstract class IndexDefinition extends BinaryEncoder {

  public byte[] page;
  public int pageOffset = 0;
  public int rowCount = 0;
  public int order = 0;
  protected IndexTable owner = null;
  protected int fileSlot;
  protected int updateCount = 0;
  protected int lastRow = 0;
  /**
   * Set for tags held inside a container file; IndexPage passes free-space and flush calls up to
   * it.
   */
  protected IndexDefinition parent = null;
  /**
   * Null until a caller assigns one, as openIndexes does with a BTreeNode; seekKey and
   * seekKeyAfter call it directly.
   */
  protected IndexScanner cursor = null;

  protected IndexDefinition(IndexTable owner, int fileSlot, int offset, IndexDefinition parent, byte[] data, int order) throws SQLException {
    this.owner = owner;
    this.fileSlot = fileSlot;
    this.pageOffset = offset;
    this.parent = parent;
    // load runs before order is assigned, so it sees order still at 0.
    load(data);
    this.order = order;
  }

  /** Takes the tag name from the bytes the index file keeps it in, or none without them. */
  protected void load(byte[] data) {
    if (data != null) {
      name = com.valsalia.global.BytesDecoder.decode(data, 0, data.length, "ISO8859_1");
    }
  }

  protected FileAccessBase getChannel() {
    return owner.handles[fileSlot];
  }

  protected IndexDefinition getRoot() {
    // A tag with no parent is its own root; otherwise the direct parent is returned without
    // walking any higher.
    return parent == null ? this : parent;
  }

  protected abstract int getDataType();

  protected abstract int getHeadPointer() throws SQLException;

  protected abstract void setHeadPointer(int pos) throws SQLException;

  protected abstract boolean flushPage() throws SQLException;

  protected IndexScanner getCursor() {
    return cursor;
  }

  /**
   * Acquires a region over the first 512 bytes of the index file; fails when
   * another process holds it.
   */
  protected FileRegion readPage(boolean exclusive, int flag) throws SQLException {
    try {
      // The flag is passed through unchanged; an SQLException from createRegion is replaced by the
      // locking message with code 270338 and is not chained.
      return getChannel().createRegion(null, 0L, 512L, exclusive, flag);
    } catch (SQLException e) {
      throw SQLState.SQLException("Index file " + getChannel() + " has been locked by another process", 270338);
    }
  }

  protected void compileExpressions(String encodeType) throws SQLException {
    try {
      if (expression != null) compiledExpression = ExpressionCompiler.evaluate(0, expression.toCharArray(), encodeType);
      if (filterExpression != null) compiledFilter = ExpressionCompiler.evaluate(0, filterExpression.toCharArray(), encodeType);
    } catch (SQLException x) {
      // While compiledExpression is still null the message names expression, otherwise it names
      // filterExpression; the cause is chained below.
      SQLException e = SQLState.SQLException("Can't parse index expression " + (compiledExpression == null ? expression : filterExpression), 270336);
      e.setNextException(x);
      throw e;
    }
  }

  /**
   * Right-aligns value in maxWidth bytes and fills the leading gap with padByte; a longer value
   * keeps only its first maxWidth bytes. Example: {'a','b'}, width 4, pad 0x20 gives
   * 0x20,0x20,'a','b'.
   */
  protected static final byte[] padLeft(byte[] value, int maxWidth, byte padByte) {
    byte[] result = new byte[maxWidth];
    int width = value.length <= maxWidth ? value.length : maxWidth;
    int offset = maxWidth - width;
    System.arraycopy(value, 0, result, offset, width);
    for (int i = 0; i < offset; i++)
       result[i] = padByte;
    return result;
  }

  /**
   * Left-aligns value and fills the tail with padByte, then walks back from the last copied byte,
   * turning stripByte into padByte until it meets a byte that is neither. Example: "ab  " at width
   * 5 with strip 0x20 and pad 0 gives 'a','b',0,0,0.
   */
  protected static final byte[] padRight(byte[] value, int maxWidth, byte stripByte, byte padByte) {
    byte[] result = new byte[maxWidth];
    int width = value.length <= maxWidth ? value.length : maxWidth;
    System.arraycopy(value, 0, result, 0, width);
    for (int i = width; i < maxWidth; i++)
       result[i] = padByte;
    for (int i = width - 1; i >= 0; i--) {
      if (result[i] == stripByte) {
        result[i] = padByte;
      } else if (result[i] != padByte) {
        break;
      }
    }
    return result;
  }

  /**
   * Slot 0 holds the encoded value and slot 1 the same value after transformKey. The base
   * transformKey returns its input, so both slots share one array unless a subclass overrides it.
   */
  protected byte[][] computeKey(Object value, String encoding) throws SQLException {
    try {
      byte[][] result = new byte[2][];
      result[0] = encode(value, encoding);
      result[1] = transformKey(result[0]);
      return result;
    } catch (SQLException x) {
      SQLException e = SQLState.SQLException("Failed to calculate index value for index expression " + expression, 393216);
      e.setNextException(x);
      throw e;
    }
  }

  protected byte[] transformKey(byte[] value) throws SQLException {
    return value;
  }

  protected boolean seekKey(Object key, int pos, String encoding) throws SQLException {
    return cursor.seek(computeKey(key, encoding), pos);
  }

  protected boolean seekKeyAfter(Object key, int pos, String encoding) throws SQLException {
    return cursor.advance(computeKey(key, encoding), pos);
  }
}
