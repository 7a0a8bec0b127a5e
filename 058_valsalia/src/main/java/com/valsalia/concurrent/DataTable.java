package com.valsalia.concurrent;

import com.valsalia.util.ByteUtils;
import com.valsalia.util.ObjectList;
import com.valsalia.util.SeekableNavigator;
import java.io.File;
import java.sql.SQLException;

/** Fixed-length record table that supports sequential access, locate, and disk-backed sorting paths. */
public class DataTable implements SeekableNavigator {

  /** Total number of stored records tracked by this table. */
  protected transient int c_nRecordCount;

  /** Number of distinct keys tracked by the in-memory index. */
  protected transient int c_nKeyCount;

  /** Backing file used for disk blocks when the table spills out of memory. */
  private File c_fnTemp;

  /** Pending sorted blocks that must be merged before iteration or index construction. */
  private ObjectList c_olSorted;

  /** Current disk block holding spilled record data. */
  private FileBlock c_dcData = null;

  /** Parent table borrowed for composite access patterns. */
  private DataTable c_dtParent = null;

  /** Current disk block holding spilled index data. */
  private FileBlock c_dcIndex = null;
  private static final int INT_SIZE = 4;
  
  /** In-memory index storing the starting record offset for each group. */
  private int[] c_arrRecordCount = null;

  /** Fixed record length in bytes. */
  private int c_nRecordSize;

  /** Fixed key length within each record. */
  private int c_nKeySize;

  /** Working mode for the table. */
  private int c_nMode;

  /** In-memory table buffer holding the appended records. */
  private byte[] c_arrTableBuffer;

  /** Start offset of the in-memory table buffer. */
  private int c_nTableOffset;

  /** Capacity of the in-memory table buffer. */
  private int c_nTableCapacity;

  /** Number of bytes currently committed in the in-memory table area. */
  private int c_nUsedSize;

  /** Number of bytes currently staged for the active block. */
  private int c_nPendingSize;

  /** Shared work buffer reused by run writing and merge operations. */
  private byte[] c_arrWorkBuffer;

  /** Start offset of the run and merge work area inside the shared buffer. */
  private int c_nSortOffset;

  /** Capacity of the run and merge work area. */
  private int c_nSortCapacity;

  /** Buffer backing the final merged data block. */
  private byte[] c_arrSortBuffer;

  /** Start offset of the final data block area inside the shared buffer. */
  private int c_nWorkOffset;

  /** Capacity of the final data block area. */
  private int c_nWorkCapacity;

  /** Optional index work area used when building key groups. */
  private byte[] c_arrIndexBuffer;

  /** Start offset of the index work area inside the shared buffer. */
  private int c_nIndexOffset;

  /** Capacity of the index work area. */
  private int c_nIndexCapacity;

  /** Scratch buffer used for record swaps and lookups. */
  private byte[] c_arrBlockBuffer;

  /** Start offset of the scratch record area inside the shared buffer. */
  private int c_nBlockOffset;

  /** Size of the scratch record area. */
  private int c_nBlockSize;

  /** Scratch buffer holding the current key and index entries. */
  private byte[] c_arrTemporaryBuffer;

  /** Start offset of the scratch area inside the shared buffer. */
  private int c_nTemporaryOffset;

  /** Extra size reserved for the temporary area. */
  private int c_nTemporarySize;

  /** Current record position within the table. */
  private transient int c_nRecordIndex;

  /** Current key index within the table. */
  private transient int c_nKeyIndex;

  /** Number of records in the current key group. */
  int c_nDuplicateRemaining = 0;
  /** Zero-based position of the current record inside the key group. */
  int c_nDuplicateIndex = 0;

