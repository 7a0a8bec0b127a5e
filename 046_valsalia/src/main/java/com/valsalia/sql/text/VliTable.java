package com.valsalia.sql.text;

import com.valsalia.datetime.FieldRanges;
import com.valsalia.concurrent.AccessBase;
import com.valsalia.concurrent.OpenContext;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.IndexFile;
import com.valsalia.concurrent.LobFile;
import com.valsalia.concurrent.CachedAccess;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.LineBuffer;
import com.valsalia.global.NumberBytes;
import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Record access over a text file with variable length rows.
 * <p>
 * A VLI index file maps each record number to the offset, length and status
 * of its row in the data file.
 */

class VliTable extends CachedAccess
{
	protected static final String VLI_INDEX_TYPE = "VLI";
	/**
	 * Status byte of a deleted row. Inflate counts are capped at 254 so that a live row's status
	 * never equals this value.
	 */
	protected static final int DELETED_MARK = 255;
	private File indexFile;
	private IndexFile indexAccess = null;

	// next positon for accessing data file when creating index
	private long nextDataOffset;

	// number of records indexed so far
	private int indexedCount;

	/**
	 * the first record number whose index entry is 12 bytes wide, set when an
	 * offset reaches Integer.MAX_VALUE
	 */
	private int wideIndexStart;

	// one index entry: 8 bytes, or 12 bytes from wideIndexStart on
	private byte[] indexBuffer = new byte[12];
	private CsvContext tableInfo = null;

	private LobFile memoStore = null;

	// use setter to set value
	private byte[] rowBuffer = null;

	private LineBuffer outputBuffer;

	// field positions
	private FieldRanges fieldSpans;

	private int indexCacheSize;

	private int recordNumber;

	/**
	 * index entry of the current record
	 */
	private long currentOffset;
	private int currentLength;
	private int currentStatus;

	// use setter to set value
	protected void setRowBuffer(byte[] b)
	{
		rowBuffer = b;
	}

	protected VliTable(
			AccessBase parent,
			FileNode dataFile,
			CsvContext tableInfo,
			LobFile memoStore,
			int openMode,
			int type,
			OpenContext settings) throws SQLException
	{
		super(parent);
		// The index cache is a quarter of the general cache, but never below 128 KiB. For example,
		// 1 MiB gives 256 KiB, and 256 KiB gives 64 KiB, which is then raised to 128 KiB.
		indexCacheSize = settings.cacheSize / 4;
		if (indexCacheSize < 128 * 1024)
			indexCacheSize = 128 * 1024;
		indexFile = settings.getFile();
		this.tableInfo = tableInfo;
		this.memoStore = memoStore;
		outputBuffer = new LineBuffer(1024);
		// Only the starting capacity of the span list; with no columns it starts at 25 spans.
		int total = tableInfo.columns == null ? 25 : tableInfo.columns.length;
		fieldSpans = new FieldRanges(total);
		FileNode indexAccess2 = dataFile.find(VLI_INDEX_TYPE);
		// A leftover writable VLI file beside the table is deleted.
		if (indexAccess2 != null
				&& indexAccess2.exists() && indexAccess2.canWrite())
		{
			indexAccess2.delete();
		}
		// The index always starts empty; rows are indexed lazily as record numbers are requested.
		reopenIndex();
	}

	/**
	 * Indexes the data file until <code>limit</code> records are indexed or
	 * the end of the data is reached
	 */
	private void fillIndex(int limit) throws SQLException
	{
		long dataSize = length();
		int size;
		if (nextDataOffset < dataSize)
		{
			// index the data file
			while (nextDataOffset < dataSize && indexedCount < limit)
			{
				// more rows need to be indexed
				size = readRecord(nextDataOffset);
				// Zero means no complete row was read at this offset, so indexing stops here and
				// can resume later.
				if (size <= 0)
				{
					return;
				}
				// Bytes the row takes in the file that are not kept in outputBuffer, such as
				// trimmed trailing padding.
				int inflateCount = size - outputBuffer.size();
				if (inflateCount > 254)
				{
					// store up to 254 inflates
					inflateCount = 254;
				}
				// Appending entry indexedCount + 1 also advances indexedCount and nextDataOffset,
				// which ends this loop.
				writeIndexEntry(indexedCount + 1, nextDataOffset, size,
						inflateCount);
			}
		}
	}

