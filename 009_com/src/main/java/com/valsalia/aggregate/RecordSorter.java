/*
 * Sorts fixed-size byte records by buffering them in memory, quick-sorting each full buffer and
 * spilling it as a sorted page to a BlockCachedStream, then merging pages pairwise until one
 * stream remains. For sort types 1091 and 1092 it also drops records with equal keys, keeping the
 * one whose data bytes are smallest. For 1092, an XPathStep folds the trailing auxiliary span of
 * each duplicate group into the record that survives. Every working region (memory buffer, merge
 * work area, output cache, one-record scratch) is a slice of one byte array allocated in the
 * constructor. Callers add records, call finish, and then read rows through a cursor or by index;
 * release frees everything.
 */
package com.valsalia.aggregate;

import com.dorlafen.cache.Batch;
import com.dorlafen.cache.BlockCachedStream;
import com.dorlafen.cache.CacheConfig;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.common.RowSource;

import java.sql.SQLException;
import java.text.Collator;
import java.util.Locale;

/**
 * Each record is laid out as keySize key bytes, then dataSize data bytes, then an auxiliary span
 * owned by step. Records added before finish are sorted; after finish, appendMode is true and
 * appends go unsorted to the end of the row set.
 */
public class RecordSorter implements RowSource {
  public static final int ROW_LIMIT = 20;
  public static final int PAGE_ROWS = 64;

  private Batch store;
  private CacheConfig meta;
  private ObjectArrayList pageList;
  /**
   * Stays null while every row fits in memBuf. Once set, it is the single final stream that
   * readAt, rowCount and the row-editing methods work on, and spill appends to it.
   */
  private BlockCachedStream overflow = null;
  private int recordSize;
  private int keySize;
  private int dataSize;
  /**
   * Absolute offsets of the data fields inside a record; the constructor fills them cumulatively,
   * starting at keySize.
   */
  private int[] fieldOffsets;
  private int[] fieldLengths;
  private XPathStep step;
  /**
   * Values 1091 and 1092 turn on duplicate-key removal in distinctRows and mergeRuns; any other
   * value keeps every record.
   */
  private int sortType;
  private byte[] memBuf;
  /**
   * memBase, workBase, outBase and tempBase are offsets into the same shared array that memBuf,
   * workBuf, outBuf and tempBuf all refer to, so each region is used only through its base and
   * size.
   */
  private int memBase;
  private int memLimit;
  /**
   * Count of bytes in memBuf; only whole records are added, so it stays a multiple of recordSize.
   */
  private int bufferUsed;
  private byte[] workBuf;
  private int workBase;
  private int workSize;
  private byte[] outBuf;
  private int outBase;
  private int outSize;
  private byte[] tempBuf;
  private int tempBase;
  private int blockSize;
  /**
   * False while input is being sorted; finish sets it to true, and scanSubsets clears it again
   * before its own finish.
   */
  private boolean appendMode = false;
  /**
   * Non-null only when at least one collate entry is non-negative; the comparator is created at
   * the same moment, so code that checks this field can rely on comparator existing.
   */
  private int[] collateFields = null;
  /**
   * Offsets and lengths of the key columns inside the key, used by compareRecords, fetchRow and
   * scanSubsets.
   */
  private int[] keyOffsets = null;
  private int[] keyLengths = null;
  private FieldComparator comparator;
  private String encoding;
  private Collator collator;

  /**
   * While no overflow stream exists, rows are counted from the memory buffer; afterwards they are
   * counted from the stream's length. A failing length read is reported as zero rows.
   */
  @Override
  public long rowCount() {
    if (overflow == null) {
      return bufferUsed / recordSize;
    }

    try {
      // The long quotient is narrowed to int before being widened back, so counts above the int
      // range do not survive.
      return (int) (overflow.getLength() / recordSize);
    } catch (java.sql.SQLException e) {
      return 0;
    }
  }

  public CacheConfig getTable() {
    return meta;
  }

  /**
   * Sizes and places every buffer region from meta_; e.g. rec_size 100, bufferSize 100000,
   * sortMemoryRows 500 and sortMergeRows 1000 give 200 memory rows and 801 merge rows, so the
   * array length is 20000 + 80100 + 80100 + 100 = 180300.
   */
  public RecordSorter(int sort_type, int rec_size, int primary_record_size, int[] collate_fields, int[] field_offsets,
      int[] field_lengths, int data_size, int[] field_sizes, XPathStep xpath_step, Batch batch, CacheConfig meta_,
      String encode) {
    sortType = sort_type;
    recordSize = rec_size;
    keySize = primary_record_size;
    keyOffsets = field_offsets;
    keyLengths = field_lengths;

    // Collation is switched on only when some entry is non-negative; rowBuf is still allocated
    // whenever an array is passed, because fetchRow's multi-field path reads the key into it.
    if (null != collate_fields) {
      for (int n_field = 0; n_field < collate_fields.length; n_field++) {
        if (collate_fields[n_field] >= 0) {
          collateFields = collate_fields;
          comparator = new FieldComparator(false, meta_);
          break;
        }
      }
      rowBuf = new byte[keySize];
    }

    dataSize = data_size;
    step = xpath_step;
    fieldLengths = field_sizes;
    fieldOffsets = new int[fieldLengths.length];

    // Data fields follow the key, so offsets are accumulated from keySize; e.g. keySize 12 with
    // field sizes {8, 4} gives offsets {12, 20}.
    int offset = keySize;
    for (int n = 0; n < fieldLengths.length; n++) {
      fieldOffsets[n] = offset;
      offset += fieldLengths[n];
    }

    store = batch;
    meta = meta_;

    int mem_rows = meta_.sortMemoryRows;
    int temp_blocks = meta_.sortMergeRows;

    // Caps the memory buffer at one fifth of the configured buffer size, measured in records.
    if (mem_rows > meta_.bufferSize / rec_size / 5) {
      mem_rows = meta_.bufferSize / rec_size / 5;
    }

    // The merge area is capped at four times the memory rows.
    if (temp_blocks > mem_rows * 4) {
      temp_blocks = mem_rows * 4;
    }

    // Rounds up to a multiple of three because mergePages divides workSize into three equal parts
    // for two inputs and one output; e.g. 800 becomes 801 and 801 stays as it is.
    if (temp_blocks % 3 != 0) {
      temp_blocks = temp_blocks / 3 * 3 + 3;
    }

    pageList = new ObjectArrayList(10);
    memLimit = rec_size * mem_rows;
    outSize = rec_size * temp_blocks;
    workSize = outSize;
    blockSize = rec_size;
    memBase = 0;
    // The regions follow one another in memory, work, output and scratch order; the scratch region
    // holds exactly one record and is used for swaps and single-row reads.
    workBase = memBase + memLimit;
    outBase = workBase + workSize;
    tempBase = outBase + outSize;

    byte[] buffer = new byte[memLimit + workSize + outSize + blockSize];
    tempBuf = buffer;
    outBuf = buffer;
    workBuf = buffer;
    memBuf = buffer;
    bufferUsed = 0;
    encoding = encode;
  }

