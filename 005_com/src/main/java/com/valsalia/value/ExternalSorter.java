/*
 * Sorts fixed-size rows held in one byte array, spilling sorted runs to temporary files when the
 * in-memory input area fills. Each row is one page: a key, then a value, then a trailing area that
 * `RecordLayout` decodes. Rows go in through `append`, which sorts the input with quicksort and,
 * for sort types 1091 and 1092, keeps one row per equal key. When that input is still too full, it
 * is written out as a run, and runs are later merged pairwise into one temporary file. `finish`
 * must run before the cursor methods and `readBytes` see the final order. A single allocation is
 * shared by the input area, the temp-file caches and a one-page scratch slot, and `flush` releases
 * it.
 */
package com.valsalia.value;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ValueConverter;
import com.valsalia.concurrent.QueryState;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.concurrent.TempFileBuffer;
import com.valsalia.paradox.BinaryCursor;

import java.sql.SQLException;
import java.sql.Types;
import java.text.Collator;
import java.util.Locale;

/**
 * Sorts, filters, and caches large datasets
 * creates temporary files if not enough memory
 * is available for caching
 */
public class ExternalSorter implements BinaryCursor {
    public static final int DEFAULT_CACHE_ROWS = 20;
    public static final int DEFAULT_BLOCK_SIZE = 64;

    private QueryState monitor;
    private StorageConfig context;

    /**
     * Sorted runs already written to temporary files and waiting to be merged; `finish` reduces
     * them to at most one, which then becomes `spill` or is appended to it.
     */
    private ObjectList runs;

    /**
     * Temporary file for large datasets (or null)
     */
    private TempFileBuffer spill = null;

    /**
     * The primary caching buffer for filtering/sorting
     */
    private byte[] inputBuffer;

    /**
     * Chooses duplicate handling. 1091 keeps one row per equal key, 1092 does the same and also
     * feeds each group to `writer`, and any other value keeps every row.
     */
    private int sortType;

    /**
     * Bytes per row; every offset into the input area and every temp-file position is a multiple
     * of it plus an in-row offset.
     */
    private int pageSize;
    private int keyLength;
    private int valueLength;

    /**
     * Fields are laid out one after another starting right after the key; for example, keyLength 8
     * and fieldSizes {4, 8} give offsets {8, 12}.
     */
    private int[] fieldOffsets;
    private int[] fieldSizes;

    private RecordLayout writer;

    /**
     * Byte range of the input area inside `inputBuffer`; `inputUsed` is always a whole number of
     * pages and is reset to 0 whenever the input is spilled.
     */
    private int inputStart;
    private int inputLimit;
    private int inputUsed;

    /**
     * Work area used as the cache of a new run in `spill`, split into thirds by `mergeRuns` and
     * into halves by `copyPages`.
     */
    private byte[] workBuffer;
    private int workStart;
    private int workSize;

    /**
     * Run area that serves as the cache of the final `spill` file once `finish` or `truncate`
     * installs it.
     */
    private byte[] runBuffer;
    private int runStart;
    private int runSize;

    /**
     * One-page slot used by `swapRows` and `insertionSort` to hold a row, and by the read methods
     * as a staging copy of the current row.
     */
    private byte[] scratchBuffer;
    private int scratchStart;

    private int rowBufferSize;

    /**
     * False while rows are still being collected and sorted; once true, `append` stores rows in
     * arrival order without sorting and `spill` becomes the result store.
     */
    private boolean finished = false;

    /**
     * Non-null only when at least one entry of the constructor argument was true, so `compareRows`
     * and `readRecord` fall back to plain byte handling when no column is encoded.
     */
    private boolean[] encodedColumns = null;
    private int[] columnOffsets = null;
    private int[] columnLengths = null;

    /**
     * Created only together with `encodedColumns`, so it is non-null exactly when that array is.
     */
    private CachedValueCodec codec;

    private String tableName;

    /**
     * Built lazily on the first collation-key value, from the "locale" property or the default
     * locale.
     */
    private Collator collator;

    // Cursor for current record position
    private transient long cursor;

    /**
     * Key-sized holding area for `readRecord` when several columns are present; it is allocated
     * whenever the encoded-column array is non-null, even if no entry is true.
     */
    private byte[] rowBuffer;

    /**
     * Sizes the caches from the context limits and allocates one array holding four regions in
     * order: input, work, run and a one-page scratch slot. The four buffer fields all point at it
     * and differ only by start offset.
     */
    public ExternalSorter(int sortType,
                          int pageSize,
                          int keyLength,
                          boolean[] encodedColumns,
                          int[] columnOffsets,
                          int[] columnLengths,
                          int valueLength,
                          int[] fieldSizes,
                          RecordLayout writer,
                          QueryState monitor,
                          StorageConfig context, String tableName) {


        this.sortType = sortType;

        this.pageSize = pageSize;
        this.keyLength = keyLength;

        this.columnOffsets = columnOffsets;
        this.columnLengths = columnLengths;

        // The loop only decides whether any column is encoded; a single true entry is enough to
        // keep the array and create the codec.
        if (encodedColumns != null) {
            for (int i = 0; i < encodedColumns.length; i++) {
                if (encodedColumns[i]) {
                    this.encodedColumns = encodedColumns;

                    codec = new CachedValueCodec(false, context);
                    break;
                }
            }

            rowBuffer = new byte[keyLength];
        }

        this.valueLength = valueLength;
        this.writer = writer;

        this.fieldSizes = fieldSizes;
        this.fieldOffsets = new int[fieldSizes.length];

        // Running offset `pos` starts at keyLength, so each field offset is keyLength plus the
        // sizes of the fields before it.
        for (int i = 0, pos = keyLength; i < fieldSizes.length; i++) {
            fieldOffsets[i] = pos;
            pos += fieldSizes[i];
        }

        this.monitor = monitor;
        this.context = context;

        int cacheCount = context.maxCacheEntries;
        int sortCount = context.dirtyLimit;

        // Caps the cached page count so the input area is at most a fifth of maxCacheSize. For
        // example, maxCacheSize 1,000,000 and pageSize 100 give 2000 pages even when
        // maxCacheEntries is 5000.
        if (cacheCount > context.maxCacheSize / pageSize / 5) {
            cacheCount = context.maxCacheSize / pageSize / 5;
        }

        // The sort area is capped at four times the input area in pages. For example, dirtyLimit
        // 10000 with cacheCount 2000 becomes 8000.
        if (sortCount > cacheCount * 4) {
            sortCount = cacheCount * 4;
        }

        // Rounds up to a multiple of three so `mergeRuns` can cut the work area into three equal
        // thirds of whole pages. For example, 8000 becomes 7998 + 3 = 8001.
        if (sortCount % 3 != 0) {
            sortCount = sortCount / 3 * 3 + 3;
        }

        runs = new ObjectList(10);

        inputLimit = (pageSize * cacheCount);
        runSize = (pageSize * sortCount);
        rowBufferSize = pageSize;

        workSize = runSize;

        // Regions follow one another without gaps: input at 0, work at inputLimit, run at
        // inputLimit + workSize, and scratch at the end with room for one page.
        inputStart = 0;
        workStart = inputStart +
            inputLimit;

        runStart = workStart +
            workSize;

        scratchStart = runStart +
            runSize;

        scratchBuffer = runBuffer =
            workBuffer = inputBuffer =
                new byte[
                    inputLimit + workSize +
                        runSize + rowBufferSize];

        inputUsed = 0;
        this.tableName = tableName;
    }

