/*
 * Collects fixed-size records (key bytes, then value bytes, then an area read and written by an
 * ExpressionSet) into a sorted, de-duplicated row set and serves them by index or through a
 * cursor. Rows are appended to an in-memory region. When that region fills, the rows are sorted
 * with quickSort and collapsed by dedup, and if the region is still over half full they are
 * spilled to a temporary BlockCache run; mergeBlocks and mergeRuns combine these runs pairwise.
 * finish must be called when input ends: it merges the runs into m_mainBlock, or leaves the rows
 * in memory if nothing was spilled, and sets m_finished, after which appends go unsorted to the
 * end. Every working area is a slice of the single array m_buf.
 */
package com.valsalia.expr;

import com.valsalia.concurrent.BlockCache;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.ObjectList;

import java.io.File;
import java.sql.SQLException;

public class ResultBuilder implements com.valsalia.rowset.RowAccessor
{
	private File m_file;
	private ObjectList m_blocks;
	private BlockCache m_mainBlock = null;
	/**
	 * Bytes per row: the first m_keyLen bytes are the key, the next m_valueLen bytes are the
	 * value, and any remaining bytes form the area the expression set reads and writes.
	 */
	private int m_recordSize, m_keyLen, m_valueLen;
	/**
	 * Offsets are counted from the end of the key, so field 0 starts at byte m_keyLen of a row.
	 */
	private int[] m_fieldOffsets, m_fieldLengths;
	private ExpressionSet m_read;
	private int m_type;
	private byte[] m_mem;
	private int m_memPos, m_memCapacity, m_memLen;
	private byte[] m_tmp;
	private int m_tmpPos, m_tmpCapacity;
	/**
	 * Slice used as the main block's cache buffer once finish or truncate has installed it.
	 */
	private byte[] m_leftMgrBuf;
	private int m_leftMgrPos, m_leftMgrCapacity;
	private byte[] m_buf;
	/**
	 * m_bufPos marks a one-row scratch area at the very end of m_buf.
	 */
	private int m_bufPos, m_bufLen;
	/**
	 * Once set, appendRow stops sorting and deduplicating, and spillMem writes to m_mainBlock
	 * instead of adding runs.
	 */
	private boolean m_finished = false;

	/**
	 * Returns the number of stored records, not columns: bytes held divided by the record size, or
	 * 0 if the main block's length cannot be read.
	 */
	public int getColumnCount()
	{
		if (m_mainBlock == null)
		{
			return m_memLen / m_recordSize;
		}
		else
		{
			try
			{
				return (int)(m_mainBlock.getLength() / m_recordSize);
			}
			catch (SQLException e)
			{
				return 0;
			}
		}
	}

	public File getFile()
	{
		return m_file;
	}

	/**
	 * socketTimeout sets the in-memory row count, and idleTimeout sets the row count of the merge
	 * area and of the main-block area.
	 */
	public ResultBuilder(int type, int size, int key, int value, int[] lengths, ExpressionSet read, ConnectionConfig cfg)
	{
		m_type = type;
		m_recordSize = size;
		m_keyLen = key;
		m_valueLen = value;
		m_read = read;
		m_fieldLengths = lengths;
		m_fieldOffsets = new int[lengths.length];
		// Example: key 8 with lengths {4, 2} gives offsets {8, 12}.
		int start = key;
		for (int i = 0; i < lengths.length; i++)
		{
			m_fieldOffsets[i] = start;
			start += lengths[i];
		}

		m_file = cfg.getTempDir();
		int socketTimeout = cfg.socketTimeout;
		int idleTimeout = cfg.idleTimeout;
		// Rounds up to a multiple of 3 so that mergeBlocks can split the merge area into three
		// whole-row thirds, e.g. 10 becomes 10/3*3+3 = 12.
		if (idleTimeout % 3 != 0)
		{
			idleTimeout = idleTimeout / 3 * 3 + 3;
		}
		m_blocks = new ObjectList(10);
		m_memCapacity = socketTimeout * size;
		m_leftMgrCapacity = m_tmpCapacity = idleTimeout * size;
		m_bufLen = size;
		// One shared buffer: in-memory rows, merge area, main block area, then one scratch row
		m_memPos = 0;
		m_tmpPos = m_memPos + m_memCapacity;
		m_leftMgrPos = m_tmpPos + m_tmpCapacity;
		m_bufPos = m_leftMgrPos + m_leftMgrCapacity;
		m_buf = new byte[m_memCapacity + m_tmpCapacity + m_leftMgrCapacity + m_bufLen];
		// All four names alias m_buf; only the *Pos offsets keep the regions apart.
		m_leftMgrBuf = m_tmp = m_mem = m_buf;
		m_memLen = 0;
	}

