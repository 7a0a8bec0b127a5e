package com.valsalia.sql.dbf;

import com.valsalia.concurrent.AbstractFileAccess;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.TextCodec;
import com.valsalia.global.ValueChecker;

import java.sql.SQLException;
import java.sql.Types;

/**
 * An NDX index file: the header block DBFIndex.writeNdxRoot writes (the root page at 0 and the
 * pages in use at 4, both in 512-byte blocks, the key length at 12, the keys a page holds at 14,
 * 1 at 16 for a numeric or date key, the entry size at 18, 64 at 23 for a unique key, the key
 * expression at 24), then 512-byte dbf/IndexNode pages. Written from its callers: DBFIndex opens
 * it for NDX files and rewrites its header at rootOffset, IndexNode reads entrySize and maxCount.
 */
class NumericIndex extends IndexFile {

  /** The size of the header and of a page. */
  protected int rootOffset;

  private boolean numeric;
  private boolean changed;

  protected NumericIndex(AbstractFileAccess[] files, int index, String charset, short codePage)
      throws SQLException {
    super(files, index, charset, codePage);
  }

  @Override
  protected void reload() throws SQLException {
    rootOffset = 512;
    buffer = new byte[rootOffset];
    getFile().readAt(0L, buffer);
    position = ByteUtil.readInt(buffer, 0, 4) * rootOffset;
    keyLength = ByteUtil.readInt(buffer, 12, 2);
    maxCount = ByteUtil.readInt(buffer, 14, 2);
    numeric = (buffer[16] & 1) != 0;
    entrySize = ByteUtil.readInt(buffer, 18, 2);
    keyType = buffer[23] == 64 ? 2 : 1;
    descending = new boolean[] {false};
    String expr = TextCodec.decode(ArrayUtil.copyUntil(buffer, 24, 488, (byte) 0), tableName).trim();
    expressionText = expr.length() == 0 ? null : expr;
    parseIndexExpressions(tableName, true);
    cursor = new IndexNode(this, rootOffset);
  }

  /** A new page at the end of those in use, as a byte offset. */
  @Override
  protected synchronized int getFieldCount() throws SQLException {
    int page = ByteUtil.readInt(buffer, 4, 4);
    ByteUtil.writeInt(page + 1, buffer, 4, 4);
    changed = true;
    return page * rootOffset;
  }

  /** NDX keeps no free pages: a page a node gives up stays unused. */
  @Override
  protected void seekRecord(int page) {
  }

  @Override
  protected synchronized boolean findNext(boolean remove) throws SQLException {
    if (!changed) return false;
    getFile().writeAt(0L, buffer);
    changed = false;
    return true;
  }

  /**
   * A numeric or date key as eight bytes that sort as the values do (the double's bits with the
   * sign bit set, all bits inverted for a negative; null zero bytes, first), anything else as its text padded with spaces
   * to keyLength.
   */
  @Override
  protected byte[] computeIndexValue(int keyType, Object value, String charset) throws SQLException {
    if (!numeric) return super.computeIndexValue(keyType, value, charset);
    if (value == null) return new byte[8];
    double d = getRecordCount() == Types.DATE || getRecordCount() == Types.TIMESTAMP
        ? ((java.util.Date) ValueChecker.toDate(value, charset)).getTime()
        : ValueChecker.toDouble(value, charset, null);
    byte[] key = ByteConverter.doubleToBytes(d);
    if ((key[0] & 0x80) == 0) {
      key[0] |= (byte) 0x80;
    } else {
      for (int i = 0; i < key.length; i++) key[i] = (byte) ~key[i];
    }
    return key;
  }
}