    /**
     * Counts rows in the input area until a spill file exists; from then on the count comes from
     * the spill file size divided by pageSize. An unreadable spill size reads as zero rows.
     */
    public long getRowCount() {
        if (spill == null) {
            return inputUsed / pageSize;
        }

        try {
            return (int) (spill.size() / pageSize);
        } catch (SQLException e) {
            return 0;
        }
    }

    public StorageConfig getContext() {
        return context;
    }

    /**
     * Get the compact (deduplicated) run length of the set of pages
     *
     * @param array  the buffer to compact
     * @param offset the start offset for the buffer
     * @param length the length of data to compact
     * @param bpc    bytes per character
     * @return the new compact run length
     * @throws SQLException if an I/O error occurs
     */
    private final int compactRun(byte[] array, int offset, int length, int bpc)
            throws SQLException {
        // Works on rows already sorted by key and keeps one row per run of equal keys, the one
        // whose value bytes compare smallest; the earliest wins on ties. The survivors are packed
        // to the front. Example: keys A, A, B with values 5, 3, 1. At i=1 the keys match and 5 >
        // 3, so last=1. At i=2 the key differs, so row 1 is copied to slot 0 and next=1. The tail
        // then copies row 2 to slot 1, and the result is 2 pages. Other sort types and an empty
        // range return the length unchanged.
        if (length != 0) {
            if (sortType == 1092) {
                int next = 0;
                int last = 0;
                int count = length / pageSize;

                // Starts the first group by clearing the writer and loading row 0's trailing area;
                // every later row of the same key group is added by the decodeCharset call at the
                // end of each iteration.
                if (writer != null) {
                    writer.clear();
                    writer.decodeCharset(array, offset +
                        keyLength + valueLength,
                        bpc, tableName);
                }

                for (int i = 1; i < count; i++) {
                    if (compareRows(array, offset +
                            (last * pageSize),
                        array, offset +
                            (i * pageSize),
                        keyLength) == 0) {
                        // Within one key group, `last` moves only when a later row's value bytes
                        // are strictly smaller, so `last` ends on the first row holding the
                        // minimum value.
                        if (compareBytes(
                            array, offset + (last * pageSize) +
                                keyLength,
                            array, offset + (i * pageSize) +
                                keyLength,
                            valueLength) > 0) {
                            last = i;
                        }
                    } else {
                        // The copy is skipped when the survivor already sits in its target slot,
                        // which is the case whenever no duplicates have been seen yet.
                        if (next != last) {
                            System.arraycopy(array, offset +
                                    (last * pageSize),
                                array, offset + (next * pageSize),
                                pageSize);
                        }

                        // The group is finished, so the survivor's trailing area, now at slot
                        // `next`, goes to the sink, and the writer is cleared before row i starts
                        // the next group.
                        if (writer != null) {
                            writer.decodeToSink(array, offset + (next * pageSize) +
                                keyLength + valueLength,
                                bpc, tableName, context);
                            writer.clear();
                        }

                        next++;
                        last = i;
                    }

                    if (writer != null) {
                        writer.decodeCharset(array, offset + (i * pageSize) +
                            keyLength + valueLength,
                            bpc, tableName);
                    }
                }

                monitor.checkState();

                // The loop only flushes a group when a new key appears, so the last group is
                // placed here; this also covers a range holding a single row, where the loop body
                // never runs.
                if (next != last) {
                    System.arraycopy(array, offset +
                            (last * pageSize),
                        array, offset + (next * pageSize),
                        pageSize);
                }

                if (writer != null) {
                    writer.decodeToSink(array, offset + (next * pageSize) +
                        keyLength + valueLength,
                        bpc, tableName, context);
                }

                // Converts the survivor count back to bytes; the caller stores this as the new
                // `inputUsed`.
                next++;
                length = next * pageSize;
            } else if (sortType == 1091) {
                int next = 0;
                int last = 0;
                int count = length / pageSize;

                for (int i = 1; i < count; i++) {
                    if (compareRows(array, offset +
                            (last * pageSize),
                        array, offset +
                            (i * pageSize), keyLength) == 0) {
                        if (compareBytes(
                            array, offset + (last * pageSize) +
                                keyLength,
                            array, offset + (i * pageSize) +
                                keyLength,
                            valueLength) > 0) {
                            last = i;
                        }
                    } else {
                        if (next != last) {
                            System.arraycopy(array, offset +
                                    (last * pageSize),
                                array, offset + (next * pageSize),
                                pageSize);
                        }

                        next++;
                        last = i;
                    }
                }

                monitor.checkState();

                if (next != last) {
                    System.arraycopy(array, offset +
                            (last * pageSize),
                        array, offset + (next * pageSize),
                        pageSize);
                }

                next++;
                length = next * pageSize;
            }
        }

        return length;
    }

    /**
     * Identify the last occurrence where incoming runs are unequally sized
     *
     * @param runs the list of disk runs to scan
     * @return the index of the run where merging should begin
     */
    private static int findSplitIndex(ObjectList runs)
            throws SQLException {
        // Walks from the second-to-last run towards the front and returns the first index i whose
        // predecessor is larger than 64 KiB and more than twice run i's size. For example, sizes 1
        // MB, 200 KB, 50 KB, 40 KB give 2, because 200 KB > 2 × 50 KB. It returns 0 when there are
        // at most two runs or no such step exists, and the last run's size is never tested.
        int ret = 0;

        if (runs.length() > 2) {
            int i = runs.length() - 2;

            long iLength = ((TempFileBuffer)
                runs.get(i)).size();

            while (i > 0) {
                long iNext = ((TempFileBuffer)
                    runs.get(i - 1)).size();

                if (iNext > 64 * 1024 &&
                    iLength * 2 < iNext) {
                    ret = i;
                    break;
                }

                iLength = iNext;
                i--;
            }
        }

        return ret;
    }

