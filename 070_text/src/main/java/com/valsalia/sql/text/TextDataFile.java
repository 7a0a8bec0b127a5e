/*
 * Presents a delimited or fixed-length text file as a run of fixed-width record slots, reading the
 * text and rewriting it in place. A TempFile index holds, for each parsed record, its byte offset,
 * its content length and its count of trailing line-end bytes. scanToRecord extends that index
 * lazily through countRecordBytes, readLine and scanQuotedFields, and locateRecord loads one entry
 * into the recordOffset, recordLength and recordTrailer cursor. readBytes and fetchRows split the
 * located record into field ranges and convert them into slots whose last byte is '*' for an empty
 * row; writeBytes turns slots back into text, reusing a record's old space or appending at the
 * end. rowBuffer, fieldPositions, quoteMarks, valueBuffer and the cursor are shared by all of
 * these paths, and acquireLock and releaseLock gate them with a one-permit semaphore.
 */
package com.valsalia.sql.text;

import com.valsalia.collection.IntListMap;
import com.valsalia.collection.IntRangeList;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.LobFile;
import com.valsalia.concurrent.LocalFileNode;
import com.valsalia.concurrent.RandomFile;
import com.valsalia.concurrent.SharedDataFile;
import com.valsalia.concurrent.TempFile;
import com.valsalia.concurrent.TimedSemaphore;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.CharsetUtil;
import com.valsalia.global.Converter;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.global.TypeDetector;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.RecordBuffer;
import com.valsalia.sql.common.SqlTypeNames;

import java.sql.SQLException;
import java.sql.SQLWarning;

class TextDataFile extends SharedDataFile implements IndexMapper {
	/**
	 * Connection settings, kept so resetIndex can open each new TempFile with the same options.
	 */
	private ConnectionInfo settings;
	/**
	 * Record index: the entry for row n starts at (n-1)*8, plus 4 more bytes for each row past
	 * indexThreshold; set to null by closeResources.
	 */
	private TempFile indexFile = null;
	/**
	 * Byte offset just past the last indexed record; scanning resumes here.
	 */
	private long parsedOffset;
	/**
	 * Number of indexed records; only entries 1..parsedRows may be read back.
	 */
	private int parsedRows;
	/**
	 * First row whose entry uses an 8-byte offset (12-byte entry); Integer.MAX_VALUE while every
	 * offset fits the 4-byte form.
	 */
	private int indexThreshold;
	/**
	 * Scratch space for one index entry, sized for the 12-byte form and reused for the 8-byte one.
	 */
	private byte[] indexEntry = new byte[12];

	private CsvTableInfo tableInfo = null;
	private CsvSettings format;

	/**
	 * Bytes that end a line for readLine; a setting that starts with CR or LF is widened to CRLF,
	 * so both bytes count as line ends.
	 */
	private byte[] lineEnd;
	private LobFile lobStore = null;
	/**
	 * Raw bytes of the current record without its final line end, or the serialized line that
	 * writeBytes is about to store.
	 */
	private ByteArrayBuffer rowBuffer;
	/**
	 * Inclusive [start, end] byte ranges of each field within rowBuffer, in field order.
	 */
	private IntRangeList fieldPositions;
	/**
	 * Positions of quote bytes keyed by field index; a field with no entry was unquoted.
	 */
	private IntListMap quoteMarks;
	/**
	 * Scratch for a field with its quote bytes removed, or for a value being quoted by
	 * appendQuoted.
	 */
	private ByteArrayBuffer valueBuffer;
	private int indexCacheSize;
	protected String charset;

	/**
	 * Candidate types given to each TypeDetector in inferColumnTypes; a detector that still holds
	 * all seven keeps its column's type unchanged.
	 */
	private static final int[] typeCodes = {
		java.sql.Types.INTEGER, java.sql.Types.BIGINT, java.sql.Types.DOUBLE,
		java.sql.Types.DATE, java.sql.Types.TIME, java.sql.Types.TIMESTAMP,
		java.sql.Types.BIT
	};
	/**
	 * Current record number, 1-based; 0 addresses the bytes before the first record, which
	 * readBytes returns raw.
	 */
	private int recordNumber;
	/**
	 * File offset, content length and trailing line-end count of the current record, as loaded by
	 * locateRecord or set by writeBytes.
	 */
	private long recordOffset;
	private int recordLength;
	private int recordTrailer;
	/**
	 * Largest trailer count the one-byte trailer field of an index entry can hold.
	 */
	private static final int MAX_TRAILER = 255;
	/**
	 * One-permit semaphore with the connection's lock timeout; null once closed.
	 */
	private TimedSemaphore gate = null;

	/**
	 * Splits line[off, off+len) at the fieldSeq separator, adding inclusive ranges to
	 * fieldPositions and quote positions to quoteMarks, and returns whether a quote is still open
	 * at the end. With ',' and '"', the line a,"b,c",d gives ranges [0,0], [2,6], [8,8] and quote
	 * marks 2 and 6 for field 1. When quotedBefore is true, the slice continues the last field,
	 * whose quote opened on an earlier line.
	 */
	private static boolean scanQuotedFields(IntRangeList fieldPositions,
			IntListMap quoteMarks, byte[] fieldSeq, Byte escapeAsSeq, boolean quotedBefore,
			byte[] line, int off, int len) throws SQLException {
		// An empty slice adds no range and keeps the open-quote state as it was.
		if (len == 0) return quotedBefore;
		boolean quoted = quotedBefore;
		int fieldBegin = off;

		int i;

		for (i = 0; i < len; i++) {
			byte c = line[off+i];
			// A separator inside an open quote is data and falls through without any action.
			if (CsvSettings.matchesAt(fieldSeq, line, off+i, len-i)) {
				if (!quoted) {
					// While the field is still continued from an earlier line, its range already
					// exists, so only its end moves.
					if(quotedBefore) {
						fieldPositions.get(fieldPositions.size()-1)[1] = off+i-1;
						quotedBefore = false;
					}
					else
						fieldPositions.add(fieldBegin, off + i - 1);
					// Skips the remaining bytes of a multi-byte separator; the loop's i++ covers
					// the last one.
					fieldBegin = off + i + fieldSeq.length; i += fieldSeq.length - 1;
				}
			} else if (escapeAsSeq != null && c ==  escapeAsSeq) {
				// Records the opening quote, the closing quote and the first byte of each doubled
				// pair; the second byte of a pair is skipped by the loop's i++ below.
				quoteMarks.add(fieldPositions.size(), off + i);
				if (quoted) {
					// After a quote inside a quoted field, spaces are skipped and the next byte
					// decides: end of line or a separator closes the field, another quote is an
					// escaped quote, and anything else is an error.
					int skipped = 0;
					for (i++; i < len; i++, skipped++) {
						if (line[off + i] != 32) break;
					}
					if (i >= len) {
						if(quotedBefore) {
							fieldPositions.get(fieldPositions.size()-1)[1] = off+i-1-skipped;
							quotedBefore = false;
						}
						else
							fieldPositions.add(fieldBegin, off + i - 1 - skipped);
						fieldBegin = off + i;
						quoted = false;
					} else {
						byte cc = line[off + i];
						if ( cc != escapeAsSeq.byteValue()) {
							if (CsvSettings.matchesAt(fieldSeq, line, off + i, len - i)) {
								if(quotedBefore) {
									fieldPositions.get(fieldPositions.size()-1)[1] = off+i-1-skipped;
									quotedBefore = false;
								}
								else
									fieldPositions.add(fieldBegin, off + i - 1 - skipped);
								fieldBegin = off + i + fieldSeq.length; i += fieldSeq.length - 1;
								quoted = false;
							} else {
								throw SQLState.SQLException("character " + (char) (cc & 0xFF) +
															" can't follow " + "quote character " +
															(char) escapeAsSeq.byteValue() +
															" while data is begined with quote character.",
															28678);
							}
						}
					}
				} else {
					// A quote may only open a field at its first byte; any other position is
					// rejected.
					if (fieldBegin != off + i)
						throw SQLState.SQLException("quote character " + (char) (escapeAsSeq.byteValue() & 0xFF) +
												" can't exist in data, which doesn't begined with quote character.",
												28678);
					quoted = true;
				}
			}
		}

		// Closes the last field; a line that ends with a separator therefore adds no empty
		// trailing range.
		if (fieldBegin < off + len)
			if(quotedBefore)
				fieldPositions.get(fieldPositions.size()-1)[1] = off+i-1;
			else
				fieldPositions.add(fieldBegin, off + len - 1);
		// true tells countRecordBytes to append the next line to this record.
		return quoted;
	}