  /**
   * Works on a buffer already sorted by key. Each run of equal keys collapses to the record with
   * the smallest unsigned data bytes, and the kept records are compacted to the front. Returns the
   * new byte count; e.g. keys A, A, B become two records, so the result is 2 * recordSize.
   */
  private final int distinctRows(byte[] buf, int base, int totalBytes, int auxSize) throws SQLException {
    if (totalBytes == 0) {
      return totalBytes;
    }

    // For 1092, step is reset and fed the aux span of every record in a group; the five-argument
    // feed is then called on the surviving record's aux span once per group.
    if (sortType == 1092) {
      final int rows = totalBytes / recordSize;
      int writeIndex = 0;
      int bestIndex = 0;

      if (null != step) { // 针对distinct_first的聚合函数
        step.reset();
        step.feed(buf, base + this.keySize + this.dataSize, auxSize, this.encoding);
      }

      for (int readIndex = 1; readIndex < rows; readIndex++) {
        if (compareRecords(buf, base + bestIndex * recordSize, buf, base + readIndex * recordSize, keySize) == 0) {
          // A positive result means the current best has larger data bytes, so the later record
          // becomes the group's representative; on a tie the earlier record is kept.
          if (compareBytes(buf, base + bestIndex * recordSize + keySize, buf, base + readIndex * recordSize + keySize,
              dataSize) > 0) {
            bestIndex = readIndex;
          }
        } else {
          // A key change closes the group: its best record moves into the next write slot. The
          // slot never lies after bestIndex, so the copy cannot overwrite a record that has not
          // been read yet.
          if (writeIndex != bestIndex) {
            System.arraycopy(buf, base + bestIndex * recordSize, buf, base + writeIndex * recordSize, recordSize);
          }

          if (null != step) {
            step.feed(buf, base + writeIndex * recordSize + this.keySize + this.dataSize, auxSize, this.encoding,
                this.meta);
            step.reset();
          }

          writeIndex++;
          bestIndex = readIndex;
        }

        // Runs for every read record, after any group close, so the first record of a new group is
        // the first one fed after the reset.
        if (null != step) { // 针对distinct_first的聚合函数
          step.feed(buf, base + readIndex * recordSize + this.keySize + this.dataSize, auxSize, this.encoding);
        }
      }
      store.commit();
      // Closes the last group, which the loop cannot close because no later key change follows it.
      // With a single record the loop is skipped and the result is one record.
      if (writeIndex != bestIndex) {
        System.arraycopy(buf, base + bestIndex * recordSize, buf, base + writeIndex * recordSize, recordSize);
      }

      if (null != step) { // 针对distinct_first的聚合函数
        step.feed(buf, base + writeIndex * recordSize + this.keySize + this.dataSize, auxSize, this.encoding, meta);
      }

      writeIndex++;
      totalBytes = writeIndex * recordSize;
    } else if (sortType == 1091) {
      final int rows = totalBytes / recordSize;
      int writeIndex = 0;
      int bestIndex = 0;

      for (int readIndex = 1; readIndex < rows; readIndex++) {
        if (compareRecords(buf, base + bestIndex * recordSize, buf, base + readIndex * recordSize, keySize) == 0) {
          if (compareBytes(buf, base + bestIndex * recordSize + keySize, buf, base + readIndex * recordSize + keySize,
              dataSize) > 0) {
            bestIndex = readIndex;
          }
        } else {
          if (writeIndex != bestIndex) {
            System.arraycopy(buf, base + bestIndex * recordSize, buf, base + writeIndex * recordSize, recordSize);
          }

          writeIndex++;
          bestIndex = readIndex;
        }
      }

      store.commit();
      if (writeIndex != bestIndex) {
        System.arraycopy(buf, base + bestIndex * recordSize, buf, base + writeIndex * recordSize, recordSize);
      }

      writeIndex++;
      totalBytes = writeIndex * recordSize;
    }

    return totalBytes;
  }

  /**
   * Picks where merging should start, so that pages already much larger than their successors are
   * left alone. Scanning back from the second-to-last page, it returns the first index whose
   * predecessor is over 65536 bytes and more than twice its own length. E.g. lengths 1000000,
   * 100000, 90000, 80000 return 1; two or fewer pages, or no such step, return 0.
   */
  private static int splitPoint(ObjectArrayList page_list) throws SQLException {
    int idx = 0;
    if (page_list.size() > 2) {
      idx = page_list.size() - 1 - 1;
      long prev_length = ((BlockCachedStream) page_list.get(idx)).getLength();
      for (; idx > 0; idx--) {
        long length = ((BlockCachedStream) page_list.get(idx - 1)).getLength();
        if ((length > 65536) && (prev_length * 2 < length)) {
          return idx;
        }
        prev_length = length;
      }
    }
    return idx;
  }

