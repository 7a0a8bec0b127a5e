/*
 * Presents a file of variable-length text rows as if it held fixed-size records. Callers seek to
 * headerSize plus a multiple of recordSize and read or write whole records, while an in-memory
 * index maps each record number to the row's file position, byte length and spare space. readAhead
 * builds the index lazily by parsing rows from dataEnd onward, and write extends it. read decodes
 * each located row into the fixed layout, and write encodes it back, rewriting in place, padding
 * or appending. seek sets the record number that read and write then advance by one per row.
 */
package com.valsalia.sql.text;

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
import com.valsalia.util.IndexRanges;

import java.sql.SQLException;
import java.sql.Types;

class VarLengthTable extends BufferedFileBase {
	protected static final String indexKey = "VLI";
	/**
	 * Spare-space value marking an index entry whose record has no row data; such records read
	 * back as the blank row.
	 */
	protected static final int NULL_FLAG = 0xFF;
	private FileOptions fileOptions;
	private BlockCache indexCache = null;
	/**
	 * File offset just past the last indexed row; parsing resumes here.
	 */
	private long dataEnd;
	private int recordCount;
	/**
	 * First record number whose index entry is 12 bytes; Integer.MAX_VALUE while every entry is
	 * still 8 bytes.
	 */
	private int indexSplit;
	private byte[] indexBuffer = new byte[12];
	private CsvTableState tableInfo = null;
	private LobStore largeValues = null;
	/**
	 * Fixed-size record image copied into each record before decoding; passing this same array to
	 * write marks records as empty.
	 */
	private byte[] blankRow = null;
	private CallArgs rowBuffer;
	private IndexRanges fieldRanges;
	private int bufferSize;
	/**
	 * Current record number; locateRecord fills recordPos, recordLength and varLength from its
	 * index entry.
	 */
	private int recordNo;
	private long recordPos;
	private int recordLength;
	private int varLength;

	protected void setBlankRow(byte[] blankRow) {
		this.blankRow = blankRow;
	}

	protected VarLengthTable(AbstractDataFile dFile, AbstractFile file,
			CsvTableState tableInfo, LobStore largeValues, int mode,
			int flag, FileOptions fileOptions) throws SQLException {
		super(dFile);

		// The index cache gets a quarter of the cache budget but at least 128 KiB: maxCacheSize
		// 256 KiB gives 128 KiB, 2 MiB gives 512 KiB.
		this.bufferSize = fileOptions.maxCacheSize / 4;
		if (this.bufferSize < 128 * 1024) {
			this.bufferSize = 128 * 1024;
		}
		this.fileOptions = fileOptions;
		this.tableInfo = tableInfo;
		this.largeValues = largeValues;
		this.rowBuffer = new CallArgs(1024);
		int colCount = tableInfo.columns == null ? 25
				: tableInfo.columns.length;
		this.fieldRanges = new IndexRanges(colCount);

		// An index file beside the data file is deleted when possible, because the constructor
		// always starts from an empty in-memory index.
		AbstractFile fIx = file.withExtension(indexKey);
		if (fIx instanceof FileDataSource && fIx.isUncompressedFile()
				&& fIx.isWritable()) {
			fIx.delete();
		}
		resetIndex();
	}

	/**
	 * Parses and indexes rows from dataEnd until recordNeed records are known or the file ends.
	 * Each writeIndexEntry call for record recordCount + 1 advances recordCount and dataEnd, which
	 * keeps the loop moving. A row that cannot be parsed completely stops indexing.
	 */
	private void readAhead(int recordNeed) throws SQLException {
		long len = length();
		if (dataEnd < len) {
			while (dataEnd < len && (recordCount < recordNeed)) {
				int rowbytes = readRowLength(dataEnd);
				if (rowbytes <= 0) {
					return;
				}
				// Spare space is the bytes the row occupies in the file beyond what its parsed
				// fields left in rowBuffer.
				int varSpace = rowbytes - rowBuffer.size();
				if (varSpace > NULL_FLAG - 1) { // spare space must fit in one byte
					varSpace = NULL_FLAG - 1;
				}
				writeIndexEntry(recordCount + 1, dataEnd, rowbytes, varSpace);
			}
			return;
		}
	}

