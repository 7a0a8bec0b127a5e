/*
 * Collects fixed-size byte records and sorts them by their first keyOffset bytes. In 'K' or 'D'
 * mode it keeps one record per key, and in 'D' mode the aggregate bytes of dropped records are
 * folded through the AggregateGroup. Records fill an in-memory area. When that area is full it is
 * sorted and deduplicated, and if it is still over half full it is spilled as a sorted run to a
 * file-backed BlockCache. flush() merges the runs pairwise into one store, or leaves small inputs
 * in memory, then sets finished; later appends go on unsorted. A cursor and zero-based record
 * numbers read from whichever of memory or store holds the data.
 */
package com.valsalia.expr;

import com.valsalia.util.ArrayObjectList;
import com.valsalia.util.ByteCodec;
import com.valsalia.util.ValueBinder;
import com.valsalia.concurrent.BlockCache;

import java.sql.SQLException;

public class SortBuffer implements ValueBinder {
	private java.io.File file;

	/**
	 * Sorted runs spilled before flush finishes; they are kept in spill order so neighbouring runs
	 * can be merged.
	 */
	private ArrayObjectList blocks; //BlockCache list

	/**
	 * Once set, this holds every record and all reads go through it; while null, the records live
	 * in buffer.
	 */
	private BlockCache store = null;

	private int recordSize;

	private int keyOffset;

	private int valueOffset;

	private AggregateGroup callback;

	private int mode;

	/**
	 * buffer, tempBuffer, outBuffer and workBuffer all point at one array; the offsets below split
	 * it into four non-overlapping regions.
	 */
	private byte [] buffer;
	private int bufferBase;
	private int bufferCapacity;
	private int usedBytes;

	private byte [] tempBuffer;
	private int tempOffset;
	private int blockSize;

	/**
	 * Window lent to the store for its caching once flush has produced it.
	 */
	private byte [] outBuffer;
	private int outOffset;
	private int outSize;

	/**
	 * One-record scratch area used for sorting swaps and for building or reading single records.
	 */
	private byte [] workBuffer;
	private int workOffset;
	private int extraSize;

	/**
	 * Set by flush; after it, appendRecord no longer sorts, and flushBuffer turns its first spill
	 * into the store instead of a run.
	 */
	private boolean finished= false;

	/**
	 * Counts records from the bytes in use, either in memory or in the store; e.g. 480 bytes of
	 * 16-byte records gives 30.
	 */
	public int capacity() {
		if (store == null) {
			return usedBytes / recordSize;
		}
		try {
			return (int)(store.length() / recordSize);
		}
		catch (java.sql.SQLException x) {
			throw new IllegalStateException(x);
		}
	}

	public java.io.File getFile() {
		return file;
	}

	//mode=75 keeps one record per key, 68 also aggregates equal keys through the callback
	public SortBuffer(int mode, int recordSize, int keyOffset, int valueOffset,
					  AggregateGroup callback, java.io.File file, int bufferRecCount,
					  int blockRecCount) {
		this.mode= mode;
		this.recordSize= recordSize;
		this.keyOffset= keyOffset;
		this.valueOffset= valueOffset;
		this.callback= callback;
		this.file= file;
		// Rounds up to a multiple of three, so that mergeRuns' thirds of the temp window hold
		// whole records; e.g. 10 becomes 12.
		if (blockRecCount % 3 != 0) {
			blockRecCount= blockRecCount / 3 * 3 + 3;
		}
		blocks= new ArrayObjectList(10);
		bufferCapacity= recordSize * bufferRecCount;
		blockSize= blockRecCount * recordSize;
		outSize= blockSize;
		extraSize= recordSize;

		bufferBase= 0;
		// With recordSize 16, bufferRecCount 100 and blockRecCount 12, the offsets are temp 1600,
		// out 1792 and work 1984, giving a 2000-byte array.
		tempOffset= bufferBase + bufferCapacity;
		outOffset= tempOffset + blockSize;
		workOffset= outOffset + outSize;

		byte [] uni= new byte[bufferCapacity + blockSize + outSize + extraSize];

		workBuffer= outBuffer= tempBuffer= buffer= uni;
		usedBytes= 0;
	}