	/**
	 * Read full record to <code>outputBuffer</code> and records the field
	 * spans.
	 * 
	 * @return the length read, or 0 if the record is incomplete
	 */
	private int readRecord(long offset) throws SQLException
	{
		outputBuffer.reset();
		fieldSpans.clear();
		int len = 0;
		long p = offset;
		for (int i = 0; i < tableInfo.columns.length; i++)
		{
			int n = outputBuffer.size();
			access.seek(p);
			n = readColumn(access, p, outputBuffer, fieldSpans, tableInfo.columns,
					i);
			if (n == 0)
			{
				// Nothing at the first column means no row at all, and the method returns 0. A
				// failure at a later column means a partial row.
				if (i == 0)
				{
					break;
				}
				return 0;
			}
			p += n;
			len += n;
		}
		return len;
	}

	/**
	 * Reads one column at <code>p</code> into <code>rowBuffer</code> and
	 * records its span.
	 * 
	 * @return the length the column takes in the file, or 0 if it could not
	 *         be read
	 */
	private static int readColumn(AccessBase source, long p, LineBuffer rowBuffer,
			FieldRanges fieldSpans, TextColumn[] c, int k)
			throws SQLException
	{
		TextColumn column = c[k];
		int i = rowBuffer.size();
		// Pascal strings read 256 bytes (one length byte plus up to 255 bytes). Delimited columns
		// read 250 bytes plus the separator length per chunk. Fixed columns read their full size.
		int spanLength = column.lobType ? ((column.value == TextColumn.EMPTY_BYTES) ? 256
				: (250 + column.value.length))
				: column.getLength();
		byte[] buf = rowBuffer.ensureCapacity(i + spanLength);

		source.seek(p);
		int s = source.read(buf, i, spanLength);

		if (s < 0)
		{
			// nothing left to read
			return 0;
		}
		if (!column.lobType)
		{
			// A short read of a fixed-width column counts as an incomplete row.
			if (s != spanLength)
			{
				// fail to read all data
				return 0;
			}
			rowBuffer.write(buf, i, s);
			fieldSpans.add(i, i + s - 1);
			return s;
		}

		// incomplete row
		if (column.value == TextColumn.EMPTY_BYTES)
		{
			// A Pascal string needs at least its length byte.
			if (s < 1)
			{
				throw SQLState.SQLException("Failed to read a full data row.",
						28678);
			}
		}
		else if (s < column.value.length && (k + 1 < c.length))
		{
			// Only the last column may lack the delimiter at the end.
			throw SQLState.SQLException("Failed to read a full data row.",
					28678);
		}

		int m = i, n, x;
		if (column.value == TextColumn.EMPTY_BYTES)
		{
			// The length includes the length byte: a first byte of 5 spans 6 bytes.
			int len = (buf[i] & 255) + 1;
			if (len > s)
			{
				// the Pascal string is longer than the bytes read
				throw SQLState.SQLException("Failed to read a full data row.",
						28678);
			}
			n = i + len;
		}
		else
		{
			for (;;)
			{
				x = ByteArrays.indexOf(buf, i, s, column.value);
				if (x >= 0)
				{
					// found the delimiter
					n = x;
					break;
				}

				// read on, keeping the last (delimiter length - 1) bytes so
				// that a split delimiter is still found
				int pos = s - (column.value.length - 1);
				// With a 2-byte separator and 252 bytes read, both buffer and file position
				// advance 251, so the last byte is read again at the start of the next chunk.
				i += pos;
				buf = rowBuffer.ensureCapacity(i + spanLength);
				p += pos;
				source.seek(p);
				s = source.read(buf, i, spanLength);
				if (s < column.value.length)
				{
					// fail to read a field separator
					if (k + 1 < c.length)
					{
						// Only the last column may lack the field separator
						// at the end.
						throw SQLState.SQLException(
								"Failed to read a full data row.", 28678);
					}
					// append the missing field separator after the last column
					source.isModeAllowed(3);
					// The missing separator is appended to the file, so the row ends with one from
					// now on.
					source.write(column.value, 0, column.value.length);
					x = n = i + Math.max(s, 0);
					break;
				}
			}
		}

		int rowLength;
		if (column.value == TextColumn.EMPTY_BYTES)
		{
			// For Pascal strings the row length counts the length byte; m++ keeps only the text.
			rowLength = n - m;
			m++;
		}
		else
		{
			// the field separator is part of the row length
			rowLength = n - m + column.value.length;
			// trim tail white spaces
			// trim tail NULLs for binary columns
			int q = column.getSqlType() == Types.LONGVARBINARY ? 0 : ' ';
			// Trimmed bytes stay counted in rowLength but are left out of the span.
			while (n > 1 && buf[n - 1] == q)
			{
				n--;
				// trim turning point
				if (n <= m)
				{
					break;
				}
			}
		}

		if (n > m)
		{
			rowBuffer.write(buf, m, n - m);
		}
		if (column.value != TextColumn.EMPTY_BYTES)
		{
			// append a field separator to forge full row
			rowBuffer.write(column.value);

		}
		// An empty field gives an end before its start, which loadFields skips.
		fieldSpans.add(m, n - 1);
		return rowLength;
	}