    /**
     * Merge the disk runs pairwise, beginning at the given index
     *
     * @param start the index of the first run to merge
     * @param limit the number of runs from start to stop merging at
     * @param bpc   bytes per character
     * @throws SQLException if an I/O error occurs
     */
    private void mergeRuns(int start, int limit, int bpc)
            throws SQLException {
        // Runs before `start` are kept as they are; from `start` on, neighbouring runs are merged
        // in pairs. The work area is split into three thirds: left input cache, right input cache
        // and output cache.
        if (runs.length() > 1) {
            // Create new queue
            int next = 0;
            ObjectList mergedRuns = new ObjectList(runs.length());
            mergedRuns.addRange(runs, 0, start);

            for (next = start; next < runs.length() - 1; next += 2) {

                TempFileBuffer lSrc = (TempFileBuffer) runs.get(next);
                lSrc.flushDirty();

                // Each source is flushed before its cache is pointed at a new third of the work
                // area, so pending writes reach the file before the region is reused.
                lSrc.setBuffer(workBuffer,
                    workStart, workSize / 3);

                TempFileBuffer pSrc = (TempFileBuffer) runs.get(next + 1);
                pSrc.flushDirty();

                pSrc.setBuffer(workBuffer,
                    workStart + workSize / 3,
                    workSize / 3);

                TempFileBuffer merged;
                // When a spill file already exists and exactly two runs remain, their merge is
                // appended to the spill file instead of a new run. That spill file is then kept
                // out of `runs`, which leaves the list empty.
                if (spill != null &&
                    runs.length() == 2) {
                    merged = spill;
                } else {
                    merged =
                        new TempFileBuffer(context);

                    merged.setBuffer(workBuffer,
                        workStart + ((workSize / 3) * 2),
                        workSize / 3);
                }


                // The merged pages are appended at the output's current size, which keeps existing
                // spill content in place when the output is `spill`.
                mergePages(
                    sortType,
                    lSrc,
                    workBuffer,
                    workStart,
                    workSize / 3,
                    pSrc,
                    workBuffer,
                    workStart + workSize / 3,
                    workSize / 3,
                    merged,
                    pageSize, keyLength, valueLength,
                    writer, monitor, bpc, context);

                lSrc.close();
                pSrc.close();

                if (merged != spill) {
                    merged.flushDirty();
                    mergedRuns.add(merged);
                }
            }

            // Retain remaining run buffer
            if (next == runs.length() - 1) {
                // With an odd number of runs after `start`, the last one has no partner and is
                // carried over unmerged.
                mergedRuns.add(runs.get(runs.length() - 1));
            }

            runs.clear();
            runs.addAll(mergedRuns);

            // Repeats until at most `limit` runs remain from `start` onward. With limit 1 and five
            // runs from start, the passes leave 3, then 2, then 1.
            if (runs.length() - start > limit) {
                mergeRuns(start, limit, bpc);
            }
        }
    }

    /**
     * Appends extra copies of every stored row with some key columns overwritten by filler values
     * and a bitmask recording which ones, then sorts everything again through `finish`. It does
     * nothing when `all` is null or there are no rows, and it uses `writer` without a null check.
     * Passing FALSE also adds the other masks made of non-contiguous bits.
     */
    public void expandFlags(Boolean all,
                            boolean nullsLast,
                            byte[] array,
                            int bpc)
            throws SQLException {
        if (all != null) {
            long rowCount = getRowCount();

            if (rowCount > 0) {
                int length =
                    columnOffsets.length;

                // Filler values for each column
                byte[][] defaults =
                    new byte[length][];

                // Encoded columns get filler 0 followed by all 0xFF bytes; plain columns are
                // filled entirely with 0xFF, the highest value for the unsigned comparison.
                for (int i = 0; i < length; i++) {
                    defaults[i] =
                        new byte[columnLengths[i]];

                    if (encodedColumns != null &&
                        encodedColumns[i]) {
                        defaults[i][0] = 0;

                        for (int j = 1; j < defaults[i].length; j++) {
                            defaults[i][j] = -1;
                        }
                    } else {
                        for (int j = 0; j < defaults[i].length; j++) {
                            defaults[i][j] = -1;
                        }
                    }
                }

                // The mask takes one bit per column, rounded up to whole bytes, and is stored in
                // the last bytes of the key. For example, 10 columns give 2 bytes at keyLength -
                // 2.
                int flagSize = (length + 7) / 8;
                int flagOffset = keyLength - flagSize;

                int[] flags = new int[length];
                byte[][] flags2 = new byte[flags.length][flagSize];

                // Add one at a time
                for (int j = flags.length - 1; j >= 0; j--) {
                    // Builds masks of contiguous low bits. For 3 columns, j=2 gives 1, j=1 gives 3
                    // and j=0 gives 7, so the bit for column k is bit (length - 1 - k).
                    flags[j] = (1 << (length - j)) - 1;

                    com.dorlafen.global.ByteCodec.writeIntBE(flags[j],
                        flags2[j], 0, flagSize);
                }

                // `array` is not reloaded between masks, so the fills accumulate. The copy for j=2
                // fills column 2, j=1 adds column 1 and j=0 fills all three, matching masks 1, 3
                // and 7.
                for (int i = 0; i < rowCount; i++) {
                    readRow(i, array);

                    for (int j = flags.length - 1; j >= 0; j--) {
                        System.arraycopy(flags2[j], 0, array,
                            flagOffset, flagSize);

                        System.arraycopy(
                            defaults[j], 0, array,
                            columnOffsets[j],
                            columnLengths[j]);

                        // The mask is also written at the start of the trailing area, so
                        // `writer.decode` sees it along with the row.
                        System.arraycopy(flags2[j], 0, array,
                            keyLength + valueLength, flagSize);

                        writer.decode(array,
                            keyLength + valueLength, bpc);

                        appendRow(array, bpc);
                    }
                }

                if (all == Boolean.FALSE) {
                    // The size counts masks from 2 to 2^length - 2 minus the contiguous low-bit
                    // ones, giving 2^length - 1 - length. For 3 columns the loop keeps 6, 5, 4 and
                    // 2, which makes 4.
                    flags = new int[(1 << length) - 1 - length];
                    flags2 = new byte[flags.length][flagSize];

                    // Add other combinations
                    for (int k = 0,
                         j = (1 << length) - 2; j > 1; j--) {
                        // Skip masks made of contiguous low bits
                        if ((j + 1 & j) != 0) {
                            flags[k] = j;

                            com.dorlafen.global.ByteCodec.writeIntBE(flags[k],
                                flags2[k], 0, flagSize);

                            k++;
                        }
                    }

                    byte[] merge = new byte[array.length];

                    for (int i = 0; i < rowCount; i++) {
                        readRow(i, merge);
                        // Setting the first byte to 0xFF makes these rows compare after any row
                        // whose first byte is smaller.
                        if (nullsLast) merge[0] = (byte) -1;

                        for (int j = flags.length - 1; j >= 0; j--) {
                            // Each mask starts from a fresh copy of the stored row, unlike the
                            // first loop, because these masks do not nest.
                            System.arraycopy(merge, 0, array, 0, array.length);

                            System.arraycopy(flags2[j], 0, array,
                                flagOffset, flagSize);

                            for (int k = length - 1; k >= 0; k--) {
                                if ((flags[j] & (1 <<
                                    (length - 1 - k))) != 0) {
                                    System.arraycopy(defaults[k], 0, array,
                                        columnOffsets[k],
                                        columnLengths[k]);
                                }
                            }

                            System.arraycopy(flags2[j], 0, array,
                                keyLength + valueLength, flagSize);

                            writer.decode(array,
                                keyLength + valueLength, bpc);

                            appendRow(array, bpc);
                        }
                    }
                }

                // Clearing `finished` lets `finish` treat the newly appended input as unsorted and
                // run the sort, compaction and merge again.
                finished = false;
                finish(bpc);
            }
        }
    }