	/**
	 * Works in place on a range already sorted by key and returns its new byte length. Among
	 * records with equal keys it keeps the one whose next valueOffset bytes are smallest, taking
	 * the earliest on ties, and packs the survivors to the front.
	 */
	private static final int deduplicate(int mode, byte value[],
										 int off, int len,
										 int recordSize,
										 int keyOffset,
										 int valueOffset,
										 AggregateGroup callback,
										 int aggregateAsysType, String aggregateFlagClientCharset) throws SQLException {
		if (len == 0) {
			return len;
		}
		// rp is the next output slot, and wp is the kept record of the current key group.
		if (mode == 'K') {
			int count = len / recordSize;
			int rp = 0;
			int wp = 0;
			for (int i = 1; i < count; ++i) {
				if (compareBytes(value, off + wp * recordSize, value,
								 off + i * recordSize,
								 keyOffset) == 0) {
					// Strictly greater, so an equal value leaves the earlier record kept.
					if (compareBytes(value, off + wp * recordSize + keyOffset,
									 value,
									 off + i * recordSize + keyOffset,
									 valueOffset) > 0) {
						wp = i;
					}
				}
				else {
					if (rp != wp) {
						System.arraycopy(value, off + wp * recordSize, value,
										 off + rp * recordSize,
										 recordSize);
					}
					++rp;
					wp = i;
				}
			}
			if (rp != wp) {
				System.arraycopy(value, off + wp * recordSize, value,
								 off + rp * recordSize,
								 recordSize);
			}
			++rp;
			len = rp * recordSize;
		}
		else if (mode == 'D') {
			int count = len / recordSize;
			int rp = 0;
			int wp = 0;
			// The first record opens the first group, because the loop starts at index 1.
			if (callback != null) {
				callback.reset();
				callback.readArguments(value,off + keyOffset + valueOffset, aggregateAsysType, aggregateFlagClientCharset);
			}
			for (int i = 1; i < count; ++i) {
				if (compareBytes(value, off + wp * recordSize, value,
								 off + i * recordSize,
								 keyOffset) == 0) {
					if (compareBytes(value, off + wp * recordSize + keyOffset,
									 value,
									 off + i * recordSize + keyOffset,
									 valueOffset) > 0) {
						wp = i;
					}
				}
				else {
					if (rp != wp) {
						System.arraycopy(value, off + wp * recordSize, value,
										 off + rp * recordSize,
										 recordSize);
					}
					// Written after the copy, so the result lands in the kept record at its final
					// slot. The reset then lets record i open the next group.
					if (callback != null) {
						callback.writeResults(value,
											  off + rp * recordSize + keyOffset +
											  valueOffset, aggregateAsysType, aggregateFlagClientCharset);
						callback.reset();
					}
					++rp;
					wp = i;
				}
				// Every record after the first contributes once, including the first record of
				// each new group.
				if (callback != null) {
					callback.readArguments(value,
										   off + i * recordSize + keyOffset +
										   valueOffset, aggregateAsysType, aggregateFlagClientCharset);
				}
			}
			if (rp != wp) {
				System.arraycopy(value, off + wp * recordSize, value,
								 off + rp * recordSize,
								 recordSize);
			}
			if (callback != null) {
				callback.writeResults(value,
									  off + rp * recordSize + keyOffset +
									  valueOffset, aggregateAsysType, aggregateFlagClientCharset);
			}
			++rp;
			len = rp * recordSize;
		}
		return len;
	}

	/**
	 * Picks the index where merging starts, so that a large old run is not re-merged with small
	 * new ones. Walking back from the second-to-last run, it stops before a run over 65536 bytes
	 * that is more than twice the size of its successor. E.g. lengths 200000, 100000, 40000, 30000
	 * give 2. Lengths 200000, 100000, 60000, 50000 give 0. With two or fewer runs it gives 0.
	 */
	private static int findMergeStart
			(ArrayObjectList blocks) throws SQLException {
		int mergeBase = 0;
		if (blocks.size() > 2) {
			mergeBase = blocks.size() - 2;
			long len0 = ( (BlockCache) blocks.get(mergeBase)).length();
			long len1;
			int i;
			for (i = mergeBase; i > 0; --i) {
				len1 = ( (BlockCache) blocks.get(i - 1)).length();
				if (len1 > 65536 && len0 * 2 < len1) {
					break;
				}
				len0 = len1;
			}
			mergeBase = i;
		}
		return mergeBase;
	}

