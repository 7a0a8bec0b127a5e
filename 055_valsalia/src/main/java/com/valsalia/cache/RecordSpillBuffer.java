package com.valsalia.cache;

import com.valsalia.bytes.BlobSource;
import com.valsalia.concurrent.BlockBuffer;
import com.valsalia.concurrent.CacheConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.ObjectArrayList;

import java.io.File;
import java.sql.SQLException;

/**
 * Holds records of fixed size in memory, sorting them and spilling sorted runs to temporary files.
 */
public class RecordSpillBuffer implements BlobSource {

	private File file;

	private ObjectArrayList chunks;
	private BlockBuffer store = null;

	private int recordSize, keySize, extraSize;
	private int fieldOffsets[];
	private int fieldSizes[];
	private Request hook;
	private int mode;

	private byte[] buffer;
	private int bufferBase, bufferCapacity, bufferUsed;
	private byte[] tempBuffer;
	private int tempBase, tempCapacity;
	private byte[] mergeBuffer;
	private int mergeBase, mergeCapacity;
	private byte[] rowBuffer;  // scratch space for one record
	private int rowBase, rowCapacity;
	
	public int getPosition(){
		// Counts whole records. A failure reading the store length yields 0.
		if (store == null)
			return bufferUsed / recordSize;
		else
			try {
				return (int)(store.length()/recordSize);
			} catch (SQLException e) {
				return 0;
			}
	}
	
	public File getFile(){
		return file;
	}

	/**
	 * Constructor.
	 * 
	 * @param mode
	 *            controls how records with equal keys are handled. 82 keeps one record per key, 75 does the same
	 *            and also passes the grouped records to the hook.
	 * 
	 * @param recordSize
	 *            the size of each record
	 * @param keySize
	 *            the size of the sort key at the start of each record
	 * @param extraSize
	 *            the size of the secondary sort part following the key
	 * @param fieldSizes
	 *            sizes of each field. The fields start right after the key.
	 * @param hook
	 *            receives the grouped records in mode 75, may be null
	 * @param config
	 *            supplies the temporary directory and the buffer sizes
	 */
	public RecordSpillBuffer(int mode, int recordSize, int keySize, int extraSize, int[] fieldSizes, Request hook, CacheConfig config) {
		this.mode = mode;
		this.recordSize = recordSize;
		this.keySize = keySize;
		this.extraSize = extraSize;
		this.hook = hook;
		this.fieldSizes = fieldSizes;
		fieldOffsets = new int[fieldSizes.length];
		// Fields start right after the key, so fieldOffsets[0] equals keySize.
		int offset = keySize;
		for (int i = 0; i < fieldSizes.length; i++) {
			fieldOffsets[i] = offset;
			offset += fieldSizes[i];
		}

		file = config.getTempDir();
		int maxEntries = config.maxCacheEntries, idle = config.idleTimeoutSeconds;
		// Rounds idle up to a multiple of 3, for example 10 becomes 12. The temp region is later
		// split into thirds, and this makes each third hold whole records.
		if (idle % 3 != 0)
			idle = idle / 3 * 3 + 3;
		chunks = new ObjectArrayList(10);
		bufferCapacity = recordSize * maxEntries;
		tempCapacity = recordSize * idle;
		mergeCapacity = tempCapacity;
		rowCapacity = recordSize;
		bufferBase = 0;
		tempBase = bufferBase + bufferCapacity;
		mergeBase = tempBase + tempCapacity;
		rowBase = mergeBase + mergeCapacity;
		// One array holds four regions at different bases. For example, recordSize 16, maxEntries
		// 100 and idle 12 give bases 0, 1600, 1792 and 1984 and a length of 2000.
		byte[] buf = new byte[bufferCapacity + tempCapacity + mergeCapacity + rowCapacity];
		rowBuffer = buf;
		tempBuffer = buf;
		mergeBuffer = buf;
		buffer = buf;
		bufferUsed = 0;
	}

	private boolean finished = false;

