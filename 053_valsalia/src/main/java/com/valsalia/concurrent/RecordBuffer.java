package com.valsalia.concurrent;

import java.util.Arrays;

/**
 * Records of one fixed length kept in order, as the index builders queue the entries of an upper
 * level: add copies a record in, get copies one out. The records are held in memory, in blocks of
 * blockRecords; bufferSize is the builder's size hint.
 */
public class RecordBuffer {

  private final int recordLength;
  private final int blockRecords;
  private byte[][] blocks = new byte[1][];
  private int size;

  public RecordBuffer(int recordLength, int bufferSize, int blockRecords) {
    this.recordLength = recordLength;
    this.blockRecords = Math.max(blockRecords, 1);
  }

  public int size() {
    return size;
  }

  public void add(byte[] record) {
    int block = size / blockRecords;
    if (block == blocks.length) blocks = Arrays.copyOf(blocks, block * 2);
    if (blocks[block] == null) blocks[block] = new byte[blockRecords * recordLength];
    System.arraycopy(record, 0, blocks[block], (size % blockRecords) * recordLength, recordLength);
    size++;
  }

  /** Copies the record at index into record. */
  public void get(int index, byte[] record) {
    if (index < 0 || index >= size) throw new IndexOutOfBoundsException(index + " of " + size);
    System.arraycopy(blocks[index / blockRecords], (index % blockRecords) * recordLength, record, 0,
        recordLength);
  }

  /** Drops the records. */
  public void close() {
    blocks = new byte[1][];
    size = 0;
  }
}