	// type 82 keeps one row per key; type 75 also feeds grouped rows to the expression set
	private static final int dedup(int type, byte[] buf, int start, int len, int recordSize, int keyLen, int valueLen, ExpressionSet es, int Frc, String charset) throws SQLException
	{
		// Expects rows already sorted by key, as flushMem leaves them; any type other than 82 or
		// 75 returns len unchanged.
		if (len == 0)
		{
			return len;
		}

		int i, count, last, dist;

		if (type == 82)
		{
			count = len / recordSize;
			dist = last = 0;
			for (i = 1; i < count; i++)
			{
				// last is the row kept for the current key and dist is the next compacted slot;
				// rows with the same key as last are compared by value.
				if (ResultBuilder.compareBytes(buf, start + last * recordSize, buf, start + i * recordSize, keyLen) == 0)
				{
					// Keeps the row with the smaller unsigned value; on a tie the earlier row
					// stays. Example: keys A,A,B with values 5,3,7 keep row 1 (A,3) in slot 0 and
					// row 2 (B,7) in slot 1, so len becomes 2 records.
					if (ResultBuilder.compareBytes(buf, start + last * recordSize + keyLen, buf, start + i * recordSize + keyLen, valueLen) > 0)
						last = i;
				}
				else
				{
					if (dist != last)
						System.arraycopy(buf, start + last * recordSize, buf, start + dist * recordSize, recordSize);
					dist++;
					last = i;
				}
			}
			if (dist != last)
				System.arraycopy(buf, start + last * recordSize, buf, start + dist * recordSize, recordSize);
			// dist is the index of the last kept row here, hence the +1.
			len = (dist + 1) * recordSize;
		}
		else if (type == 75)
		{
			count = len / recordSize;
			dist = last = 0;
			if (es != null)
			{
				es.resetAll();
				// The first row opens the first group before the loop starts.
				es.readRow(buf, start + keyLen + valueLen, Frc, charset);
			}
			for (i = 1; i < count; i++)
			{
				if (ResultBuilder.compareBytes(buf, start + last * recordSize, buf, start + i * recordSize, keyLen) == 0)
				{
					if (ResultBuilder.compareBytes(buf, start + last * recordSize + keyLen, buf, start + i * recordSize + keyLen, valueLen) > 0)
						last = i;
				}
				else
				{
					if (dist != last)
						System.arraycopy(buf, start + last * recordSize, buf, start + dist * recordSize, recordSize);
					if (es != null)
					{
						// The group's result is written into the trailing area of the row kept in
						// slot dist, after that row has been moved, so it travels with the
						// surviving row.
						es.writeResult(buf, start + dist * recordSize + keyLen + valueLen, Frc, charset);
						es.resetAll();
					}
					dist++;
					last = i;
				}
				if (es != null)
				{
					// Every row, including the first row of a new group, is fed after any reset,
					// so each group accumulates exactly its own rows.
					es.readRow(buf, start + i * recordSize + keyLen + valueLen, Frc, charset);
				}
			}
			if (dist != last)
				System.arraycopy(buf, start + last * recordSize, buf, start + dist * recordSize, recordSize);
			if (es != null)
			{
				es.writeResult(buf, start + dist * recordSize + keyLen + valueLen, Frc, charset);
			}
			dist++;
			len = dist * recordSize;
		}
		return len;
	}

	private static int findMergeStart(ObjectList blocks) throws SQLException
	{
		int i = 0;
		// With two or fewer runs, merging starts at 0.
		if (blocks.size() > 2)
		{
			// Walks backwards from the second-to-last run and stops where the run before is over
			// 64 KiB and more than twice the current run's length. Example: lengths 1 MiB, 100
			// KiB, 100 KiB, 50 KiB return 1, which leaves the 1 MiB run out of this merge.
			i = blocks.size() - 2;
			long last = ((BlockCache)blocks.getRaw(i)).getLength();
			for (; i > 0; i--)
			{
				long prev = ((BlockCache)blocks.getRaw(i - 1)).getLength();
				if (prev > 65536L && last * 2 < prev)
					break ;
				last = prev;
			}
		}
		return i;
	}