    /**
     * Sorts and compacts what is still in the input area. If any run or spill file exists, that
     * input is written out too; otherwise it stays in memory. The runs are merged down, and the
     * result becomes the cursor's data.
     */
    public void finish(int bpc)
            throws SQLException {
        if (inputUsed > 0) {
            flushInput(bpc);

            if (spill != null ||
                runs.length() > 0) {
                spill();
            }
        }

        // Each round merges from the split index onward until one run remains there. Rounds repeat
        // until the split index is 0, at which point all runs have been merged into at most one.
        if (runs.length() != 0) {
            int pending;
            do {
                pending = findSplitIndex(runs);
                mergeRuns(pending, 1, bpc);
            } while (pending != 0);

            // With no spill file yet, the single remaining run becomes it and takes over the run
            // region as its cache.
            if (spill == null) {
                spill =
                    (TempFileBuffer) runs.getOrNull(0);

                spill.flushDirty();
                spill.setBuffer(runBuffer, runStart, runSize);
            } else if (runs.length() == 1) {
                spill.flushDirty();
                spill.setBuffer(runBuffer, runStart, runSize);

                TempFileBuffer run =
                    (TempFileBuffer) runs.getOrNull(0);

                copyPages(run, 0, spill, spill.size(),
                    run.size(), workBuffer,
                    workStart, workSize);

                run.close();
            }
        }

        finished = true;
    }

    /**
     * The sort compares whole rows only when the page holds nothing beyond key and value and the
     * sort type is not 1091; otherwise it compares keys only, leaving `compactRun` to choose
     * between rows with the same key. An empty input passes rightPos -1, which sorts nothing.
     */
    private void flushInput(int bpc) throws SQLException {
        quickSort(inputBuffer, inputStart, 0,
            inputUsed / pageSize - 1, scratchBuffer,
            scratchStart, sortType != 1091 &&
                pageSize == keyLength + valueLength ?
                pageSize : keyLength);
        inputUsed = compactRun(inputBuffer, inputStart,
            inputUsed, bpc);

        monitor.checkState();
    }

    /**
     * Truncate dataset to the given number of rows
     *
     * @param length the number of rows to keep
     * @throws SQLException if an I/O error occurs
     */
    public void truncate(long length) throws SQLException {
        // Has no effect when the data already has `length` rows or fewer.
        if (getRowCount() > length) {
            if (spill == null) {
                inputUsed = (int) (length * pageSize);
            } else {
                // A spill file is not shrunk in place. The first `length` rows are copied into a
                // fresh file that takes the run region as its cache, and the old file is closed.
                TempFileBuffer data = spill;

                spill = new
                    TempFileBuffer(context);
                spill.setBuffer(runBuffer, runStart, runSize);

                copyPages(data, 0, spill, 0, length * pageSize,
                    workBuffer, workStart, workSize);

                data.close();
            }
        }
    }

    /**
     * Row indexes are 0-based, and out-of-range rows are ignored. Deleting the last row leaves the
     * cursor after the new last row.
     */
    public void deleteRow(int row) throws SQLException {
        if (row >= 0 &&
            row < getRowCount()) {
            if (row == getRowCount() - 1) {
                truncate(getRowCount() - 1);
                afterLast();
            } else {
                // Shifts every later row down by one page over the deleted one.
                if (spill == null) {
                    System.arraycopy(inputBuffer,
                        inputStart + (row + 1) * pageSize,
                        inputBuffer,
                        inputStart + (row * pageSize),
                        inputUsed - (row + 1) * pageSize);

                    inputUsed -= pageSize;
                } else {
                    // Rebuilds the spill file from the rows before and after the deleted one; the
                    // first copy is skipped when row 0 is deleted.
                    TempFileBuffer data =
                        spill;

                    spill = new
                        TempFileBuffer(context);
                    spill.setBuffer(runBuffer, runStart, runSize);

                    if (row > 0) {
                        copyPages(data, 0, spill, 0,
                            row * pageSize, workBuffer,
                            workStart, workSize);
                    }

                    copyPages(data, (row + 1) * pageSize,
                        spill, row * pageSize,
                        data.size() - (row + 1) * pageSize,
                        workBuffer, workStart, workSize);

                    data.close();
                }
            }
        }
    }

    public void writeField(int row, byte[] field) throws SQLException {
        // Only field 0 is written, and only when field.length equals fieldSizes[0]. Anything
        // else is ignored without an error.
        if (row >= 0 &&
            row < getRowCount() &&
            field.length == fieldSizes[0]) {
            if (spill == null) {
                System.arraycopy(field, 0, inputBuffer,
                    inputStart + row * pageSize +
                        fieldOffsets[0], fieldSizes[0]);
            } else {
                spill.write(row * pageSize +
                    fieldOffsets[0], field, 0, field.length);
            }
        }
    }

    /**
     * Copies `length` bytes between two temp files. The upper half of the given region serves as
     * the source file's cache, and the lower half holds each chunk in transit.
     */
    private static void copyPages(
        TempFileBuffer src,
        long srcPointer,
        TempFileBuffer dest,
        long destPointer,
        long length,
        byte[] buffer,
        int bufferStart,
        int bufferSize)
            throws SQLException {
        src.flushDirty();

        // Flushing first and then re-pointing the cache keeps pending source writes from being
        // lost when its cache region changes.
        src.setBuffer(buffer, bufferStart +
                (bufferSize / 2),
            bufferSize / 2);


        int limit = bufferSize / 2;
        int result = 0;

        long bufferLimit = srcPointer + length;

        while (srcPointer < bufferLimit &&
            length > 0) {
            result = src.read(srcPointer, buffer,
                bufferStart, limit);

            if (result < 0) {
                break;
            }

            // The last chunk is trimmed so no more than `length` bytes are written; a negative
            // read result ends the copy early.
            if (result > length) {
                result = (int) length;
            }

            dest.write(destPointer, buffer, bufferStart, result);

            srcPointer += limit;
            destPointer += result;
            length -= result;
        }
    }

