/*
 * Presents a table whose rows mix fixed-length columns with length-prefixed or
 * delimiter-terminated ones as a file of equal-length rows. An in-memory index is filled lazily by
 * scanning the data file from the data start. It records each row's byte offset, variable length
 * and padding count. seek turns a logical position into a row number; read rebuilds fixed rows
 * from the variable bytes; write serialises rows back, rewriting in place when the new bytes fit
 * and appending otherwise. The record number, the current entry and byteBuffer are shared state,
 * so read and write act on whatever seek last selected, and setRowBuffer must be called before
 * read copies from rowBuffer.
 */
package com.valsalia.sql.xml;

import com.valsalia.util.IndexRanges;
import com.valsalia.concurrent.AbstractDataFile;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.BlockCache;
import com.valsalia.concurrent.BufferedFileBase;
import com.valsalia.concurrent.FileDataSource;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.concurrent.LobStore;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.CallArgs;
import com.valsalia.global.CharUtil;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Record file for tables with variable-length fields. Keeps an in-memory index
 * holding the offset and length of each record's variable part in the data
 * file.
 */
class IndexedRecordFile extends BufferedFileBase {
	/**
	 * Extension of a sibling index file; the constructor deletes it when it is a plain writable
	 * file, and the index is rebuilt in memory instead.
	 */
	protected static final String INDEX_KEY = "VLI";

	/**
	 * Status byte marking an entry whose variable part holds no data; padding counts are capped at
	 * 0xFE so they never collide with it.
	 */
	protected static final int NULL_FLAG = 0xFF;

	private FileOptions settings;

	/**
	 * Holds index entries: 8 bytes each (4-byte offset, 3-byte length, 1-byte status) before
	 * longEntryStart, and 12 bytes with an 8-byte offset from there on.
	 */
	private BlockCache indexFile = null;

	/**
	 * File offset just past the last indexed row; scanning in fillIndex resumes here.
	 */
	private long dataOffset;

	private int indexedCount;

	/**
	 * First record number stored with a 12-byte entry; Integer.MAX_VALUE until some row offset
	 * reaches Integer.MAX_VALUE, after which it stays fixed.
	 */
	private int longEntryStart;

	/**
	 * Sized for the largest, 12-byte, index entry.
	 */
	private byte[] entryBuffer = new byte[12];

	private TableInfo tableInfo = null;

	private LobStore memoStore = null;

	/**
	 * Blank fixed-length row copied as the base of every row read; write also treats this exact
	 * array, compared by identity, as a blank row.
	 */
	private byte[] rowBuffer = null;

	protected void setRowBuffer(byte[] rowBuffer) {
		this.rowBuffer = rowBuffer;
	}

	/**
	 * Collects the variable bytes of one row for parsing or writing, while fieldRanges holds each
	 * column's start and end within it.
	 */
	private CallArgs byteBuffer;

	private IndexRanges fieldRanges;

	// Calculate max index block size
	private int indexBlockSize;

	protected IndexedRecordFile(AbstractDataFile dataFile, AbstractFile dataFile2, TableInfo tableInfo,
			LobStore memoStore, int ioType, int cursorType, FileOptions settings) throws SQLException {
		super(dataFile);

		// A quarter of the cache, at least 128 KB: a 1 MB cache gives 256 KB, while a 256 KB cache
		// would give 64 KB and is raised to 128 KB.
		indexBlockSize = settings.maxCacheSize / 4;
		if (indexBlockSize < 128 * 1024) {
			indexBlockSize = 128 * 1024;
		}

		this.settings = settings;
		this.tableInfo = tableInfo;
		this.memoStore = memoStore;

		byteBuffer = new CallArgs(1024);

		int columnCount = (tableInfo.columns == null ? 25 : tableInfo.columns.length);
		fieldRanges = new IndexRanges(columnCount);

		AbstractFile indexFile = dataFile2.withExtension(INDEX_KEY);
		if (indexFile instanceof FileDataSource) {
			if (indexFile.isUncompressedFile() && indexFile.isWritable()) {
				indexFile.delete();
			}
		}
		// The index starts empty; entries are added on demand by seek, read, write or getLength.
		resetIndex();
	}