	/**
	 * Merges runs from mergeBase onward in adjacent pairs and recurses until at most remain runs
	 * follow mergeBase. Runs before mergeBase are carried over unchanged.
	 */
	private static void mergeRuns(int mode, BlockCache dest,
								  ArrayObjectList blocks, int mergeBase,
								  int remain,
								  java.io.File file, byte[] buffer, int base,
								  int bufferSize, int recordSize,
								  int keyOffset, int valueOffset,
								  AggregateGroup callback, int aggregateAsysType, String aggregateFlagClientCharset) throws SQLException {
		if (blocks.size() > 1) {
			// Merge
			ArrayObjectList newBlocks = new ArrayObjectList(blocks.size());
			newBlocks.addRange(blocks, 0, mergeBase);
			int i;
			for (i = mergeBase; i < blocks.size() - 1; i += 2) {
				BlockCache b0 = (BlockCache) blocks.get(i);
				// The window is cut into thirds: two inputs and one output. That is why blockSize
				// is a multiple of three records.
				b0.setBuffer(buffer, base, bufferSize / 3);
				BlockCache b1 = (BlockCache) blocks.get(i + 1);
				b1.setBuffer(buffer, base + bufferSize / 3, bufferSize / 3);
				BlockCache newBlock;
				// When exactly two runs remain and a store exists, they merge straight into the
				// store's end. Otherwise a new run is created.
				if (dest == null || blocks.size() != 2) {
					newBlock = new BlockCache(file);
					newBlock.setBuffer(buffer, base + bufferSize / 3 * 2,
									   bufferSize / 3);
				}
				else {
					newBlock = dest;
				}
				mergeStreams(mode, b0, buffer, base, bufferSize / 3,
										b1, buffer, base + bufferSize / 3,
										bufferSize / 3, newBlock, recordSize,
										keyOffset,
										valueOffset, callback, aggregateAsysType, aggregateFlagClientCharset);
				b0.close();
				b1.close();
				// A merge into dest is not kept as a run, so the list can end empty.
				if (newBlock != dest) {
					newBlock.flush();
					newBlocks.add(newBlock);
				}
			}
			// An odd trailing run has no partner and moves on unmerged.
			if (i == blocks.size() - 1) {
				newBlocks.add(blocks.get(blocks.size() - 1));
			}
			blocks.clear();
			blocks.addAllFrom(newBlocks, 0);
			if (blocks.size() - mergeBase > remain) {
				mergeRuns(mode, dest, blocks, mergeBase, remain, file, buffer,
						  base,
						  bufferSize, recordSize, keyOffset, valueOffset,
						  callback, aggregateAsysType, aggregateFlagClientCharset);
			}
		}
	}

	/**
	 * Sorts and deduplicates the records still in memory. They are written as a run only if
	 * earlier runs or a store exist; otherwise they stay in memory. The runs are then merged until
	 * a single result remains, and finished is set.
	 */
	public void flush(int aggregateAsysType, String aggregateFlagClientCharset) throws
			SQLException {
		if (usedBytes > 0) {
			quickSort(buffer, bufferBase, 0, usedBytes / recordSize - 1,
					  workBuffer, workOffset, recordSize,
					  keyOffset);
			usedBytes=deduplicate(mode, buffer, bufferBase, usedBytes, recordSize, keyOffset, valueOffset, callback, aggregateAsysType, aggregateFlagClientCharset);
			if (store != null || blocks.size() > 0) {
				flushBuffer();
			}
		}
		if (blocks.size() != 0) {
			// Final merge
			int mergeBase;
			// Repeats partial merges until a pass starts at index 0. That pass merges everything
			// down to one run, or into the store.
			do {
				mergeBase = findMergeStart(blocks);
				mergeRuns(mode, store, blocks, mergeBase, 1, file, tempBuffer,  tempOffset,
						  blockSize, recordSize, keyOffset, valueOffset, callback, aggregateAsysType,
						  aggregateFlagClientCharset);
			} while (mergeBase != 0);
			// Without a store, the single merged run becomes the store, now using the output
			// window.
			if (store == null) {
				store = (BlockCache) blocks.removeAt(0);
				store.setBuffer(outBuffer, outOffset, outSize);
			}
			else if (blocks.size() == 1) {
				store.setBuffer(outBuffer, outOffset, outSize);
				BlockCache tempPool = (BlockCache) blocks.removeAt(0);
				copyBlocks(tempPool, 0, store, store.length(),
						   tempPool.length(), tempBuffer, tempOffset,
						   blockSize);
				tempPool.close();
			}
		}
		finished= true;
	}