    /**
     * Encodes one value into a row. Collation-key values are first turned into binary sort keys,
     * and a descending sort flips every byte, which reverses the unsigned order `compareBytes`
     * uses.
     */
    public void writeValue(boolean encodedColumns,
                           int jdbcType,
                           boolean desc,
                           Object value, byte[] array,
                           int offset,
                           int length, byte padding)
            throws SQLException {
        if (value instanceof CollationKeyProvider) {
            if (collator == null) {

                Locale locale = ValueConverter.toLocale(context.
                    properties.getProperty("locale"));

                if (locale == null) {
                    collator = Collator.getInstance();
                } else {
                    collator = Collator.getInstance(locale);
                }
            }

            value = ((CollationKeyProvider) value).
                toSortKey(this.tableName, collator);
            // After conversion the value is handled as VARBINARY, whatever type was passed in.
            jdbcType = Types.VARBINARY;
        }

        if (encodedColumns) {
            byte[] data = ByteConverter.
                encodeToBytes(jdbcType, value, tableName);

            // For signed bytes, 255 - b cast to byte equals the unsigned complement. For example,
            // 0x10 becomes 0xEF and 0xFF becomes 0x00, so larger values now sort first.
            if (desc && data != null) {
                for (int j = 0; j < data.length; j++) {
                    data[j] = (byte) (255 - data[j]);
                }
            }

            codec.writeBytes(data, array, offset);
        } else {
            ByteConverter.encodeValue(jdbcType, value,
                array, offset, length, padding, tableName);

            // The whole fixed-width slot is flipped, padding included.
            if (desc) {
                for (int k = 0; k < length; k++) {
                    array[offset + k] = (byte)
                        (255 - array[offset + k]);
                }
            }
        }
    }

    public void appendRow(byte[] array, int bpc)
            throws SQLException {
        append(array, 0, bpc);
    }

    protected long getCursor() {
        return cursor;
    }

    /**
     * The cursor is a 0-based row index. -1 means before the first row and the row count means
     * after the last.
     */
    public void beforeFirst() {
        cursor = -1;
    }

    public void afterLast() throws SQLException {
        cursor = getRowCount();
    }

    public long getRowNumber() throws SQLException {
        return cursor + 1;
    }

    /**
     * Moves relative to the current row. Leaving the range clamps the cursor to -1 or the row
     * count and returns false.
     */
    public boolean move(long deltaRow) throws SQLException {
        cursor += deltaRow;

        if (cursor >= 0 && cursor < getRowCount()) {
            return true;
        } else {
            if (cursor < 0) {
                cursor = -1;
            } else {
                cursor = getRowCount();
            }

            return false;
        }
    }

    public void readRow(int row, byte[] array)
            throws SQLException {
        readBytes(row, 0, array,
            0, pageSize);
    }

    private void readKey(long row, byte[] array, int offset)
            throws SQLException {
        readBytes(row, 0, array,
            offset, keyLength);
    }

    /**
     * Copies the current row's key into `array` and returns a length. With no encoded columns it
     * returns keyLength. With a single encoded column it returns the length `codec.copyBytes`
     * reports.
     */
    public int readRecord(long row, byte[] array, int offset)
            throws SQLException {
        if (encodedColumns == null) {
            readKey(row, array, offset);

            return keyLength;
        } else if (encodedColumns.length == 1) {
            readKey(row, array, offset);

            return codec.copyBytes(array, 0,
                array, offset);
        } else {
            // With several columns, the key is read into `rowBuffer` and each column is copied to
            // the output. Encoded columns move by the length the codec reports, and plain columns
            // move by their fixed length.
            readKey(row, rowBuffer, 0);

            int outOffset = offset;

            int inOffset = 0;

            for (int i = 0; i < encodedColumns.length; i++) {
                if (encodedColumns[i]) {
                    outOffset += codec.copyBytes(rowBuffer,
                        inOffset, array, outOffset);
                } else {
                    System.arraycopy(rowBuffer, inOffset, array, outOffset,
                        columnLengths[i]);

                    outOffset += columnLengths[i];
                }

                // Input offsets always advance by the stored column width, while output offsets
                // advance by the bytes actually copied.
                inOffset += columnLengths[i];
            }

            // Returns the output position after the last column, which is `offset` plus the bytes
            // written, not the byte count alone.
            return outOffset;
        }
    }

    /**
     * Reads everything after the key, including the trailing area, into the start of `array`.
     */
    public void readValue(long row, byte[] array)
            throws SQLException {
        readBytes(row, keyLength, array,
            0, pageSize - keyLength);
    }

    public void readValueAt(long row, byte[] array, int offset)
            throws SQLException {
        readBytes(row, keyLength, array,
            offset, pageSize - keyLength);
    }

    /**
     * Builds a zero-filled row holding only field 0, taken from `b`, and appends it; the key and
     * the other fields stay zero.
     */
    public void writeRow(byte[] b, int bpc) throws SQLException {
        ArrayUtil.clear(scratchBuffer, scratchStart, pageSize);
        ArrayUtil.copy(b, scratchBuffer,
            scratchStart + fieldOffsets[0], fieldSizes[0]);

        append(scratchBuffer, scratchStart, bpc);
    }

    /** Writes field col of the current row, as readBytes(col) reads it. */
    public void setKeyAt(byte[] field, int col) throws SQLException {
        // Writes at most the field's width, so a longer array is truncated and a shorter one
        // leaves the rest of the field unchanged.
        int length = Math.min(field.length, fieldSizes[col]);
        if (spill == null) {
            System.arraycopy(field, 0, inputBuffer,
                (int) (inputStart + cursor * pageSize + fieldOffsets[col]), length);
        } else {
            spill.write(cursor * pageSize + fieldOffsets[col], field, 0, length);
        }
    }

    /**
     * Reads the whole current row into the scratch slot and returns a copy of one field.
     */
    public byte[] readBytes(int col) throws SQLException {
        readBytes(cursor, 0, scratchBuffer, scratchStart, pageSize);

        return ArrayUtil.copyRange(scratchBuffer,
            scratchStart + fieldOffsets[col], fieldSizes[col]);
    }

    public void copyField(byte[] read, byte[] write, int col) throws SQLException {
        ArrayUtil.copy(read, write, fieldOffsets[col],
            fieldSizes[col]);
    }

    public void writeLongField(long length, byte[] row, int col) throws SQLException {
        com.dorlafen.global.ByteCodec.writeLongBE(length, row,
            fieldOffsets[col],
            fieldSizes[col]);
    }

    /**
     * Positions are row * pageSize + offset, into the input area before spilling or into the spill
     * file afterwards. The in-memory path returns `len` as given.
     */
    private int readBytes(long pos, int offset,
                          byte[] b, int start, int len)
            throws SQLException {
        if (spill == null) {
            System.arraycopy(inputBuffer,
                (int) (inputStart + pos * pageSize + offset),
                b, start, len);
            return len;
        }

        // Read from the spill file
        return spill.read(pos *
            pageSize + offset, b, start, len);
    }