	/**
	 * Removes records with duplicate keys from a sorted block, keeping the one with the smallest extra part. In mode
	 * 75 the hook also receives the grouped records. Returns the new used length.
	 */
	private static final int sortBlock(int mode, byte[] buf, int base, int used, int size, int keys, int extra, Request hook, int session, String param) throws SQLException {
		// Without this, the tail of each branch would keep one record from an empty block.
		if (used == 0)
			return used;
		if (mode == 82) {
			int num = used / size;
			int dest = 0, src = 0;
			for (int i = 1; i < num; i++) {
				if (compareBytes(buf, base + src * size, buf, base + i * size, keys) == 0) {
					if (compareBytes(buf, base + src * size + keys, buf, base + i * size + keys, extra) > 0) {
						src = i;
					}
					continue;
				}
				if (dest != src)
					System.arraycopy(buf, base + src * size, buf, base + dest * size, size);
				dest++;
				src = i;
			}
			if (dest != src)
				System.arraycopy(buf, base + src * size, buf, base + dest * size, size);
			dest++;
			used = dest * size;
		} else if (mode == 75) {
			int num = used / size;
			int dest = 0, src = 0;
			if (hook != null) {
				hook.reset();
				hook.update(buf, base + keys + extra, session, param);
			}
			for (int i = 1; i < num; i++) {
				if (compareBytes(buf, base + src * size, buf, base + i * size, keys) == 0) {
					if (compareBytes(buf, base + src * size + keys, buf, base + i * size + keys, extra) > 0) {
						src = i;
					}
				} else {
					// The winner is moved before emit, because emit gets the payload position at
					// dest.
					if (dest != src)
						System.arraycopy(buf, base + src * size, buf, base + dest * size, size);
					if (hook != null) {
						hook.emit(buf, base + dest * size + keys + extra, session, param);
						hook.reset();
					}
					dest++;
					src = i;
				}
				if (hook != null)
					hook.update(buf, base + i * size + keys + extra, session, param);
			}
			if (dest != src)
				System.arraycopy(buf, base + src * size, buf, base + dest * size, size);
			if (hook != null)
				hook.emit(buf, base + dest * size + keys + extra, session, param);
			dest++;
			used = dest * size;
		}
		return used;
	}

	/**
	 * Returns 0 when there are at most two runs. Otherwise it walks back from the second-to-last
	 * run and stops before a run over 64 KiB that is more than twice the size of the run after it.
	 * For example, lengths 1M, 100K, 40K and 30K give a start of 2, so only the last two runs are
	 * merged.
	 */
	private static int findMergeStart(ObjectArrayList chunks) throws SQLException {
		int mergeStart = 0;
		if (chunks.size() > 2) {
			mergeStart = chunks.size() - 2;
			long len = ((BlockBuffer) chunks.get(mergeStart)).length();
			for (; mergeStart > 0; mergeStart--) {
				long len2 = ((BlockBuffer) chunks.get(mergeStart - 1)).length();
				if ((len2 > 64 * 1024) && (len * 2 < len2)) {
					break;
				}
				len = len2;
			}
		}
		return mergeStart;
	}

	/**
	 * Merges adjacent runs pairwise from mergeStart, recursing until at most mergeCount runs
	 * remain after mergeStart. Runs before mergeStart are kept untouched.
	 */
	private static void mergeRuns(int mode, BlockBuffer store, ObjectArrayList chunks, int mergeStart, int mergeCount, File file, byte[] buf, int base, int size, int recordSize, int keySize, int extraSize, Request hook, int session, String param) throws SQLException {
		if (chunks.size() <= 1)
			return;

		ObjectArrayList newChunks = new ObjectArrayList(chunks.size());
		newChunks.addRange(chunks, 0, mergeStart);
		int s = mergeStart;
		for (; s < chunks.size() - 1; s += 2) {
			BlockBuffer si = (BlockBuffer) chunks.get(s);
			// The temp region is split into thirds: two input windows and one output window.
			si.replaceBuffer(buf, base, size / 3);
			BlockBuffer si1 = (BlockBuffer) chunks.get(s + 1);
			si1.replaceBuffer(buf, base + size / 3, size / 3);
			BlockBuffer dst;
			// With exactly two runs and an existing store, the merge appends straight into store.
			// Store keeps its own buffer and is not added to the new run list.
			if ((store == null) || (chunks.size() != 2))
				dst = new BlockBuffer(file);
			else
				dst = store;
			if (dst != store)
				dst.replaceBuffer(buf, base + size / 3 * 2, size / 3);
			mergeStreams(mode, si, buf, base, size / 3, si1, buf, base + size / 3, size / 3, dst, recordSize, keySize, extraSize, hook, session, param);
			si.close();
			si1.close();
			if (dst != store) {
				dst.flush();
				newChunks.add(dst);
			}
		}
		// With an odd number of runs, the last one is carried over unmerged.
		if (s == chunks.size() - 1)
			newChunks.add(chunks.get(chunks.size() - 1));
		chunks.clear();
		chunks.addAll(newChunks);
		if (chunks.size() - mergeStart > mergeCount)
			mergeRuns(mode, store, chunks, mergeStart, mergeCount, file, buf, base, size, recordSize, keySize, extraSize, hook, session, param);
	}

