/*
 * Collects fixed-size byte records, sorts them by key and, in modes 98 and 96, collapses records
 * that share a key. When the memory area fills, sorted runs spill to SpillFile chunks.
 * appendRecord feeds appendBuffered, which sorts and deduplicates the memory area when it is full
 * and spills it to a chunk if it stays more than half full. mergeChunks merges chunks pairwise,
 * and findMergeStart keeps large older runs out of a merge. flush finishes this work, leaves the
 * result in memBuffer or in pendingFile and sets sealed; after that, records are read by index or
 * through the cursor, and new appends go to the end unsorted. One byte array holds the memory
 * area, a sort buffer split into thirds (two merge inputs and one output), the disk buffer of
 * pendingFile and a one-record work slot.
 */
package com.valsalia.aggregate;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.ObjectList;
import com.valsalia.collect.TypeConverter;
import com.valsalia.concurrent.OperationState;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.SpillFile;
import com.valsalia.concurrent.ValueLoader;

import java.sql.SQLException;

// 排序器(Used for sorting)
public class RecordPageBuffer implements com.valsalia.data.RecordBuffer {

  public static final int DEFAULT_CHUNK_LIMIT = 20;
  public static final int MAX_CHUNK_SIZE = 64;

  /**
   * checkState is called on this after each sort, deduplication and merge pass, so an SQLException
   * it throws ends that pass.
   */
  private OperationState saver;
  private OpenOptions config;

  /**
   * Sorted, deduplicated runs that are not yet merged, kept in the order they were written;
   * findMergeStart compares neighbouring lengths in this order.
   */
  private ObjectList chunks;
  /**
   * The final on-disk result once memory has overflowed; while it is null every record lives in
   * memBuffer, and each reader and writer branches on this.
   */
  private SpillFile pendingFile = null;
  private int recordSize; // record size (keyLength + keyCompareLength + trailing aggregate data)
  /**
   * Leading bytes of a record that form the sort key; fieldOffsets start right after them.
   */
  private int keyLength;
  /**
   * Bytes after the key that choose one record among equal keys (the unsigned-smaller one is kept)
   * or break ties in full-record sorts; aggregate data begins at keyLength + keyCompareLength.
   */
  private int keyCompareLength;
  /**
   * fieldOffsets[i] is keyLength plus the lengths of fields 0..i-1, filled in by the constructor.
   */
  private int[] fieldOffsets;
  private int[] fieldLengths;
  /**
   * Receives reset/accumulate/finish calls for each group in mode 98; it may be null, and then
   * only the records are collapsed.
   */
  private AggregateHandler listener;
  /**
   * 98 collapses equal keys and aggregates them, 96 keeps one record per key, and any other value
   * sorts without removing records.
   */
  private int sortMode;

  /**
   * All four buffer fields point to one array; the *Offset fields split it into disjoint regions
   * in the order memory, sort, disk, work slot.
   */
  private byte[] memBuffer;
  private int memBufferOffset;
  private int memCapacity;
  /**
   * Bytes of records in the memory area; it always stays a multiple of recordSize because it only
   * grows or shrinks by whole records.
   */
  private int memUsed;
  private byte[] sortBuffer;
  private int sortBufferOffset;
  private int sortBufferLength;
  private byte[] diskBuffer;
  private int diskBufferOffset;
  private int diskBufferLength;
  private byte[] workBuffer;
  private int workBufferOffset;
  /**
   * Size of the work slot at the end of the shared array, one record; quickSort uses it for swaps
   * and writeKey and readField use it as scratch.
   */
  private int rowSlotSize;

  /**
   * False while records are being collected for sorting; flush sets it, and after that
   * appendBuffered places records after the existing ones without sorting.
   */
  private boolean sealed = false;
  /**
   * Stays null unless at least one flag is true, and codec is created in that same case, so a
   * non-null array always comes with a usable codec.
   */
  private boolean[] compressedFlags = null;
  /**
   * Start offsets and slot sizes of each key field inside the key; compareRecords and
   * readRecordFields walk them together with compressedFlags.
   */
  private int[] fieldPositions = null;
  private int[] fieldSizes = null;
  private ValueLoader codec;

  private String charsetName;

  /**
   * Counts whole records in whichever store is active; if reading the file length fails, it
   * reports 0 instead of throwing.
   */
  public int getRecordCount() {
    if (pendingFile == null) {
      return memUsed / recordSize;
    }
    else {
      try {
        return (int) (pendingFile.length() / recordSize);
      }
      catch (SQLException t) {
        return 0;
      }
    }
  }

  public OpenOptions getConfig() {
    return config;
  }