  public DataTable(int mode, int recordSize, int keySize, File tempFile,
      int transferCount, int pieceCount) {
    c_nMode = mode;
    c_nRecordSize = recordSize;
    c_nKeySize = keySize;
    c_fnTemp = tempFile;
    // pieceCount is rounded up to a multiple of 3 (10 becomes 12) because the merge splits the
    // sort area into three equal thirds. Each third must hold whole records for the
    // buffer-relative offsets in mergeBlocks.
    if (pieceCount % 3 != 0) {
      pieceCount = pieceCount / 3 * 3 + 3;
    }
    c_olSorted = ObjectList.createList();
    c_nTableCapacity = recordSize * transferCount;
    c_nSortCapacity = c_nWorkCapacity = recordSize * pieceCount;
    // Mode 50 keeps a group index of 4 bytes per entry, plus a temporary area for one key and one
    // 4-byte start.
    if (mode == 50) {
      c_nTemporarySize = keySize + 4;
      c_nIndexCapacity = pieceCount * 4;
    } else {
      c_nIndexCapacity = 0;
      c_nTemporarySize = 0;
    }
    c_nBlockSize = recordSize;

    // All areas share one array in this order: table, sort, work, index, block, temporary. Example
    // in mode 50 with recordSize 8, keySize 4, transferCount 100 and pieceCount 12: 800 + 96 + 96
    // + 48 + 8 + 8 = 1056 bytes.
    c_nTableOffset = 0;
    c_nSortOffset = c_nTableOffset + c_nTableCapacity;
    c_nWorkOffset = c_nSortOffset + c_nSortCapacity;
    c_nIndexOffset = c_nWorkOffset + c_nWorkCapacity;
    c_nBlockOffset = c_nIndexOffset + c_nIndexCapacity;
    c_nTemporaryOffset = c_nBlockOffset + c_nBlockSize;

    byte[] mb_ = new byte[c_nTableCapacity + c_nSortCapacity + c_nWorkCapacity
        + c_nIndexCapacity + c_nBlockSize + c_nTemporarySize];
    c_arrTemporaryBuffer = mb_;
    c_arrBlockBuffer = mb_;
    c_arrIndexBuffer = mb_;
    c_arrSortBuffer = mb_;
    c_arrWorkBuffer = mb_;
    c_arrTableBuffer = mb_;
    c_nPendingSize = 0;
    c_nUsedSize = 0;
  }

  /**
   * One-based record number. The cursor itself is zero-based, with -1 before the first record.
   */
  public int RECNO() {
    return c_nRecordIndex + 1;
  }

  public void append(byte[] record) throws SQLException {
    appendRecord(record, 0);
  }

  protected void appendRecord(byte[] record, int offset) throws SQLException {
    // In mode 49 with an existing data block, committed bytes are appended to that block first.
    // The pending records then move to the start of the buffer, freeing room before any spill.
    if (c_nUsedSize + c_nPendingSize + c_nRecordSize > c_nTableCapacity
        && c_nMode == 49) {
      if (c_dcData != null && c_nUsedSize > 0) {
        c_dcData.writeAt(c_dcData.length(), c_arrTableBuffer, 0, c_nUsedSize);
        System.arraycopy(c_arrTableBuffer, c_nUsedSize, c_arrTableBuffer, 0, c_nPendingSize);
        c_nUsedSize = 0;
      }
    }
    // If the buffer is still full, the pending records are sorted by key and written out as one
    // sorted run, and the buffer starts over.
    if (c_nUsedSize + c_nPendingSize + c_nRecordSize > c_nTableCapacity) {
      quickSort(c_arrTableBuffer, c_nTableOffset, 0,
          (c_nUsedSize + c_nPendingSize) / c_nRecordSize - 1, c_arrBlockBuffer, c_nBlockOffset,
          c_nRecordSize, c_nKeySize);
      writeGroup(c_arrTableBuffer, c_nTableOffset, 0,
          (c_nUsedSize + c_nPendingSize) / c_nRecordSize - 1);
      c_nPendingSize = 0;
      c_nUsedSize = 0;
    }
    System.arraycopy(record, offset, c_arrTableBuffer,
        c_nTableOffset + c_nUsedSize + c_nPendingSize, c_nRecordSize);
    c_nPendingSize += c_nRecordSize;
  }

  /**
   * Closes every run and block and drops the shared buffers, so the table cannot take records
   * afterwards. A parent table is reset too.
   */
  public void reset() {
    if (c_olSorted != null) {
      for (int i = 0; i < c_olSorted.size(); i++) {
        ((FileBlock) c_olSorted.get(i)).close();
      }
      c_olSorted = null;
      c_fnTemp = null;
      c_arrBlockBuffer = null;
      c_arrIndexBuffer = null;
      c_arrSortBuffer = null;
      c_arrWorkBuffer = null;
      c_arrTableBuffer = null;
    }
    if (c_dcData != null) {
      c_dcData.close();
      c_dcData = null;
    }
    if (c_dcIndex != null) {
      c_dcIndex.close();
      c_dcIndex = null;
    }
    if (c_dtParent != null) {
      c_dtParent.reset();
      c_dtParent = null;
    }
    if (c_arrRecordCount != null) {
      c_arrRecordCount = null;
    }
  }