	/**
	 * In memory, shrinking usedBytes is enough. A store is rebuilt by copying its first
	 * newCapacity records into a fresh BlockCache, and the old one is closed.
	 */
	public void truncate(int newCapacity) throws SQLException {
		if (capacity() > newCapacity) {
			if (store == null) {
				this.usedBytes = newCapacity * recordSize;
			}
			else {
				BlockCache oldStore = store;
				store = new BlockCache(file);
				store.setBuffer(outBuffer, outOffset, outSize);
				copyBlocks(oldStore, 0, store, 0,
						   newCapacity * recordSize, tempBuffer, tempOffset,
						   blockSize);
				oldStore.close();
			}
		}
	}

	/**
	 * Indexes outside 0..capacity()-1 are ignored. Removing the last record also parks the cursor
	 * at the end.
	 */
	public void removeAt(int i) throws SQLException {
		if (i >= 0 && i < capacity()) {
			if (i == capacity() - 1) {
				truncate(capacity() - 1);
				compact();
			}
			else if (store == null) {
				System.arraycopy(buffer, bufferBase + (i + 1) * recordSize,
								 buffer, bufferBase + i* recordSize,
								 usedBytes - (i + 1) * recordSize);
				usedBytes -= recordSize;
			}
			else {
				// A store is rebuilt as the records before i followed by the records after i.
				BlockCache oldStore = store;
				store = new BlockCache(file);
				store.setBuffer(outBuffer, outOffset, outSize);
				if (i > 0) {
					copyBlocks(oldStore, 0, store, 0, i * recordSize,
							   tempBuffer,
							   tempOffset, blockSize);
				}
				copyBlocks(oldStore, (i + 1) * recordSize, store, i * recordSize,
						   oldStore.length() - (i + 1) * recordSize,
						   tempBuffer,
						   tempOffset, blockSize);
				oldStore.close();
			}
		}
	}

	/**
	 * Copies len bytes between caches. The second half of the window is src's cache and the first
	 * half carries each chunk. Copying stops early if src returns a negative read count.
	 */
	private static void copyBlocks(BlockCache src, long beginOffset,
								   BlockCache dest, long destOffset, long len,
								   byte window[], int base,
								   int windowSize) throws SQLException {
		src.setBuffer(window, base + windowSize / 2, windowSize / 2);
		int chunkSize = windowSize / 2;
		long to = beginOffset + len;
		for (; beginOffset < to && len > 0; beginOffset += chunkSize) {
			int read = src.readAt(beginOffset, window, base, chunkSize);
			if (read < 0) {
				break;
			}
			// Trims the last chunk so no bytes past len are written.
			if (read > len) {
				read = ( (int) len);
			}
			dest.writeAt(destOffset, window, base, read);
			destOffset += read;
			len -= read;
		}
	}

	public void add(byte value[], int aggregateAsysType, String aggregateFlagClientCharset) throws SQLException {
		appendRecord(value, 0, aggregateAsysType, aggregateFlagClientCharset);
	}

	protected int getCursor() {
		return cursor;
	}

	/**
	 * The cursor at -1 means positioned before the first record.
	 */
	public void clear() {
		cursor = -1;
	}

	/**
	 * Parks the cursor at capacity(), one past the last record.
	 */
	public void compact() {
		cursor = capacity();
	}

	public int size() {
		return cursor + 1;
	}

	/**
	 * index counts from 1. For example, hasIndex(3) resets to -1 and then steps to record 2. An
	 * index out of range parks the cursor and returns false.
	 */
	public boolean hasIndex(int index) throws SQLException {
		if(index<1){
			clear();
			return false;
		}
		if(index>capacity()){
			compact();
			return false;
		}
		this.clear();
		return hasCapacity(index);
	}

	/**
	 * Moves the cursor by remain. If it leaves the range, it parks before the start or past the
	 * end and returns false.
	 */
	public boolean hasCapacity(int remain) throws SQLException {
		this.cursor += remain;
		if (cursor < 0 || cursor >= capacity()) {
			if (cursor < 0) {
				clear();
			}else{
				compact();
			}
			return false;
		}
		return true;
	}

	public void readRecord(int position, byte destination[]) throws
			SQLException {
		readBytes(position, 0, destination, 0, recordSize);
	}

	public void readHeader(int position, byte destination[]) throws
			SQLException {
		readHeaderAt(position, destination, 0);
	}

