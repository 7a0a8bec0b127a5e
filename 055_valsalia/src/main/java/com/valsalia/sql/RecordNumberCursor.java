package com.valsalia.sql;

import com.valsalia.global.ByteUtils;
import com.valsalia.global.IntList;

/**
 * RecordNumberCursor is a cursor over a list of record numbers
 */
public class RecordNumberCursor
    extends ChunkedSource {

  /**
   * List of record numbers
   */
  protected IntList buffer;

  /**
   * @param name
   *            Name of this cursor
   * @param buffer
   *            List of record numbers
   * @param flag
   *            Mode of cursor
   */
  public RecordNumberCursor(String name, IntList buffer, int flag) {
    super(name, flag, buffer.size());
    this.buffer = buffer;
  }

  /**
   * To construct a cursor from the chunks of a blob, each chunk holding a
   * record number
   *
   * @param blob
   *            Chunks to convert
   */
  public RecordNumberCursor(ChunkedBlob blob) {
    super(blob.name, blob.mode, blob.chunkCount());
    // Holding the blob's lock keeps the chunk count and chunk reads consistent with other code
    // that synchronizes on the same blob.
    synchronized (blob) {
      int elem;
      buffer = new IntList(blob.chunkCount());
      for (int i = 0; i < blob.chunkCount(); i++) {
          // Each chunk is decoded into one int record number.
          elem = ByteUtils.bytesToInt(blob.chunks.get(i));
        buffer.add(elem);
      }
    }
  }

  /**
   * @param name
   *            Name of the new cursor
   * @return New cursor having no elements
   */
  public static final RecordNumberCursor createEmpty(String name) {
    // Mode 0 with an empty list.
    return new RecordNumberCursor(name,new IntList(0),0);
  }

  /**
   * @return Count of record numbers within this cursor
   */
  public int chunkCount() {
    return buffer.size();
  }

  /**
   * @return Count of bytes of the backing array
   */
  public int totalLength() {
    // Four bytes per int, counted over the backing array's length rather than chunkCount(). For
    // example, an array of 16 ints gives 64.
    return buffer.getArray().length << 2;
  }

  /**
   * @return Record number at the current position
   */
  protected int chunkLength() {
      return buffer.get(index);
  }

  /**
   * @param index
   *            Subscript of current item
   * @return Stream over the record numbers
   */
  public RowListCursor openStream(int index) {
    return new ArrayValueList(buffer, true, typeCode(this, index));
  }

  /**
   * To intersect two cursors
   *
   * @param name
   *            Logical identifier of resulting cursor
   * @param first
   *            First operand for intersection
   * @param second
   *            Second operand for intersection
   * @return Instance containing row entries contained by both operands
   */
  protected static final RecordNumberCursor concat(String name, RecordNumberCursor first,
      RecordNumberCursor second) {
    // The result keeps first's mode; second's mode is ignored.
    return new RecordNumberCursor(name, IntList
        .intersect(first.buffer, second.buffer), first.mode);
  }

  /**
   * To intersect a cursor and a bit vector
   *
   * @param name
   *            Logical identifier of resulting cursor
   * @param first
   *            First operand for intersection
   * @param second
   *            Second operand for intersection
   * @return Instance containing row entries contained by both operands
   */
  protected static final RecordNumberCursor concatWith(String name, RecordNumberCursor first,
      BitmapCursor second) {
    // The bit vector is turned into an int list before intersecting. The result keeps first's mode.
    return new RecordNumberCursor(name, IntList
        .intersect(first.buffer, second.bitmap.toIntList()), first.mode);
  }

  /**
   * To intersect a cursor and a record ID set
   *
   * @param name
   *            Logical identifier of resulting cursor
   * @param first
   *            First operand for intersection
   * @param second
   *            Second operand for intersection
   * @return Instance containing row entries contained by both operands
   */
  protected static final RecordNumberCursor concatLeft(String name, RecordNumberCursor first,
      RowidScope second) {
    // The result keeps first's mode.
    return new RecordNumberCursor(name, RowIdSet
        .retainContained(first.buffer, second.rangeList), first.mode);
  }

  /**
   * To intersect a record ID set and a cursor
   *
   * @param name
   *            Logical identifier of resulting cursor
   * @param first
   *            First operand for intersection
   * @param second
   *            Second operand for intersection
   * @return Instance containing row entries contained by both operands
   */
  protected static final RecordNumberCursor concatRightOf(String name, RowidScope first,
      RecordNumberCursor second) {
    // Here first is the RowidScope, so its mode is the one kept.
    return new RecordNumberCursor(name, RowIdSet
        .retainMembers(first.rangeList, second.buffer), first.mode);
  }
}