  /**
   * Compares keyLength bytes as unsigned values in order, and the first differing pair decides. For
   * example, 0x80 against 0x7F gives 128 - 127 = 1. A zero length returns 0.
   */
  private static final int compareBytes(byte[] left, int leftOffset, byte[] right, int rightOffset, int keyLength) {
    int i = 0;
    while (true) {
      if (i++ == keyLength)
        return 0;
      byte b1 = left[leftOffset++];
      byte b2 = right[rightOffset++];
      if ((int) b1 == (int) b2)
        continue;
      return (b1 < 0 ? (int) b1 + 256 : (int) b1)
          - (b2 < 0 ? (int) b2 + 256 : (int) b2);
    }
  }

  protected void finalize() {
    reset();
  }

  protected int getCurrentRecordIndex() {
    if (c_dtParent != null)
      return c_dtParent.getCurrentRecordIndex();
    return c_nRecordIndex;
  }

  /** Reads the int stored after the key of the current record at the given slot. */
  public int locate(int index_) throws SQLException {
    // The whole current record is copied to the scratch area. Slot index_ is the big-endian int at
    // keySize + 4 * index_, so slot 0 follows the key directly.
    readBytes(c_nRecordIndex, 0, c_arrBlockBuffer, c_nBlockOffset, c_nRecordSize);
    int currentKey = ByteUtils.readIntBE(c_arrBlockBuffer, c_nBlockOffset
        + c_nKeySize + index_ * INT_SIZE, INT_SIZE);

    return currentKey;
  }

  public boolean go(int position) throws SQLException {
    // Positions are one-based. Out of range, the cursor parks before the first or after the last
    // record and false is returned; otherwise it moves position steps forward from the top.
    if (position < 1) {
      goTop();
      return false;
    }
    if (position > size()) {
      goBottom();
      return false;
    }
    goTop();
    return skip(position);
  }

  public void goBottom() {
    if (c_dtParent != null) {
      c_dtParent.goBottom();
    } else {
      // After the last record and key, mirroring -1 at the top.
      c_nRecordIndex = c_nRecordCount;
      c_nKeyIndex = c_nKeyCount;
    }
    c_nDuplicateRemaining = 0;
  }

  public void goTop() {
    if (c_dtParent != null) {
      c_dtParent.goTop();
    } else {
      c_nKeyIndex = -1;
      c_nRecordIndex = -1;
    }
    c_nDuplicateRemaining = 0;
  }

  public final int getKeyCount() {
    return c_nKeyCount;
  }

  private static void swapRanges(byte[] array, int offset1, int offset2, byte[] scratch, int scratchOffset, int length) {

    // Swaps length bytes at two offsets through the scratch area at scratchOffset, which must not
    // overlap either range.
    System.arraycopy(array, offset1, scratch, scratchOffset, length);
    System.arraycopy(array, offset2, array, offset1, length);

    System.arraycopy(scratch, scratchOffset, array, offset2, length);
  }

  public boolean isGroupEnd() {
    // Without any index this is always true. With one, it is true only on the first record of a
    // non-empty key group.
    return (c_dcIndex == null && c_arrRecordCount == null)
        || (c_nDuplicateIndex == 0 && c_nDuplicateRemaining > 0);
  }

  private static void insertionSort(byte[] data, int pos,
      int low, int high, byte[] scratch, int scratchOffset,
      int recordSize, int keyLength) {
    // Sorts records with indices low..high inclusive, each recordSize bytes long, on their first
    // keyLength bytes. The strict less-than keeps equal keys in input order. The record being
    // inserted is held in the scratch area.
    int inc = low + 1;
    while (inc <= high) {
      System.arraycopy(data, pos + inc
          * recordSize, scratch, scratchOffset, recordSize);
      int j;
      for (j = inc; j > low
          && compareBytes(scratch, scratchOffset, data, pos + (j - 1)
              * recordSize, keyLength) < 0; j--) {
        System.arraycopy(data, pos + (j - 1)
            * recordSize, data, pos + j
            * recordSize, recordSize);
      }
      System.arraycopy(scratch, scratchOffset,
          data, pos + j
              * recordSize, recordSize);
      inc++;
    }
  }

