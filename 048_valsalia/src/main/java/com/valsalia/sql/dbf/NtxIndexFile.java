/*
 * Reads and maintains the header block of an NTX index file, which the constructor loads into
 * rawData. From it the constructor takes the key length, entry size, per-page item limit,
 * uniqueness bit and key expression text. readValue hands out pages, either popping the free list
 * threaded through freed blocks or appending at nextFree, and seek pushes a freed page back. Both
 * methods only mark the header dirty, and isValid later writes it back.
 */
package com.valsalia.sql.dbf;

import com.valsalia.util.ByteCodec;
import com.valsalia.util.CharArrays;
import com.valsalia.expr.ValueOps;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * XBase NTX index file.
 */
class NtxIndexFile extends DbfIndexNode {
  static final int NULL_OFFSET = 0; // NULL offset
protected static final int BLOCK_SIZE = 1024; // NTX block size
  static final int PAD_LEFT_FLAG = 393224; // 00060008H
  static final int PAD_RIGHT_FLAG = 393217; // 00060001H
  protected int recordCount; // header signature, compared with PAD_LEFT_FLAG for key padding
  protected int decimalCount = 0; // Decimal digit points for numerical data type index fields

  private int sqlTypeCache = -9999;
  /**
   * Computed once from cachedValue and reused; -9999 marks it as not yet computed.
   */
  protected int getType() {
    if (sqlTypeCache == -9999) {
      sqlTypeCache = ValueOps.getSqlType(cachedValue);
    }
    return sqlTypeCache;
  }

  private boolean dirty = false; // header File has been modified
  private int freeHead = NULL_OFFSET; // Free area head
  private int nextFree = 0; // End of indexFile

  // Takes a block from the free list, or else from the end of the file.
  protected synchronized int readValue() throws SQLException {
    int offset;
    if (freeHead == NULL_OFFSET) {
      offset = nextFree;
      nextFree += BLOCK_SIZE;
    }
    else {
      offset = freeHead;
      // The link stored at the start of the head block is read straight into header bytes 8..11,
      // so the header already holds the new head when isValid writes it.
      getFile().readAt(freeHead, rawData, 8, 4);
      freeHead = ByteCodec.readIntLE(rawData, 8, 4);
      dirty = true;
    }
    return offset;
  }

  // Puts a block at the head of the free list.
  protected synchronized void seek(int offset) throws SQLException {
    if (freeHead != NULL_OFFSET) {
      // Header bytes 8..11 still hold the current head, so writing them into the freed block links
      // it in front of the old list.
      getFile().writeAt(offset, rawData, 8, 4);
    }
    freeHead = offset;
    ByteCodec.writeIntLE(freeHead, rawData, 8, 4);
    dirty = true;
  }

  /**
   * Writes the header buffer back at rowCount only when readValue or seek changed it, and returns
   * whether a write happened.
   */
  protected synchronized boolean isValid() throws SQLException {
    if (dirty) {
      getFile().writeFully(rowCount, rawData);
      dirty = false;
      return true;
    }
    return false;
  }

  protected NtxIndexFile(DBFIndex database, int offset, int openMode,
                         String encoding) throws
      SQLException {
    super(database, offset, openMode, null, null, 1);
    rawData = new byte[BLOCK_SIZE];
    nextFree = (int) getFile().size();
    getFile().readFully(rowCount, rawData);
    recordCount = ByteCodec.readIntBE(rawData, 0, 3);
    columnCount = ByteCodec.readIntLE(rawData, 4, 4);
    freeHead = ByteCodec.readIntLE(rawData, 8, 4);
    length = ByteCodec.readIntLE(rawData, 14, 2);
    state = 8 + length;
    decimalCount = ByteCodec.readIntLE(rawData, 16, 2);
    mode = ByteCodec.readIntLE(rawData, 18, 2);
    // A page needs a 2-byte count, mode+1 two-byte slots and mode+1 entries of state bytes. With
    // key length 10 (state 18), mode 50 needs 4+100+51*18 = 1022 bytes and fits, while mode 51
    // needs 1042 and is rejected.
    if (mode < 1 || 4 + (mode << 1) + (mode + 1) * state > BLOCK_SIZE) {
      throw SQLState.SQLException(
        "Invalid NTX index header: key length " + length +
        ", max items " + mode, 143360);
    }

    // Bit 0 of byte 278 marks a unique index; NtxIndexNode.insertKey checks for duplicates only
    // when sqlType is nonzero.
    if ( (rawData[278] & 0x01) != 0) {
      sqlType = 1;
    }
    else {
      sqlType = 0;
    }

    // The key expression is the NUL-terminated text in bytes 22..277, and it is left unset when
    // byte 22 is already zero.
    int n = 22;
    for (; n < 278; n++) {
      if (rawData[n] == 0) {
        break;
      }
    }
    if (n > 22) {
      sqlText = CharArrays.decodeBytes(rawData, 22, n - 22, encoding);
    }
    parseIndexExpressions(encoding, false);
  }

  protected static DbfIndexNode[] openIndexes(DBFIndex table, int openMode,
                          String encoding) throws SQLException {
    DbfIndexNode[] indexes = new DbfIndexNode[1];
    indexes[0] = new NtxIndexFile(table, openMode, 0, encoding);
    indexes[0].linkedField = new NtxIndexNode( (NtxIndexFile) indexes[0]);
    return indexes;
  }
}