	/**
	 * Runs that were spilled are merged down to a single run, which becomes the store or is
	 * appended to an existing store. If nothing was spilled, the records stay in the in-memory
	 * buffer and store stays null.
	 */
	public void finish(int session, String param) throws SQLException {
		if (bufferUsed > 0) {
			flushBuffer();
			bufferUsed = sortBlock(mode, buffer, bufferBase, bufferUsed, recordSize, keySize, extraSize, hook, session, param);
			// finished is still false here, so flushToStore adds the block as one more run instead
			// of making it the store.
			if ((store != null) || (chunks.size() > 0)) {
				flushToStore();
			}
		}
		if (chunks.size() != 0) {
			int mergeStart;
			do {
				mergeStart = findMergeStart(chunks);
				mergeRuns(mode, store, chunks, mergeStart, 1, file, tempBuffer, tempBase, tempCapacity, recordSize, keySize, extraSize, hook, session, param);
			} while (mergeStart != 0);
			if (store == null) {
				store = (BlockBuffer) chunks.removeAt(0);
				store.replaceBuffer(mergeBuffer, mergeBase, mergeCapacity);
			} else if (chunks.size() == 1) {
				store.replaceBuffer(mergeBuffer, mergeBase, mergeCapacity);
				BlockBuffer si1 = (BlockBuffer) chunks.removeAt(0);
				copyRange(si1, 0, store, store.length(), si1.length(), tempBuffer, tempBase, tempCapacity);
				si1.close();
			}
		}
		finished = true;
	}

	private void flushBuffer() {
		// Whole records are compared when they hold only key and extra. Otherwise only the key is
		// compared, and sortBlock picks the smallest extra afterwards. An empty buffer gives right
		// = -1, and the sort does nothing.
		quickSortRange(buffer, bufferBase, 0, bufferUsed / recordSize - 1, rowBuffer, rowBase, recordSize, (recordSize == keySize + extraSize) ? recordSize : keySize);
	}
	
	public void truncate(int size) throws SQLException{
		// Only shrinks. A spilled store is rebuilt from its prefix in a new file that uses the
		// merge region.
		if (getPosition()>size){
			if(this.store == null)
				this.bufferUsed = size * recordSize;
			else{
				BlockBuffer oldStore = this.store;
				this.store = new BlockBuffer(file);
				this.store.replaceBuffer(this.mergeBuffer, this.mergeBase, this.mergeCapacity);
				copyRange(oldStore, 0, this.store, 0, size * recordSize, this.tempBuffer, this.tempBase, this.tempCapacity);
				oldStore.close();
			}
		}
	}
	