  private static void selectPivot(byte[] data, int pos,
      int low, int high, byte[] scratch, int scratchOffset, int recordSize, int keyLength) {
    // Median of three: orders the first, middle and last records, then moves the median to index
    // high - 1 as the pivot. Afterwards the first record is no greater and the last no less than
    // the pivot, which bounds both scans in quickSort.
    int middle = (low + high) / 2;
    int lowOffset = pos + low
        * recordSize;
    int highOffset = pos + high
        * recordSize;
    int middleOffset = pos + middle
        * recordSize;
    if (compareBytes(data, middleOffset, data, lowOffset,
        keyLength) < 0) {
      swapRanges(data, lowOffset, middleOffset, scratch, scratchOffset,
          recordSize);
    }
    if (compareBytes(data, highOffset, data,
        lowOffset, keyLength) < 0) {
      swapRanges(data, lowOffset, highOffset, scratch, scratchOffset,
          recordSize);
    }
    if (compareBytes(data, highOffset, data,
        middleOffset, keyLength) < 0) {
      swapRanges(data, middleOffset, highOffset, scratch, scratchOffset,
          recordSize);
    }
    swapRanges(data, middleOffset, pos + (high - 1)
        * recordSize, scratch, scratchOffset, recordSize);
  }

  private static void mergeBlocks(FileBlock file, byte[] firstBuffer,
      int firstOffset, int firstLength, FileBlock block, byte[] secondBuffer,
      int secondOffset, int secondLength, FileBlock file2,
      int recordSize, int keyLength, int mode)
      throws SQLException {
    long pos = 0;
    // The merge loops stop at the start of the last record, which is the length minus one record.
    long plen = file.length() - recordSize;
    int psize = firstLength / recordSize;
    long bpos = 0;
    long blen = block.length() - recordSize;
    int bsize = secondLength / recordSize;
    long bpos2 = (file2.length());
    // Merges two key-sorted runs into file2, appending after its current end. Ties take the record
    // from the first run, so equal keys keep their order. Offsets are buffer-relative: with
    // recordSize 8 and a 32-byte third, the record at byte 40 is record 5 and sits 5 % 4 * 8 = 8
    // bytes into the buffer.
    while (pos <= plen && bpos <= blen) {
      file.loadBlock(pos);
      block.loadBlock(bpos);
      int poff = firstOffset + (int) (pos / recordSize)
          % psize * recordSize;
      int boff = secondOffset + (int) (bpos / recordSize) % bsize
          * recordSize;
      int groups = compareBytes(firstBuffer, poff, secondBuffer, boff, keyLength);
      // In mode 55, equal keys emit only the record with the smaller trailing bytes (the second on
      // ties). Both inputs then advance, dropping the other record.
      if (groups == 0 && mode == 55) {
        if (compareBytes(firstBuffer, poff + keyLength, secondBuffer, boff + keyLength,
            recordSize - keyLength) < 0) {
          file2.writeAt(bpos2, firstBuffer, poff,
              recordSize);
        } else {
          file2.writeAt(bpos2, secondBuffer, boff,
              recordSize);
        }
        pos += (recordSize);
        bpos += (recordSize);
      } else if (groups <= 0) {
        file2.writeAt(bpos2, firstBuffer, poff,
            recordSize);
        pos += (recordSize);
      } else {
        file2.writeAt(bpos2, secondBuffer, boff,
            recordSize);
        bpos += (recordSize);
      }
      bpos2 += (recordSize);
    }

    while (pos <= plen) {
      file.loadBlock(pos);
      file2.writeAt(bpos2,
          firstBuffer,
          firstOffset
              + (int) (pos / recordSize)
                  % psize * recordSize,
          recordSize);
      pos += (recordSize);
      bpos2 += (recordSize);
    }

    while (bpos <= blen) {
      block.loadBlock(bpos);
      file2.writeAt(bpos2,
          secondBuffer,
          secondOffset
              + (int) (bpos / recordSize)
                  % bsize * recordSize,
          recordSize);
      bpos += (recordSize);
      bpos2 += (recordSize);
    }
  }