	/**
	 * Writes to VLINDEX the full record position, current status, and a
	 * inflate 3 bytes effective data length. Total 8 bytes for short index and
	 * 12bytes for long index(offset>=2147483647)
	 * 
	 * @param recNO
	 *            record number
	 * @param offset
	 *            the record offset in the data file
	 * @param columnCharLength
	 *            length of the row in the data file
	 * @param inflate
	 *            the status byte
	 */
	private void writeIndexEntry(int recNO, long offset, int columnCharLength,
			int inflate) throws SQLException
	{
		// Only appending the next entry moves the indexing position; rewriting an existing entry
		// does not.
		if (indexedCount + 1 == recNO)
		{
			indexedCount++;
			nextDataOffset += columnCharLength;
		}

		// 8-byte entries, 12-byte entries from wideIndexStart on
		int dot = 4 + 3 + 1;
		long indexOffset = (long) (recNO - 1) * dot;
		// The first offset that needs more than 4 bytes switches this and all later entries to 12
		// bytes.
		if (offset >= Integer.MAX_VALUE && recNO < wideIndexStart)
		{
			wideIndexStart = recNO;
		}
		if (recNO >= wideIndexStart)
		{
			// With wideIndexStart 5, entry 7 starts at 6*8 + 2*4 = 56 and is 12 bytes long.
			indexOffset += (recNO - wideIndexStart) * 4;
			dot += Long.SIZE / 8 - 4;
		}
		// The offset takes 4 or 8 bytes, the length 3 bytes (at most 16777215), and the status 1
		// byte.
		NumberBytes.writeLong(offset, indexBuffer, 0, dot - 4);
		NumberBytes.writeInt(columnCharLength, indexBuffer, dot - 4, 3);
		NumberBytes.writeInt(inflate, indexBuffer, dot - 1, 1);
		indexAccess.writeAt(indexOffset, indexBuffer, 0, dot);
	}

	/**
	 * Clear current index and recreate a new empty index file
	 */
	private void reopenIndex() throws SQLException
	{
		nextDataOffset = tableInfo.recordStart;
		indexedCount = 0;
		wideIndexStart = Integer.MAX_VALUE;
		if (indexAccess != null)
			indexAccess.close();
		indexAccess = new IndexFile(this.indexFile, indexCacheSize);
	}

	public long getLastPosition() throws SQLException
	{
		fillIndex(Integer.MAX_VALUE);
		// Callers address records by virtual offsets of eolLength bytes each, not by real file
		// offsets.
		return tableInfo.recordStart + ((long) indexedCount)
				* tableInfo.eolLength;
	}

	protected void close() throws SQLException
	{
		// A second close does nothing.
		if (indexAccess == null)
		{
			return;
		}
		SQLException error = null;
		try
		{
			super.close();
		}
		catch (SQLException e)
		{
			error = e;
		}
		// The index is closed even if super.close failed; that error is rethrown afterwards.
		indexAccess.close();
		indexAccess = null;
		if (error != null)
		{
			throw error;
		}
	}

	protected void resetAt(long beginOffset) throws SQLException
	{
		// Only a reset to the first record rebuilds the index; any other offset is ignored.
		if (beginOffset == tableInfo.recordStart)
		{
			super.resetAt(beginOffset);
			// trigger re-index process
			reopenIndex();
		}
	}

	public void seek(long dataOffset) throws SQLException
	{
		// With recordStart 100 and eolLength 50, offset 200 maps to record 3.
		recordNumber = (int) ((dataOffset - tableInfo.recordStart)
				/ tableInfo.eolLength + 1L);
		loadIndexEntry(recordNumber);
	}