	/**
	 * Builds buffers and the lock, finds where records begin (after a BOM, nameLength leading
	 * lines and an optional header), then builds or checks the column definitions and may infer
	 * their types from data.
	 */
	protected TextDataFile(RandomFile file, VirtualFile indexMap,
			CsvTableInfo tableInfo,
			LobFile lobStore,
			int formatVersion,
			int recordStartPosition,
			ConnectionInfo settings) throws SQLException {
		super(file);
		// The index cache is a quarter of the connection cache, at least 131072 bytes; cacheSize
		// 1048576 gives 262144, and 400000 gives 131072.
		indexCacheSize = settings.cacheSize / 4;
		if(indexCacheSize < 131072) indexCacheSize = 131072;
		this.gate = new TimedSemaphore(1, settings.lockTimeout);
		this.settings = settings;

		this.tableInfo = tableInfo;
		this.lobStore = lobStore;
		rowBuffer = new ByteArrayBuffer(1024);
		// 25 is only an initial capacity while no columns are defined.
		int nColumns = (tableInfo.columns == null) ? 25 : tableInfo.columns.length;
		fieldPositions = new IntRangeList(nColumns);
		quoteMarks = new IntListMap(nColumns);
		valueBuffer = new ByteArrayBuffer(1024);

		format = tableInfo.settings;
		lineEnd = tableInfo.settings.quoteChars;
		if (lineEnd == SQLState.getEOL() ||
			((lineEnd[0] == '\r' || lineEnd[0] == '\n')
			 && (lineEnd.length == 1 || lineEnd[1] == '\r' ||
				  lineEnd[1] == '\n')))
			lineEnd = SQLState.CRLF;
		String charsetADigit = settings.charset;
		// currentColumn serves as the byte offset where records begin; it starts at 0 and moves
		// past the BOM, the leading lines and the header.
		tableInfo.currentColumn = 0;
		// The first 4 bytes are checked for a BOM; a detected BOM replaces the connection charset.
		byte[] bom = new byte[4];
		file.readAt(0, bom);
		int ctype = CharsetUtil.detectBom(bom);
		if (ctype >= 0) {
			byte[] UNIToBytes = CharsetUtil.bomBytes(ctype);
			if (UNIToBytes != null) tableInfo.currentColumn += UNIToBytes.length;
			charset = charsetADigit = CharsetUtil.charsetName(ctype);
		}
		// Skips exactly nameLength lines; with 2 it stops after the second line, and a file with
		// fewer lines fails.
		if(format.nameLength > 0) {
			int pos = tableInfo.currentColumn;
			int skipped = 0, len;
			ByteArrayBuffer buf = new ByteArrayBuffer(100);
			byte[] bytes = new byte[512];
			while((len = file.readLineAt(pos, buf, bytes)) > 0) {
				pos += len;
				skipped++;
				if(skipped == format.nameLength) break;
			}
			if(skipped < format.nameLength) throw SQLState.SQLException("Failed to find predefined comment",
														139264);
			tableInfo.currentColumn = pos;
		}
		String[] colNames = null;
		// The first record is parsed even without a header when columns are unknown, so its field
		// count can size the table.
		if (tableInfo.columns == null || format.hasHeader) {
			// countRecordBytes leaves the record in rowBuffer with its fieldPositions and
			// quoteMarks filled.
			int headBytes = countRecordBytes(tableInfo.currentColumn);
			colNames = new String[fieldPositions.size()];
			for (int i=0; i<colNames.length; i++) {
				if (tableInfo.settings.hasHeader) {
					int[] fldPos = fieldPositions.get(i);
					int[] quoteCnt = quoteMarks.get(i);
					// An empty unquoted range leaves the name null, which later becomes columnN.
					if (quoteCnt == null)
						if (fldPos[0] <= fldPos[1])
							colNames[i] = StringUtil.decode(rowBuffer.array(0), fldPos[0],
																fldPos[1] - fldPos[0] + 1,
																charsetADigit);
						else ;
					else {
						valueBuffer.reset();
						copySegments(valueBuffer, rowBuffer.array(0), fldPos, quoteCnt);
						if (valueBuffer.size() > 0)
							colNames[i] = StringUtil.decode(valueBuffer.array(0), 0, valueBuffer.size(), charsetADigit);
					}
					if(colNames[i] != null) colNames[i] = colNames[i].trim();
				}
			}
			// Header bytes are skipped only when a header exists; otherwise the first record
			// remains data.
			if(tableInfo.settings.hasHeader) tableInfo.currentColumn += headBytes;
		}

		// Runs after currentColumn is final, so indexing starts at the first data record.
		resetIndex();

		boolean autoDetect = tableInfo.settings.autoDetect;
		if (colNames != null) {
			if (tableInfo.columns == null) {
				// Columns built from the data always go through inferColumnTypes below when
				// fieldCount is not negative.
				autoDetect = false;
				int largestCC = colNames.length;
				// A line with no fields falls back to maxLineLength columns and drops the header.
				if (largestCC == 0) {
					largestCC = format.maxLineLength;
					tableInfo.settings.hasHeader = false;
				}
				// rowLimit above 0 scans rows 1..rowLimit-1 for the widest record, 0 scans every
				// row, and a negative value gives -rowLimit columns without scanning, e.g. -5
				// gives 5.
				int rc = tableInfo.settings.rowLimit;
				if(rc >= 0) {
					if(rc == 0) rc = Integer.MAX_VALUE;
					for (int i = 1; i < rc; i++) {
						scanToRecord(i);
						if(!locateRecord(i)) break;
						if(recordLength > 0) {
							file.seek(recordOffset);
							file.readBytes(rowBuffer.array(recordLength), 0, recordLength);
							fieldPositions.clear();
							quoteMarks.clear();
							// countRecordBytes has already joined multi-line records, so a quote
							// still open here is an internal error.
							if(scanQuotedFields(fieldPositions, quoteMarks, format.separator,
												 format.commentChar, false,
												 rowBuffer.array(recordLength), 0,
												 recordLength))
								throw SQLState.SQLException("Inner error when read data from " + recordOffset +
														" to " + (recordOffset + recordLength),
														393216);
							if (largestCC < fieldPositions.size()) {
								largestCC = fieldPositions.size();
							}
						}
					}
				} else largestCC = -rc;
				tableInfo.columnCount = largestCC;
				tableInfo.columns = new ColumnValue[largestCC];
				tableInfo.currentRow = 0;
				// One definition is reused as a template, with only its name changed per column.
				ColumnDefinition fdi = new ColumnDefinition(-1, 20, 0, null);
				for (int i = 0; i < tableInfo.columns.length; i++) {
					fdi.setName(null);
					if (tableInfo.settings.hasHeader && i < colNames.length) {
						fdi.setName(colNames[i]);
					}
					if (fdi.getName() == null) {
						fdi.setName("column" + (i + 1));
					}
					tableInfo.columns[i] = new ColumnValue(fdi, tableInfo, charsetADigit);
					// digits holds the column index and scale holds the column's byte offset
					// within a slot; currentRow sums the widths.
					tableInfo.columns[i].digits = i;
					tableInfo.columns[i].scale = tableInfo.currentRow;
					tableInfo.currentRow += tableInfo.columns[i].getLength();
				}
				tableInfo.modified = true;
				// Adds one byte for the status flag at the end of each slot.
				tableInfo.currentRow++;
			} else if (format.hasHeader && autoDetect &&
					   tableInfo.columns.length != fieldPositions.size()) {
				// A header whose width differs from the predefined columns produces a warning, not
				// an error.
				StringBuffer msg = new StringBuffer("Found " + fieldPositions.size() + " column names in csv header of " + file +
													", but the predefined table information has " + tableInfo.columns.length +
													" columns.");
				// Two-pointer alignment of header names against column names. For header a,x,b
				// against columns a,b: a matches a; x does not match b but the next header name b
				// does, so the message says x was missed before b; then b matches b.
				for (int i = 0, p = 0; i < colNames.length || p < tableInfo.columns.length; ) {
					if(i < colNames.length && p < tableInfo.columns.length) {
						if (tableInfo.columns[p].columnName.equalsIgnoreCase(colNames[i])) {
							i++;
							p++;
						} else if (i < colNames.length - 1 &&
								   tableInfo.columns[p].columnName.equalsIgnoreCase(colNames[i + 1])) {
							msg.append(" Missed column " + colNames[i] + " before column" + tableInfo.columns[p].columnName +
									   ".");
							i++;
						} else if (p < tableInfo.columns.length - 1 &&
								   tableInfo.columns[p + 1].columnName.equalsIgnoreCase(colNames[i])) {
							msg.append(" Inserted column " + tableInfo.columns[p].columnName + " before column" +
									   tableInfo.columns[p + 1].columnName + ".");
							p++;
						} else {
							msg.append(" Replaced column " + colNames[i] + " with column" + tableInfo.columns[p].columnName +
									   ".");
							i++;
							p++;
						}
					} else if (i < colNames.length) {
						msg.append(" Missed column " + colNames[i] + ".");
						i++;
					} else if (p < tableInfo.columns.length) {
						msg.append(" Appended column " + tableInfo.columns[p].columnName + ".");
						p++;
					} else {
						break;
					}
				}
				addWarning(SQLState.SQLWarning(msg.toString(), 172032));
			}
		}

		// Delete a leftover CSV index file, if any
		VirtualFile indexMap1 = indexMap.sibling("CSVINDEX");
		if (indexMap1 instanceof LocalFileNode && indexMap1.exists() &&
			indexMap1.isFile()) indexMap1.delete();
		else {
			indexMap1 = indexMap.sibling("csi");
			if (indexMap1 instanceof LocalFileNode && indexMap1.exists() &&
				indexMap1.isFile()) indexMap1.delete();
		}

		// Types are inferred when autoDetect is off, which includes columns just built from the
		// data, and fieldCount is not negative.
		if(!autoDetect && tableInfo.settings.fieldCount >=0)
			inferColumnTypes(charsetADigit);
	}