  /**
   * Computes the region sizes of the shared array from config and precomputes field offsets; no
   * records exist until appendRecord or writeKey is called.
   */
  public RecordPageBuffer(int sortMode, int recordSize, int keyLength,
                          boolean[] compressedFlags, int[] fieldPositions, int[] fieldSizes,
                          int keyCompareLength, int[] fieldLengths, AggregateHandler listener,
                          OperationState saver, OpenOptions config, String charsetName) {
    this.sortMode = sortMode;
    this.recordSize = recordSize;
    this.keyLength = keyLength;
    this.fieldPositions = fieldPositions;
    this.fieldSizes = fieldSizes;
    if (compressedFlags != null) {
      // The flags are kept only if some field is compressed, so compareRecords and
      // readRecordFields can take the plain byte path whenever compressedFlags is null.
      for (int i = 0; i < compressedFlags.length; ++i) {
        if (compressedFlags[i]) {
          this.compressedFlags = compressedFlags;
          codec = new ValueLoader(null, config, false, null);
          break;
        }
      }
    }

    this.keyCompareLength = keyCompareLength;
    this.listener = listener;
    this.fieldLengths = fieldLengths;
    fieldOffsets = new int[fieldLengths.length];
    // Example: keyLength 8 and fieldLengths {4, 2} give fieldOffsets {8, 12}.
    int offset = keyLength;
    for (int i = 0; i < fieldLengths.length; ++i) {
      fieldOffsets[i] = offset;
      offset += fieldLengths[i];
    }

    this.saver = saver;
    this.config = config;
    // block_size counts records in the memory area and bucket_size counts records in the sort
    // buffer, which is the same size as the disk buffer.
    int block_size = config.pageSize;
    int bucket_size = config.pageTableSize;

    // The in-memory area holds at most a fifth of maxCacheSize bytes, counted in whole records.
    if (block_size > config.maxCacheSize / recordSize / 5) {
      block_size = config.maxCacheSize / recordSize / 5;
    }
    // A sort buffer larger than four memory areas is reset to five memory areas.
    if (bucket_size > block_size * 4) {
      bucket_size = block_size * 5;
    }
    // The sort buffer must split into three equal whole-record parts for mergeChunks; for example,
    // 100 rounds up to 102, so each third holds 34 records.
    if (bucket_size % 3 != 0) {
      bucket_size = (bucket_size / 3) * 3 + 3;
    }
    chunks = new ObjectList(10);
    // Example: recordSize 100 and block_size 2000 give a 200000-byte memory area.
    memCapacity = recordSize * block_size;
    sortBufferLength = diskBufferLength = recordSize * bucket_size;
    rowSlotSize = recordSize;

    memBufferOffset = 0;
    sortBufferOffset = memBufferOffset + memCapacity;
    diskBufferOffset = sortBufferOffset + sortBufferLength;
    workBufferOffset = diskBufferOffset + diskBufferLength;
    byte[] buf = new byte[memCapacity + sortBufferLength + diskBufferLength + rowSlotSize];
    // Aliasing the fields lets each phase treat its region as its own buffer without extra
    // allocation; offsets keep the regions from overlapping.
    memBuffer = sortBuffer = diskBuffer = workBuffer = buf;
    memUsed = 0;

    this.charsetName = charsetName;
  }

  // sortMode 98: group by, 96: distinct
  private final int removeDuplicates(byte[] data, int offset, int length, int connectionId) throws
      SQLException {
    // Expects the records in data to be sorted by key already. writeIndex is the record chosen to
    // represent the current key group, and keepIndex is the slot where that group is compacted. It
    // returns the new length in bytes. Example for keys A,A,B: at i=2 the A record is copied to
    // slot 0 and B becomes the candidate; after the loop B is copied to slot 1, and the result is
    // 2*recordSize.
    if (length == 0) {
      return length;
    }
    else if (sortMode == 98) {
      int count = length / recordSize;
      int writeIndex = 0;
      int keepIndex = 0;
      // The first record's aggregate data opens the first group before the loop starts comparing.
      if (listener != null) {
        listener.reset();
        listener.accumulate(data,
                           offset + keyLength + keyCompareLength, connectionId, charsetName);
      }
      for (int i = 1; i < count; ++i) {
        // A new key ends the group: its representative moves to keepIndex, and only after that
        // does finish write the group's aggregate result into the moved record.
        if (compareRecords(data, offset + writeIndex * recordSize,
                            data, offset + i * recordSize, keyLength) != 0) {
          if (writeIndex != keepIndex) {
            System.arraycopy(data, offset + writeIndex * recordSize,
                             data, offset + keepIndex * recordSize, recordSize);
          }
          if (listener != null) {
            listener.finish(data,
                               offset + keepIndex * recordSize + keyLength + keyCompareLength,
                               connectionId, charsetName, config);
            listener.reset();
          }
          keepIndex += 1;
          writeIndex = i;
        }
        else if (compareBytes(data, offset + writeIndex * recordSize + keyLength,
                                 data, offset + i * recordSize + keyLength,
                                 keyCompareLength) > 0) {
          writeIndex = i;
        }
        // Every record's aggregate data is accumulated, including the first record of a group that
        // just opened.
        if (listener != null) {
          listener.accumulate(data,
                              offset + i * recordSize + keyLength + keyCompareLength, connectionId,
                              charsetName);
        }
      }
      saver.checkState();
      // The last group is never closed inside the loop, so it is copied and finished here.
      if (writeIndex != keepIndex) {
        System.arraycopy(data, offset + writeIndex * recordSize,
                         data, offset + keepIndex * recordSize, recordSize);
      }
      if (listener != null) {
        listener.finish(data,
                           offset + keepIndex * recordSize + keyLength + keyCompareLength,
                           connectionId, charsetName, config);
      }
      return (keepIndex + 1) * recordSize;
    }
    else if (sortMode == 96) {
      // Same compaction as mode 98 without any listener calls, leaving one record per key.
      int count = length / recordSize;
      int writeIndex = 0;
      int keepIndex = 0;
      for (int i = 1; i < count; ++i) {
        if (compareRecords(data, offset + writeIndex * recordSize,
                            data, offset + i * recordSize, keyLength) != 0) {
          if (writeIndex != keepIndex) {
            System.arraycopy(data, offset + writeIndex * recordSize,
                             data, offset + keepIndex * recordSize, recordSize);
          }
          keepIndex += 1;
          writeIndex = i;
        }
        else if (compareBytes(data, offset + writeIndex * recordSize + keyLength,
                                 data, offset + i * recordSize + keyLength,
                                 keyCompareLength) > 0) {
          writeIndex = i;
        }
      }
      saver.checkState();
      if (writeIndex != keepIndex) {
        System.arraycopy(data, offset + writeIndex * recordSize,
                         data, offset + keepIndex * recordSize, recordSize);
      }
      return (keepIndex + 1) * recordSize;
    }
    else {
      return length;
    }
  }

  /**
   * Picks where the next merge starts so that large older chunks are not rewritten again. Walking
   * back from the second-to-last chunk, it stops at the first index whose older neighbour is over
   * 64 KiB and more than twice its size. Example with sizes 1 MB, 100 KB, 90 KB, 80 KB: 100 KB
   * against 2*90 KB fails, 1 MB against 2*100 KB passes, so the result is 1. With two or fewer
   * chunks it returns 0.
   */
  private static int findMergeStart(ObjectList chunks) throws SQLException {
    int index = 0;
    if (chunks.size() > 2) {
      index = chunks.size() - 2;
      long newer = ( (SpillFile) chunks.get(index)).length();
      for (; index > 0; --index) {
        long older = ( (SpillFile) chunks.get(index - 1)).length();
        if (older > 65536L && newer * 2 < older) {
          return index;
        }
        newer = older;
      }
    }
    return index;
  }