	public void readHeaderAt(int position, byte destination[], int offset) throws
			SQLException {
		readBytes(position, 0, destination, offset, keyOffset);
	}

	public void readPayload(int position, byte destination[]) throws SQLException {
		readPayloadAt(position, destination, 0);
	}

	public void readPayloadAt(int position, byte destination[], int offset) throws
			SQLException {
		readBytes(position, keyOffset, destination, offset,
				  recordSize - keyOffset);
	}

	/**
	 * Builds a zeroed record in the work area with head written as 4 big-endian bytes at
	 * keyOffset, then appends it.
	 */
	public void setValue(int head, int aggregateAsysType, String aggregateFlagClientCharset) throws SQLException {
		ByteCodec.clearRange(workBuffer, workOffset, recordSize);
		ByteCodec.writeIntBE(head, workBuffer, workOffset + keyOffset, 4);
		appendRecord(workBuffer, workOffset, aggregateAsysType, aggregateFlagClientCharset);
	}

	/**
	 * Returns the i-th 4-byte big-endian int after keyOffset in the record at the cursor.
	 */
	public int getColumnType(int i) throws SQLException {
		readBytes(cursor, 0, workBuffer, workOffset, recordSize);
		return ByteCodec.readIntBE(workBuffer,
								   workOffset + keyOffset + i * 4, 4);
	}

	/**
	 * Does nothing without a callback. Otherwise it reads the cursor's record, optionally copies
	 * its callback.totalLength aggregate bytes to value, and passes them to callback.readResults.
	 */
	public void fetchFromCallback(byte value[], int offset, int aggregateAsysType, String aggregateFlagClientCharset) throws SQLException {
		if (callback != null) {
			readBytes(cursor, 0, workBuffer, workOffset, recordSize);
			if (value != null) {
				System.arraycopy(workBuffer,
								 workOffset + keyOffset + valueOffset, value,
								 offset,
								 callback.totalLength);
			}
			callback.readResults(workBuffer,
								 workOffset + keyOffset + valueOffset, aggregateAsysType, aggregateFlagClientCharset);
		}
	}

	/**
	 * The zero-based current record, moved by clear, compact, hasIndex and hasCapacity.
	 */
	private transient int cursor;

	//position数据记录号,0开始
	//offsetInRecord为记录中偏移量
	//destOffset为目标中偏移量
	protected int readBytes(int position, int offsetInRecord,
							byte destination[],
							int destOffset, int len) throws SQLException {
		int available;
		if (store == null) {
			System.arraycopy(buffer,
							 bufferBase + position * recordSize +
							 offsetInRecord,
							 destination,
							 destOffset, len);
			available = len;
		}
		else {
			available = store.readAt(position * recordSize + offsetInRecord,
								 destination, destOffset, len);
		}
		return available;
	}

	/**
	 * Before flush, a full buffer is sorted and deduplicated first, and it is spilled only if that
	 * freed at most half the space. After flush, records are appended unsorted.
	 */
	protected void appendRecord(byte record[], int offset, int aggregateAsysType, String aggregateFlagClientCharset) throws SQLException {
		// After flush, a full buffer is spilled through flushBuffer, which makes the first spill
		// the store; later records then go straight to the store.
		if (finished) {
			if (usedBytes + recordSize > bufferCapacity) {
				flushBuffer();
			}
			if (store == null) {
				System.arraycopy(record, offset, buffer,
								 bufferBase + usedBytes, recordSize);
				usedBytes += recordSize;
			}
			else {
				store.writeAt(store.length(), record, offset,
							  recordSize);
			}
		}
		else {
			if (usedBytes + recordSize > bufferCapacity) {
				quickSort(buffer, bufferBase, 0, usedBytes / recordSize - 1,
						  workBuffer, workOffset, recordSize,
						  keyOffset);
				usedBytes=deduplicate(mode, buffer, bufferBase, usedBytes, recordSize, keyOffset, valueOffset, callback, aggregateAsysType, aggregateFlagClientCharset);
				if (usedBytes + recordSize > bufferCapacity / 2) {
					flushBuffer();
					// Above 16 runs, a partial merge from findMergeStart limits how many open runs
					// accumulate.
					if (blocks.size() > 16) {
						int mergeBase = findMergeStart(blocks);
						mergeRuns(mode, store, blocks, mergeBase, 1, file,
								  tempBuffer, tempOffset,
								  blockSize, recordSize, keyOffset,
								  valueOffset, callback, aggregateAsysType, aggregateFlagClientCharset);
					}
				}
			}
			System.arraycopy(record, offset, buffer, bufferBase + usedBytes,
							 recordSize);
			usedBytes += recordSize;
		}
	}