	/**
	 * Reads from VLINDEX the full record position, current status, and a
	 * inflate 3 bytes effective data length. Total 8 bytes for short index and
	 * 12bytes for long index(offset>=2147483647)
	 * 
	 * @param r
	 *            record number
	 * @return if it is a valid index entry
	 */
	private boolean loadIndexEntry(int r) throws SQLException
	{
		if (r < 1)
		{
			throw SQLState.SQLException("Record number is less than 1.",
					786693);
		}
		if (r > indexedCount)
		{
			// This indexes only as far as record r.
			fillIndex(r);
		}
		// Still beyond the indexed rows after filling: the record lies past the end of the data.
		if (r >= indexedCount + 1)
		{
			// treat current as a record beyond the end of file
			currentOffset = length();
			currentLength = 0;
			currentStatus = 0;
			return false;
		}

		// 8-byte entries, 12-byte entries from wideIndexStart on
		int dot = 4 + 3 + 1;
		long indexOffset = (long) (r - 1) * dot;
		if (r >= wideIndexStart)
		{
			indexOffset += (r - wideIndexStart) * 4;
			dot += Long.SIZE / 8 - 4;
		}
		int n = indexAccess.readAt(indexOffset, indexBuffer, 0, dot);
		if (n == dot)
		{
			currentOffset = NumberBytes.readLong(indexBuffer, 0, dot - 4);
			currentLength = NumberBytes.readInt(indexBuffer, dot - 4, 3);
			currentStatus = NumberBytes.readInt(indexBuffer, dot - 1, 1);
			return true;
		}
		// A short index entry read means the index file no longer matches.
		throw SQLState
				.SQLException(
						"Please delete corrupt Variable Length Index File.",
						786692);
	}

	public int read(byte[] buf, int offset, int len) throws SQLException
	{
		// A trailing partial record in len is ignored.
		int recordCount = len / tableInfo.eolLength;
		int cnt = 0;
		while (cnt < recordCount)
		{
			if (!loadIndexEntry(recordNumber))
			{
				// Reach EOF
				break;
			}
			// The blank row template is copied first, so deleted rows come back blank. rowBuffer
			// must be set and hold at least eolLength bytes.
			System.arraycopy(rowBuffer, 0, buf, offset + cnt
					* tableInfo.eolLength, tableInfo.eolLength);
			if (currentStatus != DELETED_MARK)
			{
				// set cursor to the position of the buffer
				access.seek(currentOffset);
				// The length read from the file includes padding; splitRecord trims it again.
				access.read(outputBuffer.ensureCapacity(currentLength), 0, currentLength);

				// split field in the buffer
				fieldSpans.clear();
				boolean split = splitRecord(fieldSpans, tableInfo, outputBuffer
						.ensureCapacity(currentLength), 0, currentLength);
				if (!split)
				{// fail to split the full record
					throw SQLState.SQLException("Inner error when read data from "
							+ currentOffset + " to "
							+ (currentOffset + currentLength), 393216);
				}
				// fill row buffer from field buffer
				loadFields(buf, offset + (cnt) * tableInfo.eolLength);
			}
			// Deleted rows still count as records read.
			cnt++;
			recordNumber++;
		}
		return cnt * tableInfo.eolLength;
	}

	private static boolean splitRecord(FieldRanges fieldSpans,
			CsvContext tableInfo, byte[] buffer, int offset, int len)
			throws SQLException
	{
		int sPos = offset, len2;
		for (int i = 0; i < tableInfo.columns.length; i++)
		{
			TextColumn column = tableInfo.columns[i];
			if (!column.lobType)
			{
				// Fixed columns are not checked against len here; only the final comparison
				// catches an overrun.
				fieldSpans.add(sPos, sPos + column.getLength() - 1);
				sPos += column.getLength();
				continue;
			}

			// prepare for next field
			int ePos;
			if (column.value == TextColumn.EMPTY_BYTES)
			{
				// using Pascal string with the length definition ahead of the
				// text
				ePos = sPos + (buffer[sPos] & 255) + 1;
				// length including the length byte
				int len1 = ePos - sPos;
				// The text length plus the skipped length byte equals the bytes the field takes.
				len2 = len1 - 1;
				sPos++;
			}
			else
			{
				ePos = ByteArrays.indexOf(buffer, sPos, len - sPos,
						column.value);
				if (ePos < 0)
				{
					// the data is incomplete
					return false;
				}
				len2 = ePos - sPos + column.value.length;
				int skipChar = column.getSqlType() == Types.LONGVARBINARY ? 0 : ' ';
				// Trimmed padding stays counted in len2.
				while (ePos > 1 && buffer[ePos - 1] == skipChar)
				{
					ePos--;
					if (ePos <= sPos)
					{
						break;
					}
				}
			}
			fieldSpans.add(sPos, ePos - 1);
			sPos += len2;
		}
		// The spans must consume exactly len bytes, or the record counts as not split.
		return sPos - offset == len;
	}