	/**
	 * Scans rows from dataOffset until index rows are indexed or the file ends. Calling
	 * writeIndexEntry with indexedCount + 1 advances both counters, which moves the loop forward;
	 * a zero length (end of data or a truncated row) stops it so it cannot spin.
	 */
	private void fillIndex(int index) throws SQLException {
		long endOfDatabase = length();
		if (dataOffset < endOfDatabase) {
			while (dataOffset < endOfDatabase && indexedCount < index) {
				int recordLength = computeRecordLength(dataOffset);
				if (recordLength <= 0) {
					return;
				}
				// Bytes the row spans on disk beyond what byteBuffer keeps, such as stripped
				// padding, capped at 0xFE so the status stays below NULL_FLAG.
				int overflow = recordLength - byteBuffer.size();
				if (overflow > 0xFE) {
					overflow = 0xFE;
				}
				writeIndexEntry(indexedCount + 1, dataOffset, recordLength, overflow);
			}
		}
	}

	/**
	 * Reads each column in turn from dataOffset and sums their on-disk lengths. A zero from the
	 * first column means no more rows and ends with 0 via break; a zero from a later column means
	 * a partial row and also returns 0.
	 */
	private int computeRecordLength(long dataOffset) throws SQLException {
		byteBuffer.reset();
		fieldRanges.clear();

		int totalLength = 0;
		for (int i = 0; i < tableInfo.columns.length;) {
			byteBuffer.size();
			this.dataFile.seek(dataOffset);
			int recordLength = readRecordFields(this.dataFile, dataOffset, byteBuffer, fieldRanges, tableInfo.columns, i);
			dataOffset += recordLength;
			totalLength += recordLength;
			if (recordLength != 0) {
				++i;
			} else if (i == 0) {
				break;
			} else {
				return 0;
			}
		}
		return totalLength;
	}

	/**
	 * Reads one column at dataOffset, appends its content to byteBuffer and its range to
	 * fieldRanges, and returns the bytes it spans on disk, or 0 at end of file or for a short
	 * fixed column.
	 */
	private static int readRecordFields(AbstractDataFile file, long dataOffset, CallArgs byteBuffer,
			IndexRanges fieldRanges, ColumnValue[] columns, int column) throws SQLException {
		final ColumnValue columnValue = columns[column];
		int offset = byteBuffer.size();
		int maxFieldSize;
		// Read window: a fixed column's length, 256 for a length-prefixed column (one length byte
		// plus up to 255), or 250 plus the delimiter length for a delimited column.
		if (!columnValue.streamed) {
			maxFieldSize = columnValue.getLength();
		} else if (columnValue.data == ColumnValue.emptyBytes) {
			maxFieldSize = 256;
		} else {
			maxFieldSize = 250 + columnValue.data.length;
		}

		byte[] buffer = byteBuffer.buffer(offset + maxFieldSize);
		file.seek(dataOffset);
		int numberRead = file.read(buffer, offset, maxFieldSize);

		if (numberRead < 0) {
			return 0;
		} else if (!columnValue.streamed) {
			if (numberRead == maxFieldSize) {
				byteBuffer.write(buffer, offset, numberRead);
				fieldRanges.add(offset, offset + numberRead - 1);
				return numberRead;
			} else {
				return 0;
			}
		} else if (columnValue.data == ColumnValue.emptyBytes) {
			if (numberRead < 1) {
				throw SQLState.SQLException("Failed to read a full data row.", 0x7006);
			}
		} else if (numberRead < columnValue.data.length) {
			if (column + 1 < columns.length) {
				throw SQLState.SQLException("Failed to read a full data row.", 0x7006);
			}
		}

		int startIndex = offset;
		int second = startIndex;

		// Length-prefixed: the first byte gives the content length, so a byte of 5 ends the column
		// 6 bytes on, and that end must lie within what was read.
		if (columnValue.data == ColumnValue.emptyBytes) {
			int contentLength = buffer[offset] & 0xFF;
			second = offset + contentLength + 1;
			if (second - offset > numberRead) {
				throw SQLState.SQLException("Failed to read a full data row.", 0x7006);
			}
		} else {
			// Delimited: search the window; if the delimiter is absent, slide forward by the bytes
			// read minus the delimiter length plus one, so a delimiter cut at the window edge is
			// found whole in the next read (a 2-byte delimiter and 252 bytes read slide by 251).
			while (true) {
				if ((second = ArrayUtil.indexOf(buffer, offset, numberRead, columnValue.data)) >= 0) {
					break;
				}

				// Adjust offset and buffer
				int lengthChange = numberRead - (columnValue.data.length - 1);
				offset += lengthChange;
				buffer = byteBuffer.buffer(offset + maxFieldSize);
				dataOffset += lengthChange;
				file.seek(dataOffset);
				numberRead = (file.read(buffer, offset, maxFieldSize));
				if (numberRead < columnValue.data.length) {
					if (column + 1 < columns.length) {
						throw SQLState.SQLException("Failed to read a full data row.", 0x7006);
					} else {
						// The last column may end at end of file without a delimiter; the
						// delimiter is then written after the data so later scans find it.
						second = offset + Math.max(numberRead, 0);
						file.checkAccess(3);
						// Write the missing delimiter to disk
						file.write(columnValue.data, 0, columnValue.data.length);
						break;
					}
				}
			}
		}

		final int dataLength;

		// Remove the length code from Pascal strings
		if (columnValue.data == ColumnValue.emptyBytes) {
			// The length byte counts toward the on-disk length but is skipped in the content.
			dataLength = second - startIndex;
			startIndex += 1;
		} else {
			// The on-disk length includes the delimiter; trailing padding is then trimmed off the
			// content, never past its start.
			dataLength = second - startIndex + columnValue.data.length;
			// Strip trailing zeros for binary data, trailing spaces otherwise
			final int delimiterByte;
			if (columnValue.getSqlType() == Types.LONGVARBINARY) {
				delimiterByte = 0;
			} else {
				delimiterByte = ' ';
			}

			while (second > 1 && buffer[second - 1] == delimiterByte) {
				if (--second <= startIndex) {
					break;
				}
			}
		}

		if (second > startIndex) {
			// Append Data
			byteBuffer.write(buffer, startIndex, second - startIndex);
		}

		// Append Delimiter
		if (columnValue.data != ColumnValue.emptyBytes) {
			byteBuffer.write(columnValue.data);
		}

		fieldRanges.add(startIndex, second - 1);
		return dataLength;
	}