  private static void quickSort(byte[] data, int pos,
      int low, int high, byte[] scratch, int scratchOffset,
      int recordSize, int keyLength) {
    // Ranges of fewer than four records go to insertion sort, since pivot selection and its
    // sentinels need at least four.
    if (low + 3 <= high) {
      selectPivot(data, pos, low, high,
          scratch, scratchOffset, recordSize, keyLength);
      int pivotOffset = pos + (high - 1)
          * recordSize;
      int i;
      int j;
      for (i = low, j = high - 1;;) {

        // The left scan stops at the pivot at the latest and the right scan at the first record,
        // so neither leaves the range.
        while (compareBytes(data, pos
            + (++i) * recordSize, data, pivotOffset,
            keyLength) < 0) {
        }

        while (compareBytes(data, pos
            + (--j) * recordSize, data,
            pivotOffset, keyLength) > 0) {
        }

        if (i < j) {
          swapRanges(data, pos
              + i * recordSize, pos
              + j * recordSize, scratch,
              scratchOffset, recordSize);
        } else {
          break;
        }
      }

      // Moves the pivot from index high - 1 into its final place between the two partitions.
      swapRanges(data, pos + i
          * recordSize, pos + (high - 1)
          * recordSize, scratch, scratchOffset, recordSize);

      quickSort(data, pos, low, i - 1,
          scratch, scratchOffset, recordSize, keyLength);
      quickSort(data, pos, i + 1,
          high, scratch, scratchOffset, recordSize, keyLength);
    } else {
      insertionSort(data, pos, low, high,
          scratch, scratchOffset, recordSize, keyLength);
    }
  }

  protected int readBytes(int recordNo, int dataLen, byte[] buffer, int offset, int length)
      throws SQLException {
    // Without a data block the records are still in the table buffer. Otherwise byte offset
    // recordNo * recordSize + dataLen is read through the block.
    if (c_dcData == null) {// 从内存取出数据
      System.arraycopy(c_arrTableBuffer, c_nTableOffset + recordNo * c_nRecordSize
          + dataLen, buffer, offset, length);
      return length;
    }
    return c_dcData.readAt(recordNo * c_nRecordSize + dataLen, buffer,
        offset, length);
  }

  public void setParent(DataTable parent_) {
    c_dtParent = parent_;
  }

  public int size() {
    return c_nRecordCount;
  }

  public boolean skip(int count) throws SQLException {
    // Without a group index the cursor moves by records. It is clamped to -1 or the record count
    // when it leaves the range.
    if (c_dcIndex == null && c_arrRecordCount == null) {
      c_nRecordIndex += count;
      if (c_nRecordIndex < 0 || c_nRecordIndex >= c_nRecordCount) {
        if (c_nRecordIndex < 0) {
          c_nRecordIndex = -1;
        } else {
          c_nRecordIndex = c_nRecordCount;
        }
        return false;
      }
      return true;
    }
    // Inside a group with records left after the current one, the step is spent within the group
    // first. Whatever exceeds the group end is carried on by a recursive call.
    if (c_nDuplicateRemaining > 0
        && c_nDuplicateIndex < c_nDuplicateRemaining - 1) {
      if (count >= 0) {
        if (c_nDuplicateRemaining - (c_nDuplicateIndex + 1) >= count) {
          c_nDuplicateIndex += count;
          c_nRecordIndex += count;
          return true;
        }
        int i = count - (c_nDuplicateRemaining - (c_nDuplicateIndex + 1));
        c_nDuplicateIndex = c_nDuplicateRemaining - 1;
        return skip(i);
      }
      if (c_nDuplicateIndex >= -count) {
        c_nDuplicateIndex += count;
        c_nRecordIndex += count;
        return true;
      }
      int i = count + c_nDuplicateIndex;
      c_nDuplicateIndex = c_nDuplicateRemaining - 1;
      return skip(i);
    }
    // Each step beyond the group moves one key. A zero step reports whether the cursor stands in a
    // group.
    if (count > 0) {
      c_nDuplicateRemaining = advanceKey(1);
    } else if (count >= 0) {
      return c_nDuplicateRemaining > 0;
    } else {
      c_nDuplicateRemaining = advanceKey(-1);
    }
    c_nDuplicateIndex = 0;
    if (c_nDuplicateRemaining <= 0)
      return false;
    // The step just taken counts once, and the rest continues recursively.
    if (count >= 0) {
      if (count == 1)
        return true;
      return skip(count - 1);
    }
    if (count == -1)
      return true;
    return skip(count + 1);
  }