  /**
   * Merges chunks from start onward in pairs, keeping the chunks before start unchanged, and
   * repeats until at most maxOverflow chunks follow start. Example with start 0 and 5 chunks: 5
   * become 3, then 2, then 1.
   */
  private void mergeChunks(int start, int maxOverflow, int connectionId) throws SQLException {
    if (chunks.size() > 1) {
      ObjectList newChunks = new ObjectList(chunks.size());
      newChunks.addRange(chunks, 0, start);
      int i = start;

      for (; i < chunks.size() - 1; i += 2) {
        SpillFile left = (SpillFile) chunks.get(i);
        left.flush();
        // Each pair uses its own third of the sort buffer as a read window, and the output uses
        // the last third, so the three files never share buffer bytes.
        left.setBuffer(sortBuffer, sortBufferOffset, sortBufferLength / 3);
        SpillFile right = (SpillFile) chunks.get(i + 1);
        right.flush();
        right.setBuffer(sortBuffer, sortBufferOffset + sortBufferLength / 3, sortBufferLength / 3);
        SpillFile merged;
        // When a pendingFile exists and only two chunks remain, their merge is appended straight
        // to pendingFile and is not added back as a chunk.
        if (pendingFile != null && chunks.size() == 2) {
          merged = pendingFile;
        }
        else {
          merged = new SpillFile(config);
          merged.setBuffer(sortBuffer, sortBufferOffset + sortBufferLength / 3 * 2,
                                sortBufferLength / 3);
        }
        mergeSorted(sortMode, left, sortBuffer, sortBufferOffset,
                         sortBufferLength / 3, right, sortBuffer,
                         sortBufferOffset + sortBufferLength / 3, sortBufferLength / 3,
                         merged, recordSize, keyLength, keyCompareLength, listener,
                         saver, connectionId, config);
        left.close();
        right.close();
        if (merged != pendingFile) {
          merged.flush();
          newChunks.add(merged);
        }
      }

      // A chunk without a partner in this round goes to the next round unchanged.
      if (i == chunks.size() - 1) {
        newChunks.add(chunks.get(chunks.size() - 1));
      }
      chunks.clear();
      chunks.addAll(newChunks);
      if (chunks.size() - start > maxOverflow) {
        mergeChunks(start, maxOverflow, connectionId);
      }
    }
  }

  /**
   * Expands each existing record into extra records whose key fields are overwritten with filler
   * and whose group mask is set, then re-sorts everything with flush. A null ascending does
   * nothing. Each non-null value adds the masks with the low bits set, and FALSE also adds every
   * other mask with two or more bits set. listener.prepare is called for every generated record,
   * so a listener must be present.
   */
  public void bulkWrite(Boolean ascending, boolean fillGroupByColumn, byte[] tempBuffer, int connectionId) throws
      SQLException {
    if (ascending != null) {
      int recordCount = getRecordCount();
      if (recordCount > 0) {

        int fieldCount = fieldPositions.length;
        byte[][] fillData = new byte[fieldCount][];
        // Filler for a field is all 0xFF bytes, except that a compressed field starts with a 0
        // byte.
        for (int i = 0; i < fieldCount; ++i) {
          fillData[i] = new byte[fieldSizes[i]];
          if (compressedFlags != null && compressedFlags[i]) {
            fillData[i][0] = (byte) 0;
            for (int j = 1; j < fillData[i].length; ++j) {
              fillData[i][j] = (byte) -1;
            }
          }
          else {
            for (int j = 0; j < fillData[i].length; ++j) {
              fillData[i][j] = (byte) -1;
            }
          }
        }

        // The mask takes the last ceil(fieldCount/8) bytes of the key; bit (fieldCount-1-k) stands
        // for field k.
        int groupBytes = (fieldCount + 7) / 8;
        int groupOffset = keyLength - groupBytes;

        int[] groups = new int[fieldCount];
        byte[][] groupData = new byte[groups.length][groupBytes];
        // Example for 3 fields: groups = {7, 3, 1}, which mark fields {0,1,2}, {1,2} and {2}.
        for (int i = groups.length - 1; i >= 0; --i) {
          groups[i] = ( (1 << (fieldCount - i)) - 1);
          ByteCodec.writeInt(groups[i], groupData[i], 0, groupBytes);
        }

        for (int i = 0; i < recordCount; ++i) {
          readRecord(i, tempBuffer);
          // The fills build on each other in tempBuffer: j=2 fills field 2, then j=1 adds field 1,
          // then j=0 adds field 0. The mask is also copied into the start of the aggregate area
          // before prepare.
          for (int j = groups.length - 1; j >= 0; --j) {
            System.arraycopy(groupData[j], 0, tempBuffer, groupOffset, groupBytes);
            System.arraycopy(fillData[j], 0, tempBuffer, fieldPositions[j],
                             fieldSizes[j]);
            System.arraycopy(groupData[j], 0, tempBuffer, keyLength + keyCompareLength,
                             groupBytes);
            listener.prepare(tempBuffer,
                keyLength + keyCompareLength, connectionId);
            appendRecord(tempBuffer, connectionId);
          }
        }

        if (ascending == Boolean.FALSE) {
          // The masks from 1 to 2^n-2 that are not of the form 2^m-1: (i+1)&i is zero exactly for
          // those. For 3 fields that gives 6, 5, 4 and 2, which is 8-1-3 = 4 masks.
          int descCount = (1 << fieldCount) - 1 - fieldCount;
          int[] descGroups = new int[descCount];
          byte[][] descGroupData = new byte[descGroups.length][groupBytes];
          int index = 0;
          for (int i = (1 << fieldCount) - 2; i > 1; --i) {
            if ((i + 1 & i) != 0) {
              descGroups[index] = i;
              ByteCodec.writeInt(descGroups[index], descGroupData[index], 0, groupBytes);
              index += 1;
            }
          }

          byte[] keyBuffer = new byte[tempBuffer.length];
          for (int i = 0; i < recordCount; ++i) {
            readRecord(i, keyBuffer);
            if (fillGroupByColumn) {
              keyBuffer[0] = (byte) -1;
            }
            for (int j = descGroups.length - 1; j >= 0; --j) {
              // Each mask starts again from the unmodified record, so fills from the previous mask
              // do not carry over.
              System.arraycopy(keyBuffer, 0, tempBuffer, 0, tempBuffer.length);
              System.arraycopy(descGroupData[j], 0, tempBuffer, groupOffset, groupBytes);
              for (int k = fieldCount - 1; k >= 0; --k) {
                if ( (descGroups[j] & (1 << (fieldCount - 1 - k))) != 0) {
                  System.arraycopy(fillData[k], 0, tempBuffer, fieldPositions[k],
                                   fieldSizes[k]);
                }
              }
              System.arraycopy(descGroupData[j], 0, tempBuffer,
                               keyLength + keyCompareLength, groupBytes);
              listener.prepare(tempBuffer,
                                  keyLength + keyCompareLength, connectionId);
              appendRecord(tempBuffer, connectionId);
            }
          }

        }
        // With sealed cleared, a memory run that flush spills while chunks exist and pendingFile
        // is null joins the chunk list to be merged, and does not become pendingFile.
        sealed = false;
        flush(connectionId);
      }
    }
  }