	/**
	 * Stores one row's entry. When index is the next unindexed row it also advances indexedCount
	 * and dataOffset; rewriting an existing row leaves them alone.
	 */
	private void writeIndexEntry(int index, long dataOffset, int varLength, int overhead) throws SQLException {

		if (indexedCount + 1 == index) {
			++indexedCount;
			this.dataOffset += varLength;
		}

		// Calculate the number of bytes needed to store this entry
		int indexLength = 8;
		// Entries before longEntryStart take 8 bytes and later ones 12: with longEntryStart 10,
		// entry 12 sits at 11*8 + 2*4 = 96 and spans 12 bytes.
		long indexOffset = (index - 1) * 8L;

		// Switch to 8-byte offsets once an offset no longer fits in 4 bytes
		if ((dataOffset >= Integer.MAX_VALUE) && (index < longEntryStart)) {
			longEntryStart = index;
		}

		if (index >= longEntryStart) {
			// Adjust offset and length
			indexOffset += (index - longEntryStart) * 4;
			indexLength += 4;
		}

		// Write the values
		CharUtil.writeLong(dataOffset, entryBuffer, 0, indexLength - 4);
		// The offset fills all but the last 4 bytes, the length takes the next three and the
		// status the final byte.
		CharUtil.writeInt(varLength, entryBuffer, indexLength - 4, 3);
		CharUtil.writeInt(overhead, entryBuffer, indexLength - 1, 1);
		this.indexFile.write(indexOffset, entryBuffer, 0, indexLength);
	}

	/**
	 * Treats tableInfo.rowCount as the byte offset where row data starts, as seek and getLength
	 * do. Any old entries are dropped and a fresh cache is built.
	 */
	private void resetIndex() throws SQLException {
		dataOffset = tableInfo.rowCount;
		indexedCount = 0;
		longEntryStart = Integer.MAX_VALUE;

		if (indexFile != null) {
			indexFile.clear();
		}
		indexFile = new BlockCache(settings, indexBlockSize);
	}

	/**
	 * Indexes every row, then reports data start plus rows times the fixed row length: start 100,
	 * row length 50 and 3 rows give 250.
	 */
	public long getLength() throws SQLException {
		fillIndex(Integer.MAX_VALUE);
		return tableInfo.rowCount + ((long) indexedCount) * tableInfo.byteLength;
	}

	@Override
	protected void close() throws SQLException {
		// A null index marks an already closed file, so a second close does nothing. The index is
		// dropped even when closing the data file fails, and that failure is rethrown afterwards.
		if (indexFile != null) {
			SQLException first = null;

			try {
				super.close();
			} catch (SQLException e) {
				first = e;
			}

			indexFile.clear();
			indexFile = null;

			if (first != null) {
				throw first;
			}
		}
	}