	private static void mergeBlocks(int type, BlockCache mainBlock, ObjectList blocks, int start, int leastBlockCount, File file, byte[] buf, int p, int len, int recordSize, int keyLen, int valueLen, ExpressionSet es, int Frc, String charset) throws SQLException
	{
		// A single run or none needs no merge.
		if (blocks.size() <= 1)
			return;
		ObjectList mergedBlocks = new ObjectList(blocks.size());
		// Runs before start are kept as they are and in order.
		mergedBlocks.addRange(blocks, 0, start);
		int i;
		BlockCache leftBlock, rightBlock, mergeBlock;
		for (i = start; i < blocks.size() - 1; i += 2)
		{
			leftBlock = (BlockCache)blocks.getRaw(i);
			// The area of len bytes is split into thirds: left input cache, right input cache and
			// output cache. Example: a 12-row area gives 4 rows each.
			leftBlock.setBuffer(buf, p, len / 3);
			rightBlock = (BlockCache)blocks.getRaw(i + 1);
			rightBlock.setBuffer(buf, p + len / 3, len / 3);
			// When a main block exists and exactly two runs remain, they are merged straight onto
			// the end of the main block, and nothing is added back to the list.
			if (mainBlock == null || blocks.size() != 2)
			{
				mergeBlock = new BlockCache(file);
				mergeBlock.setBuffer(buf, p + len / 3 * 2, len / 3);
			}
			else
				mergeBlock = mainBlock;
			mergeRuns(type, leftBlock, buf, p, len / 3, rightBlock, buf, p + len / 3, len / 3, mergeBlock, recordSize, keyLen, valueLen, es, Frc, charset);
			leftBlock.close();
			rightBlock.close();
			// A new run is flushed before it is listed so later reads see its data.
			if (mergeBlock != mainBlock)
			{
				mergeBlock.flush();
				mergedBlocks.add(mergeBlock);
			}
		}
		// With an odd number of runs from start, the last one is carried over unmerged.
		if (i == blocks.size() - 1)
		{
			mergedBlocks.add(blocks.getRaw(blocks.size() - 1));
		}
		blocks.clear();
		blocks.appendAll(mergedBlocks);
		// Each pass roughly halves the runs after start; it recurses until no more than
		// leastBlockCount remain.
		if (blocks.size() - start > leastBlockCount)
			mergeBlocks(type, mainBlock, blocks, start, leastBlockCount, file, buf, p, len, recordSize, keyLen, valueLen, es, Frc, charset);
	}

	public void finish(int Frc, String charset) throws SQLException
	{
		// The tail of input still in memory is sorted and deduplicated the same way as the spilled
		// runs.
		if (m_memLen > 0)
		{
			flushMem();
			m_memLen = dedup(m_type, m_mem, m_memPos, m_memLen, m_recordSize, m_keyLen, m_valueLen, m_read, Frc, charset);
			// If nothing was ever spilled, the rows stay in m_mem and reads are served from
			// memory.
			if (m_mainBlock != null || m_blocks.size() > 0)
			{
				spillMem();
			}
		};int start;
		if (m_blocks.size() != 0)
		{
			do
			{
				// Partial merges repeat until findMergeStart returns 0; that pass merges from the
				// first run down to one block.
				start = findMergeStart(m_blocks);
				mergeBlocks(m_type, m_mainBlock, m_blocks, start, 1, m_file, m_tmp, m_tmpPos, m_tmpCapacity, m_recordSize, m_keyLen, m_valueLen, m_read, Frc, charset);
			}
			while (start != 0);
			if (m_mainBlock == null)
			{
				// The sole remaining run becomes the main block; its cache moves to the left-merge
				// slice so that the m_tmp slice stays free for copyBlock.
				m_mainBlock = (BlockCache)m_blocks.remove(0);
				m_mainBlock.setBuffer(m_leftMgrBuf, m_leftMgrPos, m_leftMgrCapacity);
			}
			else
			{
				if (m_blocks.size() == 1)
				{
					m_mainBlock.setBuffer(m_leftMgrBuf, m_leftMgrPos, m_leftMgrCapacity);
					BlockCache right = (BlockCache)m_blocks.remove(0);
					// A leftover run is appended to the end of the existing main block.
					copyBlock(right, 0, m_mainBlock, m_mainBlock.getLength(), right.getLength(), m_tmp, m_tmpPos, m_tmpCapacity);
					right.close();
				}
			}
		}
		// Must come last: spillMem and appendRow consult this flag, and before this point they
		// must still build runs.
		m_finished = true;
	}