  private int advanceKey(int count) throws SQLException {
    // With a parent, the key index is read from the first int after the key of the parent's
    // current record.
    if (c_dtParent != null) {
      if (c_dtParent.skip(count)) {
        c_nKeyIndex = c_dtParent.locate(0);
      } else {
        return 0;
      }
    } else {
      c_nKeyIndex += count;
    }
    if (c_nKeyIndex < 0 || c_nKeyIndex >= c_nKeyCount) {

      if (c_nKeyIndex < 0) {
        c_nKeyIndex = -1;
      } else {
        c_nKeyIndex = c_nKeyCount;
      }

      return 0;

    }
    // Returns the group size as the next group's start minus this one's, with the last group
    // ending at the record count. Example: starts 0, 3 and 7 with 10 records give sizes 3, 4 and
    // 3.
    if (c_dcIndex == null) {
      c_nRecordIndex = c_arrRecordCount[c_nKeyIndex];
      int i;
      if (c_nKeyIndex < c_nKeyCount - 1) {
        i = c_arrRecordCount[c_nKeyIndex + 1];
      } else {
        i = c_nRecordCount;
      }
      return i - c_nRecordIndex;
    }
    // On disk, each index entry is a 4-byte big-endian record number at keyIndex * 4.
    c_dcIndex.readAt(c_nKeyIndex * INT_SIZE, c_arrTemporaryBuffer,
        c_nTemporaryOffset, INT_SIZE);
    c_nRecordIndex = (int) ByteUtils.readLongBE(c_arrTemporaryBuffer,
        c_nTemporaryOffset, INT_SIZE);
    int i;
    if (c_nKeyIndex < c_nKeyCount - 1) {
      c_dcIndex.readAt((c_nKeyIndex + 1) * INT_SIZE, c_arrTemporaryBuffer,
          c_nTemporaryOffset, INT_SIZE);
      i = (int) ByteUtils.readLongBE(c_arrTemporaryBuffer,
          c_nTemporaryOffset, INT_SIZE);
    } else {
      i = c_nRecordCount;
    }
    return i - c_nRecordIndex;

  }