	@Override
	protected void setLength(long newLength) throws SQLException {
		// Only truncation to the data start, which empties the table, is acted on, and it also
		// discards the index; any other length is ignored.
		if (newLength == tableInfo.rowCount) {
			super.setLength(newLength);
			resetIndex();
		}
	}

	/**
	 * 1-based row that read and write act on next; each row processed advances it.
	 */
	private int recordNumber;

	// The absolute byte offset of this record's variable part in the database file
	private long varDataOffset;

	// The number of bytes of this record's variable part
	private int varDataLength;

	// Trailing padding count of the variable part, or NULL_FLAG when it holds no data
	private int varStatus;

	/**
	 * Selects the row holding position and loads its entry; a position before the data start gives
	 * a number below 1, which loadIndexEntry rejects.
	 */
	public void seek(long position) throws SQLException {
		// For example, rowCount (the data start) 100, recordLength 50 and position 200 give record 3.
		recordNumber = (int) ((position - tableInfo.rowCount) / tableInfo.byteLength + 1L);
		loadIndexEntry(recordNumber);
	}

	/**
	 * Loads varDataOffset, varDataLength and varStatus for row index, indexing further on demand.
	 * Past the last row it points at end of file with length 0 and returns false, which read takes
	 * as the end and write as a signal to append.
	 */
	private boolean loadIndexEntry(int index) throws SQLException {
		if (index < 1) {
			throw SQLState.SQLException("Record number is less than 1.", 0xC0105);
		}

		if (index > indexedCount) {
			fillIndex(index);
		}

		if (index >= indexedCount + 1) {
			varDataOffset = this.length();
			varDataLength = 0;
			varStatus = 0;
			return false;
		}

		// Calculate the number of bytes needed to store this entry
		int indexLength = 8;
		long indexOffset = (index - 1) * 8L;

		if (index >= longEntryStart) {
			// Adjust offset and length
			indexOffset += (index - longEntryStart) * 4;
			indexLength += 4;
		}

		// Read the values
		if (this.indexFile.read(indexOffset, entryBuffer, 0, indexLength) == indexLength) {
			varDataOffset = CharUtil.readLong(entryBuffer, 0, indexLength - 4);
			varDataLength = CharUtil.readInt(entryBuffer, indexLength - 4, 3);
			varStatus = CharUtil.readInt(entryBuffer, indexLength - 1, 1);
			return true;
		} else {
			throw SQLState.SQLException("Please delete corrupt Variable Length Index File.", 0xC0104);
		}
	}

	/**
	 * Fills whole rows only: maxBytes 120 with 50-byte rows yields at most 2. Each row starts as
	 * rowBuffer, and unless its entry is NULL_FLAG its variable part is read, split by
	 * validateRecord and copied over the fixed slots. Returns the bytes produced, stopping early
	 * after the last row.
	 */
	public int read(byte[] output, int offset, int maxBytes) throws SQLException {
		int blockRecords = maxBytes / tableInfo.byteLength;
		int block = 0;

		for (; block < blockRecords; block++) {
			if (!loadIndexEntry(recordNumber))
				break;
			// 1. Copy Fixed part to output
			System.arraycopy(rowBuffer, 0, output, offset + block * tableInfo.byteLength, tableInfo.byteLength);

			// 2. Read Variant Part
			if (varStatus != NULL_FLAG) {
				dataFile.seek(varDataOffset);
				dataFile.read(byteBuffer.buffer(varDataLength), 0, varDataLength);
				fieldRanges.clear();
				if (!validateRecord(fieldRanges, tableInfo, byteBuffer.buffer(varDataLength), 0, varDataLength)) {
					throw SQLState.SQLException("Inner error when read data from " + varDataOffset + " to "
							+ (varDataOffset + varDataLength), 0x60000);
				}
				readVariableFields(output, offset + block * tableInfo.byteLength);
			}
			recordNumber++;
		}

		return block * tableInfo.byteLength;
	}