    /**
     * Called for every new row. Before `finish`, rows are gathered for sorting; after `finish`,
     * they are stored in arrival order.
     */
    private void append(byte[] array, int offset, int bpc)
            throws SQLException {
        // Once the input area fills, `spill()` creates the spill file if needed, and all later
        // rows are written straight to its end.
        if (finished) {
            if (inputUsed + pageSize >
                inputLimit) {
                spill();
            }

            if (spill == null) {
                System.arraycopy(
                    array, offset, inputBuffer,
                    inputStart + inputUsed, pageSize);

                inputUsed += pageSize;
            } else {
                spill.write(spill.size(),
                    array, offset, pageSize);
            }
        } else {
            // A full input area is sorted and compacted first, which may free enough room to stay
            // in memory. It is written out as a run only if it is still more than half full. For
            // example, with inputLimit 2000 pages, 1500 pages left after compaction are spilled,
            // and 900 are kept.
            if (inputUsed + pageSize > inputLimit) {
                flushInput(bpc);

                if (inputUsed + pageSize > inputLimit / 2) {
                    spill();

                    // Above 16 runs, one partial merge pass keeps the number of open temp files
                    // from growing without limit.
                    if (runs.length() > 16) {
                        int pending = findSplitIndex(runs);
                        mergeRuns(pending, 1, bpc);
                    }
                }
            }

            System.arraycopy(array, offset,
                inputBuffer, inputStart + inputUsed, pageSize);
            inputUsed += pageSize;
        }
    }

    /**
     * Writes the whole input area out. A new file takes the work region as its cache and becomes
     * the spill file after `finish`, or a new run before it. An existing spill file gets the input
     * appended to its end.
     */
    private void spill() throws SQLException {
        if (spill == null) {
            TempFileBuffer data = new TempFileBuffer(context);
            data.setBuffer(workBuffer, workStart, workSize);

            long endPos = data.size();
            data.write(endPos, inputBuffer,
                inputStart, inputUsed);
            data.flushDirty();

            if (finished) {
                spill = data;
            } else {
                runs.add(data);
            }
        } else {
            spill.write(spill.size(), inputBuffer,
                inputStart, inputUsed);
        }

        inputUsed = 0;
    }

    @Override
    protected void finalize() {
        flush();
    }

    /**
     * Closes every run file and drops the shared array; the `runs` null check makes repeat calls
     * skip that part. The spill file and the codec are released separately.
     */
    public void
    flush() {
        if (runs != null) {
            for (int i = 0; i < runs.length(); i++) {
                ((TempFileBuffer) runs.get(i)).close();
            }

            runs = null;
            context = null;

            scratchBuffer = runBuffer =
                workBuffer = inputBuffer = null;
        }

        if (spill != null) {
            spill.close();
            spill = null;
        }

        if (codec != null) {
            codec.release();
            codec = null;
        }
    }

    /**
     * Sort the rows with compareRows.
     * Starts at low word and moves right, shuffling
     * array elements until split word.
     * When finished, rearrange the lower and higher partitions
     * recursively.
     */
    private void quickSort(byte[] array, int arrayStart,
                           int leftPos, int rightPos,
                           byte[] buffer, int bufferStart,
                           int compLength)
            throws SQLException {
        // Ranges of three rows or fewer go to insertion sort, and so does an empty range with
        // rightPos < leftPos.
        if (leftPos + 3 <= rightPos) {
            medianOfThree(array,
                arrayStart, leftPos, rightPos,
                buffer, bufferStart, compLength);

            // Set off array indices; pick split word:
            int left = leftPos;
            // After `medianOfThree`, the left row is no larger than the pivot and the right row is
            // no smaller. This lets the two inner scans stop without bounds checks: the right scan
            // stops at leftPos at the latest, and the left scan at the pivot row.
            int right = rightPos - 1;

            // The pivot stays at row rightPos - 1 during partitioning and is swapped into its
            // final place, `left`, after the loop.
            int splitPos = arrayStart +
                ((rightPos - 1) * pageSize);

            // Loop forever
            while (true) {
                // Look for swap, set stop at >= pivot:
                while (compareRows(array,
                    arrayStart + (++left * pageSize),
                    array, splitPos, compLength) < 0) ;

                // Look for swap, stop at <= pivot:
                while (compareRows(array,
                    arrayStart + (--right * pageSize),
                    array, splitPos, compLength) > 0) ;

                // Check if finished with partition:
                if (left >= right) {
                    break;
                }

                // Non-finished, swap two elements:
                swapRows(array,
                    arrayStart + (left * pageSize),
                    arrayStart + (right * pageSize),
                    buffer, bufferStart);
            }

            // Swap left element back to split pos:
            swapRows(array,
                arrayStart +
                    (left * pageSize),
                arrayStart +
                    ((rightPos - 1) * pageSize),
                buffer,
                bufferStart);

            // Recursively sort lower elements:
            quickSort(array,
                arrayStart, leftPos, left - 1,
                buffer,
                bufferStart, compLength);

            // Recursively sort higher elements:
            quickSort(array,
                arrayStart,
                left + 1, rightPos,
                buffer,
                bufferStart, compLength);
        } else {
            // Partition less than or equal to three units
            insertionSort(array,
                arrayStart, leftPos, rightPos,
                buffer, bufferStart,
                pageSize, compLength);
        }
    }

    /**
     * Find the best pivot word
     * of the set
     */
    private void medianOfThree(byte[] array,
                               int arrayStart,
                               int leftPos, int rightPos,
                               byte[] buffer, final int bufferStart,
                               int compLength)
            throws SQLException {
        // Determine middle word pos
        int midPos = (leftPos + rightPos) / 2;

        // Row indexes are turned into byte positions here, so the comparisons and swaps below work
        // on byte offsets.
        leftPos = arrayStart + (leftPos * pageSize);
        rightPos = arrayStart + (rightPos * pageSize);
        midPos = arrayStart + (midPos * pageSize);

        // Order left and middle elements
        if (compareRows(array, midPos, array, leftPos, compLength) < 0) {
            // After these three conditional swaps, left, middle and right hold the smallest, the
            // median and the largest of the three rows. The final swap moves the median to row
            // rightPos - 1. For example, with arrayStart 0, pageSize 10 and rightPos at byte 90,
            // (90 - 10) / 10 * 10 gives byte 80, which is row 8.
            swapRows(array, midPos, leftPos, buffer, bufferStart);
        }

        // Order left and right elements
        if (compareRows(array, rightPos, array, leftPos, compLength) < 0) {
            swapRows(array, rightPos, leftPos, buffer, bufferStart);
        }

        // Order middle and right elements
        if (compareRows(array, rightPos, array, midPos, compLength) < 0) {
            swapRows(array, rightPos, midPos, buffer, bufferStart);
        }

        // Place pivot word at rightPos - 1
        swapRows(array, midPos,
            arrayStart + ((rightPos -
                arrayStart - pageSize) / pageSize) * pageSize,
            buffer, bufferStart);
    }