	/**
	 * Parses one row at offset and returns the file bytes it occupies. It returns 0 when the first
	 * column yields nothing or when any later column fails, so only complete rows count.
	 */
	private int readRowLength(long offset) throws SQLException {
		int bytes;
		int l;
		rowBuffer.reset();
		fieldRanges.clear();
		for (l = 0, bytes = 0; l < tableInfo.columns.length; l++) {
			rowBuffer.size();
			dataFile.seek(offset);
			int fieldBytes = readField(dataFile, offset, rowBuffer,
					fieldRanges, tableInfo.columns, l);
			offset += fieldBytes;
			bytes += fieldBytes;
			if (fieldBytes != 0) {
				continue;
			}
			if (l == 0) {
				break;
			} else {
				return 0;
			}
		}
		return bytes;
	}

	/**
	 * Reads column idx at offset into rowBuffer, records its range in fieldRanges and returns the
	 * file bytes it took. Fixed columns need exactly getLength bytes or yield 0. A LOB column is
	 * either length-prefixed, with a first byte giving the data length, or ends at the column's
	 * delimiter, with trailing pad bytes trimmed.
	 */
	private static int readField(AbstractDataFile dFile, long offset,
			CallArgs rowBuffer, IndexRanges fieldRanges,
			ColumnValue[] columns, int idx)
			throws SQLException {
		ColumnValue col = columns[idx];
		int dataStart = rowBuffer.size();
		int fieldWidth;
		if (col.isLob) {
			if (col.valueBytes == ColumnValue.emptyBytes) {
				// length byte plus up to 255 data bytes
				fieldWidth = (NULL_FLAG + 1) / 2 * 2;
			} else {
				// A delimited field is read in windows of 250 bytes plus the delimiter length.
				fieldWidth = 250 + col.valueBytes.length;
			}
		} else {
			fieldWidth = col.getLength();
		}

		byte[] buf = rowBuffer.buffer(dataStart + fieldWidth);

		dFile.seek(offset); // ensure offset
		int n = dFile.read(buf, dataStart, fieldWidth);
		if (n < 0) {
			return 0;
		}
		if (col.isLob == false) {
			if (n == fieldWidth) {
				rowBuffer.write(buf, dataStart, n);
				fieldRanges.add(dataStart, dataStart + n - 1);
				return n;
			} else {
				return 0;
			}
		}
		// read remaining data to a full data row
		if (col.valueBytes == ColumnValue.emptyBytes) { // length-prefixed
			// field
			if (n < 1) {
				throw SQLState.SQLException("Failed to read a full data row.",
						28678);
			}
		} else // delimited field
		if (n < col.valueBytes.length && idx + 1 < columns.length) {
			throw SQLState.SQLException("Failed to read a full data row.",
					28678);
		}
		int fieldStart = dataStart;
		int idx2;
		if (col.valueBytes == ColumnValue.emptyBytes) {
			// Example: a length byte of 5 puts the field end 6 bytes past dataStart, which must
			// lie within the n bytes read.
			idx2 = dataStart + (buf[dataStart] & 0xFF) + 1;
			if (idx2 - dataStart > n) {
				throw SQLState.SQLException("Failed to read a full data row.",
						28678);
			}
		} else {
			while ((idx2 = ArrayUtil.indexOf(buf, dataStart, n,
					col.valueBytes)) < 0) {
				// keep the last bytes in case the delimiter spans two reads
				int idx3 = n - (col.valueBytes.length - 1);
				dataStart += idx3;
				buf = rowBuffer.buffer(dataStart + fieldWidth);
				offset += idx3;
				dFile.seek(offset);
				n = dFile.read(buf, dataStart, fieldWidth);
				if (n >= col.valueBytes.length) {
					continue;
				}
				if (idx + 1 < columns.length) { // not last column
					throw SQLState.SQLException("Failed to read a full data row.",
							28678);
				}
				// append the missing delimiter at the end of the file
				dFile.checkAccess(3);
				dFile.write(col.valueBytes, 0,
						col.valueBytes.length);
				idx2 = dataStart + Math.max(n, 0);
				break;
			}
		}
		int prefixLen;
		if (col.valueBytes == ColumnValue.emptyBytes) {
			// File bytes used: for a length-prefixed field the length byte plus data; for a
			// delimited field the data, padding and delimiter.
			prefixLen = idx2 - fieldStart;
			fieldStart += 1;
		} else {
			prefixLen = (idx2 - fieldStart) + col.valueBytes.length;
			// Padding is spaces, or zero bytes for LONGVARBINARY columns; trimming stops at the
			// field start.
			int padChar = col.getSqlType() != Types.LONGVARBINARY ? ' ' : 0;
			while (idx2 > 1 && buf[idx2 - 1] == padChar) {
				if ((--idx2) <= fieldStart) {
					break;
				}
			}
		}

		if (idx2 > fieldStart) { // field not empty
			rowBuffer.write(buf, fieldStart, idx2 - fieldStart);
		}
		if (col.valueBytes != ColumnValue.emptyBytes) {
			rowBuffer.write(col.valueBytes);
		}
		fieldRanges.add(fieldStart, idx2 - 1);
		return prefixLen;
	}