  /**
   * Merges pages from search_point onward in adjacent pairs, using the three thirds of the work
   * area as caches for both inputs and the output. Pages before search_point are carried over
   * unchanged, as is an unpaired last page. It recurses until at most desired_pages remain past
   * search_point.
   */
  private void mergePages(int search_point, int desired_pages, int step_length) throws SQLException {
    if (pageList.size() > 1) {
      ObjectArrayList list = new ObjectArrayList(pageList.size());
      list.addRange(pageList, 0, search_point);
      int search_index;
      for (search_index = search_point; search_index < pageList.size() - 1; search_index += 2) {
        BlockCachedStream bs1 = (BlockCachedStream) pageList.get(search_index);
        bs1.flushDirty();
        bs1.setBuffer(workBuf, workBase, workSize / 3);

        BlockCachedStream bs2 = (BlockCachedStream) pageList.get(search_index + 1);
        bs2.flushDirty();
        bs2.setBuffer(workBuf, workBase + workSize / 3, workSize / 3);

        BlockCachedStream bsmerge;
        // When an overflow stream already exists and only two pages remain, the pair is merged
        // straight onto the end of overflow, and the result is not put back in the list.
        if (overflow != null && pageList.size() == 2) {
          bsmerge = overflow;
        } else {
          bsmerge = new BlockCachedStream(meta);
          bsmerge.setBuffer(workBuf, workBase + workSize / 3 * 2, workSize / 3);
        }

        this.mergeRuns(sortType, bs1, workBuf, workBase, workSize / 3, bs2, workBuf, workBase + workSize / 3,
            workSize / 3, bsmerge, recordSize, keySize, dataSize, step, store, step_length, meta);
        // Both inputs are no longer needed after the merge and are not re-added to the list.
        bs1.prepare();
        bs2.prepare();

        if (bsmerge != overflow) {
          bsmerge.flushDirty();
          list.add(bsmerge);
        }
      }
      // An odd page count leaves the last page unpaired; it moves to the new list as it is.
      if (search_index == pageList.size() - 1) {
        list.add(pageList.get(pageList.size() - 1));
      }
      pageList.clear();
      pageList.addAll2(list);
      if (pageList.size() - search_point > desired_pages) {
        mergePages(search_point, desired_pages, step_length);
      }
    }
  }

  /**
   * Re-adds every current row in copies with key columns overwritten by filler bytes, each copy
   * tagged with a bitmap of which columns were filled. The bitmap is written both at the end of
   * the key and at the start of the aux span. Null does nothing; TRUE adds only the nested copies;
   * FALSE also adds every other non-empty, non-nested combination. It ends by sorting everything
   * through finish.
   */
  public void scanSubsets(Boolean truth_value, boolean descending, byte[] buffer, int step_length) throws SQLException {
    if (truth_value == null) {
      return;
    }
    // The row count is taken before anything is appended, so only the original rows are expanded.
    long n_rows = rowCount();
    if (n_rows <= 0) {
      return;
    }

    int number_of_columns = keyOffsets.length;
    byte[][] filler = new byte[number_of_columns][];

    // Filler is all 0xff bytes; for a collated column the first byte is 0 instead.
    for (int m = 0; m < number_of_columns; m++) {
      filler[m] = new byte[keyLengths[m]];
      if ((collateFields != null) && (collateFields[m] >= 0)) {
        filler[m][0] = 0;
        for (int n = 1; n < filler[m].length; n++) {
          filler[m][n] = (byte) 0xff;
        }
      } else {
        for (int n = 0; n < filler[m].length; n++) {
          filler[m][n] = (byte) 0xff;
        }
      }
    }

    // One bit per key column, rounded up to whole bytes; e.g. 3 columns need 1 byte and 9 columns
    // need 2.
    int group_bytes = (number_of_columns + 7) / 8;
    int bitmap_offset = keySize - group_bytes;
    int[] bitmaps = new int[number_of_columns];
    byte[][] bitmap_fills = new byte[bitmaps.length][group_bytes];
    // Column m owns bit (n-1-m), so bitmaps[m] has bits set for columns m through n-1; for n = 3
    // the values are 7, 3 and 1 for m = 0, 1, 2.
    for (int m = bitmaps.length - 1; m >= 0; m--) {
      bitmaps[m] = (1 << number_of_columns - m) - 1;
      ByteUtils.writeInt(bitmaps[m], bitmap_fills[m], 0, group_bytes);
    }
    for (long i = 0; i < n_rows; i++) {
      loadRow((int) i, buffer);
      // Buffer is not reloaded between iterations, so fills accumulate: first the last column,
      // then the last two, and so on up to all columns.
      for (int m = bitmaps.length - 1; m >= 0; m--) {
        System.arraycopy(bitmap_fills[m], 0, buffer, bitmap_offset, group_bytes);
        System.arraycopy(filler[m], 0, buffer, keyOffsets[m], keyLengths[m]);
        System.arraycopy(bitmap_fills[m], 0, buffer, this.keySize + this.dataSize, group_bytes);
        step.feed(buffer, this.keySize + this.dataSize, step_length);
        appendRecord(buffer, step_length);
      }
    }

    // Builds every bitmap from 2^n - 2 down to 2 except the values 2^k - 1, which the first pass
    // already made; (y + 1) & y is zero exactly for those. For n = 3 this gives 6, 5, 4, 2, which
    // is 2^n - 1 - n = 4 entries.
    if (truth_value == java.lang.Boolean.FALSE) {
      bitmaps = new int[(1 << number_of_columns) - 1 - number_of_columns];
      bitmap_fills = new byte[bitmaps.length][group_bytes];
      int idx = 0;
      for (int y = (1 << number_of_columns) - 2; y > 1; y--) {
        if (((y + 1) & y) != 0) {
          bitmaps[idx] = y;
          ByteUtils.writeInt(bitmaps[idx], bitmap_fills[idx], 0, group_bytes);
          idx++;
        }
      }

      byte[] row = new byte[buffer.length];
      for (long i = 0; i < n_rows; i++) {
        loadRow((int) i, row);
        if (descending) {
          row[0] = (byte) 0xff;
        }
        // Each combination starts from a fresh copy of the row, so only the columns whose bits are
        // set in bitmaps[m] get filler.
        for (int m = bitmaps.length - 1; m >= 0; m--) {
          System.arraycopy(row, 0, buffer, 0, buffer.length);
          System.arraycopy(bitmap_fills[m], 0, buffer, bitmap_offset, group_bytes);
          for (int n = number_of_columns - 1; n >= 0; n--) {
            if ((bitmaps[m] & (1 << number_of_columns - 1 - n)) != 0) {
              System.arraycopy(filler[n], 0, buffer, keyOffsets[n], keyLengths[n]);
            }
          }
          System.arraycopy(bitmap_fills[m], 0, buffer, this.keySize + this.dataSize, group_bytes);
          step.feed(buffer, this.keySize + this.dataSize, step_length);
          appendRecord(buffer, step_length);
        }
      }
    }

    // Cleared before finish so that flushBuffer sorts and deduplicates the buffered rows.
    appendMode = false;
    finish(step_length);
  }