	public void removeRecord(int pos) throws SQLException{
		if (pos < 0 || pos >= getPosition()) return;
		// Removing the last record also moves the cursor past the end.
		if (pos == getPosition()-1){
			truncate(getPosition()-1);
			this.close();
		}else{
			if (this.store == null){
				System.arraycopy(buffer, bufferBase + (pos + 1) * recordSize, buffer, bufferBase + pos * recordSize, bufferUsed - (pos + 1)*recordSize);
				bufferUsed -= recordSize;
			}else{
				BlockBuffer oldStore = this.store;
				this.store = new BlockBuffer(file);
				this.store.replaceBuffer(this.mergeBuffer, this.mergeBase, this.mergeCapacity); // reuse the merge memory buffer
				if ( pos > 0 )
					copyRange(oldStore, 0, this.store, 0, pos*recordSize, this.tempBuffer, this.tempBase, this.tempCapacity);
				copyRange(oldStore, (pos+1)*recordSize, this.store, pos*recordSize, oldStore.length()-(pos+1)*recordSize, this.tempBuffer, this.tempBase, this.tempCapacity);
				oldStore.close();
			}
		}
	}
	
	public void setRecord(int pos, byte[] newRec) throws SQLException{
		if (pos < 0 || pos >= getPosition()) return;
		// Positions outside the records, and values whose length is not fieldSizes[0], are
		// ignored.
		if (newRec.length != this.fieldSizes[0])
			return;
		if(this.store == null)
			System.arraycopy(newRec, 0, this.buffer, this.bufferBase + pos*this.recordSize+this.fieldOffsets[0], this.fieldSizes[0]);
		else
			this.store.write(pos*this.recordSize+this.fieldOffsets[0], newRec, 0, newRec.length);
	}

	/**
	 * The upper half of buf becomes src's cache and the lower half is the transfer area. For
	 * example, size 192 copying 250 bytes moves 96, 96, then 58.
	 */
	private static void copyRange(BlockBuffer src, long srcOff, BlockBuffer dst, long dstOffset, long totalLength, byte[] buf, int base, int size) throws SQLException {
		src.replaceBuffer(buf, base + size/2, size/2);
		size /= 2;
		long endOffset = srcOff + totalLength;
		while (srcOff < endOffset && totalLength > 0) {
			int readLength = src.read(srcOff, buf, base, size);
			if (readLength < 0)
				break;
			if (readLength > totalLength)
				readLength = (int) totalLength;
			dst.write(dstOffset, buf, base, readLength);
			dstOffset += readLength;
			// Advances by the requested size, not by readLength. A negative read ends the copy.
			srcOff += size;
			totalLength -= readLength;
		}
	}

	/**
	 * Gets a record and save it in a buffer.
	 * 
	 * @param pos
	 *            the position of record
	 * @param buf
	 *            the buffer to save the record
	 * @throws SQLException
	 *             if storage read failure occurs
	 */
	public void readRecord(int pos, byte[] buf) throws SQLException {
		readBytes(pos, 0, buf, 0, recordSize);
	}

	/**
	 * Gets the keys of a record and save it in a buffer.
	 * 
	 * @param pos
	 *            the position of record
	 * @param buf
	 *            the buffer to save the keys
	 * @throws SQLException
	 *             if storage read failure occurs
	 */
	public void readKeys(int pos, byte[] buf) throws SQLException {
		readKeysAt(pos, buf, 0);
	}

	/**
	 * Gets the keys of a record and save it in a buffer.
	 * 
	 * @param pos
	 *            the position of record
	 * @param buf
	 *            the buffer to save the elements
	 * @param bufStart
	 *            the offset to start writing the buffer
	 * @throws SQLException
	 *             if storage read failure occurs
	 */
	public void readKeysAt(int pos, byte[] buf, int bufStart) throws SQLException {
		readBytes(pos, 0, buf, bufStart, keySize);
	}

	/**
	 * Gets the non-key values of a record and save it in a buffer.
	 * 
	 * @param pos
	 *            the position of record
	 * @param buf
	 *            the buffer to save the values
	 * @throws SQLException
	 *             if storage read failure occurs
	 */
	public void readValues(int pos, byte[] buf) throws SQLException {
		readValuesAt(pos, buf, 0);
	}