	/**
	 * Writes the memory records as a new run, or appends them to the store if one exists, then
	 * empties the buffer.
	 */
	private void flushBuffer() throws SQLException {
		if (store == null) {
			BlockCache pool = new BlockCache(file);
			pool.setBuffer(tempBuffer, tempOffset, blockSize);
			pool.writeAt(pool.length(), buffer, bufferBase, usedBytes);
			pool.flush();
			// The first spill after flush becomes the store itself, so reads switch from buffer to
			// it.
			if (finished) {
				store = pool;
			}
			else {
				blocks.add(pool);
			}
		}
		else {
			store.writeAt(store.length(), buffer, bufferBase, usedBytes);
		}
		usedBytes = 0;
	}

	protected void finalize() {
		clearValues();
	}

	/**
	 * Closes every run and the store and drops the shared array. The blocks check lets a second
	 * call do nothing beyond closing a store still set.
	 */
	public void clearValues() {
		if (blocks != null) {
			for (int i = 0; i < blocks.size(); ++i) {
				( (BlockCache) blocks.get(i)).close();
			}
			blocks = null;
			file = null;
			workBuffer= outBuffer= tempBuffer= buffer= null;
		}
		if (store != null) {
			store.close();
			store = null;
		}
	}

	/**
	 * Sorts records left..right, counted in records, by their first keyOffset bytes. The order is
	 * unsigned lexicographic and not stable.
	 */
	private static void quickSort(
			byte[] data, int dataOffset,
			int left, int right,
			byte[] workBuffer, int workOffset,
			int recordSize, int keyOffset
			) {
		// Ranges of four or more records use median-of-three partitioning; smaller ranges use
		// insertion sort.
		if (left + 3 <= right) { // four or more records
			// Mid point of sequence
			medianOfThree(data, dataOffset, left, right, workBuffer, workOffset, recordSize, keyOffset);
			// medianOfThree has placed the pivot at right-1. It also left left no greater and
			// right no smaller than the pivot, and these act as sentinels that stop both scans.
			int pivot = dataOffset + (right - 1) * recordSize;

			// Start partitioning
			int i = left, j = right - 1;
			while (true) {
				for (++i; compareBytes(data, dataOffset + i * recordSize, data, pivot, keyOffset) < 0; ++i) {
				}
				for (--j; compareBytes(data, dataOffset + j * recordSize, data, pivot, keyOffset) > 0; --j) {
				}
				if (i >= j) {
					break;
				}
				// swap
				swapRecords(data, dataOffset + i * recordSize,
							dataOffset + j * recordSize, workBuffer,
							workOffset, recordSize);
			}
			// Moves the pivot into its final slot i, which both recursive calls exclude.
			swapRecords(data, dataOffset + i * recordSize,
						dataOffset + (right - 1) * recordSize, workBuffer,
						workOffset, recordSize);

			// sort left part
			quickSort(data, dataOffset, left, i - 1, workBuffer, workOffset,
					  recordSize,
					  keyOffset);
			// sort right part
			quickSort(data, dataOffset, i + 1, right, workBuffer, workOffset,
					  recordSize,
					  keyOffset);
		}
		else { // use this for small ranges (up to 3 elements)
			insertionSort(data, dataOffset, left, right, workBuffer,
						  workOffset, recordSize, keyOffset);
		}
	}

	/**
	 * Orders the left, center and right records, then swaps the median into right-1 for use as
	 * pivot.
	 */
	private static void medianOfThree(
			byte[] data, int dataOffset,
			int left, int right,
			byte[] workBuffer, int workOffset,
			int recordSize, int keyOffset) {
		int center = (left + right) / 2;
		int leftPos = dataOffset + left * recordSize;
		int rightPos = dataOffset + right * recordSize;
		int pivotPos = dataOffset + center * recordSize;
		if (compareBytes(data, pivotPos, data, leftPos, keyOffset) < 0) {
			swapRecords(data, leftPos, pivotPos, workBuffer, workOffset,
						recordSize);
		}
		if (compareBytes(data, rightPos, data, leftPos, keyOffset) < 0) {
			swapRecords(data, leftPos, rightPos, workBuffer, workOffset,
						recordSize);
		}
		if (compareBytes(data, rightPos, data, pivotPos, keyOffset) < 0) {
			swapRecords(data, pivotPos, rightPos, workBuffer, workOffset,
						recordSize);
		}
		pivotPos = dataOffset + (right - 1) * recordSize;
		swapRecords(data, pivotPos, dataOffset + center * recordSize,
					workBuffer, workOffset, recordSize);
	}