  /**
   * Ends the input phase: sorts whatever is in memory, spills it when pages or an overflow stream
   * already exist, and then merges until a single stream remains. If the rows never left memory,
   * nothing is spilled and reads are served from memBuf.
   */
  public void finish(int step_length) throws SQLException {
    if (bufferUsed > 0) {
      flushBuffer(step_length);
      if ((overflow != null) || (pageList.size() > 0)) {
        spill();// append to file.
      }
    }

    if (pageList.size() != 0) {
      // finished adding records, generate final output single page.
      int seg_point;
      // Each pass merges from the split point down to one page; the loop stops after a pass that
      // started at 0, which reduces the list to at most one page or merges it into overflow.
      do {
        seg_point = splitPoint(pageList);
        mergePages(seg_point, 1, step_length);
      } while (seg_point != 0);

      // Without an overflow stream, the lone merged page becomes the output stream and uses the
      // output region as its cache.
      if (overflow == null) {
        overflow = (BlockCachedStream) pageList.takeAt(0);
        overflow.flushDirty();
        overflow.setBuffer(outBuf, outBase, outSize);
      } else if (pageList.size() == 1) {
        overflow.flushDirty();
        overflow.setBuffer(outBuf, outBase, outSize);
        BlockCachedStream bdata = (BlockCachedStream) pageList.takeAt(0);
        copyRange(bdata, 0, overflow, overflow.getLength(), bdata.getLength(), workBuf, workBase, workSize);
        bdata.prepare();
      }
    }

    appendMode = true;
  }

  // Sort the records in the RAM buffer.
  private void flushBuffer(int aux_size) throws SQLException {
    // An empty buffer gives right index -1, so the sort does nothing; distinctRows then returns 0.
    quickSort(memBuf, memBase, 0, bufferUsed / recordSize - 1, tempBuf, tempBase,
        sortType == 1091 || recordSize != keySize + dataSize ? keySize : recordSize);
    bufferUsed = distinctRows(memBuf, memBase, bufferUsed, aux_size);
    store.commit();
  }

  /**
   * Keeps the first row_limit rows. In memory this only shrinks the byte count; on a stream it
   * copies the leading bytes into a new overflow stream and calls prepare on the old one.
   */
  public void truncate(long row_limit) throws SQLException {
    if (rowCount() > row_limit) {
      if (overflow == null) {
        bufferUsed = (int) (row_limit * recordSize);
      } else {
        BlockCachedStream btmp = overflow;
        overflow = new BlockCachedStream(meta);
        overflow.setBuffer(outBuf, outBase, outSize);
        copyRange(btmp, 0, overflow, 0, row_limit * recordSize, workBuf, workBase, workSize);
        btmp.prepare();
      }
    }
  }

  /**
   * Indexes outside 0..rowCount()-1 are ignored. The last row is dropped by truncating, and the
   * cursor is moved past the end; any other row is removed by shifting the tail down in memory, or
   * by rebuilding the stream without it.
   */
  public void deleteRow(int deleted_row_index) throws SQLException {
    if (!(deleted_row_index < 0 || deleted_row_index >= rowCount())) {
      if (deleted_row_index == rowCount() - 1) {
        truncate(rowCount() - 1);
        seekEnd();
      } else if (overflow == null) {
        System.arraycopy(memBuf, memBase + (deleted_row_index + 1) * recordSize, memBuf,
            memBase + deleted_row_index * recordSize, bufferUsed - (deleted_row_index + 1) * recordSize);
        bufferUsed -= recordSize;
      } else {
        BlockCachedStream btmp = overflow;
        overflow = new BlockCachedStream(meta);
        overflow.setBuffer(outBuf, outBase, outSize);
        if (deleted_row_index > 0) {
          copyRange(btmp, 0, overflow, 0, deleted_row_index * recordSize, workBuf, workBase, workSize);
        }
        // Copies everything after the deleted row to the position where that row began.
        copyRange(btmp, (deleted_row_index + 1) * recordSize, overflow, deleted_row_index * recordSize,
            btmp.getLength() - (deleted_row_index + 1) * recordSize, workBuf, workBase, workSize);
        btmp.prepare();
      }
    }
  }

  /**
   * Only the first data field is written. The call does nothing when the index is outside the rows
   * or row_data's length differs from fieldLengths[0].
   */
  public void setRow(int target_row_index, byte[] row_data) throws SQLException {
    if ((target_row_index < 0 || target_row_index >= rowCount()) || row_data.length != fieldLengths[0]) {
      return;
    }
    if (overflow == null) {
      System.arraycopy(row_data, 0, memBuf, memBase + target_row_index * recordSize + fieldOffsets[0], fieldLengths[0]);
    } else {
      overflow.writeAt(target_row_index * recordSize + fieldOffsets[0], row_data, 0, row_data.length);
    }
  }