  public void buildIndex() throws SQLException {
    // On a recursive merge pass the buffer is already empty, so only the merge part below runs.
    if (c_nUsedSize + c_nPendingSize > 0) {
      if (c_nPendingSize > 0) {
        quickSort(c_arrTableBuffer, c_nTableOffset + c_nUsedSize,
            0, c_nPendingSize / c_nRecordSize - 1, c_arrBlockBuffer,
            c_nBlockOffset, c_nRecordSize, c_nKeySize);
        c_nUsedSize += c_nPendingSize;
        c_nPendingSize = 0;
      }
      // No run was spilled, so everything left fits in the buffer.
      if (c_olSorted.size() == 0) {// 只有一组化为一组
        if (c_dcData != null
            && c_nMode == 49) {

          c_dcData.writeAt(c_dcData.length(), c_arrTableBuffer, 0, c_nUsedSize);
          c_nUsedSize = 0;
          c_nRecordCount = (int) (c_dcData.length() / c_nRecordSize);
        } else {
          int nRecCount = c_nUsedSize / c_nRecordSize;
          c_nRecordCount = nRecCount;

          // Mode 55 keeps one record per key: the one whose bytes after the key are smallest, or
          // the earlier one on ties. The kept records are packed to the front of the buffer.
          if (c_nMode == 55) {

            c_nKeyCount = 0;
            int i = 0;
            int j = 1;
            while (j < nRecCount) {

              if (compareBytes(c_arrTableBuffer, c_nTableOffset + i
                  * c_nRecordSize, c_arrTableBuffer, c_nTableOffset + j
                  * c_nRecordSize, c_nKeySize) == 0) {

                if (compareBytes(c_arrTableBuffer,
                    c_nTableOffset + i * c_nRecordSize + c_nKeySize,
                    c_arrTableBuffer,
                    c_nTableOffset + j * c_nRecordSize + c_nKeySize,
                    c_nRecordSize - c_nKeySize) > 0) {
                  i = j;
                }
              } else {
                if (c_nKeyCount != i) {
                  System.arraycopy(c_arrTableBuffer, c_nTableOffset + i
                      * c_nRecordSize, c_arrTableBuffer, c_nTableOffset
                      + c_nKeyCount * c_nRecordSize, c_nRecordSize);
                }
                c_nKeyCount++;
                i = j;
              }
              j++;
            }
            if (c_nKeyCount != i) {
              System.arraycopy(c_arrTableBuffer, c_nTableOffset + i
                  * c_nRecordSize, c_arrTableBuffer, c_nTableOffset + c_nKeyCount
                  * c_nRecordSize, c_nRecordSize);
            }
            c_nKeyCount++;
            nRecCount = c_nKeyCount;
            c_nKeyCount = 0;
            c_nRecordCount = nRecCount;
            c_nUsedSize = c_nRecordCount * c_nRecordSize;
          } else if (c_nMode == 50) {

            // Mode 50 records the starting record index of each key group, and one slot per record
            // the buffer can hold is enough. Example: keys A A B C C give 0, 2, 3.
            if (c_arrRecordCount == null) {
              c_arrRecordCount = new int[c_nTableCapacity / c_nRecordSize];
            }
            c_nKeyCount = 0;
            int i = 0;
            int j = 1;
            while (j < nRecCount) {
              int compare = compareBytes(c_arrTableBuffer, c_nTableOffset + i
                  * c_nRecordSize, c_arrTableBuffer, c_nTableOffset + j
                  * c_nRecordSize, c_nKeySize);
              if (compare != 0) {
                c_arrRecordCount[c_nKeyCount++] = i;
                i = j;
              }
              j++;
            }
            c_arrRecordCount[c_nKeyCount++] = i;
          }
          return;
        }

      } else {
        // Runs already exist, so the sorted rest of the buffer becomes one more run.
        writeGroup(c_arrTableBuffer, c_nTableOffset, 0, c_nUsedSize
            / c_nRecordSize - 1);
        c_nUsedSize = 0;
        c_nPendingSize = 0;
      }
    }
    // One merge pass merges runs in pairs, each pair using the three thirds of the sort area for
    // two inputs and one output. An odd last run is carried over unchanged. Passes repeat until
    // one run is left.
    if (c_olSorted.size() > 0) {
      ObjectList fileList = ObjectList.createList(c_olSorted
          .size() / 2 + 1);
      int i = 0;
      while (i < c_olSorted.size() - 1) {
        FileBlock file = (FileBlock) c_olSorted.get(i);
        file.setBuffer(c_arrWorkBuffer, c_nSortOffset,
            c_nSortCapacity / 3);
        FileBlock block = (FileBlock) c_olSorted.get(i + 1);
        block.setBuffer(c_arrWorkBuffer, c_nSortOffset
            + c_nSortCapacity / 3, c_nSortCapacity / 3);
        FileBlock file2;
        // In mode 49 the last pair merges straight into the existing data block, so the pass
        // yields no run; that case is handled below.
        if (c_nMode == 49
            && c_dcData != null && c_olSorted.size() == 2) {

          file2 = c_dcData;
        } else {

          file2 = new FileBlock(c_fnTemp, c_arrWorkBuffer,
              c_nSortOffset + c_nSortCapacity / 3 * 2, c_nSortCapacity / 3);
        }
        mergeBlocks(file, c_arrWorkBuffer, c_nSortOffset,
            c_nSortCapacity / 3, block, c_arrWorkBuffer,
            c_nSortOffset + c_nSortCapacity / 3, c_nSortCapacity / 3,
            file2, c_nRecordSize, c_nKeySize, c_nMode);
        file.close();
        block.close();
        if (file2 != c_dcData) {
          file2.flush();
          fileList.append(file2);
        }
        i += 2;
      }
      if (i == c_olSorted.size() - 1) {
        fileList.append(c_olSorted.get(c_olSorted.size() - 1));
      }
      c_olSorted = fileList;
      if (c_olSorted.size() > 1) {
        buildIndex();
        return;
      }
      if (c_olSorted.size() == 0) {
        c_nRecordCount = (int) (c_dcData.length() / c_nRecordSize);
        return;
      }
      // The single remaining run becomes the data block, read through the work area.
      c_dcData = (FileBlock) c_olSorted.removeAt(0);
      c_dcData.setBuffer(c_arrSortBuffer, c_nWorkOffset, c_nWorkCapacity);
      c_nRecordCount = (int) (c_dcData.length() / c_nRecordSize);
      // Mode 50 writes the starting record number of each key group to an index block. The
      // temporary area holds the current group's key followed by a 4-byte slot. Example: keys A A
      // B give entries 0 and 2 and a key count of 2.
      if (c_nMode == 50) {
        if (c_dcIndex != null) {
          c_dcIndex.close();
        }
        c_nKeyCount = 0;
        c_dcIndex = new FileBlock(c_fnTemp, c_arrIndexBuffer, c_nIndexOffset,
            c_nIndexCapacity);
        long pos = 0;
        long len = c_dcData.length();
        if (len > 0) {
          c_dcData.readAt(pos, c_arrTemporaryBuffer, c_nTemporaryOffset,
              c_nKeySize);
          long pos2 = pos;
          pos += c_nRecordSize;
          // Record offsets inside the work area repeat every psize records, matching the block
          // alignment in loadBlock.
          int psize = c_nWorkCapacity / c_nRecordSize;
          while (pos < len) {
            c_dcData.loadBlock(pos);
            int poff = c_nWorkOffset + (int) (pos / c_nRecordSize)
                % psize * c_nRecordSize;
            int compare = compareBytes(c_arrTemporaryBuffer,
                c_nTemporaryOffset, c_arrSortBuffer, poff, c_nKeySize);
            if (compare != 0) {
              // 新的一组
              ByteUtils.writeLongBE(pos2 / c_nRecordSize,
                  c_arrTemporaryBuffer, c_nTemporaryOffset + c_nKeySize,
                  INT_SIZE);
              c_dcIndex.append(c_arrTemporaryBuffer, c_nTemporaryOffset
                  + c_nKeySize, INT_SIZE);
              System.arraycopy(c_arrSortBuffer, poff, c_arrTemporaryBuffer,
                  c_nTemporaryOffset, c_nKeySize);
              pos2 = pos;
              c_nKeyCount++;
            }
            pos += c_nRecordSize;
          }
          ByteUtils.writeLongBE(pos2 / c_nRecordSize,
              c_arrTemporaryBuffer, c_nTemporaryOffset + c_nKeySize,
              INT_SIZE);
          c_dcIndex.append(c_arrTemporaryBuffer, c_nTemporaryOffset
              + c_nKeySize, INT_SIZE);
          c_nKeyCount++;
        }
      }
    }
  }