	/**
	 * Holds record p in the work area and shifts larger records up one slot. The strict < leaves
	 * equal keys in their input order.
	 */
	private static void insertionSort(
			byte[] data, int dataOffset,
			int left, int right,
			byte[] workBuffer, int workOffset,
			int recordSize, int keyOffset) {
		for (int p = left + 1; p <= right; p++) {
			System.arraycopy(data, dataOffset + p * recordSize, workBuffer,
							 workOffset,
							 recordSize);
			int j;
			for (j = p;
				 j > left &&
				 compareBytes(workBuffer, workOffset,
							  data,
							  dataOffset + (j - 1) * recordSize,
							  keyOffset) < 0;
				 --j) {
				System.arraycopy(data, dataOffset + (j - 1) * recordSize,
								 data,
								 dataOffset + j * recordSize, recordSize);
			}
			System.arraycopy(workBuffer, workOffset, data,
							 dataOffset + j * recordSize,
							 recordSize);
		}
	}

	/**
	 * Swaps two records through the work area, overwriting it.
	 */
	private static final void swapRecords(
			byte data[], int offset1, int offset2, byte workBuffer[],
			int workOffset, int recordSize) {
		System.arraycopy(data, offset1, workBuffer, workOffset, recordSize);
		System.arraycopy(data, offset2, data, offset1, recordSize);
		System.arraycopy(workBuffer, workOffset, data, offset2, recordSize);
	}

	/**
	 * Unsigned lexicographic comparison over len bytes; zero means equal. For example, 0x80
	 * against 0x7F gives 128 - 127 = 1.
	 */
	private static final int compareBytes(byte oct1[], int off1, byte oct2[],
										  int off2, int len) {
		while (len-- != 0) {
			byte o1 = oct1[off1++];
			byte o2 = oct2[off2++];
			if (o1 != o2) {
				return ( (o1 < 0) ? o1 + 256 : o1) -
					   ( (o2 < 0) ? o2 + 256 : o2);
			}
		}
		return 0;
	}