  /**
   * The upper half of bbuf caches the source and the lower half receives each chunk, which is then
   * written to the destination. With buffer_total_size 80100, a 100000-byte copy moves 40050,
   * 40050 and then 19900 bytes, the last chunk capped by the bytes remaining. A negative read
   * stops the copy.
   */
  private static void copyRange(BlockCachedStream bs_src, long src_offset, BlockCachedStream bs_dst, long dst_offset,
      long total_bytes, byte[] bbuf, int bbuf_start, int buffer_total_size) throws SQLException {
    bs_src.flushDirty();
    bs_src.setBuffer(bbuf, bbuf_start + buffer_total_size / 2, buffer_total_size / 2);

    int n = buffer_total_size / 2;
    for (long end = src_offset + total_bytes; (src_offset < end) && (total_bytes > 0);) {
      n = bs_src.readAt(src_offset, bbuf, bbuf_start, buffer_total_size / 2);
      if (n < 0) {
        break;
      }

      if (n > total_bytes) {
        n = (int) total_bytes;
      }

      bs_dst.writeAt(dst_offset, bbuf, bbuf_start, n);
      total_bytes -= n;
      dst_offset += n;
      // The source offset always advances by a full half-buffer, however many bytes were written.
      src_offset += buffer_total_size / 2;
    }
  }

  /**
   * Encodes one key value into dest_field. An XPathExprList is first evaluated with a collator,
   * built once from the meta "locale" property or the default locale when none parses, and is then
   * treated as field type -3.
   */
  public void putValue(int collation_index, int field_type, boolean descending, Object java_object, byte[] dest_field,
      int dest_off, int reserved_size, byte encoding_byte) throws SQLException {
    if (java_object instanceof XPathExprList) {
      if (collator == null) {
        Locale locale = Equality.parseLocale(meta.properties.getProperty("locale"));
        if (locale == null) {
          collator = Collator.getInstance();
        } else {
          collator = Collator.getInstance(locale);
        }
      }
      java_object = ((XPathExprList) java_object).evaluate(encoding, collator);
      field_type = -3;
    }
    if (collation_index >= 0) {
      byte[] bytes = NamedGzipStream.encode(field_type, java_object, encoding);
      // Replacing each byte b with 255 - b reverses unsigned byte order, so an ascending
      // compareBytes yields descending values; e.g. 0x10 becomes 0xEF.
      if (descending && bytes != null) {
        for (int idx = 0; idx < bytes.length; idx++) {
          bytes[idx] = (byte) (255 - bytes[idx]);
        }
      }
      comparator.encodeInto(bytes, dest_field, dest_off);
    } else {
      NamedGzipStream.encodeInto(field_type, java_object, dest_field, dest_off, reserved_size, encoding_byte, encoding);
      if (descending) {
        // Only the fixed reserved_size span is inverted, which keeps field width and comparisons
        // aligned.
        for (int idx = 0; idx < reserved_size; idx++) {
          dest_field[dest_off + idx] = (byte) (255 - dest_field[dest_off + idx]);
        }
      }
    }
  }

  public void appendRecord(byte[] rec_data, int step_length) throws SQLException {
    appendBytes(rec_data, 0, step_length);
  }

  /**
   * -1 is before the first row and rowCount() is after the last; moveBy clamps to these two
   * values.
   */
  private transient long cursor;

  protected long getCursor() {
    return cursor;
  }

  @Override
  public void reset() {
    cursor = -1;
  }

  @Override
  public void seekEnd() throws SQLException {
    cursor = rowCount();
  }

  @Override
  public long nextRow() throws SQLException {
    return cursor + 1;
  }

  @Override
  public boolean moveBy(long offset) throws SQLException {
    cursor += offset;
    if ((cursor < 0) || (cursor >= rowCount())) {
      if (cursor < 0) {
        cursor = -1;
      } else {
        cursor = rowCount();
      }
      return false;
    } else {
      return true;
    }
  }

  public void loadRow(int row_index, byte[] record_buffer) throws SQLException {
    readAt(row_index, 0, record_buffer, 0, recordSize);
  }

  /**
   * Copies only the key bytes of a row, to buf starting at len.
   */
  private void readRecord(long record_row, byte[] buf, int len) throws SQLException {
    readAt(record_row, 0, buf, len, keySize);
  }

  /**
   * Copies the bytes after the key (data and aux, recordSize - keySize bytes) to the start of buf.
   */
  public void loadKey(long record_row, byte[] buf) throws SQLException {
    readAt(record_row, keySize, buf, 0, recordSize - keySize);
  }

  public void readData(long record_row, byte[] buf, int len) throws SQLException {
    readAt(record_row, keySize, buf, len, recordSize - keySize);
  }

  /**
   * Builds a record in the one-record scratch region, passes path with the first data field's
   * offset and length to ArrayUtil.copyBytes, and adds the record like any other.
   */
  public void sortBuffer(byte[] path, int stepLength) throws SQLException {
    ArrayUtil.clearRange(tempBuf, tempBase, recordSize);
    ArrayUtil.copyBytes(path, tempBuf, tempBase + fieldOffsets[0], fieldLengths[0]);
    appendBytes(tempBuf, tempBase, stepLength);
  }

  @Override
  public byte[] getField(int column_index) throws SQLException {
    readAt(cursor, 0, tempBuf, tempBase, recordSize);
    return ArrayUtil.slice(tempBuf, tempBase + fieldOffsets[column_index], fieldLengths[column_index]);
  }

  public void copyField(byte[] destination_buffer, byte[] source_buffer, int column_index) throws SQLException {
    ArrayUtil.copyBytes(destination_buffer, source_buffer, fieldOffsets[column_index], fieldLengths[column_index]);
  }

  public void writeField(long value, byte[] destination_buffer, int column_index) throws SQLException {
    ByteUtils.writeLong(value, destination_buffer, fieldOffsets[column_index], fieldLengths[column_index]);
  }

  /**
   * The single point that decides between memory and the overflow stream for reads; in memory the
   * requested size is always reported as read.
   */
  private int readAt(long row, int in_b_off, byte[] out_b, int out_b_off, int size) throws SQLException {
    if (overflow == null) {
      System.arraycopy(memBuf, (int) (memBase + row * recordSize + in_b_off), out_b, out_b_off, size);
      return size;
    } else {
      return overflow.readAt(row * recordSize + in_b_off, out_b, out_b_off, size);
    }
  }