	private void flushMem()
	{
		// Sorts by key only, unless the record is exactly key plus value; then the whole record is
		// compared, which also orders equal keys by value. The scratch row at m_bufPos is used for
		// swaps.
		quickSort(m_mem, m_memPos, 0, m_memLen / m_recordSize - 1, m_buf, m_bufPos,
			m_recordSize, m_recordSize == m_keyLen + m_valueLen ? m_recordSize : m_keyLen);
	}

	public void truncate(int length) throws SQLException
	{
		// Shortening only takes effect when more than length rows exist.
		if (getColumnCount() > length)
		{
			if (m_mainBlock == null)
				m_memLen = length * m_recordSize;
			else
			{
				BlockCache block = m_mainBlock;
				// A block is shortened by copying its first length rows into a new block and
				// closing the old one.
				m_mainBlock = new BlockCache(m_file);
				m_mainBlock.setBuffer(m_leftMgrBuf, m_leftMgrPos, m_leftMgrCapacity);
				copyBlock(block, 0, m_mainBlock, 0, length * m_recordSize, m_tmp, m_tmpPos, m_tmpCapacity);
				block.close();
			}
		}
	}

	public void deleteRow(int index) throws SQLException
	{
		if (index < 0 || index >= getColumnCount())
			return;
		// Removing the last row is a truncate, after which the cursor is moved past the end.
		if (index == getColumnCount() - 1)
		{
			truncate(getColumnCount() - 1);
			release();
			return;
		}
		if (m_mainBlock == null)
		{
			// Shifts the following rows down one record over the removed one.
			System.arraycopy(m_mem, m_memPos + (index + 1) * m_recordSize, m_mem, m_memPos + index * m_recordSize, m_memLen - (index + 1) * m_recordSize);
			m_memLen -= m_recordSize;
		}
		else
		{
			BlockCache block = m_mainBlock;
			m_mainBlock = new BlockCache(m_file);
			m_mainBlock.setBuffer(m_leftMgrBuf, m_leftMgrPos, m_leftMgrCapacity);
			// The rows before index are copied only when there are some; the rows after are then
			// written starting at index, closing the gap.
			if (index > 0)
			{
				copyBlock(block, 0, m_mainBlock, 0, index * m_recordSize, m_tmp, m_tmpPos, m_tmpCapacity);
			}
			copyBlock(block, (index + 1) * m_recordSize, m_mainBlock, index * m_recordSize, block.getLength() - (index + 1) * m_recordSize, m_tmp, m_tmpPos, m_tmpCapacity);
			block.close();
		}
	}


	public void setFirstField(int index, byte[] field) throws SQLException
	{
		if (index < 0 || index >= getColumnCount())
			return;
		// Nothing happens if the index is out of range or the field length differs from
		// m_fieldLengths[0], the first field's width.
		if (field.length != m_fieldLengths[0])
			return;
		// Writes field 0 in place, either in memory or at the row's byte offset in the main block.
		if (m_mainBlock == null)
			System.arraycopy(field, 0, m_mem, m_memPos + index * m_recordSize + m_fieldOffsets[0], m_fieldLengths[0]);
		else
			m_mainBlock.write(index * m_recordSize + m_fieldOffsets[0], field, 0, field.length);
	}


	private static void copyBlock(BlockCache source, long sposition, BlockCache dest, long dposition, long length, byte[] buf, int p, int len) throws SQLException
	{
		// The second half of the given area becomes the source's cache and the first half stages
		// each chunk; the source keeps this buffer afterwards.
		source.setBuffer(buf, p + len / 2, len / 2);
		int size = len / 2, l;
		long end = sposition + length;
		for (; sposition < end && length > 0; sposition += size, length -= l)
		{
			// Reads up to len/2 bytes at a time; the last chunk is clamped to the bytes still
			// wanted, and a negative read ends the copy.
			l = source.read(sposition, buf, p, size);
			if (l < 0)
			{
				break;
			}
			if (l > length)
				l = (int)length;
			dest.write(dposition, buf, p, l);
			dposition += l;
		}
	}

	public void append(byte[] row, int Frc, String charset) throws SQLException
	{
		appendRow(row, 0, Frc, charset);
	}

	protected int getPosition()
	{
		return position;
	}
	/**
	 * Cursor index: -1 means before the first row, and getColumnCount() means after the last.
	 */
	private transient int position;
	public void reset()
	{
		position = -1;
	}
	public void release() throws SQLException
	{
		position = getColumnCount();
	}
	public int getRowCount() throws SQLException
	{
		// The cursor's 1-based row number, so 0 before the first row.
		return position + 1;
	}
	/**
	 * Moves the cursor by offset and returns true when it lands on an existing row; otherwise it
	 * clamps to -1 or to the row count and returns false.
	 */
	public boolean isNull(int offset) throws SQLException
	{
		position += offset;
		if (position < 0 || position >= getColumnCount())
		{
			if (position < 0)
			{
				position = -1;
			}
			else
			{
				position = getColumnCount();
			}
			return false;
		}
		else
		{
			return true;
		}
	}