	private void loadFields(byte[] buf, int offset) throws SQLException
	{
		int[] fieldSpan;
		for (int i = 0; i < tableInfo.columns.length; i++)
		{
			fieldSpan = fieldSpans.getRange(i);
			// Empty fields keep the template bytes.
			if (fieldSpan[0] <= fieldSpan[1])
			{
				// not an empty field
				writeField(buf, offset, tableInfo.columns[i], outputBuffer
						.ensureCapacity(0), fieldSpan[0], fieldSpan[1]
						- fieldSpan[0] + 1);
			}
		}
	}

	/**
	 * writes a field data to the row buffer. Memo values of 20 bytes or more
	 * are stored in the memo file and referenced by id.
	 * 
	 * @param rowBuffer
	 *            the row buffer
	 * @param offset
	 *            the row start in the row buffer
	 * @param column
	 *            the column
	 * @param buf
	 *            the field data
	 * @param pos
	 *            start of the field data
	 * @param len
	 *            length of the field data
	 */
	private void writeField(byte[] rowBuffer, int offset, TextColumn column,
			byte[] buf, int pos, int len) throws SQLException
	{
		// precision is used as the column's start within the row.
		offset += column.precision;
		if (column.lobType)
		{
			// is a memo field
			if (len == 0)
			{
				// Memo slot layout: 0 means empty, 1 to 19 means an inline length followed by that
				// many bytes, and 20 means a memo id in the next 4 bytes.
				rowBuffer[offset] = 0;
			}
			else if (len < 20)
			{
				rowBuffer[offset] = (byte) len;
				ByteArrays.copy(buf, pos, rowBuffer, offset + 1, len);
			}
			else
			{
				int rec = memoStore.store(column.getSqlType(), buf, pos, len,
						false, 10000);
				rowBuffer[offset] = (byte) 20;
				NumberBytes.writeInt(rec, rowBuffer, offset + 1, 4);
			}
		}
		else
		{
			TextColumn.copyPadded(rowBuffer, offset, column.getLength(),
					column, buf, pos, len);
		}
	}

	/**
	 * appends the text of a field in the row buffer to the output buffer.
	 * 
	 * @param rowBuffer
	 *            the row buffer
	 * @param offset
	 *            the offset where to read the data
	 * @param length
	 *            the length to read
	 * @param column
	 *            indicating column information.
	 */
	private void appendField(byte[] rowBuffer, int offset, int length,
			TextColumn column) throws SQLException
	{
		if (column.lobType)
		{
			byte[] memo;
			byte b = rowBuffer[offset];
			// Any first byte outside 1 to 19 is read as a memo id.
			if (b < 20 && b > 0)
			{
				memo = ByteArrays.subArray(rowBuffer, offset + 1,
						rowBuffer[offset]);
			}
			else
			{
				int memoID = NumberBytes.readInt(rowBuffer, offset + 1, 4);
				memo = memoStore.read(memoID);
			}

			if (column.value == TextColumn.EMPTY_BYTES)
			{
				if (memo == null)
				{
					outputBuffer.write(TextColumn.EMPTY_BYTES);
				}
				else
				{
					// The length must fit in the single Pascal length byte.
					if (memo.length >= 1 << Byte.SIZE)
					{
						throw SQLState
								.SQLException(
										"Pascal style strings are limited to 255 bytes",
										139264);
					}
					outputBuffer.append((byte) memo.length);
					outputBuffer.write(memo);
				}
			}
			else
			{
				// non-pascal style memo string
				if (memo != null)
				{
					outputBuffer.write(memo);
				}
				// field separator
				outputBuffer.write(column.value);
			}
		}
		else
		{
			outputBuffer.write(rowBuffer, offset, length);
		}
	}