	/**
	 * Stores the index entry for recordNo, and writing entry recordCount + 1 appends it, growing
	 * recordCount and dataEnd by the row. An entry holds the position in its first entryLength - 4
	 * bytes, then 3 bytes of row length and 1 byte of spare space; entries from indexSplit on are
	 * 12 bytes.
	 */
	private void writeIndexEntry(int recordNo, long filePos,
			int rowLength, int maxVarSpace) throws SQLException {
		if (recordCount + 1 == recordNo) {
			recordCount++;
			dataEnd += rowLength;
		}

		int entryLength = 8;
		long pos = (long) (recordNo - 1) * entryLength;
		if (filePos >= Integer.MAX_VALUE && recordNo < indexSplit) {
			// entries from here on use 12 bytes to hold larger positions
			indexSplit = recordNo;
		}
		if (recordNo >= indexSplit) {
			// Each 12-byte entry adds 4 bytes beyond the 8-byte layout: indexSplit 5 and recordNo
			// 7 give 6 * 8 + 2 * 4 = 56.
			pos += (recordNo - indexSplit) * 4;
			entryLength = 12;
		}
		CharUtil.writeLong(filePos, indexBuffer, 0,
				entryLength - 4);
		CharUtil.writeInt(rowLength, indexBuffer, entryLength - 4, 3);
		CharUtil.writeInt(maxVarSpace, indexBuffer,
				entryLength - 1, 1);
		indexCache.write(pos, indexBuffer, 0, entryLength);
	}

	/**
	 * Forgets all indexed rows so parsing restarts right after the header, with a fresh index
	 * cache.
	 */
	private void resetIndex() throws SQLException {
		dataEnd = tableInfo.headerSize;
		recordCount = 0;
		indexSplit = Integer.MAX_VALUE;
		if (indexCache != null) {
			indexCache.clear();
		}
		this.indexCache = new BlockCache(fileOptions, bufferSize);
	}

	/**
	 * Indexes the whole file first so every row is counted, then reports the end in fixed-record
	 * space, not as a data file offset.
	 */
	public long getEndPosition() throws SQLException {
		readAhead(Integer.MAX_VALUE);
		return tableInfo.headerSize + (long) recordCount
				* tableInfo.recordSize;
	}

	/**
	 * A null index cache means already closed, so a second close does nothing; an error from
	 * closing the data file is rethrown only after the cache is cleared.
	 */
	protected void close() throws SQLException {
		if (indexCache != null) {
			SQLException ex = null;
			try {
				super.close();
			} catch (SQLException e1) {
				ex = e1;
			}
			indexCache.clear();
			indexCache = null;
			if (ex != null) {
				throw ex;
			}
		}
	}

	/**
	 * Only truncation to the header, which empties the table, is carried out and resets the index;
	 * any other length is ignored.
	 */
	protected void setLength(long position) throws SQLException {
		if (position != tableInfo.headerSize) {
			return;
		}
		super.setLength(position);
		resetIndex();
	}

	public void seek(long position) throws SQLException {
		// recordNo = 123
		// tableInfo.headerSize=22 recordSize=100
		// position=12322
		recordNo = (int) ((position - tableInfo.headerSize) / tableInfo.recordSize + 1);
		locateRecord(recordNo);
	}

	/**
	 * Loads the index entry for a record number, indexing further rows first if needed. Past the
	 * last row it points recordPos at the file end with zero lengths and returns false, which
	 * write takes as an append. An entry that cannot be read in full raises an error.
	 */
	private boolean locateRecord(int recordNo2) throws SQLException {
		if (recordNo2 < 1) {
			throw SQLState.SQLException("Record number is less than 1.",
					786693);
		}
		if (recordNo2 > recordCount) {
			readAhead(recordNo2);
		}
		if (recordNo2 >= recordCount + 1) {
			recordPos = length();
			recordLength = 0;
			varLength = 0;
			return false;
		}
		int entryLength = 8;
		long entryPos = (long) (recordNo2 - 1) * entryLength;
		if (recordNo2 >= indexSplit) {
			entryPos += (recordNo2 - indexSplit) * 4;
			entryLength = 12;
		}
		if (indexCache.read(entryPos, indexBuffer, 0, entryLength) == entryLength) {
			recordPos = CharUtil.readLong(
					indexBuffer, 0,
					entryLength - 4);
			recordLength = CharUtil.readInt(indexBuffer,
					entryLength - 4, 3);
			varLength = CharUtil.readInt(indexBuffer,
					entryLength - 1, 1);
			return true;
		} else {
			throw SQLState
					.SQLException(
							"Please delete corrupt "
									+ "Variable Length Index File.",
									786692);
		}
	}