	/**
	 * Reads up to fieldCount records, feeding each unquoted value to its column's TypeDetector,
	 * then applies the resolved types and recomputes each column's slot offset and the slot width.
	 */
	private void inferColumnTypes(String charsetADigit) throws SQLException {
		int inspectedRows = tableInfo.settings.fieldCount;
		// 0 means every row; MAX_VALUE - 1 lets k reach the limit and stop, where MAX_VALUE would
		// let k++ overflow and keep looping.
		if (inspectedRows == 0) inspectedRows = Integer.MAX_VALUE - 1;
		TypeDetector[] values = TypeDetector.createArray(tableInfo.columns.length, 6);
		for (int i = 0; i < values.length; i++)
			values[i].setCandidates(typeCodes);
		// Precision pairs are tracked only when every row is read and quoteOpen is set.
		int[][] columnPrecision = (tableInfo.settings.fieldCount == 0 && tableInfo.settings.quoteOpen) ?
								new int[tableInfo.columns.length][2] : (int[][]) null;
		for (int k = 1; k <= inspectedRows; k++) {
			scanToRecord(k);
			if(!locateRecord(k)) break;
			if(recordLength > 0) {
				dataFile.seek(recordOffset);
				dataFile.readBytes(rowBuffer.array(recordLength), 0, recordLength);
				fieldPositions.clear();
				quoteMarks.clear();
				// Fixed-length lines are cut into consecutive getLength() widths and must be
				// exactly the slot width long.
				if (format.separator == null) {
					if(recordLength != tableInfo.currentRow)
						throw SQLState.SQLException("Failed to read a correct row for FixedLength file.",
												28678);
					int fp = 0;
					for(int j=0; j<tableInfo.columns.length; j++) {
						fieldPositions.add(fp, fp + tableInfo.columns[j].getLength() - 1);
						fp += tableInfo.columns[j].getLength();
					}
				} else if (scanQuotedFields(
						fieldPositions, quoteMarks, format.separator, format.commentChar, false,
						rowBuffer.array(recordLength), 0, recordLength))
					throw SQLState.SQLException("Inner error when read data from " + recordOffset + " to " +
											(recordOffset + recordLength), 393216);

				int actualCC;
				if (tableInfo.columns.length <= fieldPositions.size())
					actualCC = tableInfo.columns.length;
				else
					actualCC = fieldPositions.size();
				int nullFields = 0;

				for (int i = 0; i < actualCC; i++) {
					// A detector whose size() is 0 is skipped and counted; when every column
					// counts, scanning stops early.
					if (values[i].size() == 0) {
						nullFields++;
						continue;
					}
					int[] fldPos = fieldPositions.get(i);
					if (quoteMarks.get(i) == null) {
						if (fldPos[0] <= fldPos[1]) {
							if (columnPrecision == null)
								ColumnValue.convertString(values[i], StringUtil.decode(rowBuffer.array(0), fldPos[0],
																		 fldPos[1] - fldPos[0] + 1,
																		 charsetADigit),
													charsetADigit, tableInfo);
							else
								ColumnValue.adjustPrecision(values[i], columnPrecision[i], fldPos[1] - fldPos[0] + 1,
													 StringUtil.decode(rowBuffer.array(0), fldPos[0],
																		  fldPos[1] - fldPos[0] + 1,
																		  charsetADigit),
													 charsetADigit, tableInfo);
						}
					} else {
						// Any quoted value forces the column's detector to text.
						if (values[i].size() > 0) values[i].markAsText();
					}
				}
				if (nullFields == tableInfo.columns.length) break;
			}
		}
		tableInfo.currentRow = 0;
		for (int i = 0; i < tableInfo.columns.length; i++) {
			ColumnValue col = tableInfo.columns[i];
			col.scale = tableInfo.currentRow;
			// A detector still holding all candidates saw no usable value and leaves the type
			// alone unless precision was tracked, in which case VARCHAR applies.
			if (values[i].size() > 0 &&
				values[i].size() < typeCodes.length)
				ColumnValue.applyType(col, ColumnValue.resolveType(values[i]),
												 (columnPrecision == null) ? null : columnPrecision[i], tableInfo);
			else if(columnPrecision != null)
				ColumnValue.applyType(col, java.sql.Types.VARCHAR, columnPrecision[i], tableInfo);
			tableInfo.currentRow += col.getLength();
		}
		tableInfo.modified = true;
		// One more byte for the status flag.
		tableInfo.currentRow++;
	}