  /**
   * Sorts what is left in memory and merges all chunks into one result, either memBuffer or
   * pendingFile, then seals the buffer. If nothing ever spilled, the records stay in memory and no
   * file is created.
   */
  public void flush(int connectionId) throws SQLException {
    if (memUsed > 0) {
      sortMemory(connectionId);
      if (pendingFile != null || chunks.size() > 0) {
        // With no pendingFile and no chunks, the sorted records simply stay in memBuffer.
        spillToChunk();
      }
    }
    if (chunks.size() != 0) {
      int start;
      // Runs merges from the chosen start until a merge begins at chunk 0; mergeChunks(0, 1) then
      // leaves at most one chunk.
      do {
        start = findMergeStart(chunks);
        mergeChunks(start, 1, connectionId);
      }
      while (start != 0);
      // The single merged chunk becomes the result and gets the disk buffer as its window.
      if (pendingFile == null) {
        pendingFile = (SpillFile) chunks.remove(0);
        pendingFile.flush();
        pendingFile.setBuffer(diskBuffer, diskBufferOffset, diskBufferLength);
      }
      else if (chunks.size() == 1) {
        pendingFile.flush();
        pendingFile.setBuffer(diskBuffer, diskBufferOffset, diskBufferLength);
        SpillFile chunk = (SpillFile) chunks.remove(0);
        copyRange(chunk, 0, pendingFile,
                              pendingFile.length(), chunk.length(), sortBuffer,
                              sortBufferOffset, sortBufferLength);
        chunk.close();
      }
    }
    sealed = true;
  }

  /**
   * Mode 96 compares only the key. Other modes compare the whole record when the record is just
   * key plus tie bytes, and only the key when aggregate data follows, because removeDuplicates
   * picks among equal keys by scanning.
   */
  private void sortMemory(int connectionId) throws SQLException {
    quickSort(memBuffer, memBufferOffset, 0, memUsed / recordSize - 1,
                        workBuffer, workBufferOffset,
                        sortMode == 96 ? keyLength :
                        (recordSize != keyLength + keyCompareLength ? keyLength : recordSize));
    memUsed = removeDuplicates(memBuffer, memBufferOffset, memUsed, connectionId);
    saver.checkState();
  }

  /**
   * Keeps the first recordCount records; larger or equal counts change nothing. On disk it copies
   * the kept prefix into a new file and closes the old one.
   */
  public void truncate(int recordCount) throws SQLException {
    if (getRecordCount() > recordCount) {
      if (pendingFile == null) {
        memUsed = recordCount * recordSize;
      }
      else {
        SpillFile old = pendingFile;
        pendingFile = new SpillFile(config);
        pendingFile.setBuffer(diskBuffer, diskBufferOffset, diskBufferLength);
        copyRange(old, 0, pendingFile, 0, recordCount * recordSize,
                              sortBuffer, sortBufferOffset, sortBufferLength);
        old.close();
      }
    }
  }

  /**
   * Indexes outside the range are ignored. Removing the last record also moves the cursor past the
   * end.
   */
  public void removeRecord(int index) throws SQLException {
    if (index >= 0 && index < getRecordCount()) {
      if (index == getRecordCount() - 1) {
        truncate(getRecordCount() - 1);
        moveCursorToEnd();
      }
      else {
        if (pendingFile == null) {
          // Shifts the following records down by one slot, which keeps them in order.
          System.arraycopy(memBuffer,
                           memBufferOffset + (index + 1) * recordSize,
                           memBuffer, memBufferOffset + index * recordSize,
                           memUsed - (index + 1) * recordSize);
          memUsed -= recordSize;
        }
        else {
          // A file cannot be shortened in place, so the records before and after the removed one
          // are copied into a new file.
          SpillFile old = pendingFile;
          pendingFile = new SpillFile(config);
          pendingFile.setBuffer(diskBuffer, diskBufferOffset, diskBufferLength);
          if (index > 0) {
            copyRange(old, 0, pendingFile, 0, index * recordSize,
                                  sortBuffer, sortBufferOffset, sortBufferLength);
          }
          copyRange(old, (index + 1) * recordSize, pendingFile,
                                index * recordSize,
                                old.length() - (index + 1) * recordSize,
                                sortBuffer, sortBufferOffset, sortBufferLength);
          old.close();
        }
      }
    }
  }

  public void setRecord(int index, byte[] newData) throws SQLException {
    // The write happens only when newData is exactly fieldLengths[0] bytes long. Otherwise the
    // call is ignored.
    if (index >= 0 && index < getRecordCount() && newData.length == fieldLengths[0]) {
      if (pendingFile == null) {
        System.arraycopy(newData, 0, memBuffer,
                         memBufferOffset + index * recordSize + fieldOffsets[0],
                         fieldLengths[0]);
      }
      else {
        // The record's position in the file is index*recordSize, plus the field offset.
        pendingFile.write(index * recordSize + fieldOffsets[0],
                                      newData, 0, newData.length);
      }
    }
  }