	/**
	 * Gets the non-key values of a record and save it in a buffer.
	 * 
	 * @param pos
	 *            the position of record
	 * @param buf
	 *            the buffer to save the elements
	 * @param bufStart
	 *            the offset to start writing the buffer
	 * @throws SQLException
	 *             if storage read failure occurs
	 */
	public void readValuesAt(int pos, byte[] buf, int bufStart) throws SQLException {
		readBytes(pos, keySize, buf, bufStart, recordSize - keySize);
	}

	/**
	 * Appends a record whose first field holds the given bytes and whose other bytes are zero.
	 */
	public void writeBytes(byte[] part, int session, String param) throws SQLException {
		ArrayUtil.clearRange(rowBuffer, rowBase, recordSize);
		ArrayUtil.copyFixed(part, rowBuffer, rowBase + fieldOffsets[0], fieldSizes[0]);
		appendBuffered(rowBuffer, rowBase, session, param);
	}

	/**
	 * Returns a copy of the given field of the record at the cursor.
	 */
	public byte[] readBytes(int i) throws SQLException {
		readBytes(cursor, 0, rowBuffer, rowBase, recordSize);
		return ArrayUtil.copyRange(rowBuffer, rowBase + fieldOffsets[i], fieldSizes[i]);
	}

	public void packField(byte[] value, byte[] buf, int i) throws SQLException {
		ArrayUtil.copyFixed(value, buf, fieldOffsets[i], fieldSizes[i]);
	}

	public void putField(int value, byte[] buf, int i) throws SQLException {
		ByteUtils.writeIntAt(value, buf, fieldOffsets[i], fieldSizes[i]);
	}

	public void readExtra(byte[] buf, int loc, int session, String param) throws SQLException {
		if (hook == null)
			return;
		readBytes(cursor, 0, rowBuffer, rowBase, recordSize);
		// Copies hook.resultSize bytes of the payload when buf is given, then passes the payload
		// to the hook.
		if (buf != null)
			System.arraycopy(rowBuffer, rowBase + keySize + extraSize, buf, loc, hook.resultSize);
		hook.process(rowBuffer, rowBase + keySize + extraSize, session, param);
	}

	/**
	 * Gets a portion of a record and save it in a buffer.
	 * 
	 * @param pos
	 *            the position of record
	 * @param posStart
	 *            the offset within the record
	 * @param buf
	 *            the buffer to save elements
	 * @param bufStart
	 *            the offset to start writing the buffer
	 * @param len
	 *            the length of elements to be read
	 * @throws SQLException
	 *             if storage read failure occurs
	 */
	protected int readBytes(int pos, int posStart, byte[] buf, int bufStart, int len) throws SQLException {
		// pos is not checked. The store path returns the byte count the store reports.
		if (store == null) {
			System.arraycopy(buffer, bufferBase + pos * recordSize + posStart, buf, bufStart, len);
			return len;
		} else {
			return store.read(pos * recordSize + posStart, buf, bufStart, len);
		}
	}

	protected void appendBuffered(byte[] record, int tmp, int session, String index) throws SQLException {
		// After finish, records are appended unsorted, either in memory or at the end of the
		// store.
		if (finished) {
			if (bufferUsed + recordSize > bufferCapacity) {
				flushToStore();
			}
			if (store == null) {
				System.arraycopy(record, tmp, buffer, bufferBase + bufferUsed, recordSize);
				bufferUsed += recordSize;
			} else {
				store.write(store.length(), record, tmp, recordSize);
			}
		} else {
			// Before finish, a full buffer is sorted and deduplicated first. It is spilled only if
			// less than half the capacity was freed, and more than 16 runs trigger a partial
			// merge.
			if (bufferUsed + recordSize > bufferCapacity) {
				flushBuffer();
				bufferUsed = sortBlock(mode, buffer, bufferBase, bufferUsed, recordSize, keySize, extraSize, hook, session, index);
				if (bufferUsed + recordSize > bufferCapacity / 2) {
					flushToStore();
					if (chunks.size() > 16) {
						int mergeStart = findMergeStart(chunks);
						mergeRuns(mode, store, chunks, mergeStart, 1, file, tempBuffer, tempBase, tempCapacity, recordSize, keySize, extraSize, hook, session, index);
					}
				}
			}
			System.arraycopy(record, tmp, buffer, bufferBase + bufferUsed, recordSize);
			bufferUsed += recordSize;
		}
	}