	/**
	 * Indexes records one at a time from parsedOffset until rowNumber rows are indexed or the data
	 * ends; a record of 0 bytes also stops it.
	 */
	private void scanToRecord(int rowNumber) throws SQLException {
		long dataEnd = physicalLength();
		if (parsedOffset >= dataEnd) return;
		while (parsedOffset < dataEnd && parsedRows < rowNumber) {
			int recTotal = countRecordBytes(parsedOffset);
			if(recTotal <= 0) return;
			// padding is the line-end bytes after the content: ab\r\n\r\ncd gives 6 record bytes,
			// a content of 2 and a padding of 4.
			int padding = recTotal - rowBuffer.size();
			writeIndexEntry(parsedRows + 1, parsedOffset, rowBuffer.size(),
							padding);
		}
	}

	/**
	 * Stores one entry: the offset in 4 bytes (8 bytes from indexThreshold on), the length in 3
	 * bytes and the trailer in the final byte.
	 */
	private void writeIndexEntry(int rowNumber, long recordOffset, int recordLength,
								 int recordTrailer) throws SQLException {
		// Only writing the next unindexed row advances the counters; rewriting an earlier entry
		// leaves them alone.
		if (parsedRows + 1 == rowNumber) {
			parsedRows++;
			parsedOffset += recordLength + recordTrailer;
		}
		int indexBytes = 8;
		long indexPos = (long) (rowNumber - 1) * indexBytes;
		// The first offset past int range lowers the threshold once, so that row and every later
		// one use 12-byte entries.
		if (recordOffset >= Integer.MAX_VALUE &&
			rowNumber < indexThreshold) {
			indexThreshold = rowNumber;
		}
		if (rowNumber >= indexThreshold) {
			// With threshold 5, row 6 starts at 5*8 + 1*4 = 44, right after row 5's 12 bytes at
			// 32.
			indexPos += (long) ((rowNumber - indexThreshold) * 4);
			indexBytes = 12;
		}

		ByteCodec.putLong(recordOffset, indexEntry, 0, indexBytes - 4);
		ByteCodec.putInt(recordLength, indexEntry, indexBytes - 4, 3);
		ByteCodec.putInt(recordTrailer, indexEntry, indexBytes - 1, 1);
		indexFile.write(indexPos, indexEntry, 0, indexBytes);
	}

	/**
	 * Restarts indexing at the first data record with an empty TempFile, closing the previous one.
	 */
	private void resetIndex() throws SQLException {
		parsedOffset = tableInfo.currentColumn;
		parsedRows = 0;
		indexThreshold = Integer.MAX_VALUE;
		if (indexFile != null) indexFile.close();
		indexFile = new TempFile(settings, indexCacheSize);
	}

	@Override
	public long length() throws SQLException {
		scanToRecord(Integer.MAX_VALUE);
		return tableInfo.currentColumn + (long) parsedRows * tableInfo.currentRow;
	}
	@Override
	protected void closeResources() throws SQLException {
		gate = null;
		if(indexFile != null) {
			SQLException ex = null;
			try {
				// An exception from the superclass is held until the index file is closed, then
				// rethrown.
				super.closeResources();
			} catch (SQLException e) {
				ex = e;
			}
			indexFile.close();
			indexFile = null;
			if(ex != null) throw ex;
		}
	}
	@Override
	protected void seekReset(long pos) throws SQLException {
		if (pos == tableInfo.currentColumn) {
			super.seekReset(pos);
			resetIndex();
		}
	}

	@Override
	public void seek(long position) throws SQLException {
		if (position < tableInfo.currentColumn)
			recordNumber = 0;
		else
			recordNumber = (int)((position - tableInfo.currentColumn)/tableInfo.currentRow + 1);
		locateRecord(recordNumber);
	}
	/**
	 * Loads the index entry of the given record.
	 * @return false if the record lies past the last parsed record
	 * @throws SQLException
	 */
	private boolean locateRecord(int rowNumber) throws SQLException {
		if(rowNumber < 0)
			throw SQLState.SQLException("Record number is less than 1.", 786693);
		// Record 0 leaves the cursor unchanged.
		if(rowNumber == 0) return true;
		if (rowNumber > parsedRows) scanToRecord(rowNumber);
		// Past the last record, the cursor points at end of file with no length, which writeBytes
		// uses to append.
		if (rowNumber >= parsedRows + 1) {
			recordOffset = physicalLength();
			recordLength = 0;
			recordTrailer = 0;
			return false;
		}

		int indexBytes = 8;
		long indexPos = (long) (rowNumber - 1) * indexBytes;
		if (rowNumber >= indexThreshold) {
			indexPos += (long) ((rowNumber - indexThreshold) * 4);
			indexBytes = 12;
		}
		// A short read means the entry was never written.
		if (indexFile.read(indexPos, indexEntry, 0, indexBytes) !=
					 indexBytes)
			throw SQLState.SQLException(
				"Inner Error: a corrupted CSV Index File.", 786692);
		recordOffset = ByteCodec.getLong(indexEntry, 0, indexBytes - 4);
		recordLength = ByteCodec.getInt(indexEntry, indexBytes - 4, 3);
		recordTrailer = ByteCodec.getInt(indexEntry, indexBytes - 1, 1);
		return true;
	}
	@Override
	public synchronized int mapIndex(int logicalIndex) {
		// Every column is reset to 0 so that the pass measures them all.
		if (tableInfo.columns[logicalIndex].precision < 0) {
			for(int i=0; i<tableInfo.columns.length; i++)
				tableInfo.columns[i].precision = 0;
			try {
				scanToRecord(Integer.MAX_VALUE);
				for(int i=1; i<=parsedRows; i++) {
					if(!locateRecord(i)) break;
					if(recordLength > 0) {
						dataFile.seek(recordOffset);
						dataFile.readBytes(rowBuffer.array(recordLength), 0, recordLength);
						fieldPositions.clear();
						quoteMarks.clear();
						if (format.separator == null) {
							if(recordLength != tableInfo.currentRow)
								throw SQLState.SQLException("Failed to read a correct row for FixedLength file.",
														28678);
							int fp = 0;
							for(int j=0; j<tableInfo.columns.length; j++) {
								fieldPositions.add(fp, fp + tableInfo.columns[j].getLength() - 1);
								fp += tableInfo.columns[j].getLength();
							}
						} else if (scanQuotedFields(
								fieldPositions, quoteMarks, format.separator, format.commentChar, false,
								rowBuffer.array(recordLength), 0, recordLength))
							throw SQLState.SQLException("Inner error when read data from " + recordOffset + " to " +
													(recordOffset + recordLength), 393216);

						int actualCC;
						if (tableInfo.columns.length <= fieldPositions.size())
							actualCC = tableInfo.columns.length;
						else
							actualCC = fieldPositions.size();
						for (int j = 0; j < actualCC; j++) {
							int[] fldPos = fieldPositions.get(j);
							int[] quoteCnt = quoteMarks.get(j);
							if (quoteCnt == null) {
								if (fldPos[0] <= fldPos[1]) {
									// The unquoted width counts raw bytes, not decoded characters.
									int charCount = fldPos[1] - fldPos[0] + 1;
									if (charCount > tableInfo.columns[j].precision)
										tableInfo.columns[j].precision = charCount;
								}
							} else {
								valueBuffer.reset();
								copySegments(valueBuffer, rowBuffer.array(0), fldPos, quoteCnt);
								if (valueBuffer.size() > 0) {
									// The quoted width is measured after the quote bytes are
									// removed.
									int charCount = valueBuffer.size();
									if (charCount > tableInfo.columns[j].precision)
										tableInfo.columns[j].precision = charCount;
								}
							}
						}
					}
				}
			}
			catch (SQLException ex) { }
			// A read error ends measuring early without failing, and a column never seen with data
			// gets 20.
			for(int i=0; i<tableInfo.columns.length; i++)
				if(tableInfo.columns[i].precision == 0) tableInfo.columns[i].precision = 20;
		}
		return tableInfo.columns[logicalIndex].precision;
	}