	/**
	 * Splits a row's variable bytes into per-column ranges the same way readRecordFields parses
	 * them on disk. It succeeds only if the columns use exactly length bytes, so an entry that no
	 * longer matches the data shows up as a mismatch.
	 */
	private static boolean validateRecord(IndexRanges fieldRanges, TableInfo tableInfo, byte[] buffer, int start,
			int length) throws SQLException {
		int offset = start;

		for (int i = 0; i < tableInfo.columns.length; i++) {
			final ColumnValue column = tableInfo.columns[i];

			final int dataLength;
			if (!column.streamed) {
				fieldRanges.add(offset, offset + column.getLength() - 1);
				dataLength = column.getLength();
			} else {
				int second;
				if (column.data == ColumnValue.emptyBytes) {
					// Handle the special case of length-delimited fields
					int contentLength = buffer[offset] & 0xFF;
					second = offset + contentLength + 1;
					++offset;
					dataLength = second - offset;
				} else {
					second = ArrayUtil.indexOf(buffer, offset, (length - offset), column.data);

					if (second < 0) {
						return false;
					} else {
						dataLength = second - offset + column.data.length;
						// Strip trailing zeros for binary data, trailing spaces otherwise
						final byte delimiterByte;
						if (column.getSqlType() == Types.LONGVARBINARY) {
							delimiterByte = 0;
						} else {
							delimiterByte = ' ';
						}

						while (second > 1 && buffer[second - 1] == delimiterByte) {
							if (--second <= offset) {
								break;
							}
						}
					}
				}

				// A column trimmed to nothing gets an end before its start, which
				// readVariableFields skips, keeping rowBuffer's value for that slot.
				fieldRanges.add(offset, second - 1);
			}
			offset += dataLength;
		}
		return ((offset - start) == length);
	}

	private void readVariableFields(byte[] output, int outputOffset) throws SQLException {
		for (int i = 0; i < tableInfo.columns.length; i++) {
			final int[] range = fieldRanges.get(i);
			if (range[0] <= range[1]) {
				writeField(output, outputOffset, tableInfo.columns[i], byteBuffer.buffer(0), range[0], range[1]
						- range[0] + 1);
			}
		}
	}

	/**
	 * Places a field at its row offset, columnValue.precision. Streamed values under 20 bytes go
	 * inline after a length byte (12 bytes give a length of 12 followed by the bytes); longer ones
	 * go to memoStore, and the slot holds 20 plus a 4-byte memo index.
	 */
	private void writeField(byte[] output, int startOffset, ColumnValue columnValue, byte[] dataBuffer, int dataOffset,
			int dataLength) throws SQLException {
		// Calculate offset into output for this field
		final int outputOffset = startOffset + columnValue.precision;

		// Handle a memo field - either text or binary
		if (columnValue.streamed) {
			if (dataLength == 0) {
				// Empty values are stored as a zero-length short value
				output[outputOffset] = 0;
			} else if (dataLength < CharsetDescriptor.MAX_SHORT_LENGTH) {
				// Put small values directly into the output stream
				output[outputOffset] = (byte) dataLength;
				System.arraycopy(dataBuffer, dataOffset, output, outputOffset + 1, dataLength);
			} else {
				final int auxIndex = memoStore.write(columnValue.getSqlType(), dataBuffer, dataOffset, dataLength,
						false, 10000);
				output[outputOffset] = CharsetDescriptor.MAX_SHORT_LENGTH;
				CharUtil.writeInt(auxIndex, output, (outputOffset + 1), 4);
			}
		} else {
			// Handle regular field
			ColumnValue.copyPadded(output, outputOffset, columnValue.getLength(), columnValue, dataBuffer, dataOffset,
					dataLength);
		}
	}

	/**
	 * Reverse of writeField: rebuilds a column's on-disk bytes into byteBuffer. A length byte from
	 * 1 to 19 means inline content, and any other value is read as a memo index; length-prefixed
	 * columns then get a length byte, delimited ones their delimiter.
	 */
	private void appendFieldValue(byte[] output, int offset, int length, ColumnValue columnValue) throws SQLException {
		if (columnValue.streamed) {
			final byte[] memoBytes;
			if (output[offset] < CharsetDescriptor.MAX_SHORT_LENGTH && output[offset] > 0) {
				memoBytes = ArrayUtil.subArray(output, (offset + 1), output[offset]);
			} else {
				final int auxIndex = CharUtil.readInt(output, offset + 1, 4);
				memoBytes = memoStore.read(auxIndex);
			}

			if (columnValue.data == ColumnValue.emptyBytes) {
				// Append Pascal-style string
				if (memoBytes == null) {
					byteBuffer.write(ColumnValue.emptyBytes);
				} else if (memoBytes.length >= 256) {
					throw SQLState.SQLException("Pascal style strings are limited to 255 bytes", 0x22000);
				} else {
					byteBuffer.writeByte((byte) memoBytes.length);
					byteBuffer.write(memoBytes);
				}
			} else {
				// Handle C and L type strings
				if (memoBytes != null) {
					byteBuffer.write(memoBytes);
				}

				// Append Delimiter
				byteBuffer.write(columnValue.data);
			}
		} else {
			// Handle a regular column
			byteBuffer.write(output, offset, length);
		}
	}