  /**
   * Copies remaining bytes between files through a buffer: the source's read window uses the upper
   * half, and each read lands in the lower half. Example: with bufferSize 200, copying 250 bytes
   * does reads of 100, 100 and 100, and the last write is cut to 50. A negative read stops the
   * copy early.
   */
  private static void copyRange(
      SpillFile source, long sourcePos, SpillFile target, long targetPos,
      long remaining, byte[] buffer, int offset, int bufferSize) throws SQLException {
    source.flush();
    // Flushing first, and then giving the source a window that does not overlap the copy area,
    // keeps reads from overwriting bytes that are about to be written.
    source.setBuffer(buffer, offset + bufferSize / 2, bufferSize / 2);
    int chunkSize = bufferSize / 2;
    long endPos = sourcePos + remaining;
    int bytesRead;
    while (sourcePos < endPos && remaining > 0) {
      bytesRead = source.read(sourcePos, buffer, offset, chunkSize);
      if (bytesRead < 0) {
        break;
      }
      if (bytesRead > remaining) {
        bytesRead = (int) remaining;
      }
      target.write(targetPos, buffer, offset, bytesRead);
      targetPos += bytesRead;
      sourcePos += chunkSize;
      remaining -= bytesRead;
    }
  }

  /**
   * Writes value into buffer at position, either through the codec's variable-length form or as a
   * fixed-length field. When isAscending is true, every byte becomes 255 minus its unsigned value,
   * which reverses the unsigned order compareBytes uses; for example, 0x01 and 0x02 become 0xFE
   * and 0xFD.
   */
  public void encodeField(boolean useBinaryCodec, int format, boolean isAscending, Object value, byte[] buffer, int position,
                             int length, byte byteOrder) throws SQLException {
    if (useBinaryCodec) {
      byte[] encoded = TypeConverter.objectToBytes(format, value, charsetName);
      if (isAscending && encoded != null) {
        for (int i = 0; i < encoded.length; ++i) {
          encoded[i] = (byte) (255 - encoded[i]);
        }
      }
      codec.appendBytes(encoded, buffer, position);
    }
    else {
      TypeConverter.writeObjectToBytes(format, value, buffer, position, length, byteOrder, charsetName);
      if (isAscending) {
        for (int i = 0; i < length; ++i) {
          buffer[position + i] = (byte) (255 - buffer[position + i]);
        }
      }
    }
  }

  public void appendRecord(byte[] data, int connectionId) throws SQLException {
    appendBuffered(data, 0, connectionId);
  }

  /**
   * The cursor is -1 before the first record and equals getRecordCount() after the last one.
   */
  protected int getCursor() {
    return cursor;
  }

  public void resetCursor() {
    cursor = -1;
  }

  public void moveCursorToEnd() throws SQLException {
    cursor = getRecordCount();
  }

  private transient int cursor;

  public int nextPosition() throws SQLException {
    return cursor + 1;
  }

  /**
   * Moves by offset and clamps to just before the first or just after the last record, returning
   * false in those cases. Example: 3 records, cursor 2, offset 1 gives cursor 3 and false.
   */
  public boolean moveCursor(int offset) throws SQLException {
    cursor += offset;
    if (cursor < 0 || cursor >= getRecordCount()) {
      if (cursor < 0) {
        cursor = -1;
      }
      else {
        cursor = getRecordCount();
      }
      return false;
    }
    return true;
  }

  public void readRecord(int index, byte[] buffer) throws SQLException {
    readBytes(index, 0, buffer, 0, recordSize);
  }

  /**
   * Returns the number of key bytes produced. Raw keys are copied as is. A single compressed field
   * is decoded in place. With several fields, each compressed field is decoded and the others are
   * copied raw; the source moves by the field's slot size, and the output moves by the decoded
   * length.
   */
  public int readRecordFields(int index, byte[] buffer) throws SQLException {
    if (compressedFlags == null) {
      readRecordAt(index, buffer, 0);
      return keyLength;
    }
    else {
      if (compressedFlags.length == 1) {
        readRecordAt(index, buffer, 0);
        return codec.readBytesInto(buffer, 0, buffer, 0);
      }
      byte[] temp = new byte[keyLength];
      readRecordAt(index, temp, 0);

      int sourcePos = 0;
      int targetPos = 0;
      for (int i = 0; i < compressedFlags.length; ++i) {
        if (compressedFlags[i]) {
          targetPos += codec.readBytesInto(temp, sourcePos, buffer, targetPos);
        }
        else {
          System.arraycopy(temp, sourcePos, buffer, targetPos, fieldSizes[i]);
          targetPos += fieldSizes[i];
        }
        sourcePos += fieldSizes[i];
      }
      return targetPos;
    }
  }

  /**
   * Reads only the first keyLength bytes of the record.
   */
  public void readRecordAt(int index, byte[] buffer, int offset) throws SQLException {
    readBytes(index, 0, buffer, offset, keyLength);
  }

  /**
   * Reads everything after the first keyLength bytes: the tie bytes and the aggregate data.
   */
  public void readKey(int index, byte[] buffer) throws SQLException {
    readBytes(index, keyLength, buffer, 0, recordSize - keyLength);
  }

  public void readKeyAt(int index, byte[] buffer, int offset) throws SQLException {
    readBytes(index, keyLength, buffer, offset, recordSize - keyLength);
  }

  /**
   * Builds a record in the work slot that carries only field 0 and appends it through the normal
   * append path.
   */
  public void writeKey(byte[] key, int connectionId) throws SQLException {
    ArrayOps.clear(workBuffer, workBufferOffset, recordSize);
    ArrayOps.copyInto(key,
                    workBuffer, workBufferOffset + fieldOffsets[0], fieldLengths[0]);
    appendBuffered(ArrayOps.copyOfRange(workBuffer, workBufferOffset, recordSize), 0,
                   connectionId);
  }