	public void readRow(int index, byte[] rowDest) throws SQLException
	{
		readAt(index, 0, rowDest, 0, m_recordSize);
	}

	public void readKey(int index, byte[] keyDest) throws SQLException
	{
		readKeyAt(index, keyDest, 0);
	}

	public void readKeyAt(int index, byte[] keyDest, int doff) throws SQLException
	{
		readAt(index, 0, keyDest, doff, m_keyLen);
	}

	public void readValue(int index, byte[] valueDest) throws SQLException
	{
		readValueAt(index, valueDest, 0);
	}

	public void readValueAt(int index, byte[] valueDest, int doff) throws SQLException
	{
		// Reads everything after the key, which includes the value and the trailing area.
		readAt(index, m_keyLen, valueDest, doff, m_recordSize - m_keyLen);
	}


	public void setBytes(byte[] firstField, int Frc, String charset) throws SQLException
	{
		// Builds a zeroed row in the scratch area with only field 0 set, then appends it like any
		// other row.
		ArrayUtil.clearRange(m_buf, m_bufPos, m_bufLen);
		ArrayUtil.copyRange(firstField, m_buf, m_bufPos + m_fieldOffsets[0], m_fieldLengths[0]);
		appendRow(m_buf, m_bufPos, Frc, charset);
	}

	public byte[] getBytes(int fieldnum) throws SQLException
	{
		// Loads the current cursor row into the scratch area before the field is cut from it.
		readAt(this.position, 0, m_buf, m_bufPos, m_recordSize);
		return ArrayUtil.subArray(m_buf, m_bufPos + m_fieldOffsets[fieldnum], m_fieldLengths[fieldnum]);
	}

	public void copyField(byte[] rowBytes, byte[] fieldDest, int i) throws SQLException
	{
		ArrayUtil.copyRange(rowBytes, fieldDest, m_fieldOffsets[i], m_fieldLengths[i]);
	}

	public void writeField(int num, byte[] fieldDest, int i) throws SQLException
	{
		ByteUtil.writeInt(num, fieldDest, m_fieldOffsets[i], m_fieldLengths[i]);
	}


	public void fetchResult(byte[] rowDest, int doff, int Frc, String charset) throws SQLException
	{
		if (m_read != null)
		{
			// Loads the current row and passes its trailing area, m_read.rowLength bytes, to
			// rowDest when rowDest is given and to the expression set.
			readAt(this.position, 0, m_buf, m_bufPos, m_recordSize);
			if (rowDest != null)
			{
				System.arraycopy(m_buf, m_bufPos + m_keyLen + m_valueLen, rowDest, doff, m_read.rowLength);
			}
			m_read.readResult(m_buf, m_bufPos + m_keyLen + m_valueLen, Frc, charset);
		}
	}

	/**
	 * flag is a byte offset inside the record; the memory path returns length, and the block path
	 * returns what BlockCache.read returns.
	 */
	protected int readAt(int index, int flag, byte[] dest, int doff, int length) throws SQLException
	{
		if (m_mainBlock == null)
		{
			System.arraycopy(m_mem, m_memPos + index * m_recordSize + flag, dest, doff, length);
			return length;
		}
		else
		{
			return m_mainBlock.read(index * m_recordSize + flag, dest, doff, length);
		}
	}

	protected void appendRow(byte[] row, int position, int Frc, String charset) throws SQLException
	{
		if (m_finished)
		{
			// After finish, rows are appended unsorted. A full memory region is spilled, and
			// spillMem then makes that spill the main block, so later rows go straight to its end.
			if (m_memLen + m_recordSize > m_memCapacity)
			{
				spillMem();
			}
			if (m_mainBlock == null)
			{
				System.arraycopy(row, position, m_mem, m_memPos + m_memLen, m_recordSize);
				m_memLen += m_recordSize;
			}
			else
			{
				m_mainBlock.write(m_mainBlock.getLength(), row, position, m_recordSize);
			}
		}
		else
		{
			if (m_memLen + m_recordSize > m_memCapacity)
			{
				flushMem();
				// Before finish, a full region is sorted and collapsed first; if that frees at
				// least half the space the rows stay in memory. Example: capacity 100 rows, 40
				// left after dedup: 41 is at most 50, so no spill.
				m_memLen = dedup(m_type, m_mem, m_memPos, m_memLen, m_recordSize, m_keyLen, m_valueLen, m_read, Frc, charset);
				if (m_memLen + m_recordSize > m_memCapacity / 2)
				{
					spillMem();
					// Once more than 16 runs exist, a partial merge from findMergeStart bounds the
					// number of open runs.
					if (m_blocks.size() > 16)
					{
						mergeBlocks(m_type, m_mainBlock, m_blocks, findMergeStart(m_blocks), 1, m_file, m_tmp, m_tmpPos, m_tmpCapacity, m_recordSize, m_keyLen, m_valueLen, m_read, Frc, charset);
					}
				}
			}
			System.arraycopy(row, position, m_mem, m_memPos + m_memLen, m_recordSize);
			m_memLen += m_recordSize;
		}
	}