	/**
	 * Fills up to rows slots of irowset from record rowNumber onward and returns how many were
	 * filled, stopping at the last record; recordNumber is left past the last one read.
	 */
	protected int fetchRows(int rowNumber, int rows, RecordBuffer irowset,
							ColumnValue[]
							fields, int rownum, String charset) throws SQLException {
		recordNumber = rowNumber;
		int i = 0;
		for (; i < rows; i++) {
			if(!locateRecord(recordNumber)) break;
			if(recordLength > 0) {
				dataFile.seek(recordOffset);
				dataFile.readBytes(rowBuffer.array(recordLength), 0, recordLength);
				fieldPositions.clear();
				quoteMarks.clear();
				if (format.separator == null) {
					if(recordLength != tableInfo.currentRow)
						throw SQLState.SQLException("Failed to read a correct row for FixedLength file.",
												28678);
					int fp = 0;
					for(int j=0; j<tableInfo.columns.length; j++) {
						fieldPositions.add(fp, fp + tableInfo.columns[j].getLength() - 1);
						fp += tableInfo.columns[j].getLength();
					}
				}
				else if (scanQuotedFields(
						fieldPositions, quoteMarks, format.separator, format.commentChar, false,
						rowBuffer.array(recordLength), 0, recordLength))
					throw SQLState.SQLException("Inner error when read data from " + recordOffset + " to " +
											(recordOffset + recordLength), 393216);
				fillRow(irowset, i, fields, rownum, charset);
			} else {
				// An empty record still takes a slot, flagged '*'.
				irowset.data[(i + 1) * tableInfo.currentRow - 1] = (byte)'*';
			}
			recordNumber++;
		}
		return i;
	}

	/**
	 * Converts the fields parsed from rowBuffer into row rowNumber of irowset, marking every
	 * column modified.
	 */
	private void fillRow(RecordBuffer irowset, int rowNumber,
									   ColumnValue[] fields, int rownum, String charset) throws SQLException {
		int actualCC;
		boolean empty = true;
		if (tableInfo.columns.length <= fieldPositions.size())
			actualCC = tableInfo.columns.length;
		else
			actualCC = fieldPositions.size();
		for (int i = 0; i < actualCC; i++) {
			int[] fldPos = fieldPositions.get(i);
			int[] quoteCnt = quoteMarks.get(i);
			irowset.modified[rowNumber][i] = true;
			if (quoteCnt == null) {
				if (fldPos[0] <= fldPos[1]) {
					empty = false;
					irowset.values[rowNumber][i] =
							convertValue(rowBuffer.array(0), fldPos[0],
													fldPos[1] - fldPos[0] + 1, fields[i],
													format, rownum, charset);
				} else irowset.values[rowNumber][i] = null;
			} else {
				valueBuffer.reset();
				copySegments(valueBuffer, rowBuffer.array(0), fldPos, quoteCnt);
				if (valueBuffer.size() > 0) {
					empty = false;
					irowset.values[rowNumber][i] =
							convertValue(valueBuffer.array(0), 0,
													valueBuffer.size(), fields[i], format, rownum,
													charset);
				} else irowset.values[rowNumber][i] = null;
			}
		}
		// The slot is flagged '*' only when every field was empty.
		irowset.data[(rowNumber + 1) * tableInfo.currentRow - 1] = (byte) (empty ? '*' : ' ');
		// Columns the line did not reach become null.
		for (int i = actualCC; i < irowset.modified[rowNumber].length; i++) {
			irowset.modified[rowNumber][i] = true;
			irowset.values[rowNumber][i] = null;
		}
	}

	/**
	 * Returns true and adds a warning at the first character outside the XML 1.0 allowed set: tab,
	 * LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD.
	 */
	private boolean hasInvalidXmlChar(String strval, ColumnValue field) throws SQLException {
		if (strval != null) {
			for(int i=0; i<strval.length(); i++) {
				char ch = strval.charAt(i);
				if (ch >> 16 > 1) {
					if (ch <= 0x0010FFFF) {
						continue;
					}
				}
				else if ((ch >= 0x00020 && ch <= 0x00D7FF) ||
							(ch >= 0x0000E000 && ch <= 0x0000FFFD)) { // Characters allowed by XML 1.0
					continue;
				}
				else if (ch == 0x9 || ch == 0xA || ch == 0xD) {
					continue;
				}
				SQLWarning warning;
				if ((warning = SQLState.SQLWarning("Value " + strval + "(row " +
												(recordNumber) + ", column " +
												field.getName() + ") is invalid XML.",
												786694)) != null)
					addWarning(warning);
				return true;
			}
		}
		return false;
	}

	/**
	 * Converts one field's bytes to the column's Java value; large columns keep their bytes, and
	 * numeric types go through Converter.
	 */
	private Object convertValue(byte[] fieldBuffer,
								  int fromIndex, int fieldLength, ColumnValue field, CsvSettings format, int rownum,
								  String charset) throws SQLException {
		Object object = null;
		if (field.large) {
			object = ArrayUtil.copyOf(fieldBuffer, fromIndex, fieldLength);
			switch (field.getType()) {
			case java.sql.Types.BLOB:
			case java.sql.Types.LONGVARBINARY: break;
			case java.sql.Types.CLOB:
			case java.sql.Types.LONGVARCHAR:
				// When format.ignoreCase is set, text that is not valid XML becomes null.
				if (format.ignoreCase) {
					String strval = Converter.toText((byte[]) object, charset);
					if (hasInvalidXmlChar(strval, field))
						return null;
				}
				break;
			default:
				return Converter.toLargeObject((byte[]) object);
			}
			return object;
		}
		try {
			switch (field.getType()) {
			case java.sql.Types.BIGINT:
				return Converter.toLong(ArrayUtil.copyOf(fieldBuffer, fromIndex, fieldLength), charset);
			case java.sql.Types.VARCHAR:
			case java.sql.Types.CHAR:
				if (format.ignoreCase) {
					String strval = Converter.toText(ColumnValue.toObject(fieldBuffer, fromIndex, fieldLength, field, rownum, charset), charset);
					if (hasInvalidXmlChar(strval, field))
						return null;
				}
				break;
			case java.sql.Types.INTEGER:
				return Converter.toInt(ArrayUtil.copyOf(fieldBuffer, fromIndex, fieldLength), charset);
			case java.sql.Types.REAL:
				return Converter.toFloat(ArrayUtil.copyOf(fieldBuffer, fromIndex, fieldLength), charset);
			case java.sql.Types.DOUBLE:
				return Converter.toDouble(ArrayUtil.copyOf(fieldBuffer, fromIndex, fieldLength), charset, tableInfo.numberStyle);
			default:
				break;
			}
			return ColumnValue.toObject(fieldBuffer, fromIndex, fieldLength, field, rownum, charset);
		} catch (SQLException ex) {
			// A conversion failure throws when skipEmpty is off; otherwise it adds a warning and
			// yields null.
			SQLWarning warning;
			String msg = "Value " + StringUtil.decode(fieldBuffer, fromIndex, fieldLength, charset) +
						 "(row " + recordNumber + ", column " + field.getName() +
						 ") is not " + SqlTypeNames.typeName(field.getType(), false) +
						 " type";
			if (!format.skipEmpty)
				throw SQLState.SQLException(msg, 139264);
			else if ((warning = SQLState.SQLWarning(msg, 786694)) != null)
				addWarning(warning);
		}
		return null;
	}