	/**
	 * Merges two key-sorted runs onto the end of dest, deduplicating equal keys in 'K' and 'D'
	 * mode as deduplicate does. In any other mode all records are kept, and on equal keys stream
	 * 1's record goes first.
	 */
	private static void mergeStreams(
			int mode, BlockCache src1, byte buffer1[], int base1,
			int bufferSize1, BlockCache src2, byte buffer2[],
			int base2, int bufferSize2, BlockCache dest, int recordSize,
			int keyOffset, int valueOffset, AggregateGroup callback, int aggregateAsysType, String aggregateFlagClientCharset) throws SQLException {
		long off1 = 0;
		// Byte offset of the last whole record in each run. A run shorter than one record is
		// skipped by the merge loop.
		long limit1 = src1.length() - recordSize;
		int count1 = bufferSize1 / recordSize;
		long off2 = 0;
		long limit2 = src2.length() - recordSize;
		int count2 = bufferSize2 / recordSize;
		long writePosition = dest.length();
		src1.loadPage(off1);
		// The record's slot in its window is its record number modulo the records that fit there.
		// For example, with 4 records per window, record 6 sits in slot 2.
		int p1 = base1 + ( (int) (off1 / recordSize)) % count1 * recordSize;
		src2.loadPage(off2);
		int p2 = base2 + ( (int) (off2 / recordSize)) % count2 * recordSize;
		// 'j' means no group is pending. '(' means the kept record of a group is stream 1's
		// current one, and ')' means it is stream 2's.
		int pending = 'j';
		while (off1 <= limit1 && off2 <= limit2) {
			int cmp=compareBytes(buffer1, p1, buffer2, p2, keyOffset);
			if (cmp == 0 && (mode == 'K' || mode == 'D')) {
				int c=compareBytes(buffer1, p1 + keyOffset,
								 buffer2, p2 + keyOffset,
								 valueOffset);
				// Writes the record with smaller value bytes (stream 2's on a tie) and skips both,
				// so each such key keeps one record.
				if (mode == 'K') {
					if (c < 0) {
						dest.writeAt(writePosition, buffer1, p1, recordSize);
					}
					else {
						dest.writeAt(writePosition, buffer2, p2, recordSize);
					}
					writePosition += recordSize;
					off1 += recordSize;
					src1.loadPage(off1);
					p1 =
							base1 +
							( (int) (off1 / recordSize)) %
							count1 * recordSize;
					off2 += recordSize;
					src2.loadPage(off2);
					p2 =
							base2 +
							( (int) (off2 / recordSize)) %
							count2 * recordSize;
					continue;
				}
				else if (callback != null) {
					// A new group reads both records. A continuing group reads only the newly
					// arrived record, because the kept one was already read.
					if (pending == 'j') {
						callback.reset();
						callback.readArguments(buffer1, p1 +
								keyOffset + valueOffset, aggregateAsysType, aggregateFlagClientCharset);
						callback.readArguments(buffer2, p2 +
								keyOffset + valueOffset, aggregateAsysType, aggregateFlagClientCharset);
					}
					else if (pending == '(') {
						callback.readArguments(buffer2, p2 +
								keyOffset + valueOffset, aggregateAsysType, aggregateFlagClientCharset);
					}
					else {
						callback.readArguments(buffer1, p1 +
								keyOffset + valueOffset, aggregateAsysType, aggregateFlagClientCharset);
					}
					// The kept record is the one with smaller value bytes. The other stream
					// advances past its duplicate, so the kept record stays current for the next
					// comparison.
					if (c < 0) {
						pending = '(';
					}
					else {
						pending = ')';
					}
				}
				if(c<0){
					off2+=recordSize;
					src2.loadPage(off2);
					p2 =
							base2 +
							( (int) (off2 / recordSize)) %
							count2 * recordSize;
				}else{
					off1+=recordSize;
					src1.loadPage(off1);
					p1 =
							base1 +
							( (int) (off1 / recordSize)) %
							count1 * recordSize;
				}
				continue;
			}
			// Before a kept record is written out, the group's aggregate is stored into its
			// aggregate area.
			if (pending != 'j') {
				if (cmp < 0) {
					if (pending == '(') {
						callback.writeResults(buffer1, p1 + keyOffset +
											  valueOffset, aggregateAsysType, aggregateFlagClientCharset);
						pending = 'j';
					}
				}
				else {
					if (pending == ')') {
						callback.writeResults(buffer2, p2 + keyOffset +
											  valueOffset, aggregateAsysType, aggregateFlagClientCharset);
						pending = 'j';
					}
				}
			}
			// Ties outside 'K' and 'D' mode write stream 1 first.
			if (cmp <= 0) {
				dest.writeAt(writePosition, buffer1, p1, recordSize);
				writePosition += recordSize;
				off1 += recordSize;
				src1.loadPage(off1);
				p1 =
						base1 +
						( (int) (off1 / recordSize)) %
						count1 * recordSize;
			}
			else {
				dest.writeAt(writePosition, buffer2, p2, recordSize);
				writePosition += recordSize;
				off2 += recordSize;
				src2.loadPage(off2);
				p2 =
						base2 +
						( (int) (off2 / recordSize)) %
						count2 * recordSize;
			}
		}
		// Stores a group still pending at the end into its kept record, before the tail loops
		// below copy it out.
		if (pending == '(') {
			callback.writeResults(buffer1, p1 + keyOffset + valueOffset, aggregateAsysType, aggregateFlagClientCharset);
		}
		else if (pending == ')') {
			callback.writeResults(buffer2, p2 + keyOffset + valueOffset, aggregateAsysType, aggregateFlagClientCharset);
		}
		// Copies whatever remains of either run, reloading the page for each record.
		while (off1 <= limit1) {
			src1.loadPage(off1);
			p1 =
					base1 +
					( (int) (off1 / recordSize)) %
					count1 * recordSize;
			dest.writeAt(writePosition, buffer1, p1, recordSize);
			off1 += recordSize;
			writePosition += recordSize;
		}
		while (off2 <= limit2) {
			src2.loadPage(off2);
			p2 =
					base2 +
					( (int) (off2 / recordSize)) %
					count2 * recordSize;
			dest.writeAt(writePosition, buffer2, p2, recordSize);
			off2 += recordSize;
			writePosition += recordSize;
		}
	}
}