	public void write(byte[] buf, int offset, int len)
			throws SQLException
	{
		int recordCount = len / tableInfo.eolLength;

		int cnt = 0;
		boolean sequentialWrite, updateRow;
		int dot, memoIDX;

		while (cnt < recordCount)
		{
			// type code and separator position of the first memo column
			memoIDX = dot = -1;
			sequentialWrite = updateRow = false;

			// A reference to the blank row template, not equal content, means a delete.
			if (buf == rowBuffer)
			{
				// the blank row only marks the index entry as deleted
				currentStatus = DELETED_MARK;
				updateRow = true;
			}

			else
			{
				// data to be written
				int areaBegin = offset + cnt * tableInfo.eolLength;
				outputBuffer.reset();
				TextColumn column;
				for (int i = 0; i < tableInfo.columns.length; i++)
				{
					column = tableInfo.columns[i];
					appendField(buf, areaBegin + column.precision, column
							.getLength(), column);
					if (column.lobType)
					{
						if (memoIDX < 0)
						{
							dot = column.getSqlType();
							if (column.value != TextColumn.EMPTY_BYTES)
							{
								// memoIDX is the position of the first delimited memo column's
								// separator in the rebuilt row.
								memoIDX = outputBuffer.size()
										- column.value.length;
							}
						}
					}
				}

				if (loadIndexEntry(recordNumber))
				{
					/**
					 * The record exists: rewrite it in place when it fits.
					 */
					updateRow = true;
					// Old length minus new length: 40 - 34 = 6 bytes of room.
					currentStatus = currentLength - outputBuffer.size();
					// A shorter row can only be padded when there is a delimited memo column to
					// pad.
					if (currentStatus < 0 || (currentStatus > 0 && memoIDX < 0))
					{
						// the new row does not fit in place
						if (recordNumber == indexedCount && nextDataOffset == length())
						{
							/**
							 * the last record of the file: move the next data
							 * offset by the difference
							 */
							nextDataOffset += -currentStatus;
							currentLength = outputBuffer.size();
							// With the old length 40 and new length 46, nextDataOffset moves on by
							// 6.
							currentStatus = 0;
						}
						else
						{
							// mark the record as deleted and append the row
							// at the end of the data file
							currentStatus = DELETED_MARK;
							sequentialWrite = true;
						}
					}
					else if (currentStatus > 0)
					{
						// pad the shorter row before the first memo separator
						int pad = dot == Types.LONGVARBINARY ? 0 : ' ';
						// The padding sits before the memo separator, so it is trimmed as trailing
						// bytes of that memo on read.
						outputBuffer.fill(memoIDX, (byte) pad, currentStatus);
						// 254 keeps the status below DELETED_MARK.
						if (currentStatus > 254)
						{
							// store up to 254 inflates
							currentStatus = 254;
						}
					}
				}
				else
				{
					sequentialWrite = true;
				}
			}

			if (updateRow)
			{
				// point read/write cursor to the read offset
				access.seek(currentOffset);
				// update current row
				if (currentStatus != DELETED_MARK)
				{
					// must not modify deleted record to retain status
					access.write(outputBuffer.ensureCapacity(currentLength), 0,
							currentLength);
				}
				// A deleted row keeps its file bytes; only its index status changes.
				writeIndexEntry(recordNumber, currentOffset, currentLength,
						currentStatus);
			}

			if (sequentialWrite)
			{
				// new row
				if (nextDataOffset < length())
				{
					// index the remaining rows first, keeping the row to append
					byte[] row = ByteArrays.subArray(outputBuffer.ensureCapacity(0), 0,
							outputBuffer.size());
					fillIndex(Integer.MAX_VALUE);
					outputBuffer.reset();
					outputBuffer.write(row);
				}
				currentOffset = length();
				// An appended row is stored at full length with status 0.
				currentLength = outputBuffer.size();
				currentStatus = 0;
				access.seek(currentOffset);
				access.write(outputBuffer.ensureCapacity(currentLength), 0, currentLength);

				// The appended row gets the next record number after the last indexed one.
				writeIndexEntry(indexedCount + 1, currentOffset, currentLength,
						currentStatus);
			}
			cnt++;
			recordNumber++;
		}
	}
}