	@Override
	protected void acquireLock() throws SQLException {
		if(gate == null) throw SQLState.SQLException("Failed to access file " + this + " for it has been closed.", 393216);
		// An interrupted wait is retried once before it fails.
		try { gate.acquire(); }
		catch (InterruptedException ex1) {
			try { gate.acquire(); } catch (InterruptedException ex2) {
				throw SQLState.SQLException(ex2.getMessage(), 721152);
			}
		}
	}

	@Override
	protected void releaseLock() {
		if(gate != null) gate.release();
	}

	@Override
	public int readBytes(byte[] buffer, int pos, int amount) throws SQLException {
		// Record 0 reads raw file bytes from the start of the file, e.g. the header.
		if (recordNumber == 0) {
			dataFile.seek(0);
			return dataFile.readBytes(buffer, pos, amount);
		}

		// Only whole slots are produced: amount 130 with 50-byte slots fills 2 rows and returns
		// 100.
		int rows = amount / tableInfo.currentRow, rowNumber = 0;
		for (; rowNumber < rows; rowNumber++) {
			if (!locateRecord(recordNumber))
				break;
			if(recordLength > 0) {
				dataFile.seek(recordOffset);
				dataFile.readBytes(rowBuffer.array(recordLength), 0, recordLength);
				fieldPositions.clear();
				quoteMarks.clear();
				if (format.separator == null) {
					if(recordLength != tableInfo.currentRow)
						throw SQLState.SQLException("Failed to read a correct row for FixedLength file.",
												28678);
					int fp = 0;
					for(int j=0; j<tableInfo.columns.length; j++) {
						fieldPositions.add(fp, fp + tableInfo.columns[j].getLength() - 1);
						fp += tableInfo.columns[j].getLength();
					}
				}
				else if (scanQuotedFields(
						fieldPositions, quoteMarks, format.separator, format.commentChar, false,
						rowBuffer.array(recordLength), 0, recordLength))
					throw SQLState.SQLException("Inner error when read data from " + recordOffset + " to " +
											(recordOffset + recordLength), 393216);
				formatRow(buffer, pos + rowNumber * tableInfo.currentRow);
			} else {
				buffer[pos + (rowNumber + 1) * tableInfo.currentRow - 1] = (byte)'*';
			}
			recordNumber++;
		}
		return rowNumber * tableInfo.currentRow;
	}

	/**
	 * Writes the parsed fields of this.rowBuffer into the slot at rowPos of the given buffer; the
	 * parameter shadows the rowBuffer field.
	 */
	private void formatRow(byte[] rowBuffer, int rowPos) throws SQLException {
		int actualCC;
		boolean empty = true;
		if (tableInfo.columns.length <= fieldPositions.size())
			actualCC = tableInfo.columns.length;
		else
			actualCC = fieldPositions.size();
		for (int i = 0; i < actualCC; i++) {
			int[] fldPos = fieldPositions.get(i);
			int[] quoteCnt = quoteMarks.get(i);
			int decodedSize = fldPos[1] - fldPos[0] + 1;
			if (quoteCnt == null) {
				if (decodedSize >= 1) {
					empty = false;
					writeField(rowBuffer, rowPos, tableInfo.columns[i], this.rowBuffer.array(0), fldPos[0], decodedSize, format.trimSpaces);
				}
			} else {
				valueBuffer.reset();
				copySegments(valueBuffer, this.rowBuffer.array(0), fldPos, quoteCnt);
				if (valueBuffer.size() > 0) {
					empty = false;
					// When trimSpaces is set and only the enclosing quotes were removed, the bytes
					// between them are written from the raw line with quoted set, so a large value
					// can refer to its place in the file.
					if (!format.trimSpaces || valueBuffer.size() != decodedSize - 2)
						writeField(rowBuffer, rowPos, tableInfo.columns[i], valueBuffer.array(0), 0, valueBuffer.size(), false);
					else
						writeField(rowBuffer, rowPos, tableInfo.columns[i], this.rowBuffer.array(0),
									  fldPos[0] + 1, decodedSize - 2, true);
				}
			}
		}
		// The status byte is the last byte of the slot.
		rowBuffer[rowPos + tableInfo.currentRow - 1] = (byte) (empty ? '*' : ' ');
	}

	/**
	 * Encodes one field into the slot at rowPos plus the column's scale; large columns get a
	 * header byte followed by inline data or a reference.
	 */
	private void writeField(byte[] rowBuffer, int rowPos, ColumnValue field,
								  byte[] encodedBuffer, int fromIndex, int fieldLength,
								  boolean quoted) throws SQLException {
		int fieldPos = rowPos + field.scale;
		if (format.ignoreCase) {
			switch (field.getType()) {
			case java.sql.Types.CHAR  :
			case java.sql.Types.VARCHAR:
			case java.sql.Types.LONGVARCHAR:
			case java.sql.Types.CLOB:
				String strval = StringUtil.decode(encodedBuffer, fromIndex, fieldLength,
					charset);
				// Text that is not valid XML is written as empty when format.ignoreCase is set.
				if (hasInvalidXmlChar(strval, field)) fieldLength = 0;
				break;
			}
		}
		if (field.large) {
			// Large header byte: 0 is empty, 1 to 19 is that many inline bytes, -1 is an 8-byte
			// file offset plus a 3-byte length, and 20 is a 4-byte lobStore index.
			if (fieldLength == 0) {
				rowBuffer[fieldPos] = (byte) 0;
			}
			else if (fieldLength < 20) {
				rowBuffer[fieldPos] = (byte) fieldLength;
				ArrayUtil.copy(encodedBuffer, fromIndex, rowBuffer,
								 fieldPos + 1, fieldLength);
			} else if (quoted) {
				rowBuffer[fieldPos] = -1;
				// this.rowBuffer mirrors the file from recordOffset, so recordOffset + fromIndex
				// is the value's absolute position in the data file.
				ByteCodec.putLong(recordOffset + fromIndex, rowBuffer, fieldPos + 1, 8);
				ByteCodec.putInt(fieldLength, rowBuffer, fieldPos + 9, 3);
			} else {
				int objIndex = lobStore.store(field.getType(), encodedBuffer, fromIndex, fieldLength, false, 10000);
				rowBuffer[fieldPos] = 20;
				ByteCodec.putInt(objIndex, rowBuffer, fieldPos + 1, 4);
			}
		} else {
			switch (field.getType()) {
			// String, binary and decimal types are copied as bytes.
			case java.sql.Types.VARBINARY:
			case java.sql.Types.BINARY:
			case java.sql.Types.CHAR:
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
			case java.sql.Types.VARCHAR:
				ColumnValue.copyBytes(rowBuffer, fieldPos, field.getLength(), field, encodedBuffer,
												   fromIndex, fieldLength);
				break;
			default:
				SQLWarning warning;
				Object object = null;
				try {
					switch (field.getType()) {
					case java.sql.Types.BIGINT:
						object = Converter.toLong(ArrayUtil.copyOf(encodedBuffer, fromIndex, fieldLength), null); break;
					case java.sql.Types.INTEGER:
						object = Converter.toInt(ArrayUtil.copyOf(encodedBuffer, fromIndex, fieldLength), null); break;
					case java.sql.Types.REAL:
						object = Converter.toFloat(ArrayUtil.copyOf(encodedBuffer, fromIndex, fieldLength), null);  break;
					case java.sql.Types.DOUBLE:
						object = Converter.toDouble(ArrayUtil.copyOf(encodedBuffer, fromIndex, fieldLength), null, tableInfo.numberStyle); break;
					default:
						object = ColumnValue.toObject(encodedBuffer, fromIndex, fieldLength, field, 32, null); break;
					}
				} catch (SQLException ex) {
					String msg = "Value " + StringUtil.decode(encodedBuffer, fromIndex, fieldLength, null) +
								 "(row " + recordNumber + ", column " + field.getName() +
								 ") is not " + SqlTypeNames.typeName(field.getType(), false) +
								 " type";
					// Same skipEmpty rule as convertValue; after a warning, a null object is
					// written.
					if (!format.skipEmpty) throw SQLState.SQLException(msg, 139264);
					else if ((warning = SQLState.SQLWarning(msg, 786694)) != null)
						addWarning(warning);
				}
				ColumnValue.copyObject(rowBuffer, fieldPos, field.getLength(), field, object, null);
				break;
			}
		}
	}