    /**
     * Sorts elements of the array using insertion sort routine.
     * Number of items, n, must be LESS than or equal to three
     * - do not attempt to insertion sort for large number of items.
     * Scans left to right, swapping adjacent words as necessary.
     */
    private void insertionSort(byte[] array, int arrayStart,
                               int leftPos, int rightPos,
                               byte[] buffer, final int bufferStart,
                               int bufferSize, int compLength)
            throws SQLException {
        // Each row is lifted into the scratch slot, and larger rows before it shift up one page
        // until its place is found. `bufferSize` is the row size here.
        for (int i = leftPos + 1; i <= rightPos; i++) {
            System.arraycopy(array, arrayStart + (i * bufferSize),
                buffer, bufferStart, bufferSize);

            int j = i;

            while (j > leftPos && compareRows(buffer, bufferStart,
                array, arrayStart + (j - 1) * bufferSize,
                compLength) < 0) {
                System.arraycopy(array, arrayStart + ((j - 1) * bufferSize),
                    array, arrayStart + (j * bufferSize), bufferSize);

                j--;
            }

            System.arraycopy(buffer, bufferStart,
                array, arrayStart + j * bufferSize, bufferSize);
        }
    }

    /**
     * Swap word at position a with word at position b
     */
    private final void swapRows(byte[] array, int aPos,
                                int bPos, byte[] buffer,
                                int bufferStart) {
        // Uses the scratch slot as temporary space, so it must not hold a row the caller still
        // needs.
        System.arraycopy(array, aPos,
            buffer, bufferStart, pageSize);
        System.arraycopy(array, bPos,
            array, aPos, pageSize);
        System.arraycopy(buffer, bufferStart,
            array, bPos, pageSize);
    }

    private final int compareRows(byte[] b1, int offset1,
                                  byte[] b2, int offset2, int length)
            throws SQLException {
        // Without encoded columns, the first `length` bytes are compared as unsigned bytes.
        if (encodedColumns == null) {
            return compareBytes(b1, offset1,
                b2, offset2, length);
        }

        int len;

        // With encoded columns, the key is compared column by column and the `length` argument
        // only decides the tie-break. When it equals pageSize, equal keys are further ordered by
        // their value bytes.
        if (encodedColumns.length == 1) {
            len = codec.compareBytes(b1,
                offset1 + columnOffsets[0],
                b2,
                offset2 + columnOffsets[0]);

            if (len == 0 && length == pageSize) {
                len = compareBytes(b1, offset1 + keyLength,
                    b2, offset2 + keyLength,
                    valueLength);
            }
        } else {
            len = 0;

            // The first column that differs decides the order. Encoded columns are compared by the
            // codec, and plain ones byte by byte over their fixed width.
            for (int i = 0; i < encodedColumns.length; i++) {
                if (encodedColumns[i]) {
                    len = codec.compareBytes(b1,
                        offset1 + columnOffsets[i],
                        b2,
                        offset2 + columnOffsets[i]);
                } else {
                    len = compareBytes(b1,
                        offset1 + columnOffsets[i],
                        b2, offset2 + columnOffsets[i],
                                                       columnLengths[i]);
                }

                if (len != 0) {
                    return len;
                }
            }

            if (len == 0 && length == pageSize) {
                len = compareBytes(b1, offset1 + keyLength,
                    b2, offset2 + keyLength,
                    valueLength);
            }
        }

        return len;
    }

    private static final int compareBytes(byte[] b1, int offset1,
                                          byte[] b2, int offset2,
                                          int length) {
        // Compares bytes as unsigned values and returns the difference at the first mismatch. For
        // example, 0x01 against 0xFF gives 1 - 255 = -254. A length of zero returns 0.
        while (length-- != 0) {
            byte b11 = b1[offset1++];
            byte b21 = b2[offset2++];

            if (b11 != b21) {
                return (b11 < 0 ? b11 + 256 : b11) -
                    (b21 < 0 ? b21 + 256 : b21);
            }
        }

        return 0;
    }