	private void spillMem() throws SQLException
	{
		if (m_mainBlock == null)
		{
			BlockCache mainBlock = new BlockCache(m_file);
			// A new block is cached in the m_tmp slice and flushed so the run is complete on disk.
			mainBlock.setBuffer(m_tmp, m_tmpPos, m_tmpCapacity);
			mainBlock.write(mainBlock.getLength(), m_mem, m_memPos, m_memLen);
			mainBlock.flush();
			if (m_finished)
			{
				m_mainBlock = mainBlock;
			}
			else
			{
				m_blocks.add(mainBlock);
			}
		}
		else
		{
			m_mainBlock.write(m_mainBlock.getLength(), m_mem, m_memPos, m_memLen);
		}
		// Memory is emptied in every case, as its rows are now in a block.
		m_memLen = 0;
	}


	protected void finalize()
	{
		flush();
	}
	public void flush()
	{
		// m_blocks doubles as the flag that resources are still held, so repeated calls do not
		// close the runs twice.
		if (m_blocks != null)
		{
			for (int i = 0; i < m_blocks.size(); i++)
			{
				((BlockCache)m_blocks.getRaw(i)).close();
			}
			m_blocks = null;
			m_file = null;
			m_buf = null;
			m_leftMgrBuf = null;
			m_mem = m_tmp = null;
		}
		if (m_mainBlock != null)
		{
			m_mainBlock.close();
			m_mainBlock = null;
		}
	}

	private static void quickSort(byte[] array, int pos, int left, int right, byte[] tmp, int tmpPos, int len, int ksize)
	{
		// Ranges of fewer than four rows go to insertion sort; medianOfThree needs distinct left,
		// centre and right rows.
		if (left + 3 <= right)
		{
			medianOfThree(array, pos, left, right, tmp, tmpPos, len, ksize);
			// After medianOfThree, the row at left is not above the pivot and the row at right is
			// not below it, so they bound the two scans without index checks.
			int cur = pos + (right - 1) * len;
			int i = left;
			int j = right - 1;

			for (;;)
			{
				while (compareBytes(array, pos + (++i) * len, array, cur, ksize) < 0)
					;

				while (compareBytes(array, pos + (--j) * len, array, cur, ksize) > 0)
					;

				if (i < j)
					swapRows(array, pos + i * len, pos + j * len, tmp, tmpPos, len);
				else
					break ;
			}
			// Puts the pivot at its final slot i; the rows on each side are then sorted
			// separately.
			swapRows(array, pos + i * len, pos + (right - 1) * len, tmp, tmpPos, len);
			quickSort(array, pos, left, i - 1, tmp, tmpPos, len, ksize);
			quickSort(array, pos, i + 1, right, tmp, tmpPos, len, ksize);
		}
		else
			insertionSort(array, pos, left, right, tmp, tmpPos, len, ksize);
	}

	private static void medianOfThree(byte[] array, int pos, int left, int right, byte[] tmp, int tmpPos, int len, int ksize)
	{
		int center = (left + right) / 2;
		int curLeft = pos + left * len;
		int curRight = pos + right * len;
		int curCenter = pos + center * len;
		// Afterwards left <= centre <= right by key, so the centre row is the median.
		if (compareBytes(array, curCenter, array, curLeft, ksize) < 0)       // Compare items
			swapRows(array, curLeft, curCenter, tmp, tmpPos, len);                  // one and two
		if (compareBytes(array, curRight, array, curLeft, ksize) < 0)       // Compare items
			swapRows(array, curLeft, curRight, tmp, tmpPos, len);             // one and three
		if (compareBytes(array, curRight, array, curCenter, ksize) < 0)     // Compare items
			swapRows(array, curCenter, curRight, tmp, tmpPos, len);        // two and three

		// Place pivot at position right - 1
		swapRows(array, curCenter, pos + (right - 1) * len, tmp, tmpPos, len);
	}