  /**
   * Writes the row's key to b starting at k and returns its end offset. Without collation this is
   * keySize. With several columns, collated ones are converted by the comparator and the others
   * are copied unchanged.
   */
  public int fetchRow(long i, byte[] b, int k) throws SQLException {
    if (collateFields == null) {
      readRecord(i, b, k);
      return keySize;
    }

    int p, src, dst;

    if (collateFields.length == 1) {
      readRecord(i, b, k);
      return comparator.convert(b, 0, b, k, collateFields[0]);
    }

    readRecord(i, rowBuf, k); // sort of a waste, to copy data out and get it back again
    src = k;
    dst = k;
    for (p = 0; p < collateFields.length; p++) {
      if (collateFields[p] >= 0) {
        dst += comparator.convert(rowBuf, src, b, dst, collateFields[p]);
      } else {
        System.arraycopy(rowBuf, src, b, dst, keyLengths[p]);
        dst += keyLengths[p];
      }
      // The source advances by each column's stored length even when the converted output has a
      // different length.
      src += keyLengths[p];
    }
    return dst;
  }

  /**
   * In append mode a full buffer is spilled, which creates overflow on first use, and records then
   * go straight to the stream. In sort mode a full buffer is sorted and deduplicated first and is
   * spilled only when it remains over half full; e.g. memLimit 20000 leaving 12000 bytes spills,
   * leaving 5000 keeps filling memory. More than 16 pages triggers a merge.
   */
  private void appendBytes(byte[] rec_data, int record_offset, int step_length) throws SQLException {// 添加一个RECORD
    if (appendMode) {
      if (bufferUsed + recordSize > memLimit) {
        spill();
      }
      if (overflow == null) {
        System.arraycopy(rec_data, record_offset, memBuf, memBase + bufferUsed, recordSize); // memory buffer.
        bufferUsed += recordSize;
      } else {
        overflow.writeAt(overflow.getLength(), rec_data, record_offset, recordSize);
      }
    } else {// 输入RECORD的时候要保持有序
      if (bufferUsed + recordSize > memLimit) {
        flushBuffer(step_length);// 需要刷新缓存中的RECORD了
        if (bufferUsed + recordSize > memLimit / 2) {
          spill();
          if (pageList.size() > 16) {
            mergePages(splitPoint(pageList), 1, step_length);
          }
        }
      }
      System.arraycopy(rec_data, record_offset, memBuf, memBase + bufferUsed, recordSize);
      bufferUsed += recordSize;
    }
  }

  /**
   * With no overflow stream, the buffer becomes a new stream cached in the work area: in append
   * mode it is the overflow stream, otherwise a sorted page. With overflow present, the buffer is
   * appended to it. The buffer is emptied either way.
   */
  private void spill() throws SQLException {// 输入的RECORD满了需要清空写入数据库
    if (overflow == null) {
      BlockCachedStream dst_bs = new BlockCachedStream(meta);
      dst_bs.setBuffer(workBuf, workBase, workSize);
      dst_bs.writeAt(dst_bs.getLength(), memBuf, memBase, bufferUsed);
      dst_bs.flushDirty();
      if (appendMode) {
        overflow = dst_bs;
      } else {
        pageList.add(dst_bs);
      }
    } else {
      overflow.writeAt(overflow.getLength(), memBuf, memBase, bufferUsed);
    }
    bufferUsed = 0;
  }

  @Override
  protected void finalize() {
    release();
  }

  @Override
  public void release() {
    if (pageList != null) {
      for (int i = 0; i < pageList.size(); i++) {
        ((BlockCachedStream) pageList.get(i)).prepare();
      }
      pageList = null;
      meta = null;
      outBuf = null;
      tempBuf = null;
      workBuf = null;
      memBuf = null;
    }
    if (overflow != null) {
      overflow.prepare();
      overflow = null;
    }
    if (comparator != null) {
      comparator.close();
      comparator = null;
    }
  }

  // ---------------------------------------------------
  // Common sorting functions
  // ---------------------------------------------------
  private void quickSort(byte[] rec_buf, int rec_base, int left_index, int right_index, byte[] swap_buf, int swap_base,
      int comparison_length) throws SQLException {
    if (left_index + 3 <= right_index) {
      medianOfThree(rec_buf, rec_base, left_index, right_index, swap_buf, swap_base, comparison_length);
      int partition_pivot = rec_base + (right_index - 1) * recordSize;
      int unsorted_left = left_index;
      int unsorted_right = right_index - 1;

      do {
        while (compareRecords(rec_buf, rec_base + (++unsorted_left) * recordSize, rec_buf, partition_pivot,
            comparison_length) < 0) {
          ;
        }
        while (compareRecords(rec_buf, rec_base + (--unsorted_right) * recordSize, rec_buf, partition_pivot,
            comparison_length) > 0) {
          ;
        }
        if (unsorted_left >= unsorted_right) {
          break;
        }
        swapRecords(rec_buf, rec_base + unsorted_left * recordSize, rec_base + unsorted_right * recordSize, swap_buf,
            swap_base);
      } while (true);
      // Puts the pivot at its final position, between the two partitions that are then sorted.
      swapRecords(rec_buf, rec_base + unsorted_left * recordSize, rec_base + (right_index - 1) * recordSize, swap_buf,
          swap_base);
      quickSort(rec_buf, rec_base, left_index, unsorted_left - 1, swap_buf, swap_base, comparison_length);
      quickSort(rec_buf, rec_base, unsorted_left + 1, right_index, swap_buf, swap_base, comparison_length);
    } else {
      insertionSort(rec_buf, rec_base, left_index, right_index, swap_buf, swap_base, recordSize, comparison_length);
    }
  }

  /**
   * Orders the left, middle and right records and then parks the median at right-1, where
   * quickSort expects the pivot.
   */
  private void medianOfThree(byte[] rec_buf, int rec_base, int left_index, int right_index, byte[] swap_buf,
      int swap_base, int comparisonLength) throws SQLException {
    int mid_index = (left_index + right_index) / (2);
    int left_record = rec_base + left_index * recordSize;
    int right_record = rec_base + right_index * recordSize;
    int mid_record = rec_base + mid_index * recordSize;

    if (compareRecords(rec_buf, mid_record, rec_buf, left_record, comparisonLength) < 0) {
      swapRecords(rec_buf, left_record, mid_record, swap_buf, swap_base);
    }

    // A[Left] <= A[Mid]
    if (compareRecords(rec_buf, right_record, rec_buf, left_record, comparisonLength) < 0) {
      swapRecords(rec_buf, left_record, right_record, swap_buf, swap_base);
    }

    // A[Left] && A[Mid] <= A[Right]
    if (compareRecords(rec_buf, right_record, rec_buf, mid_record, comparisonLength) < 0) {
      swapRecords(rec_buf, mid_record, right_record, swap_buf, swap_base);
    }

    // Place pivot at position Right-1
    swapRecords(rec_buf, mid_record, rec_base + (right_index - 1) * recordSize, swap_buf, swap_base);
  }