	/**
	 * Without a store, the buffer becomes a new run file cached in the temp region. After finish
	 * that run becomes the store itself.
	 */
	private void flushToStore() throws SQLException {
		if (store == null) {
			BlockBuffer run = new BlockBuffer(file);
			run.replaceBuffer(tempBuffer, tempBase, tempCapacity);
			run.write(run.length(), buffer, bufferBase, bufferUsed);
			run.flush();
			if (finished)
				store = run;
			else
				chunks.add(run);
		} else {
			store.write(store.length(), buffer, bufferBase, bufferUsed);
		}
		bufferUsed = 0;
	}

	protected int getCursor() {
		return cursor;
	}

	private transient int cursor;

	/**
	 * Moves the cursor before the first record.
	 */
	public void open() {
		// Cursor -1 means before the first record, and getPosition() means past the last.
		cursor = -1;
	}

	/**
	 * Moves the cursor past the last record.
	 */
	public void close() throws SQLException {
		cursor = getPosition();
	}

	/**
	 * Returns the one-based position of the cursor.
	 */
	public int available() throws SQLException {
		return cursor + 1;
	}

	/**
	 * Moves the cursor by the given offset. Returns false and clamps the cursor when it leaves the records.
	 */
	public boolean seek(int param) throws SQLException {
		cursor += param;
		if ((cursor >= 0) && (cursor < getPosition()))
			return true;
		if (cursor < 0)
			cursor = -1;
		else
			cursor = getPosition();
		return false;
	}

	public void flush() {
		// Clearing chunks makes a second call release only the store.
		if (chunks != null) {
			for (int i = 0; i < chunks.size(); i++)
				((BlockBuffer) chunks.get(i)).close();
			chunks = null;
			file = null;
			rowBuffer = null;
			mergeBuffer = null;
			tempBuffer = null;
			buffer = null;
		}
		if (store != null) {
			store.close();
			store = null;
		}
	}

	protected void finalize() {
		flush();
	}

	public void appendBytes(byte[] buf, int session, String param) throws SQLException {
		appendBuffered(buf, 0, session, param);
	}

	private static void quickSortRange(final byte[] base, final int offset, final int left, final int right, final byte[] swap, final int swapOffset, final int width, final int compareSize) {
		// Ranges of fewer than four records go to insertion sort. medianOfThree leaves sentinels
		// at left and right, so the inner scans need no bounds checks.
		if (left + 3 <= right) {
			medianOfThree(base, offset, left, right, swap, swapOffset, width, compareSize);

			final int p = offset + (right - 1) * width;
			int i = left, j = right - 1;
			while (true) {
				while ((compareBytes(base, offset + (++i) * width, base, p, compareSize) < 0)) {
					// skip records below the pivot
				}
				while ((compareBytes(base, offset + (--j) * width, base, p, compareSize) > 0)) {
					// skip records above the pivot
				}
				if (i < j)
					swapRecords(base, offset + i * width, offset + j * width, swap, swapOffset, width);
				else
					break;
			}

			// Swap pivot
			swapRecords(base, offset + i * width, offset + (right - 1) * width, swap, swapOffset, width);

			quickSortRange(base, offset, left, i - 1, swap, swapOffset, width, compareSize);
			quickSortRange(base, offset, i + 1, right, swap, swapOffset, width, compareSize);
		} else
			insertionSort(base, offset, left, right, swap, swapOffset, width, compareSize);
	}

	private static void medianOfThree(byte[] base, final int offset, final int left, final int right, byte[] swap, final int swapOffset, final int width, final int compareSize) {
		final int center = (left + right) / 2;
		final int leftOffset = offset + left * width;
		final int rightOffset = offset + right * width;
		final int centerOffset = offset + center * width;

		if (compareBytes(base, centerOffset, base, leftOffset, compareSize) < 0)
			swapRecords(base, leftOffset, centerOffset, swap, swapOffset, width);
		if (compareBytes(base, rightOffset, base, leftOffset, compareSize) < 0)
			swapRecords(base, leftOffset, rightOffset, swap, swapOffset, width);
		if (compareBytes(base, rightOffset, base, centerOffset, compareSize) < 0)
			swapRecords(base, centerOffset, rightOffset, swap, swapOffset, width);
		// Parks the median at right - 1, where the partition loop uses it as pivot.
		swapRecords(base, centerOffset, offset + (right - 1) * width, swap, swapOffset, width);
	}