	private static void insertionSort(byte[] array, int pos, int left, int right, byte[] tmp, int tmpPos, int len, int ksize)
	{
		for (int i = left + 1; i <= right; i++)
		{
			// Holds row i in tmp while larger rows shift up one slot; stopping on >= keeps equal
			// keys in their original order.
			System.arraycopy(array, pos + i * len, tmp, tmpPos, len);
			int j = i;
			for (; j > left; j--)
			{
				if (compareBytes(tmp, tmpPos, array, pos + (j - 1) * len, ksize) >= 0)
					break;
				System.arraycopy(array, pos + (j - 1) * len, array, pos + j * len, len);
			}
			System.arraycopy(tmp, tmpPos, array, pos + j * len, len);
		}
	}

	/**
	 * tmp must not overlap either row, because it holds pos1's bytes while pos2 is copied over
	 * them.
	 */
	private static final void swapRows(byte[] array, int pos1, int pos2, byte[] tmp, int tmpPos, int len)
	{
		System.arraycopy(array, pos1, tmp, tmpPos, len);
		System.arraycopy(array, pos2, array, pos1, len);
		System.arraycopy(tmp, tmpPos, array, pos2, len);
	}

	/**
	 * Compares len bytes as unsigned values and returns the difference at the first mismatch.
	 * Example: 0x01 against 0xFF returns 1 - 255 = -254. It returns 0 when all bytes match or len
	 * is 0.
	 */
	private static final int compareBytes(byte[] array1, int pos1, byte[] array2, int pos2, int len)
	{
		int b1, b2, i = len;
		while (i-- != 0)
		{
			b1 = array1[pos1++];
			b2 = array2[pos2++];
			if (b1 != b2)
			{
				if (b1 < 0)
					b1 += 256;
				if (b2 < 0)
					b2 += 256;
				return b1 - b2;
			}
		}
		return 0;
	}

