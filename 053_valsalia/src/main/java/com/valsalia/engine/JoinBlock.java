package com.valsalia.engine;

import java.sql.SQLException;

/**
 * The sorted keys an index is built from in one pass: for each of size() entries its key and its
 * record (the record number and the key, as the index entry holds them). The index columns'
 * writeKey hands it to their root node's bulk build (IndexPage, BTreeNode, ChildIndexNode,
 * sql/IndexNode); bufferSize is the size the builders give the RecordBuffer of their upper levels.
 */
public interface JoinBlock {

  int size();

  int bufferSize();

  void readKey(int index, byte[] key) throws SQLException;

  void readRecord(int index, byte[] record) throws SQLException;

  /** The key at index into buf from offset on (dbf/IndexNode's entries hold it from byte 8). */
  void readKey(int index, byte[] buf, int offset) throws SQLException;

  /** The record number at index, four bytes into buf at offset. */
  void readRecordNo(int index, byte[] buf, int offset) throws SQLException;
}