	@Override
	public void writeBytes(byte[] rowBuffer, int offset, int amount) throws SQLException {
		int rows = amount / tableInfo.currentRow, rowNumber = 0;
		for (; rowNumber < rows; rowNumber++) {
			boolean refresh = false, breakable = false;
			// The deleted record's bytes become trailer, so they are overwritten with line-end
			// bytes.
			if(rowBuffer[offset + (rowNumber + 1) * tableInfo.currentRow - 1] == (byte)'*') {
				recordTrailer += recordLength;
				recordLength = 0;
				refresh = true;
			} else {
				writeRecord(rowBuffer, offset + rowNumber * tableInfo.currentRow);
				if(locateRecord(recordNumber)) {
					refresh = true;
					// The trailer becomes the room left in the old space: old length 10 and
					// trailer 2 with a new length of 8 gives a trailer of 4.
					recordTrailer += recordLength - this.rowBuffer.size();
					if (recordTrailer < 2) {
						// The last record may grow into the end of the file, keeping a 2-byte
						// trailer.
						if (recordNumber == parsedRows) {
							parsedOffset += 2 - recordTrailer;
							recordTrailer = 2;
						} else if (recordTrailer == 255) {
							locateRecord(recordNumber + 1);
							long nextOffset = recordOffset;
							locateRecord(recordNumber);
							recordTrailer = (int)(nextOffset - recordOffset) -
											this.rowBuffer.size();
						}
					}
					recordLength = this.rowBuffer.size();
					// Too big: with old length 10, trailer 2 and new length 13, the trailer is -1,
					// then -1+13 = 12 with a length of 0, so the whole old space is blanked and
					// the row is appended.
					if(recordTrailer < 2) {
						recordTrailer += recordLength;
						recordLength = 0;
						breakable = true;
						eofReached = true;
					}
				} else breakable = true;
			}
			if(refresh) {
				dataFile.seek(recordOffset);
				if(recordLength > 0)
					dataFile.writeBytes(this.rowBuffer.array(recordLength), 0, recordLength);
				// The trailer is filled with repeats of quoteChars; with CRLF and a trailer of 5
				// that gives two CRLF and one CR.
				if (format.quoteChars.length == 1) {
					for (int i = 0; i < recordTrailer; i++) dataFile.writeBytes(format.quoteChars, 0, 1);
				} else {
					for (int i = recordTrailer / format.quoteChars.length; i > 0; i--) dataFile.writeBytes(format.quoteChars, 0, format.quoteChars.length);
					if (recordTrailer % format.quoteChars.length != 0)
						dataFile.writeBytes(format.quoteChars, 0, recordTrailer % format.quoteChars.length);
				}
				// Clamped to fit the one-byte field of the index entry.
				if(recordTrailer > 255)
					recordTrailer = 255;
				writeIndexEntry(recordNumber, recordOffset, recordLength, recordTrailer);
			}
			if(breakable) {
				if(parsedRows > 0) {
					// A trailer of 0 means the last record has no line end yet
					indexFile.read(indexFile.length() - 1, indexEntry, 0, 1);
					// indexEntry[0] now holds the last byte of the index file, which is the last
					// entry's trailer in either entry size.
					if(indexEntry[0] == 0) {
						dataFile.seek(physicalLength());
						dataFile.writeBytes(format.quoteChars, 0, format.quoteChars.length);
						indexEntry[0] = (byte)format.quoteChars.length;
						indexFile.write(indexFile.length() - 1, indexEntry, 0, 1);
						parsedOffset += format.quoteChars.length;
					}
				}
				// The row goes at end of file followed by one line end, and its entry becomes row
				// parsedRows+1.
				recordOffset = physicalLength();
				recordLength = this.rowBuffer.size();
				recordTrailer = 0;
				dataFile.seek(recordOffset);
				dataFile.writeBytes(this.rowBuffer.array(recordLength), 0, recordLength);
				dataFile.seek(physicalLength());
				dataFile.writeBytes(format.quoteChars, 0, format.quoteChars.length);
				recordTrailer = format.quoteChars.length;
				writeIndexEntry(parsedRows + 1, recordOffset, recordLength, recordTrailer);
			}
			recordNumber++;
		}
	}

	/**
	 * Serializes a slot into this.rowBuffer, with the separator between columns but not after the
	 * last; fixed-length files get none.
	 */
	private void writeRecord(byte[] arr, int pos) throws SQLException {
		rowBuffer.reset();
		for (int i = 0; i < tableInfo.columns.length; i++) {
			ColumnValue field = tableInfo.columns[i];
			appendField(arr, pos + field.scale, field.getLength(), field);
			if (tableInfo.settings.separator != null &&
				i < tableInfo.columns.length - 1) rowBuffer.write(tableInfo.settings.separator);
		}
	}

	/**
	 * Reads len raw bytes from the data file at beginning.
	 */
	protected byte[] readRaw(long beginning, int len) throws SQLException {
		byte[] buffer = new byte[len];
		dataFile.readAt(beginning, buffer);
		return buffer;
	}

	/**
	 * Appends one slot field to this.rowBuffer as text; a VARCHAR slot holding abc followed by
	 * spaces is written as abc.
	 */
	private void appendField(byte[] arr, int pos, int length, ColumnValue field) throws SQLException {
		// A blank field appends nothing, leaving an empty value between separators.
		if (ColumnValue.isBlank(arr, pos, length, field)) return;
		if (field.large) {
			byte[] value;
			byte sghead = arr[pos];
			// Decodes the header byte written by writeField: inline bytes, a file reference read
			// back with readRaw, or a lobStore index.
			if (sghead < 20 && sghead > 0) {
				value = ArrayUtil.copyOf(arr, pos + 1, arr[pos]);
			} else if (sghead < 0) {
				value = readRaw(
						ByteCodec.getLong(arr, pos + 1, 8),
						ByteCodec.getInt(arr, pos + 9, 3));
				}
			else {
				int objIndex = ByteCodec.getInt(arr, pos + 1, 4);
				value = lobStore.load(objIndex);
			}
			if (value != null) appendQuoted(value, 0, value.length);
		} else {
			switch (field.getType()) {
			case java.sql.Types.VARBINARY:
			case java.sql.Types.VARCHAR: {
				// Trailing padding is dropped: spaces for VARCHAR, zero bytes for VARBINARY.
				byte padding = (field.getType() == java.sql.Types.VARCHAR) ? (byte) 32 : (byte) 0;
				for (int lastIndex = length - 1; lastIndex >= 0; lastIndex--) {
					if (arr[pos + lastIndex] != padding) {
						length = lastIndex + 1;
						break;
					}
				}
				break;
			}
			case java.sql.Types.BINARY:
			case java.sql.Types.CHAR:
			case java.sql.Types.DATE:
			case java.sql.Types.TIME:
			case java.sql.Types.TIMESTAMP:
				break;
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
				// Leading spaces are dropped.
				while (length > 0 && arr[pos] == 32) {
					pos++;  length--;
				}
				break;
			default: {
				// Other types are converted to text; numbers use toString.
				Object object = ColumnValue.toObject(arr, pos, length, field, 32, null);
				if (object != null) {
					switch (field.getType()) {
					case java.sql.Types.BIGINT:
					case java.sql.Types.INTEGER:
					case java.sql.Types.REAL:
					case java.sql.Types.DOUBLE:
						object = object.toString(); break;
					default:
						break;
					}
				}
				arr = Converter.toBytes(object, null);
				pos = 0;
				length = (arr == null) ? 0 : arr.length;
				break;
			}
			}
			appendQuoted(arr, pos, length);
		}
	}