	private static void insertionSort(byte[] base, final int offset, final int left, final int right, byte[] swap, final int swapOffset, final int width, final int compareSize) {
		int i, j;
		for (i = left + 1; i <= right; i++) {
			// The swap area holds the record being inserted, so it must lie outside the range
			// being sorted.
			System.arraycopy(base, offset + i * width, swap, swapOffset, width);
			for (j = i; j > left && compareBytes(swap, swapOffset, base, offset + (j - 1) * width, compareSize) < 0; j--)
				System.arraycopy(base, offset + (j - 1) * width, base, offset + j * width, width);
			System.arraycopy(swap, swapOffset, base, offset + j * width, width);
		}
	}

	private final static void swapRecords(final byte[] base, final int i, final int j, final byte[] swap, final int offset, final int width) {
		System.arraycopy(base, i, swap, offset, width);
		System.arraycopy(base, j, base, i, width);
		System.arraycopy(swap, offset, base, j, width);
	}

	/**
	 * Compares bytes as unsigned and returns the difference of the first pair that differs. A
	 * length of 0 compares equal.
	 */
	private final static int compareBytes(final byte[] a, int aOffset, final byte[] b, int bOffset, int len) {
		byte v1;
		byte v2;
		while (len-- != 0) {
			v1 = a[aOffset++];
			v2 = b[bOffset++];
			if (v1 != v2)
				return (v1 < 0 ? v1 + 256 : v1) - (v2 < 0 ? v2 + 256 : v2);
		}
		return 0;
	}

