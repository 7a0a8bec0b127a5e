package com.valsalia.sql.dbf;

import com.valsalia.concurrent.AbstractFileAccess;
import com.valsalia.engine.JoinBlock;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.SQLState;
import com.valsalia.global.TextCodec;
import com.valsalia.global.ValueChecker;
import com.valsalia.sql.common.SqlTypes;

import java.sql.SQLException;
import java.sql.Types;

/**
 * An NTX index file: one key, the 1024-byte header DBFIndex.writeNtxHeader writes (signature at
 * 0, a change counter at 2, the root page at 4, the free page at 8, the entry size at 12, the key
 * length at 14, its decimals at 16, the keys a page holds at 18, the key expression at 22, unique
 * at 278, descending at 280, the filter at 282), then 1024-byte NtxIndexNode pages. Written from its
 * callers: DBFIndex opens it for NTX files and rewrites its header with keyOffset, NtxIndexNode reads
 * entrySize and maxCount, syncCursor rereads the change counter of a locked file.
 */
class IndexFile extends DbfIndexBase {

  private static final int PAGE_SIZE = 1024;

  /** The bytes of one entry: child page, record number, key. */
  protected int entrySize;

  /** The most keys a page holds. */
  protected int maxCount;

  /** The key's decimals. */
  protected int keyOffset;

  private int typeCode = -80298029;
  private boolean dirty;

  protected IndexFile(AbstractFileAccess[] files, int index, String charset, short codePage)
      throws SQLException {
    super(files, index, 0, null, 1, charset, codePage);
    reload();
  }

  @Override
  protected void reload() throws SQLException {
    buffer = new byte[PAGE_SIZE];
    getFile().readAt(0L, buffer);
    if (buffer[0] != 6)
      throw SQLState.SQLException("Unknown index file version", 786691);
    position = ByteUtil.readInt(buffer, 4, 4);
    entrySize = ByteUtil.readInt(buffer, 12, 2);
    keyLength = ByteUtil.readInt(buffer, 14, 2);
    keyOffset = ByteUtil.readInt(buffer, 16, 2);
    maxCount = ByteUtil.readInt(buffer, 18, 2);
    keyType = buffer[278] != 0 ? 2 : 1;
    descending = new boolean[] {buffer[280] != 0};
    expressionText = text(22);
    expressionText2 = text(282);
    typeCode = -80298029;
    parseIndexExpressions(tableName, true);
    cursor = new NtxIndexNode(this);
  }

  private String text(int offset) {
    String s = TextCodec.decode(ArrayUtil.copyUntil(buffer, offset, 256, (byte) 0), tableName).trim();
    return s.length() == 0 ? null : s;
  }

  /** The key's SQL type, from the key expression on first use. */
  @Override
  protected int getRecordCount() {
    if (typeCode == -80298029) typeCode = SqlTypes.typeOf(expression);
    return typeCode;
  }

  /** A page for a node: the free page when there is one, else a new one at the end of the file. */
  @Override
  protected synchronized int getFieldCount() throws SQLException {
    int page = ByteUtil.readInt(buffer, 8, 4);
    if (page == 0 || fileLocked) return alignFileLength(PAGE_SIZE);
    seekRecord(0);
    return page;
  }

  /** Keeps page as the free page. */
  @Override
  protected synchronized void seekRecord(int page) {
    ByteUtil.writeInt(page, buffer, 8, 4);
    dirty = true;
  }

  /** Writes the header when it changed; changed, a locked file's counter moves on for the others. */
  @Override
  protected synchronized boolean findNext(boolean changed) throws SQLException {
    if (fileLocked && changed) {
      buffer[2]++;
      dirty = true;
    }
    if (!dirty) return false;
    getFile().writeAt(0L, buffer);
    dirty = false;
    return true;
  }

  /** Inserts the sorted keys one by one below the root. */
  @Override
  protected void writeKey(JoinBlock keys) throws SQLException {
    ExprNode root = syncCursor();
    byte[] recordNo = new byte[4];
    for (int i = 0; i < keys.size(); i++) {
      byte[] key = new byte[keyLength];
      keys.readKey(i, key);
      keys.readRecordNo(i, recordNo, 0);
      root.lookup(new byte[][] {key, key}, ByteUtil.readInt(recordNo, 0, 4));
      root.flushPending();
    }
    findNext(true);
  }

  /**
   * The key as the NTX file holds it, text that sorts as the values do: a number right-aligned
   * with keyOffset decimals, a date as yyyymmdd, a logical as T or F, anything else its text; all
   * padded with spaces to keyLength.
   */
  @Override
  protected byte[] computeIndexValue(int keyType, Object value, String charset) throws SQLException {
    String text;
    if (value == null) {
      text = "";
    } else {
      switch (getRecordCount()) {
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.REAL:
      case Types.INTEGER:
        text = String.format(java.util.Locale.ROOT, "%" + keyLength + "." + keyOffset + "f",
            ValueChecker.toDouble(value, charset, null));
        break;
      case Types.DATE:
      case Types.TIMESTAMP:
        text = new java.text.SimpleDateFormat("yyyyMMdd").format(ValueChecker.toDate(value, charset));
        break;
      case Types.BIT:
      case Types.BOOLEAN:
        text = ValueChecker.toBoolean(value) ? "T" : "F";
        break;
      default:
        return padRight(ValueChecker.toBytes(value, charset), keyLength, (byte) ' ');
      }
    }
    return padRight(TextCodec.encode(text, charset), keyLength, (byte) ' ');
  }
}