  /**
   * Reads the record at the cursor, so the cursor must point at an existing record.
   */
  public byte[] readField(int fieldIndex) throws SQLException {
    readBytes(cursor, 0, workBuffer, workBufferOffset, recordSize);
    return ArrayOps.copyOfRange(workBuffer,
        workBufferOffset + fieldOffsets[fieldIndex], fieldLengths[fieldIndex]);
  }

  public void copyField(byte[] source, byte[] target, int fieldIndex) throws SQLException {
    ArrayOps.copyInto(source, target, fieldOffsets[fieldIndex],
                    fieldLengths[fieldIndex]);
  }

  public void encodeFieldAt(int value, byte[] buffer, int fieldIndex) throws SQLException {
    ByteCodec.writeInt(value, buffer, fieldOffsets[fieldIndex],
                    fieldLengths[fieldIndex]);
  }

  /**
   * Takes the record from memBuffer or pendingFile, whichever holds the records; on the file path
   * the return value is what the file read returned.
   */
  private int readBytes(int index, int offset, byte[] buffer, int position,
                           int length) throws SQLException {
    if (pendingFile == null) {
      System.arraycopy(memBuffer,
                       memBufferOffset + index * recordSize + offset, buffer,
                       position, length);
      return length;
    }
    else {
      return pendingFile.read(index * recordSize + offset,
                                           buffer, position, length);
    }
  }

  private void appendBuffered(byte[] data, int offset, int connectionId) throws SQLException {
    // After sealing, records keep their positions. When memory is full it moves to pendingFile
    // (created on the first overflow), and later records are written straight to the file's end.
    if (sealed) {
      if (memUsed + recordSize > memCapacity) {
        spillToChunk();
      }
      if (pendingFile == null) {
        System.arraycopy(data, offset, memBuffer,
                         memBufferOffset + memUsed, recordSize);
        memUsed += recordSize;
      }
      else {
        pendingFile.write(pendingFile.length(), data,
                                          offset, recordSize);
      }
    }
    else {
      // Before sealing, a full memory area is sorted and deduplicated first. It spills only if it
      // is still over half full. Example: with room for 200 records, 80 survivors stay in memory,
      // but 150 are written out as a chunk.
      if (memUsed + recordSize > memCapacity) {
        sortMemory(connectionId);
        if (memUsed + recordSize > memCapacity / 2) {
          spillToChunk();
          // More than 16 chunks triggers an early merge to limit the number of open chunk files.
          if (chunks.size() > 16) {
            mergeChunks(findMergeStart(chunks), 1, connectionId);
          }
        }
      }
      System.arraycopy(data, offset, memBuffer,
                       memBufferOffset + memUsed, recordSize);
      memUsed += recordSize;
    }
  }

  /**
   * Writes the memory area as one sorted run. Unsealed, it becomes a new chunk; sealed, it becomes
   * pendingFile; an existing pendingFile gets it appended. The memory area is then empty.
   */
  private void spillToChunk() throws SQLException {
    if (pendingFile == null) {
      SpillFile chunk = new SpillFile(config);
      chunk.setBuffer(sortBuffer, sortBufferOffset, sortBufferLength);
      chunk.write(chunk.length(), memBuffer,
                                     memBufferOffset, memUsed);
      chunk.flush();
      if (sealed) {
        pendingFile = chunk;
      }
      else {
        chunks.add(chunk);
      }
    }
    else {
      pendingFile.write(pendingFile.length(), memBuffer,
                                    memBufferOffset, memUsed);
    }
    memUsed = 0;
  }

  protected void finalize() {
    close();
  }

  /**
   * Closes chunks, pendingFile and codec and drops the shared array. A second call finds chunks
   * null and the other fields null and does nothing more.
   */
  public void close() {
    if (chunks != null) {
      for (int i = 0; i < chunks.size(); ++i) {
        ( (SpillFile) chunks.get(i)).close();
      }
      chunks = null;
      config = null;
      workBuffer = diskBuffer = sortBuffer = memBuffer = null;
    }
    if (pendingFile != null) {
      pendingFile.close();
      pendingFile = null;
    }
    if (codec != null) {
      codec.close();
      codec = null;
    }
  }

  /**
   * Median-of-three quicksort over fixed-size records; short ranges
   * fall back to insertion sort.
   */
  private void quickSort(byte[] data, int offset, int start, int end,
                         byte[] tempBuffer, int tempBufferOffset, int compareLength) throws SQLException {
    // Ranges with fewer than four records go to insertionSort. Otherwise medianOfThree leaves
    // start at or below the pivot and end at or above it, so both inner scans stop inside the
    // range without bounds checks.
    int startIndex;
    int endIndex;
    if (start + 3 <= end) {
      medianOfThree(data, offset, start, end, tempBuffer, tempBufferOffset,
                    compareLength);
      int pivotOffset = offset + (end - 1) * recordSize;
      startIndex = start;
      endIndex = end - 1;
      while (true) {
        while (compareRecords(data, offset + (++startIndex) * recordSize,
                               data, pivotOffset, compareLength) < 0) {
        }
        while (compareRecords(data, offset + (--endIndex) * recordSize,
                               data, pivotOffset, compareLength) > 0) {
        }
        if (startIndex < endIndex) {
          swapRecords(data, offset + startIndex * recordSize,
                      offset + endIndex * recordSize,
                      tempBuffer, tempBufferOffset);
        }
        else {
          break;
        }
      }
      // Places the pivot, parked at end-1, into its final slot startIndex before the two sides are
      // sorted recursively.
      swapRecords(data, offset + startIndex * recordSize,
                  offset + (end - 1) * recordSize,
                  tempBuffer, tempBufferOffset);
      quickSort(data, offset, start, startIndex - 1, tempBuffer,
                tempBufferOffset, compareLength);
      quickSort(data, offset, startIndex + 1, end, tempBuffer,
                tempBufferOffset, compareLength);
    }
    else {
      insertionSort(data, offset, start, end, tempBuffer, tempBufferOffset,
                    recordSize, compareLength);
    }
  }