	public int read(byte[] buf, int offset, int length)
	throws SQLException {
		// Only whole records are read; the return value counts bytes of full records and is less
		// than requested at the end of data.
		int numRows = length / tableInfo.recordSize;
		int i;
		for (i = 0; i < numRows; i++) {
			if (!locateRecord(recordNo)) {
				break;
			}
			// The blank row is copied first so empty fields keep blank content, and NULL_FLAG
			// records come out entirely blank.
			System.arraycopy(blankRow, 0, buf, offset + i
					* tableInfo.recordSize, tableInfo.recordSize);
			if (varLength != NULL_FLAG) {
				dataFile.seek(recordPos);
				dataFile.read(rowBuffer.buffer(recordLength), 0,
						recordLength);
				fieldRanges.clear();
				// The row must parse to exactly recordLength bytes, or the index and data
				// disagree.
				if (!matchRow(fieldRanges, tableInfo,
						rowBuffer.buffer(recordLength), 0,
						recordLength)) {
					throw SQLState.SQLException("Inner error when read data from "
							+ recordPos + " to "
							+ (recordPos + recordLength),
							393216);
				}
				decodeRow(buf, offset + i
						* tableInfo.recordSize);
			}
			recordNo++;
		}
		return i * tableInfo.recordSize;
	}

	/**
	 * Splits a row buffer into column ranges the way readField does, without file access; returns
	 * true only when the columns consume exactly len bytes.
	 */
	private static boolean matchRow(IndexRanges fieldStarts,
			CsvTableState readInfo, byte[] b, int off,
			int len) throws SQLException {
		int startOff = off;
		int colIdx;
		for (colIdx = 0; colIdx < readInfo.columns.length; colIdx++) {
			ColumnValue col = readInfo.columns[colIdx];
			int dataStart = off;
			int dataEnd;
			if (!col.isLob) {
				fieldStarts.add(dataStart, dataStart
						+ col.getLength() - 1);
				off = dataStart + col.getLength();
			} else {
				if (col.valueBytes == ColumnValue.emptyBytes) {
					dataEnd = off + (b[off] & 0xFF) + 1;
					dataStart = off + 1;
					off = dataEnd;
				} else {
					off = ArrayUtil.indexOf(b, off, len - off,
							col.valueBytes);
					if (off < 0) { return false; }
					dataEnd = off + col.valueBytes.length;
					int padChar = col.getSqlType() != Types.LONGVARBINARY ? ' '
							: 0;
					while (off > 1 && b[off - 1] == padChar) {
						if ((--off) <= dataStart) {
							break;
						}
					}
				}
				fieldStarts
				.add(dataStart, off - 1);
				off = dataEnd;
			}
		}

		return off - startOff == len;
	}

	/**
	 * Copies each non-empty field range into its column's slot at recStart; empty ranges leave the
	 * blank row's bytes.
	 */
	private void decodeRow(byte[] records, int recStart) throws SQLException {
		for (int i = 0; i < tableInfo.columns.length; i++) {
			int[] part = fieldRanges.get(i);
			if (part[0] <= part[1]) {
				writeField(records, recStart, tableInfo.columns[i],
						rowBuffer.buffer(0), part[0], part[1] - part[0] + 1);
			}
		}
	}

	/**
	 * Writes one field at off + sizeHint. A LOB's first byte is 0 for empty; 1 to 19 is the
	 * length, followed by the data; 20 is followed by a 4-byte large-value id. So a 5-byte value
	 * takes 6 bytes and a 30-byte one takes 5.
	 */
	private void writeField(byte[] b, int off, ColumnValue col, byte[] srcBuf, int srcOff, int len)
			throws SQLException {

		int fieldOffset = off + col.sizeHint;

		if (!col.isLob) {
			ColumnValue.copyBytesPadded(b, fieldOffset, col.getLength(), col,
					srcBuf, srcOff, len);
		} else if (len == 0) {
			b[fieldOffset] = (byte) 0; // null
		} else if (len < 20) {
			b[fieldOffset] = (byte) len;
			System.arraycopy(srcBuf, srcOff, b, fieldOffset + 1, len);
		} else {
			// longer values are stored separately and referenced by id
			int id = largeValues.write(col.getSqlType(), srcBuf, srcOff, len,
					false, 10000);
			b[fieldOffset] = 20;
			CharUtil.writeInt(id, b, fieldOffset + 1, 4);
		}
	}