	/**
	 * Appends a value to this.rowBuffer, wrapping it in the quote byte from format.commentChar and
	 * doubling any quote inside: with ',' and '"', a,b becomes "a,b" and a"b becomes "a""b".
	 */
	private void appendQuoted(byte[] value, int pos, int length) throws SQLException {
		boolean quoted = false;
		valueBuffer.reset();
		for (int i=0; i<length; i++) {
			byte b = value[pos + i];
			// A quote byte is written twice and forces quoting.
			if(format.commentChar != null && b == format.commentChar.byteValue()) {
				valueBuffer.append(b);
				quoted = true;
			} else if (format.separator != null && (format.matchesQuote(b) || format.matchesSeparatorAt(value,
					pos + i, length - i))) quoted = true;
			valueBuffer.append(b);
		}
		// A value that needs quoting fails when no quote byte is set.
		if (quoted) {
			if(format.commentChar == null)
				throw SQLState.SQLException("Hasn't defined quote character, but has a value need to be quoted",
											139264);
			else
				rowBuffer.append(format.commentChar.byteValue());
		}
		rowBuffer.write(valueBuffer.array(0), 0, valueBuffer.size());
		if (quoted) rowBuffer.append(format.commentChar.byteValue());
	}

	/**
	 * Writes the field range to the buffer, leaving out each recorded quote byte by copying the
	 * spans between consecutive quote positions.
	 */
	private static void copySegments(ByteArrayBuffer rowBuffer, byte[] arr, int[] fieldPos,
										   int[] quoteCnt) {
		int offset = fieldPos[0];
		for(int i=0; i<quoteCnt.length; i++) {
			rowBuffer.write(arr, offset, quoteCnt[i] - offset);
			offset = quoteCnt[i] + 1;
		}
		rowBuffer.write(arr, offset, fieldPos[1] - offset);
	}

	/**
	 * Reads one logical record starting at pos into rowBuffer with its field ranges, joining lines
	 * while a quote stays open, and returns the total bytes consumed including line ends, or 0 at
	 * end of data.
	 */
	private int countRecordBytes(long pos) throws SQLException {
		rowBuffer.reset();
		fieldPositions.clear();
		quoteMarks.clear();
		boolean quotedBefore = false;
		int totalBytes = 0;
		do {
			int oldOffset = rowBuffer.size(), bytes;
			dataFile.seek(pos);
			bytes = readLine(dataFile, pos, rowBuffer, 0,
							 (byte) 0, lineEnd);
			pos += bytes;
			totalBytes += bytes;
			// The data ending inside an open quote is an error.
			if(bytes == 0) {
				if (quotedBefore) {
					throw SQLState.SQLException("quote character " +
												(char) (format.commentChar.byteValue() & 0xFF) +
												" doesn't end while data is begined with quote character.",
												28678);
				}
				return totalBytes;
			}

			// trailLen is the count of line-end bytes this line consumed.
			int trailLen = bytes - (rowBuffer.size() - oldOffset);

			if (format.separator == null) {
				// Each fixed-length line must match the slot width exactly.
				if(bytes - trailLen != tableInfo.currentRow)
					throw SQLState.SQLException("Failed to read a correct row for FixedLength file.",
												28678);
				int fp = oldOffset;
				for(int j=0; j<tableInfo.columns.length; j++) {
					fieldPositions.add(fp, fp + tableInfo.columns[j].getLength() - 1);
					fp += tableInfo.columns[j].getLength();
				}
			} else {
				quotedBefore = scanQuotedFields(
						fieldPositions, quoteMarks, format.separator, format.commentChar,
						quotedBefore, rowBuffer.array(bytes), oldOffset,
						bytes - trailLen);
				// While a quote is still open, the line-end bytes belong to the value, so they are
				// appended before the next line. They are the last trailLen bytes before pos.
				if (quotedBefore) {
					byte[] breaks = new byte[trailLen];
					dataFile.seek(pos - trailLen);
					dataFile.readBytes(breaks, 0, trailLen);
					rowBuffer.write(breaks, 0, trailLen);
				}
			}
		} while (quotedBefore);
		return totalBytes;
	}

	/**
	 * Appends one line's content to buffer and returns the bytes consumed, counting the run of
	 * line-end bytes after it; ab\r\n\r\ncd consumes 6 and appends ab. It reads 256 bytes at a
	 * time; commas and escape carry the line-end count and the previous byte across chunks.
	 */
	private static int readLine(RandomFile source, long fromBytes,
									   ByteArrayBuffer buffer, int commas,
									   byte escape,
									   byte[] lineEnd) throws SQLException {
		int oldOffset = buffer.size();
		int readAhead = 256, count;
		byte[] temp = buffer.array(oldOffset + readAhead);
		source.seek(fromBytes);
		// A negative read means end of file, reported as 0 bytes.
		if((count = source.readBytes(temp, oldOffset, readAhead)) < 0) return 0;
		int totalCC = commas;
		int lineStart = oldOffset;
		int lineEOF = count - 1 + oldOffset;
		out: {
			for (; oldOffset <= lineEOF; oldOffset++) {
				// Once a line-end byte has been seen, the first byte of any other kind ends the
				// line, and stepping back leaves that byte for the next line.
				if (CsvSettings.containsByte(lineEnd, escape)) {
					if (CsvSettings.containsByte(lineEnd, temp[oldOffset])) {
						totalCC++;
						// A run is capped at 255 bytes so the count fits the one-byte trailer.
						if (totalCC >= 255) break out;
					} else {
						oldOffset--;  break out;
					}
				} else if (CsvSettings.containsByte(lineEnd, temp[oldOffset])) {
					totalCC++;
					if (totalCC >= 255) break out;
				}
				escape = temp[oldOffset];
			}
		}
		// lineLength runs through the last line-end byte and is one less when the chunk ran out.
		int lineLength = oldOffset + 1 - lineStart;
		if(oldOffset > lineEOF) lineLength--;
		// The content excludes this line's line-end bytes, including those counted in earlier
		// chunks.
		buffer.write(temp, lineStart, lineLength - (totalCC - commas));
		// A full chunk with no end found continues from the next offset with the same count and
		// previous byte.
		if (oldOffset > lineEOF && count == readAhead)
			lineLength += readLine(source, fromBytes + count, buffer, totalCC, escape, lineEnd);
		return lineLength;
	}

	protected SQLWarning peekWarning() {
		return warning;
	}

	/**
	 * Warnings are chained onto the first one until resetWarning clears them.
	 */
	private void addWarning(SQLWarning warning) {
		if (this.warning == null) this.warning = warning;
		else this.warning.setNextWarning(warning);
	}

	protected void resetWarning() {
		warning = null;
	}
	private SQLWarning warning = null;
	/**
	 * Set by writeBytes when a rewritten row could not fit its old space and was moved to the end.
	 */
	protected boolean eofReached;
}