  private void medianOfThree(byte[] array, int offset, int left, int right,
                             byte[] temp, int tempOffset, int compareLength) throws SQLException {
    // centerOffset holds the record at right. After the three compare-and-swaps, left, middle and
    // right are ordered, and the median is parked at right-1 as the pivot. Example keys 5,1,3:
    // they become 1,5,3, then 1,3,5, with the pivot 3.
    int middle = (left + right) / 2;
    int leftOffset = offset + left * recordSize;
    int centerOffset = offset + right * recordSize;
    int middleOffset = offset + middle * recordSize;

    if (compareRecords(array, middleOffset, array, leftOffset, compareLength) < 0) {
      swapRecords(array, leftOffset, middleOffset, temp, tempOffset);
    }
    if (compareRecords(array, centerOffset, array, leftOffset, compareLength) < 0) {
      swapRecords(array, leftOffset, centerOffset, temp, tempOffset);
    }
    if (compareRecords(array, centerOffset, array, middleOffset, compareLength) < 0) {
      swapRecords(array, middleOffset, centerOffset, temp, tempOffset);
    }

    swapRecords(array, middleOffset, offset + (right - 1) * recordSize, temp,
                tempOffset);
  }

  /**
   * step is the record size; each record is held in temp while larger records shift up one slot.
   */
  private void insertionSort(byte[] array, int offset, int left, int right,
                             byte[] temp, int tempOffset, int step, int compareLength) throws SQLException {
    for (int index = left + 1; index <= right;
         ++index) {
      System.arraycopy(array, offset + index * step, temp, tempOffset, step);
      int insertIndex = index;
      while (insertIndex > left && compareRecords(temp, tempOffset,
          array, offset + (insertIndex - 1) * step,
          compareLength) < 0) {
        System.arraycopy(array, offset + (insertIndex - 1) * step,
                         array, offset + insertIndex * step, step);
        --insertIndex;
      }
      System.arraycopy(temp, tempOffset, array, offset + insertIndex * step, step);
    }
  }

  private final void swapRecords(byte[] array, int pos1, int pos2, byte[] temp, int tempOffset) {
    System.arraycopy(array, pos1, temp, tempOffset, recordSize);
    System.arraycopy(array, pos2, array, pos1, recordSize);
    System.arraycopy(temp, tempOffset, array, pos2, recordSize);
  }

  /**
   * Orders records by key. Without compressed fields it compares compareLength raw bytes. With
   * compressed fields it compares field by field through the codec or raw slot bytes, and
   * compareLength only decides whether the tie bytes after the key are compared as well, which
   * happens when it equals recordSize.
   */
  private final int compareRecords(byte[] data1, int offset1, byte[] data2, int offset2,
                                int compareLength) throws SQLException {
    if (compressedFlags == null) {
      return compareBytes(data1, offset1, data2, offset2, compareLength);
    }
    else if (compressedFlags.length == 1) {
      int result = codec.compare(data1, offset1 +
          fieldPositions[0], data2, offset2 + fieldPositions[0]);
      if (result == 0 && compareLength == recordSize) {
        result = compareBytes(data1, offset1 + keyLength, data2, offset2 + keyLength,
                                 keyCompareLength);
      }
      return result;
    }
    int result = 0;
    for (int i = 0; i < compressedFlags.length; ++i) {
      if (compressedFlags[i]) {
        result = codec.compare(data1, offset1 + fieldPositions[i],
                                         data2, offset2 + fieldPositions[i]);
      }
      else {
        result = compareBytes(data1, offset1 + fieldPositions[i],
                                 data2, offset2 + fieldPositions[i],
                                 fieldSizes[i]);
      }
      if (result != 0) {
        return result;
      }
    }
    if (result == 0 && compareLength == recordSize) {
      result = compareBytes(data1, offset1 + keyLength, data2, offset2 + keyLength,
                               keyCompareLength);
    }
    return result;
  }

  /**
   * Unsigned lexicographic comparison of length bytes; zero length or equal bytes give 0. Example:
   * 0x7F against 0x80 gives 127 - 128 = -1.
   */
  private final static int compareBytes(byte[] buffer1, int offset1, byte[] buffer2, int offset2,
                                     int length) {
    byte byte1, byte2;
    do {
      switch (length--) {
        case 0:
          return 0;
      }
      byte1 = buffer1[offset1++];
      byte2 = buffer2[offset2++];
    }
    while (byte1 == byte2);
    return (byte1 < 0 ? byte1 + 256 : (int) byte1) - (byte2 < 0 ? byte2 + 256 : (int) byte2);
  }