	/**
	 * Serialises each row's variable part and stores it for recordNumber. Passing rowBuffer itself
	 * blanks the current entry: only the index is rewritten, as NULL_FLAG, with the last loaded
	 * offset and length.
	 */
	public void write(byte[] input, int offset, int length) throws SQLException {
		int blockRecords = length / tableInfo.byteLength;
		int block = 0;

		for (; block < blockRecords; block++) {
			boolean rewrite = false;
			boolean append = false;

			if (input == this.rowBuffer) {
				// Blank row: only the index entry is rewritten, marked as holding no data
				varStatus = 0xFF;
				rewrite = true;
			} else {
				// Write data from outer
				int rowOffset = offset + block * tableInfo.byteLength;
				byteBuffer.reset();

				int truncateType = -1;
				int truncateOffset = -1;
				for (int i = 0; i < tableInfo.columns.length; i++) {
					final ColumnValue columnValue = tableInfo.columns[i];
					appendFieldValue(input, rowOffset + columnValue.precision, columnValue.getLength(), columnValue);
					// Remembers the first streamed column's type and, if it is delimited, where
					// its content ends, as the place to pad a shorter row.
					if (columnValue.streamed && (truncateOffset < 0)) {
						truncateType = columnValue.getSqlType();

						// Remember where the first delimited field ends
						if (columnValue.data != ColumnValue.emptyBytes) {
							truncateOffset = byteBuffer.size() - columnValue.data.length;
						}
					}
				}

				if (loadIndexEntry(recordNumber)) {
					rewrite = true;
					// Slack between the old and new lengths: negative when the row grew, positive
					// when it shrank.
					varStatus = varDataLength - byteBuffer.size();
					// The new bytes cannot reuse the slot as is. The last row resizes in place by
					// moving dataOffset by the change (old 40, new 50: dataOffset +10, length 50).
					// Any other row has its entry marked NULL_FLAG, and the new bytes are appended
					// as a new row after the last.
					if (varStatus < 0 || (varStatus > 0 && truncateOffset < 0)) {
						if ((recordNumber == this.indexedCount)) {
							// Update data end position
							dataOffset += -varStatus;
							varDataLength = byteBuffer.size();
							varStatus = 0;
						} else {
							varStatus = 0xFF;
							append = true;
						}
					} else if (varStatus > 0) {
						// Pad the text field with spaces or '\000'
						final byte truncateByte;
						// A shorter row with a delimited field is padded at truncateOffset by the
						// slack and rewritten in place: old 40 and new 35 bytes add 5 spaces, or
						// zeros for binary, which readers trim. The stored count is capped at
						// 0xFE.
						if (truncateType == Types.LONGVARBINARY) {
							truncateByte = 0;
						} else {
							truncateByte = ' ';
						}
						byteBuffer.fill(truncateOffset, truncateByte, varStatus);

						if (varStatus > 0xFE) {
							varStatus = 0xFE;
						}
					}
				} else {
					// No entry yet, so the row is new and goes at end of file.
					append = true;
				}
			}

			if (rewrite) {
				dataFile.seek(varDataOffset);
				if (varStatus != NULL_FLAG) {
					dataFile.write(byteBuffer.buffer(varDataLength), 0, varDataLength);
				}
				writeIndexEntry(recordNumber, varDataOffset, varDataLength, varStatus);
			}

			// Writes at file end and adds an index entry after the last, which also advances
			// indexedCount and dataOffset.
			if (append) {
				varDataOffset = this.length();
				varDataLength = byteBuffer.size();
				varStatus = 0;
				dataFile.seek(varDataOffset);
				dataFile.write(byteBuffer.buffer(varDataLength), 0, varDataLength);
				writeIndexEntry(indexedCount + 1, varDataOffset, varDataLength, varStatus);
			}
			recordNumber++;
		}
	}
}