	private static void mergeStreams(int mode, BlockBuffer src1, byte[] buf1, int base1, int size1, BlockBuffer src2, byte[] buf2, int base2, int size2, BlockBuffer dst, int recordLength, int keySize, int extraSize, Request hook, int session, String param) throws SQLException {
		long src1Pointer = 0;
		long src1MaxPointer = src1.length() - recordLength;
		int buf1MaxPointer = size1 / recordLength;
		long src2Pointer = 0;
		long src2MaxPointer = src2.length() - recordLength;
		int buf2MaxPointer = size2 / recordLength;
		long dstWritePointer = dst.length();
		src1.ensureLoaded(src1Pointer);
		// Each source is read through a window of whole records, and a record's slot is its record
		// index modulo the window's record count. For example, with 16-byte records and a 4-record
		// window, offset 80 is record 5, which lands in slot 1 at base1 + 16.
		int buf1Pointer = base1 + ((int) (src1Pointer / recordLength) % buf1MaxPointer) * recordLength;
		src2.ensureLoaded(src2Pointer);
		int buf2Pointer = base2 + ((int) (src2Pointer / recordLength) % buf2MaxPointer) * recordLength;

		// Group state in mode 75: 's' means no group is open, '0' means the open group's kept
		// record is in src1, and '1' means it is in src2. The state only leaves 's' when hook is
		// non-null, so the unguarded emit calls below never run without a hook.
		int subWriting = 's';
		int compareResult;
		while ((src1Pointer <= src1MaxPointer) && (src2Pointer <= src2MaxPointer)) {
			compareResult = compareBytes(buf1, buf1Pointer, buf2, buf2Pointer, keySize);
			if ((compareResult == 0) && ((mode == 82) || (mode == 75))) {
				int valComp = compareBytes(buf1, buf1Pointer + keySize, buf2, buf2Pointer + keySize, extraSize);
				if (mode == 82) {
					if (valComp < 0)
						dst.write(dstWritePointer, buf1, buf1Pointer, recordLength);
					else
						dst.write(dstWritePointer, buf2, buf2Pointer, recordLength);
					dstWritePointer += recordLength;
					src1Pointer += recordLength;
					src1.ensureLoaded(src1Pointer);
					buf1Pointer = base1 + ((int) (src1Pointer / recordLength) % buf1MaxPointer) * recordLength;
					src2Pointer += recordLength;
					src2.ensureLoaded(src2Pointer);
					buf2Pointer = base2 + ((int) (src2Pointer / recordLength) % buf2MaxPointer) * recordLength;
				} else {
					if (hook != null) {
						if (subWriting == 's') {
							hook.reset();
							hook.update(buf1, buf1Pointer + keySize + extraSize, session, param);
							hook.update(buf2, buf2Pointer + keySize + extraSize, session, param);
						} else if (subWriting == '0')
							hook.update(buf2, buf2Pointer + keySize + extraSize, session, param);
						else
							hook.update(buf1, buf1Pointer + keySize + extraSize, session, param);
						if (valComp < 0)
							subWriting = '0';
						else
							subWriting = '1';
					}
					// Only the record with the larger extra part is consumed. The smaller one
					// stays in place to meet the next record with the same key, and on a tie the
					// src2 record survives.
					if (valComp < 0) {
						src2Pointer += recordLength;
						src2.ensureLoaded(src2Pointer);
						buf2Pointer = base2 + ((int) (src2Pointer / recordLength) % buf2MaxPointer) * recordLength;
					} else {
						src1Pointer += recordLength;
						src1.ensureLoaded(src1Pointer);
						buf1Pointer = base1 + ((int) (src1Pointer / recordLength) % buf1MaxPointer) * recordLength;
					}
				}
			} else {
				// A key change closes the open group only when the record about to be written is
				// the group's survivor. Its payload is emitted before the record is copied to dst.
				if ((subWriting != 's') && (compareResult < 0)) {
					if (subWriting == '0') {
						hook.emit(buf1, buf1Pointer + keySize + extraSize, session, param);
						subWriting = 's';
					}
				} else {
					if (subWriting == '1') {
						hook.emit(buf2, buf2Pointer + keySize + extraSize, session, param);
						subWriting = 's';
					}
				}
				// Outside modes 82 and 75, equal keys are ordered by the extra part, and full ties
				// take src1 first.
				if (compareResult == 0)
					compareResult = compareBytes(buf1, buf1Pointer + keySize, buf2, buf2Pointer + keySize, extraSize);
				if (compareResult <= 0) {
					dst.write(dstWritePointer, buf1, buf1Pointer, recordLength);
					dstWritePointer += recordLength;
					src1Pointer += recordLength;
					src1.ensureLoaded(src1Pointer);
					buf1Pointer = base1 + ((int) (src1Pointer / recordLength) % buf1MaxPointer) * recordLength;
				} else {
					dst.write(dstWritePointer, buf2, buf2Pointer, recordLength);
					dstWritePointer += recordLength;
					src2Pointer += recordLength;
					src2.ensureLoaded(src2Pointer);
					buf2Pointer = base2 + ((int) (src2Pointer / recordLength) % buf2MaxPointer) * recordLength;
				}
			}
		}

		// A group still open when one source runs out is emitted here. Its survivor is written out
		// by the drain loops below.
		if (subWriting == '0')
			hook.emit(buf1, buf1Pointer + keySize + extraSize, session, param);
		else if (subWriting == '1')
			hook.emit(buf2, buf2Pointer + keySize + extraSize, session, param);
		while (src1Pointer <= src1MaxPointer) {
			src1.ensureLoaded(src1Pointer);
			dst.write(dstWritePointer, buf1, base1 + ((int) (src1Pointer / recordLength) % buf1MaxPointer) * recordLength, recordLength);
			src1Pointer += recordLength;
			dstWritePointer += recordLength;
		}
		while (src2Pointer <= src2MaxPointer) {
			src2.ensureLoaded(src2Pointer);
			dst.write(dstWritePointer, buf2, base2 + ((int) (src2Pointer / recordLength) % buf2MaxPointer) * recordLength, recordLength);
			src2Pointer += recordLength;
			dstWritePointer += recordLength;
		}
	}
}