  private void writeGroup(byte[] buffer, int offset,
      int low, int high) throws SQLException {
    // Writes records with indices low..high as a new run and queues it for merging. In mode
    // 55 only one record per key is written, chosen as in buildIndex.
    FileBlock file = new FileBlock(c_fnTemp, c_arrWorkBuffer,
        c_nSortOffset, c_nSortCapacity);
    if (c_nMode == 55) {
      int i = low;
      int j = low + 1;
      while (j <= high) {
        int compare = compareBytes(buffer, offset + i
            * c_nRecordSize, buffer, offset + j
            * c_nRecordSize, c_nKeySize);
        if (compare == 0) {

          if (compareBytes(buffer, offset + i
              * c_nRecordSize + c_nKeySize, buffer, offset + j
              * c_nRecordSize + c_nKeySize,
              c_nRecordSize - c_nKeySize) > 0) {
            i = j;
          }
        } else {
          file.append(buffer, offset + i * c_nRecordSize,
              c_nRecordSize);
          i = j;
        }
        j++;
      }
      file.append(buffer, offset
          + i * c_nRecordSize, c_nRecordSize);
    } else {
      file.append(buffer, offset
          + low * c_nRecordSize,
          (high - low + 1) * c_nRecordSize);
    }
    file.flush();
    c_olSorted.append(file);
  }

}