	/**
	 * Reverses writeField into rowBuffer: a first byte from 1 to 19 means inline data, and any
	 * other is read as a large-value id. The value is then emitted length-prefixed, at most 255
	 * bytes, or followed by the column's delimiter.
	 */
	private void appendField(byte[] b, int fieldOffset, int len, ColumnValue col) throws SQLException {
		if (col.isLob) {
			byte[] prefix;
			if (b[fieldOffset] >= 20 || b[fieldOffset] <= 0) {
				int id = CharUtil.readInt(b, fieldOffset + 1, 4);
				prefix = largeValues.read(id);
			} else {
				// data stored in prefix block
				prefix = ArrayUtil.subArray(b, fieldOffset + 1,
						b[fieldOffset]);
			}
			if (col.valueBytes == ColumnValue.emptyBytes) {
				if (prefix == null) {
					rowBuffer.write(ColumnValue.emptyBytes);
				} else {
					if (prefix.length >= 256) {
						throw SQLState.SQLException(
								"Pascal style strings are limited to 255 bytes",
								139264);
					}
					rowBuffer.writeByte((byte) prefix.length);
					rowBuffer.write(prefix);
				}
			} else {
				if (prefix != null) {
					rowBuffer.write(prefix);
				}
				rowBuffer.write(col.valueBytes);
			}
		} else {
			rowBuffer.write(b, fieldOffset, len);
		}
	}

	public void write(byte[] buf, int offset, int length)
	throws SQLException {
		int numRows = length / tableInfo.recordSize;
		int i;
		for (i = 0; i < numRows; i++) {
			boolean needWrite = false;
			boolean newRecord = false;
			// Passing the blank row array itself only marks the index entry with NULL_FLAG; no row
			// data is written.
			if (buf == blankRow) {
				varLength = NULL_FLAG;
				needWrite = true;
			} else {
				int idx = offset + i * tableInfo.recordSize;
				rowBuffer.reset();
				int sqlType = -1;
				int dataEnd = -1;
				for (int j = 0; j < tableInfo.columns.length; j++) {
					ColumnValue col = tableInfo.columns[j];
					appendField(buf, idx + col.sizeHint,
							col.getLength(), col);
					// This local dataEnd is the rowBuffer position of the first LOB column's
					// delimiter, where padding can go; it stays -1 when that column is
					// length-prefixed or when there is no LOB column.
					if (col.isLob && dataEnd < 0) {
						sqlType = col.getSqlType();
						if (col.valueBytes != ColumnValue.emptyBytes) {
							// position of the first delimiter
							dataEnd = rowBuffer.size()
							- col.valueBytes.length;
						}
					}
				}

				if (locateRecord(recordNo)) {
					needWrite = true;
					// A positive varLength means the new row is shorter than the stored one, and a
					// negative one means it grew.
					varLength = recordLength - rowBuffer.size();
					if (varLength < 0
							|| (varLength > 0 && dataEnd < 0)) {
						// row length increase
						if (recordNo == recordCount) {
							this.dataEnd -= varLength;
							recordLength = rowBuffer.size();
							varLength = 0;
						} else {
							// record moves to the end of the file
							varLength = NULL_FLAG; // append row
							newRecord = true;
						}
					} else if (varLength > 0) {
						if (sqlType != Types.LONGVARBINARY) {
							idx = ' ';
						} else {
							idx = 0;
						}
						// A shorter row is padded by varLength pad bytes at the delimiter
						// position, and the index keeps at most 254 of them as spare space.
						rowBuffer.fill(dataEnd, (byte) idx,
								varLength);
						if (varLength > NULL_FLAG - 1) {
							varLength = NULL_FLAG - 1;
						}
					}
				} else {
					newRecord = true;
				}
			}
			if (needWrite) {
				dataFile.seek(recordPos);
				// A NULL_FLAG entry writes only the index entry, no data.
				if (varLength != NULL_FLAG) {
					dataFile.write(rowBuffer.buffer(recordLength), 0,
							recordLength);
				}
				writeIndexEntry(recordNo, recordPos,
						recordLength, varLength);
			}
			if (newRecord) {
				// Appended rows get the record number after the last indexed one.
				recordPos = this.length();
				recordLength = rowBuffer.size();
				varLength = 0;
				dataFile.seek(recordPos);
				dataFile.write(rowBuffer.buffer(recordLength), 0,
						recordLength);
				writeIndexEntry(recordCount + 1, recordPos,
						recordLength, varLength);
			}
			recordNo++;
		}
	}
}