  private void mergeSorted(
      int sortMode, SpillFile input1, byte[] buffer1, int offset1, int size1,
      SpillFile input2, byte[] buffer2, int offset2, int size2,
      SpillFile output, int recordSize, int keyLength, int keyCompareLength, AggregateHandler listener,
      OperationState saver, int connectionId, OpenOptions config) throws SQLException {

    // Merges two sorted files into output, appending from its current end. The record at pos is
    // taken to sit in slot (pos / recordSize) % max of its input's window. Example: a 34-record
    // window with recordSize 100 puts pos 3500, record 35, in slot 1. A limit below zero means an
    // empty input.
    long pos1 = 0;
    long limit1 = input1.length() - recordSize;
    int max1 = size1 / recordSize;
    long pos2 = 0;
    long limit2 = input2.length() - recordSize;
    int max2 = size2 / recordSize;
    long outputPos = output.length();
    // 129: no open group, 53: open group kept in input1, 54: open group kept in input2
    int expectedOp = 129;
    input1.load(pos1);
    int current1 = offset1 + (int) (pos1 / recordSize) % max1 * recordSize;
    input2.load(pos2);
    int current2 = offset2 + (int) (pos2 / recordSize) % max2 * recordSize;
    int result = 0;
    while (pos1 <= limit1 && pos2 <= limit2) {
      result = compareRecords(buffer1, current1, buffer2, current2, keyLength);
      // Runs reaching here came from removeDuplicates or an earlier merge, so each input holds a
      // key at most once, and equal keys pair one record from each side.
      if (result == 0 && (sortMode == 96 ||
                          sortMode == 98)) {
        int keyResult = compareBytes(buffer1,
                                        current1 + keyLength, buffer2,
                                        current2 + keyLength, keyCompareLength);
        // Distinct mode writes only the record with smaller tie bytes, taking input2 when they are
        // equal, and advances both inputs.
        if (sortMode == 96) {
          if (keyResult < 0) {
            output.write(outputPos, buffer1, current1, recordSize);
          }
          else {
            output.write(outputPos, buffer2, current2, recordSize);
          }
          outputPos += recordSize;

          pos1 += recordSize;
          input1.load(pos1);
          current1 = offset1 + (int) (pos1 / recordSize) %
              max1 * recordSize;
          pos2 += recordSize;
          input2.load(pos2);
          current2 = offset2 + (int) (pos2 / recordSize) %
              max2 * recordSize;
        }
        else {
          // The group's aggregate collects both records of the first equal pair. After that it
          // adds each new partner from the opposite input, while the record with the smaller tie
          // bytes is held back as the group's output.
          if (listener != null) {
            if (expectedOp == 129) {
              listener.reset();
              listener.accumulate(buffer1, current1 + keyLength + keyCompareLength,
                                 connectionId, charsetName);
              listener.accumulate(buffer2, current2 + keyLength + keyCompareLength,
                                 connectionId, charsetName);
            }
            else if (expectedOp == 53) {
              listener.accumulate(buffer2, current2 + keyLength + keyCompareLength,
                                 connectionId, charsetName);
            }
            else {
              listener.accumulate(buffer1, current1 + keyLength + keyCompareLength,
                                 connectionId, charsetName);
            }
            if (keyResult < 0) {
              expectedOp = 53;
            }
            else {
              expectedOp = 54;
            }
          }
          // The losing record is skipped without being written; the winner stays current so a
          // later equal key can still be paired against it.
          if (keyResult < 0) {
            pos2 += recordSize;
            input2.load(pos2);
            current2 = offset2 + (int) (pos2 / recordSize) %
                max2 * recordSize;
          }
          else {
            pos1 += recordSize;
            input1.load(pos1);
            current1 = offset1 + (int) (pos1 / recordSize) %
                max1 * recordSize;
          }
        }
      }
      else {
        // A different key closes the open group only when its held record is the one about to be
        // written; the finish then stores the aggregate in it just before output.
        if (expectedOp != 129) {
          if (result < 0) {
            if (expectedOp == 53) {
              listener.finish(buffer1, current1 + keyLength + keyCompareLength,
                                 connectionId, charsetName, config);
              expectedOp = 129;
            }
          }
          else {
            if (expectedOp == 54) {
              listener.finish(buffer2, current2 + keyLength + keyCompareLength,
                                 connectionId, charsetName, config);
              expectedOp = 129;
            }
          }
        }
        if (result == 0) {
          result = compareBytes(buffer1, current1 + keyLength,
                                   buffer2, current2 + keyLength, keyCompareLength);
        }
        if (result <= 0) {
          output.write(outputPos, buffer1, current1, recordSize);
          outputPos += recordSize;

          pos1 += recordSize;
          input1.load(pos1);
          current1 = offset1 + (int) (pos1 / recordSize) % max1 *
              recordSize;
        }
        else {
          output.write(outputPos, buffer2, current2, recordSize);
          outputPos += recordSize;
          pos2 += recordSize;
          input2.load(pos2);
          current2 = offset2 + (int) (pos2 / recordSize) % max2 *
              recordSize;
        }
      }

      saver.checkState();
    }

    // An input ran out while a group was open, so the held record, still unwritten, gets its
    // aggregate before the drain loops below write it.
    if (expectedOp == 53) {
      listener.finish(buffer1, current1 + keyLength + keyCompareLength,
                             connectionId, charsetName, config);
    }
    else if (expectedOp == 54) {
      listener.finish(buffer2, current2 + keyLength + keyCompareLength,
                             connectionId, charsetName, config);
    }

    while (pos1 <= limit1) {
      input1.load(pos1);
      output.write(outputPos, buffer1, offset1 + (int) (pos1 / recordSize) %
                                     max1 * recordSize,
                                 recordSize);
      pos1 += recordSize;
      outputPos += recordSize;
    }
    saver.checkState();
    while (pos2 <= limit2) {
      input2.load(pos2);
      output.write(outputPos, buffer2, offset2 + (int) (pos2 / recordSize) %
                                     max2 * recordSize,
                                 recordSize);
      pos2 += recordSize;
      outputPos += recordSize;
    }
    saver.checkState();
  }

  /**
   * Copies the aggregate data of the record at the cursor into rowBuffer
   * and lets the listener evaluate it.
   */
  public void writeAuxiliary(byte[] rowBuffer, int rowOffset, int connectionId) throws SQLException {
    // The cursor must point at an existing record; the copy takes listener.dataLength bytes from
    // the start of the aggregate area.
    if (listener != null) {
      readBytes(cursor, 0, workBuffer, workBufferOffset, recordSize);
      if (rowBuffer != null) {
        System.arraycopy(workBuffer,
                         workBufferOffset + keyLength + keyCompareLength, rowBuffer, rowOffset,
                         listener.dataLength);
      }
      listener.evaluate(workBuffer,
                               workBufferOffset + keyLength + keyCompareLength, connectionId,
                               charsetName);
    }
  }

  /**
   * Copies the aggregate data of the record at the cursor into rowBuffer
   * and accumulates it in the listener.
   */
  public void readAuxiliary(byte[] rowBuffer, int rowOffset, int connectionId) throws SQLException {
    // Same reads as writeAuxiliary, but the aggregate data is fed to accumulate instead of
    // evaluate.
    if (listener != null) {
      readBytes(cursor, 0, workBuffer, workBufferOffset, recordSize);
      if (rowBuffer != null) {
        System.arraycopy(workBuffer,
                         workBufferOffset + keyLength + keyCompareLength, rowBuffer, rowOffset,
                         listener.dataLength);
      }
      listener.accumulate(workBuffer,
                              workBufferOffset + keyLength + keyCompareLength,
                              connectionId,
                              charsetName);
    }
  }

}