	// sign: 'r' no open group, '0' open group continues on the left run, '1' on the right run
	private static void mergeRuns(int type, BlockCache leftBlock, byte[] leftbuf, int leftBufPos, int leftBufLen, BlockCache rightBlock, byte[] rightbuf, int rightBufPos, int rightBufLen, BlockCache dest, int recordSize, int keyLen, int valueLen, ExpressionSet es, int Frc, String charset) throws SQLException
	{
		// The End values are the offset of each run's last record, so the loops run while a whole
		// record remains.
		long leftReadPosition = 0, leftReadEnd = leftBlock.getLength() - recordSize;
		int leftBufferSize = leftBufLen / recordSize, leftBufferPosition = 0;
		long rightReadPosition = 0, rightReadEnd = rightBlock.getLength() - recordSize;
		int rightBufferSize = rightBufLen / recordSize, rightBufferPosition = 0;
		long destWritePosition = dest.getLength();
		leftBlock.ensureLoaded(leftReadPosition);
		// The record's slot in the cache is its record index modulo the number of rows the cache
		// holds; it is read after ensureLoaded for that position.
		leftBufferPosition = leftBufPos + (int)(leftReadPosition / recordSize) % leftBufferSize * recordSize;
		rightBlock.ensureLoaded(rightReadPosition);
		rightBufferPosition = rightBufPos + (int)(rightReadPosition / recordSize) % rightBufferSize * recordSize;
		int result;
		int sign = 'r';
		while (leftReadPosition <= leftReadEnd && rightReadPosition <= rightReadEnd)
		{
			result = compareBytes(leftbuf, leftBufferPosition, rightbuf, rightBufferPosition, keyLen);
			// For types 82 and 75, equal keys are never both written here; they are resolved by
			// comparing values.
			if (result == 0 && (type == 82 || type == 75))
			{
				result = compareBytes(leftbuf, leftBufferPosition + keyLen, rightbuf, rightBufferPosition + keyLen, valueLen);
				if (type == 82)
				{
					// Type 82 keeps the smaller value, or the right row on a tie, and consumes one
					// row from each run.
					if (result < 0)
						dest.write(destWritePosition, leftbuf, leftBufferPosition, recordSize);
					else
						dest.write(destWritePosition, rightbuf, rightBufferPosition, recordSize);
					destWritePosition += recordSize;
					leftReadPosition += recordSize;
					leftBlock.ensureLoaded(leftReadPosition);
					leftBufferPosition = leftBufPos + (int)(leftReadPosition / recordSize) % leftBufferSize * recordSize;
					rightReadPosition += recordSize;
					rightBlock.ensureLoaded(rightReadPosition);
					rightBufferPosition = rightBufPos + (int)(rightReadPosition / recordSize) % rightBufferSize * recordSize;
				}
				else
				{
					if (es != null)
					{
						// With sign 'r' a new group opens with both rows; otherwise only the new
						// row on the run opposite the survivor is fed in.
						if (sign == 'r')
						{
							es.resetAll();
							es.readRow(leftbuf, leftBufferPosition + keyLen + valueLen, Frc, charset);
							es.readRow(rightbuf, rightBufferPosition + keyLen + valueLen, Frc, charset);
						}
						else if (sign == '0')
							es.readRow(rightbuf, rightBufferPosition + keyLen + valueLen, Frc, charset);
						else
							es.readRow(leftbuf, leftBufferPosition + keyLen + valueLen, Frc, charset);
						if (result < 0)
							sign = '0';
						else
							sign = '1';
					}
					// The row with the larger value is dropped; the survivor stays at the head of
					// its run so a later row can still be compared with it.
					if (result < 0)
					{
						rightReadPosition += recordSize;
						rightBlock.ensureLoaded(rightReadPosition);
						rightBufferPosition = rightBufPos + (int)(rightReadPosition / recordSize) % rightBufferSize * recordSize;
					}
					else
					{
						leftReadPosition += recordSize;
						leftBlock.ensureLoaded(leftReadPosition);
						leftBufferPosition = leftBufPos + (int)(leftReadPosition / recordSize) % leftBufferSize * recordSize;
					}
				}
				continue ;
			}
			// When the keys differ and the survivor's run holds the smaller key, the group is
			// complete, so its result is written into the survivor before the row is copied out.
			if (sign != 'r')
			{
				if (result < 0)
				{
					if (sign == '0')
					{
						es.writeResult(leftbuf, leftBufferPosition + keyLen + valueLen, Frc, charset);
						sign = 'r';
					}
				}
				else
				{
					if (sign == '1')
					{
						es.writeResult(rightbuf, rightBufferPosition + keyLen + valueLen, Frc, charset);
						sign = 'r';
					}
				}
			}
			// Only other types reach here with equal keys; value order breaks the tie, and on a
			// full tie the left row comes first.
			if (result == 0)
			{
				result = compareBytes(leftbuf, leftBufferPosition + keyLen, rightbuf, rightBufferPosition + keyLen, valueLen);
			}
			if (result <= 0)
			{
				dest.write(destWritePosition, leftbuf, leftBufferPosition, recordSize);
				destWritePosition += recordSize;
				leftReadPosition += recordSize;
				leftBlock.ensureLoaded(leftReadPosition);
				leftBufferPosition = leftBufPos + (int)(leftReadPosition / recordSize) % leftBufferSize * recordSize;
			}
			else
			{
				dest.write(destWritePosition, rightbuf, rightBufferPosition, recordSize);
				destWritePosition += recordSize;
				rightReadPosition += recordSize;
				rightBlock.ensureLoaded(rightReadPosition);
				rightBufferPosition = rightBufPos + (int)(rightReadPosition / recordSize) % rightBufferSize * recordSize;
			}
		}
		// A group still open when one run ends has its survivor at the head of its run; the result
		// is written before the tail loop copies it.
		if (sign == '0')
		{
			es.writeResult(leftbuf, leftBufferPosition + keyLen + valueLen, Frc, charset);
		}
		else if (sign == '1')
		{
			es.writeResult(rightbuf, rightBufferPosition + keyLen + valueLen, Frc, charset);
		}
		// At most one of these loops has rows left; they are copied as they are.
		while (leftReadPosition <= leftReadEnd)
		{
			leftBlock.ensureLoaded(leftReadPosition);
			dest.write(destWritePosition, leftbuf, leftBufPos + (int)(leftReadPosition / recordSize) % leftBufferSize * recordSize, recordSize);
			leftReadPosition += recordSize;
			destWritePosition += recordSize;
		}
		while (rightReadPosition <= rightReadEnd)
		{
			rightBlock.ensureLoaded(rightReadPosition);
			dest.write(destWritePosition, rightbuf, rightBufPos + (int)(rightReadPosition / recordSize) % rightBufferSize * recordSize, recordSize);
			rightReadPosition += recordSize;
			destWritePosition += recordSize;
		}
	}
}