    /**
     * Merge sort from three buffers full of sorted sub-sets
     * one each for the first and second set, and one which
     * is used to jointly output the merged set to the current file
     *
     * @param leftSrc       the first sorted run
     * @param leftSrcStart  offset of the cache area for the first run
     * @param leftSrcCount  size of the cache area for the first run
     * @param rightSrc      the second sorted run
     * @param rightSrcStart offset of the cache area for the second run
     * @param rightSrcCount size of the cache area for the second run
     * @param writeSrc      the run receiving the merged set
     * @throws SQLException if an I/O error occurs
     */
    private void mergePages(int sortType,
                            TempFileBuffer leftSrc,
                            byte[] leftSrcBuffer,
                            int leftSrcStart,
                            int leftSrcCount,
                            TempFileBuffer rightSrc,
                            byte[] rightSrcBuffer,
                            int rightSrcStart,
                            int rightSrcCount,
                            TempFileBuffer writeSrc,
                            int pageSize,
                            int keyLength,
                            int valueLength,
                            RecordLayout writer,
                            QueryState monitor,
                            int bytesPerChar,
                            StorageConfig context
                            ) throws SQLException {
        long leftReadPos = 0;
        // The limit is the last position where a full page still starts, so an empty run gives
        // -pageSize and its loops never run.
        long leftReadLimit = leftSrc.size() - pageSize;
        // Counts how many rows fit in each cache region. A row sits in its cache at (readPos /
        // pageSize) mod that count.
        int leftBatchCount = leftSrcCount / pageSize;

        long rightReadPos = 0;
        long rightReadLimit = rightSrc.size() - pageSize;
        int rightBatchCount = rightSrcCount / pageSize;

        // Output is appended after existing data, which matters when the target is the spill file.
        long writePos = writeSrc.size();

        // Side holding the pending grouped row: 0 none, 1 left, 2 right
        int hasNext = 0;

        leftSrc.prefetch(leftReadPos);

        // Example: a 300-byte cache with pageSize 100 holds 3 rows, so readPos 400 is row 4, which
        // lands at cache slot 4 mod 3 = 1, at leftSrcStart + 100.
        int leftPos = leftSrcStart + (((int)
            (leftReadPos / pageSize) % leftBatchCount) * pageSize);

        rightSrc.prefetch(rightReadPos);

        int rightPos = rightSrcStart + (((int)
            (rightReadPos / pageSize) % rightBatchCount) * pageSize);

        while (leftReadPos <= leftReadLimit &&
            rightReadPos <= rightReadLimit) {
            // Compare sorted pages
            int comparison = compareRows(leftSrcBuffer,
                leftPos, rightSrcBuffer, rightPos, keyLength);

            // Equal keys are dropped here only for sort types 1091 and 1092; every other type goes
            // to the ordinary merge below.
            if (comparison == 0 &&
                (sortType == 1091 || sortType == 1092)) {
                int comparison2 =
                    compareBytes(leftSrcBuffer,
                        leftPos + keyLength,
                        rightSrcBuffer,
                        rightPos + keyLength,
                        valueLength);

                // Writes only the row with the smaller value, the right one on ties, and advances
                // both sides, so the pair yields one row.
                if (sortType == 1091) {
                    if (comparison2 < 0) {
                        writeSrc.write(writePos, leftSrcBuffer,
                            leftPos, pageSize);
                    } else {
                        writeSrc.write(writePos, rightSrcBuffer,
                            rightPos, pageSize);
                    }

                    writePos += pageSize;

                    leftReadPos += pageSize;
                    leftSrc.prefetch(leftReadPos);

                    leftPos = leftSrcStart + (((int)
                        (leftReadPos / pageSize) % leftBatchCount) * pageSize);

                    rightReadPos += pageSize;
                    rightSrc.prefetch(rightReadPos);

                    rightPos = rightSrcStart + (((int)
                        (rightReadPos / pageSize) % rightBatchCount) * pageSize);
                } else {
                    // The writer collects the trailing area of every row in the key group.
                    // `hasNext` records which side holds the smaller-value row so far, and only
                    // that side's row is reloaded on later matches.
                    if (writer != null) {
                        if (hasNext == 0) {
                            // Fetch current column values
                            writer.clear();
                            writer.decodeCharset(
                                leftSrcBuffer, leftPos +
                                    keyLength + valueLength,
                                bytesPerChar, tableName);

                            writer.decodeCharset(rightSrcBuffer,
                                rightPos + keyLength + valueLength,
                                bytesPerChar, tableName);
                        } else if (hasNext == 1) {
                            writer.decodeCharset(
                                rightSrcBuffer, rightPos + keyLength + valueLength,
                                bytesPerChar, tableName);
                        } else {
                            writer.decodeCharset(
                                leftSrcBuffer, leftPos + keyLength + valueLength,
                                bytesPerChar, tableName);
                        }

                        // On a tie, the right row is kept pending and the left row is passed over;
                        // the pending row is not written to the output here.
                        if (comparison2 < 0) {
                            hasNext = 1;
                        } else {
                            hasNext = 2;
                        }
                    }

                    // Keep the smaller value pending, advance the other side
                    if (comparison2 < 0) {
                        rightReadPos += pageSize;
                        rightSrc.prefetch(rightReadPos);

                        rightPos = rightSrcStart + (((int)
                            (rightReadPos / pageSize) % rightBatchCount) * pageSize);
                    } else {
                        leftReadPos += pageSize;
                        leftSrc.prefetch(leftReadPos);

                        leftPos = leftSrcStart + (((int)
                            (leftReadPos / pageSize) % leftBatchCount) * pageSize);
                    }
                }
            } else {
                // Emit the pending grouped row once its side moves on
                if (hasNext != 0) {
                    // A pending row is handed to the sink only when its side is about to be
                    // written as the smaller row, which ends its key group.
                    if (comparison < 0) {
                        if (hasNext == 1) {
                            writer.decodeToSink(leftSrcBuffer,
                                leftPos +
                                    keyLength + valueLength,
                                bytesPerChar, tableName, context);
                            hasNext = 0;
                        }
                    } else if (hasNext == 2) {
                        writer.decodeToSink(rightSrcBuffer,
                            rightPos +
                                keyLength + valueLength,
                            bytesPerChar, tableName, context);
                        hasNext = 0;
                    }
                }

                // In the ordinary merge, equal keys are ordered by their value bytes, and the left
                // row wins a full tie.
                if (comparison == 0) {
                    comparison = compareBytes(leftSrcBuffer,
                        leftPos + keyLength,
                        rightSrcBuffer,
                        rightPos + keyLength,
                        valueLength);
                }

                // Write next smaller
                if (comparison <= 0) {
                    writeSrc.write(writePos,
                        leftSrcBuffer, leftPos, pageSize);

                    writePos += pageSize;

                    // Prefetch next left read pos
                    leftReadPos += pageSize;
                    leftSrc.prefetch(leftReadPos);

                    leftPos = leftSrcStart + (((int)
                            (leftReadPos / pageSize) % leftBatchCount) * pageSize);
                } else {
                    writeSrc.write(writePos,
                        rightSrcBuffer, rightPos, pageSize);

                    writePos += pageSize;

                    // Prefetch next right read pos
                    rightReadPos += pageSize;
                    rightSrc.prefetch(rightReadPos);

                    rightPos = rightSrcStart + (((int)
                        (rightReadPos / pageSize) % rightBatchCount) * pageSize);
                }
            }

            monitor.checkState();
        }

        // A group still pending when one input runs out is emitted here, before the rest of the
        // other input is copied.
        if (hasNext == 1) {
            writer.decodeToSink(leftSrcBuffer,
                leftPos +
                    keyLength + valueLength,
                bytesPerChar, tableName, context);
        } else if (hasNext == 2) {
            writer.decodeToSink(rightSrcBuffer,
                rightPos +
                    keyLength + valueLength,
                bytesPerChar, tableName, context);
        }

        // Write remaining left data
        while (leftReadPos <= leftReadLimit) {
            // Rows left on one side are copied in order; by this point at most one side still has
            // rows.
            leftSrc.prefetch(leftReadPos);

            leftPos = leftSrcStart + (((int)
                (leftReadPos / pageSize) % leftBatchCount) * pageSize);

            writeSrc.write(writePos, leftSrcBuffer,
                leftPos, pageSize);

            leftReadPos += pageSize;
            writePos += pageSize;
        }

        monitor.checkState();

        // Write remaining right data
        while (rightReadPos <= rightReadLimit) {
            rightSrc.prefetch(rightReadPos);

            rightPos = rightSrcStart + (((int)(rightReadPos / pageSize) %
                rightBatchCount) * pageSize);

            writeSrc.write(writePos,
                rightSrcBuffer, rightPos, pageSize);

            rightReadPos += pageSize;
            writePos += pageSize;
        }

        monitor.checkState();
    }

    /**
     * Reads the current row, optionally copies `writer.totalLength` bytes of its trailing area
     * into `array`, then passes that area to `decodeWithEncoding`. Nothing happens when there is
     * no writer.
     */
    public void fetchRow(byte[] array, int offset, int bpc)
            throws SQLException {
        if (writer != null) {
            readBytes(cursor, 0,
                scratchBuffer, scratchStart, pageSize);

            if (array != null) {
                // Copy encoded value to array
                System.arraycopy(scratchBuffer,
                    scratchStart + keyLength + valueLength,
                    array, offset, writer.totalLength);

            }

            writer.decodeWithEncoding(
                scratchBuffer, scratchStart +
                    keyLength + valueLength,
                bpc,
                this.tableName);
        }
    }

    /**
     * Same steps as `fetchRow`, except the trailing area goes to `decodeCharset`.
     */
    public void fetchCurrentRow(byte[] array, int offset, int bpc)
            throws SQLException {
        if (writer != null) {
            readBytes(cursor, 0,
                scratchBuffer, scratchStart, pageSize);

            if (array != null) {
                // Copy encoded value to array
                System.arraycopy(scratchBuffer,
                    scratchStart + keyLength + valueLength,
                    array, offset, writer.totalLength);

            }

            writer.decodeCharset(
                scratchBuffer, scratchStart +
                    keyLength + valueLength,
                bpc,
                this.tableName);
        }
    }
}