  /**
   * Shifts larger records one slot right and drops the saved record into the gap; the swap region
   * holds the saved record, so it must not overlap the range.
   */
  private void insertionSort(byte[] sort_buf, int sort_base, int start_index, int end_index, byte[] swap_buf,
      int swap_base, int record_size, int comparisonLength) throws SQLException {
    for (int i = start_index + 1; i <= end_index; i++) {
      System.arraycopy(sort_buf, sort_base + i * record_size, swap_buf, swap_base, record_size);
      int j = i;
      for (; j > start_index && compareRecords(swap_buf, swap_base, sort_buf, sort_base + (j - 1) * record_size,
          comparisonLength) < 0; j--) {
        System.arraycopy(sort_buf, sort_base + (j - 1) * record_size, sort_buf, sort_base + j * record_size,
            record_size);
      }
      System.arraycopy(swap_buf, swap_base, sort_buf, sort_base + j * record_size, record_size);
    }
  }

  /**
   * Uses the one-record swap region, so swaps cannot be nested.
   */
  private final void swapRecords(byte[] buf, int i, int j, byte[] swapbuf, int swapbase) {
    System.arraycopy(buf, i, swapbuf, swapbase, recordSize);
    System.arraycopy(buf, j, buf, i, recordSize);
    System.arraycopy(swapbuf, swapbase, buf, j, recordSize);
  }

  /**
   * Without collation, raw bytes are compared over comparison_length. With collation, key columns
   * are compared one by one and the first difference decides; the data bytes break a tie only when
   * the whole record is being compared.
   */
  private final int compareRecords(byte[] buf1, int offset1, byte[] buf2, int offset2, int comparison_length)
      throws SQLException // RECORD比较
  {
    if (collateFields == null) {
      return compareBytes(buf1, offset1, buf2, offset2, comparison_length);
    }

    if (collateFields.length == 1) {
      int result = comparator.compare(buf1, offset1 + keyOffsets[0], buf2, offset2 + keyOffsets[0]);
      if (result == 0 && comparison_length == recordSize) {
        result = compareBytes(buf1, offset1 + this.keySize, buf2, offset2 + this.keySize, dataSize);
      }
      return result;
    }

    int result = 0;
    for (int p = 0; p < collateFields.length; p++) {
      if (collateFields[p] >= 0) {
        result = comparator.compare(buf1, offset1 + keyOffsets[p], buf2, offset2 + keyOffsets[p]);
      } else {
        result = compareBytes(buf1, offset1 + keyOffsets[p], buf2, offset2 + keyOffsets[p], keyLengths[p]);
      }
      if (result != 0) {
        return result;
      }
    }

    if (result == 0 && comparison_length == recordSize) {
      result = compareBytes(buf1, offset1 + this.keySize, buf2, offset2 + this.keySize, dataSize);
    }

    return result;
  }

  /**
   * Unsigned lexicographic comparison that returns the difference of the first differing bytes;
   * e.g. 0x80 against 0x7F gives 128 - 127 = 1, and a zero length gives 0.
   */
  private static final int compareBytes(byte bbuf1[], int offset1, byte bbuf2[], int offset2, int bbufLen) {// 字节比较,要转换为无符号
    byte b1;
    byte b2;
    do {
      if (bbufLen-- == 0) {
        return 0;
      }
      b1 = bbuf1[offset1++];
      b2 = bbuf2[offset2++];
    } while (b1 == b2);
    return (b1 < 0 ? b1 + 256 : b1) - (b2 < 0 ? b2 + 256 : b2);
  }

  /**
   * Merges two sorted streams onto the end of output_stream. Each input is read through its slot
   * ring, with the pointer at swap_base + (offset / record_size % slots) * record_size; e.g. 267
   * slots and offset 30000 give slot 33. Equal keys are reduced under 1091 and 1092, and every
   * other pair is written with left taking ties.
   */
  private void mergeRuns(int sort_type, BlockCachedStream input_stream_1, byte[] swap_buffer_1, int swap_base_1,
      int swap_size_1, BlockCachedStream input_stream_2, byte[] swap_buffer_2, int swap_base_2, int swap_size_2,
      BlockCachedStream output_stream, int record_size, int key_size, int data_size, XPathStep step, Batch batch,
      int aux_size, CacheConfig meta) throws SQLException {
    long search_offset_1 = 0;
    long search_limit_1 = input_stream_1.getLength() - record_size;
    int slots_1 = swap_size_1 / record_size;
    long search_offset_2 = 0;
    long search_limit_2 = input_stream_2.getLength() - record_size;
    int slots_2 = swap_size_2 / record_size;
    long write_offset = output_stream.getLength();

    input_stream_1.prefetch(search_offset_1);
    int record_pointer_1 = swap_base_1 + (int) (search_offset_1 / record_size) % slots_1 * record_size;
    input_stream_2.prefetch(search_offset_2);
    int record_pointer_2 = swap_base_2 + (int) (search_offset_2 / record_size) % slots_2 * record_size;
    int distinct_first_status = 0; // 0:未启动,1使用lbuf,2使用rbuf

    for (; search_offset_1 <= search_limit_1 && search_offset_2 <= search_limit_2;) {
      int result = compareRecords(swap_buffer_1, record_pointer_1, swap_buffer_2, record_pointer_2, key_size);
      if (result == 0 && (sort_type == 1092 || sort_type == 1091)) {// 合并的时候保持唯一性
        result = compareBytes(swap_buffer_1, record_pointer_1 + key_size, swap_buffer_2, record_pointer_2 + key_size,
            data_size);
        // 1091 keeps the record with the smaller data bytes (right on a tie) and advances both
        // inputs, so a pair with equal keys yields one record.
        if (sort_type == 1091) {
          if (result < 0) {// left < right
            output_stream.writeAt(write_offset, swap_buffer_1, record_pointer_1, record_size);
          } else {
            output_stream.writeAt(write_offset, swap_buffer_2, record_pointer_2, record_size);
          }
          write_offset += record_size;
          search_offset_1 += record_size;
          input_stream_1.prefetch(search_offset_1);
          record_pointer_1 = swap_base_1 + (int) (search_offset_1 / record_size) % slots_1 * record_size;
          search_offset_2 += record_size;
          input_stream_2.prefetch(search_offset_2);
          record_pointer_2 = swap_base_2 + (int) (search_offset_2 / record_size) % slots_2 * record_size;
        } else {
          if (step != null) { // 针对distinct_first的聚合函数
            if (distinct_first_status == 0) { // 刚刚启动
              step.reset();
              step.feed(swap_buffer_1, record_pointer_1 + key_size + data_size, aux_size, encoding);
              step.feed(swap_buffer_2, record_pointer_2 + key_size + data_size, aux_size, encoding);
            } else {
              if (distinct_first_status == 1) {
                step.feed(swap_buffer_2, record_pointer_2 + key_size + data_size, aux_size, encoding);
              } else {
                step.feed(swap_buffer_1, record_pointer_1 + key_size + data_size, aux_size, encoding);
              }
            }

            if (result < 0) {
              // left-least
              distinct_first_status = 1;
            } else {
              // right-least
              distinct_first_status = 2;
            }
          }

          if (result < 0) {
            search_offset_2 += record_size;
            input_stream_2.prefetch(search_offset_2);
            record_pointer_2 = swap_base_2 + (int) (search_offset_2 / record_size) % slots_2 * record_size;
          } else {
            search_offset_1 += record_size;
            input_stream_1.prefetch(search_offset_1);
            record_pointer_1 = swap_base_1 + (int) (search_offset_1 / record_size) % slots_1 * record_size;
          }
        }
      } else {
        // When the pending candidate is on the side about to be written, step finalizes its aux
        // span before the record is copied out.
        if (distinct_first_status != 0) {// 处理前面的剩余部分
          if (result < 0) {// left < right
            if (distinct_first_status == 1) {
              step.feed(swap_buffer_1, record_pointer_1 + key_size + data_size, aux_size, encoding, meta);
              distinct_first_status = 0;
            }
          } else {
            if (distinct_first_status == 2) {
              step.feed(swap_buffer_2, record_pointer_2 + key_size + data_size, aux_size, encoding, meta);
              distinct_first_status = 0;
            }
          }
        }

        if (result == 0) {
          result = compareBytes(swap_buffer_1, record_pointer_1 + key_size, swap_buffer_2, record_pointer_2 + key_size,
              data_size);
        }

        if (result <= 0) {// 尽量保持稳定排序
          output_stream.writeAt(write_offset, swap_buffer_1, record_pointer_1, record_size);
          write_offset += record_size;
          search_offset_1 += record_size;
          input_stream_1.prefetch(search_offset_1);
          record_pointer_1 = swap_base_1 + (int) (search_offset_1 / record_size) % slots_1 * record_size;
        } else {
          output_stream.writeAt(write_offset, swap_buffer_2, record_pointer_2, record_size);
          write_offset += record_size;
          search_offset_2 += record_size;
          input_stream_2.prefetch(search_offset_2);
          record_pointer_2 = swap_base_2 + (int) (search_offset_2 / record_size) % slots_2 * record_size;
        }
      }
      batch.commit();
    }
    // A candidate still pending when either input runs out is finalized here.
    if (distinct_first_status == 1) {
      step.feed(swap_buffer_1, record_pointer_1 + key_size + data_size, aux_size, encoding, meta);
    } else if (distinct_first_status == 2) {
      step.feed(swap_buffer_2, record_pointer_2 + key_size + data_size, aux_size, encoding, meta);
    }

    // Drains whichever input still has records; at most one of these two loops copies anything.
    while (search_offset_1 <= search_limit_1) {
      input_stream_1.prefetch(search_offset_1);
      output_stream.writeAt(write_offset, swap_buffer_1, swap_base_1 + (int) (search_offset_1 / record_size) % slots_1
          * record_size, record_size);
      search_offset_1 += record_size;
      write_offset += record_size;
    }
    batch.commit();

    while (search_offset_2 <= search_limit_2) {
      input_stream_2.prefetch(search_offset_2);
      output_stream.writeAt(write_offset, swap_buffer_2, swap_base_2 + (int) (search_offset_2 / record_size) % slots_2
          * record_size, record_size);
      search_offset_2 += record_size;
      write_offset += record_size;
    }
    batch.commit();
  }

  // ---------------------------------------------------
  // Support for distinct(...)
  // ---------------------------------------------------

  public void readAux(byte[] dst, int dst_off, int aux_len) throws SQLException {
    if (step != null) {
      readAt(cursor, 0, tempBuf, tempBase, recordSize);
      if (dst != null) {
        System.arraycopy(tempBuf, tempBase + keySize + dataSize, dst, dst_off, step.stateSize);
      }
      step.load(tempBuf, tempBase + keySize + dataSize, aux_len, encoding);
    }
  }

  /**
   * Reads the row under the cursor into scratch, writes src over the aux span of that copy when
   * given, and feeds the span to step.
   */
  public void writeAux(byte[] src, int src_off, int aux_len) throws SQLException {
    if (step != null) {
      readAt(cursor, 0, tempBuf, tempBase, recordSize);
      if (src != null) {
        System.arraycopy(src, src_off, tempBuf, tempBase + keySize + dataSize, step.stateSize);
      }
      step.feed(tempBuf, tempBase + keySize + dataSize, aux_len, encoding);
    }
  }

  /**
   * Scratch space for one key, used by fetchRow when several collate columns are converted.
   */
  private byte[] rowBuf;
}
