/*
 * Presents a delimited text file as a sequence of fixed-width binary records, so that RecordBuffer
 * can seek, read and write it like a flat record file. The constructor skips header lines, works
 * out column names and a layout (each column's byte offset in a record and the total record width)
 * and, when allowed, samples rows to pick column types. Records are indexed lazily:
 * scanRecordLength reads one logical line, whose quoted values may span line breaks, and
 * writeIndexEntry stores its data offset, content length and trailing break count in an index
 * file; seek then turns a virtual offset into a record number and readIndexEntry turns that number
 * into a text position. readBytes parses the loaded line and fillRow/writeField encode each field
 * into a record, while writeBytes reverses this through encodeRow, rewriting a line in place or
 * appending it. The line, field and quote buffers and the current-entry fields are shared by all
 * these paths, so each call reloads what it needs before using them.
 */
package com.valsalia.sql.text;

import com.valsalia.b.FieldPositions;
import com.valsalia.b.QuotePositions;
import com.valsalia.concurrent.LargeObjectAccess;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.BufferedBlockCache;
import com.valsalia.concurrent.LargeObjectFile;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.RecordBuffer;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.NumberCodec;
import com.valsalia.global.ObjectUtils;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.sql.ColumnDesc;

import java.io.File;
import java.sql.SQLException;
import java.sql.Types;

/**
 * In the virtual layout, record n starts at maxColumnWidth + (n-1) * stuffedColumnIndex, where
 * maxColumnWidth holds the byte length of the skipped header text and stuffedColumnIndex holds the
 * record width; with a 20-byte header and 50-byte records, record 3 starts at 120.
 */
class CsvTable extends RecordBuffer implements IndexMapper {
	/**
	 * Path of the index file; resetIndex opens a fresh block cache over it.
	 */
	private File file;
	/**
	 * Scratch space for one index entry; 12 bytes is the widest entry.
	 */
	private byte[] indexBuffer = new byte[12];
	private static final byte[] lineSeparator = { '\r', '\n' };
	private BufferedBlockCache indexFile = null;
	/**
	 * Source offset where the first line not yet indexed begins; it starts after the header and
	 * advances by each indexed line's content plus its trailing breaks.
	 */
	private long scanOffset;
	/**
	 * Count of indexed records; records are numbered from 1, so this is also the number of the
	 * last known record.
	 */
	private int scannedRecords;
	/**
	 * Stays Integer.MAX_VALUE until a record is indexed at a data offset of 0x7FFFFFFF or beyond.
	 */
	private int indexLimit; // first record with a 12-byte index entry
	private AbstractFile dataFiles = null;
	private TableDescriptor tableInfo = null;

	private LargeObjectFile largeValueStore = null;
	/**
	 * Copied into each record before its fields are filled; writeBytes compares its argument with
	 * this array by identity.
	 */
	private byte[] blankRow = null;

	/**
	 * Must be set before readBytes, which copies from this array.
	 */
	protected void setRowTemplate(byte[] row) {
		blankRow = row;
	}

	/**
	 * Order matters here: scanRecordLength, resetIndex and buildIndex all start reading at
	 * maxColumnWidth, so the header size must be final before they run.
	 */
	protected CsvTable(LargeObjectAccess bs, AbstractFile dataFolder, TableDescriptor tb, LargeObjectFile lvs, int maxResource,
			int maxWrites, OpenOptions ctx) throws SQLException {
		super(bs);
		file = ctx.getFile();
		dataFiles = dataFolder;
		tableInfo = tb;
		largeValueStore = lvs;
		lineBuffer = new ByteArrayBuilder(1024);
		// Without declared columns, the field lists start sized for 25 fields.
		int fields = tableInfo.columns == null ? 25 : tableInfo.columns.length;
		fieldPositions = new FieldPositions(fields);
		quotePositions = new QuotePositions(fields);
		valueBuffer = new ByteArrayBuilder(1024);

		// When this stays true, type sampling at the end is skipped.
		boolean includeColumnName = tb.csvFormat.enabled;
		int lineWidth = 0;
		parseOptions = tb.csvFormat;
		// From here on, maxColumnWidth is the byte count of the text before the first record.
		tableInfo.maxColumnWidth = 0;
		if (parseOptions.headerLines > 0) {
			// skip the header lines
			int i = 0, len;
			ByteArrayBuilder ab = new ByteArrayBuilder(100);
			// Each result is added to i, so i ends as the byte length of the counted header lines.
			while ((len = bs.copyLines(i, ab)) > 0) {
				i += len;
				if (++lineWidth == parseOptions.headerLines) {
					break;
				}
			}
			// A file with fewer lines than headerLines is rejected.
			if (lineWidth < parseOptions.headerLines) {
				throw SQLState.SQLException("Failed to find predefined comment", 139264);
			}
			tableInfo.maxColumnWidth += i;
		}

		// With no declared columns, the first record decides the column count and, with
		// trimSpaces, the column names.
		if (tableInfo.columns == null) {
			includeColumnName = false;
			ColumnDesc cd = new ColumnDesc(null, -1, 20, 0, null);

			int maxLineLen;
			// Leaves the first record in lineBuffer and fieldPositions; maxLineLen includes its
			// line breaks.
			maxLineLen = scanRecordLength(tableInfo.maxColumnWidth);
			int colnum = fieldPositions.size(); // columns found in the first line

			// An empty file yields no fields, so 25 unnamed columns are made and the
			// first-line-as-names mode is turned off.
			if (colnum == 0) {
				colnum = 25;
				tableInfo.csvFormat.trimSpaces = false;
			} else {
				// With trimSpaces the first record holds the names, so its bytes join the header
				// and the data starts after it.
				if (tableInfo.csvFormat.trimSpaces) {
					tableInfo.maxColumnWidth += maxLineLen;
				}
			}
			tableInfo.columnCount = colnum;
			tableInfo.columns = new ColumnCodec[colnum];
			for (int i = 0; i < tableInfo.columns.length; i++) {
				cd.name = null;
				if (tableInfo.csvFormat.trimSpaces) {
					int[] pos = fieldPositions.get(i);
					int[] quotes = quotePositions.get(i);
					// An unquoted name is decoded directly; an empty field, whose end is before
					// its begin, keeps the default name.
					if (quotes == null) {
						if (pos[0] <= pos[1])
							cd.name = StringCodec.decode(lineBuffer.reserve(0), pos[0], pos[1] - pos[0] + 1, ctx.charset);
					} else {
						valueBuffer.reset();
						copySegments(valueBuffer, lineBuffer.reserve(0), pos, quotes);
						if (valueBuffer.getCount() > 0) {
							cd.name = StringCodec.decode(valueBuffer.reserve(0), 0, valueBuffer.getCount(), ctx.charset);
						}
					}
				}
				if (cd.name == null) {
					// Default names are column1, column2 and so on, numbered from 1.
					cd.name = new StringBuffer().append("column").append(i + 1).toString();
				}
				tableInfo.columns[i] = new ColumnCodec(cd, ctx.charset);
				// precision holds the column's position and length holds its byte offset in a
				// record, while stuffedColumnIndex accumulates the record width; widths 20 and 8
				// give offsets 0 and 20 and a width of 28.
				tableInfo.columns[i].precision = i;
				tableInfo.columns[i].length = tableInfo.stuffedColumnIndex;
				tableInfo.stuffedColumnIndex += tableInfo.columns[i].getWidth();
			}
		} else {
			// With declared columns and trimSpaces, the first record is only skipped as a line of
			// names.
			if (parseOptions.trimSpaces) {
				lineWidth = scanRecordLength(tableInfo.maxColumnWidth);
				tableInfo.maxColumnWidth += lineWidth;
			}
		}

		dataFolder.refresh();
		// remove an old CSVINDEX or CSI folder
		AbstractFile oldIdx = dataFolder.resolve("CSVINDEX");
		// At most one folder is removed: CSI is checked only when CSVINDEX is missing or not
		// writable.
		if (oldIdx.exists() && oldIdx.toFile().canWrite()) {
			oldIdx.delete();
		} else {
			oldIdx = dataFolder.resolve("CSI");
			if (oldIdx.exists() && oldIdx.toFile().canWrite()) {
				oldIdx.delete();
			}
		}

		// The index starts empty at the data start computed above.
		resetIndex();

		// Sampling runs for inferred columns or when csvFormat.enabled is false; a negative
		// maxLength turns it off.
		if (!includeColumnName && tb.csvFormat.maxLength >= 0) {
			buildIndex(ctx.charset);
		}
	}

	/**
	 * Samples up to maxLength records (0 means 32767), passes each field's text to
	 * ColumnCodec.convertValues along with the column's candidate SQL types, and then rebuilds the
	 * record layout from the types that are left.
	 */
	private void buildIndex(String encoding) throws SQLException {
		int maxSamples = tableInfo.csvFormat.maxLength;
		if (maxSamples == 0)
			maxSamples = 32767;
		// Every column starts with six candidates; once a column's list is empty, that column is
		// no longer checked.
		IntArrayList[] types = IntArrayList.createArray(tableInfo.columns.length, 6);
		{
			for (int i = 0; i < types.length; i++) {
				types[i].add(Types.INTEGER);
				types[i].add(Types.BIGINT);
				types[i].add(Types.DOUBLE);
				types[i].add(Types.DATE);
				types[i].add(Types.TIME);
				types[i].add(Types.TIMESTAMP);
			}
		}
		for (int record = 1; record <= maxSamples; record++) {
			scanRecords(record); // load previous records into index file
			/**
			 * Stops at the first record number past the end of the data.
			 */
			if (!readIndexEntry(record)) {
				break;
			}
			/**
			 * Empty lines have length 0 and do not take part in sampling.
			 */
			if (currentLength > 0) {
				source.seek(currentOffset);
				source.readBytes(lineBuffer.reserve(currentLength), 0, currentLength);
				fieldPositions.clear();
				quotePositions.clear();
				// A true result means the stored line ends inside a quoted value, which is
				// reported as an error.
				if (scanQuotedFields(fieldPositions, quotePositions, parseOptions.delimiter, parseOptions.quoteChar, false,
						lineBuffer.reserve(currentLength), 0, currentLength)) {
					throw SQLState.SQLException(new StringBuffer().append("Inner error when read data from ")
							.append(currentOffset).append(" to ").append(currentOffset + currentLength).toString(),
							393216);
				}
				// Only fields present both in the line and in the table are checked; extra fields
				// are ignored and missing ones leave the candidates unchanged.
				int columns = tableInfo.columns.length <= fieldPositions.size() ? tableInfo.columns.length
						: fieldPositions.size();
				int nCol = 0; // columns without any candidate type left
				for (int i = 0; i < columns; i++) {
					if (types[i].size() == 0) {
						nCol++;
						continue;
					}
					int[] pos = fieldPositions.get(i);
					int[] quotes = quotePositions.get(i);
					if (quotes == null) {
						if (pos[0] <= pos[1]) {
							int width = pos[1] - pos[0] + 1;
							String value = StringCodec.decode(lineBuffer.reserve(0), pos[0], width, encoding);
							ColumnCodec.convertValues(types[i], value, encoding);
						}
					} else {
						valueBuffer.reset();
						copySegments(valueBuffer, lineBuffer.reserve(0), pos, quotes);
						if (valueBuffer.getCount() > 0) {
							String value = StringCodec.decode(valueBuffer.reserve(0), 0, valueBuffer.getCount(), encoding);
							ColumnCodec.convertValues(types[i], value, encoding);
						}
					}
				}
				// Sampling ends early once a line finds every column with no candidate left.
				if (nCol == tableInfo.columns.length)
					break;
			}
		}
		// Offsets are recomputed because detected types can change column widths; columns with no
		// candidate left keep their current type.
		tableInfo.stuffedColumnIndex = 0;
		for (int i = 0; i < tableInfo.columns.length; i++) {
			ColumnCodec type = tableInfo.columns[i];
			type.length = tableInfo.stuffedColumnIndex;
			if (types[i].size() > 0) {
				ColumnCodec.resetForType(type, ColumnCodec.detectType(types[i]));
			}
			tableInfo.stuffedColumnIndex += type.getWidth();
		}
	}

	/**
	 * Splits buffer[offset, offset+limit) into fields, adding each as inclusive [begin,end]
	 * positions to pos and recording quote positions by field index in qpos. improper tells
	 * whether the scan starts inside an open quoted value, and the result tells whether one is
	 * still open at the end. For example, "a,b",c gives fields [0,4] and [6,6], with quotes at 0
	 * and 4.
	 */
	private static boolean scanQuotedFields(FieldPositions pos, QuotePositions qpos, byte delimiter, Byte quote,
			boolean improper, byte[] buffer, int offset, int limit) throws SQLException {
		// An empty piece leaves the quote state unchanged.
		if (limit == 0)
			return improper;
		int begin = offset;
		boolean continued = improper; // the first field goes on from the previous line
		int i;
		for (i = 0; i < limit; i++) {
			byte c = buffer[offset + i];
			if (c == delimiter) {
				// Delimiters inside an open quoted value are data.
				if (improper == false) {
					if (continued) { // the field began on a previous line
						pos.get(pos.size() - 1)[1] = offset + i - 1;
						continued = false;
					} else {
						pos.add(begin, offset + i - 1);
					}
					begin = offset + i + 1;
				}
				continue;
			}
			if (quote != null && c == quote.byteValue()) {
				qpos.set(pos.size(), offset + i);
				if (improper) {
					// After a quote inside a quoted value, the next byte decides: another quote is
					// an escape whose second byte is kept as data, a delimiter closes the field,
					// and anything else is an error.
					if (++i < limit) {
						c = buffer[offset + i];
						if (c != quote.byteValue()) {
							if (c != delimiter) {
								throw SQLState.SQLException(
										new StringBuffer().append("character ").append((char) (c & 0xFF))
												.append(" can't follow ").append("quote character ")
												.append((char) quote.byteValue())
												.append(" while data is begined with quote character.").toString(),
										28678);
							}
							if (continued) {
								pos.get(pos.size() - 1)[1] = offset + i - 1;
								continued = false;
							} else {
								pos.add(begin, offset + i - 1);
							}
							begin = offset + i + 1;
							improper = false;
						}
					} else {
						if (continued) {
							pos.get(pos.size() - 1)[1] = offset + i - 1;
							continued = false;
						} else {
							pos.add(begin, offset + i - 1);
						}
						begin = offset + i;
						improper = false;
					}
				} else {
					// Outside quotes, a quote may only open a field, as its first byte.
					if (offset + i != begin) {
						throw SQLState.SQLException(
								new StringBuffer().append("quote character ")
										.append((char) (quote.byteValue() & 0xFF))
										.append(" can't exist in data, "
												+ "which doesn't begined with quote character.").toString(),
								28678);
					}
					improper = true;
				}
			}
		}
		// Nothing follows the last delimiter, so a trailing delimiter adds no empty field: "a,"
		// gives one field.
		if (begin >= offset + limit)
			return improper;
		if (continued) {
			pos.get(pos.size() - 1)[1] = offset + i - 1;
			continued = false;
		} else {
			pos.add(begin, offset + limit - 1);
		}
		return improper;
	}

	/**
	 * Indexes lines from scanOffset until count records are known or the data ends.
	 */
	private void scanRecords(int count) throws SQLException {
		long limit = source.length();
		if (scanOffset >= limit)
			return;

		whileLoop: while (true) {
			if (scanOffset >= limit)
				break;
			if (scannedRecords >= count)
				break;
			int lineLen = scanRecordLength(scanOffset);
			if (lineLen <= 0)
				break whileLoop;
			// lineBuffer holds the record's content, including breaks inside quoted values, so the
			// gap to the bytes consumed is the trailing break count.
			int pad = lineLen - lineBuffer.getCount();
			// writeIndexEntry advances scannedRecords and scanOffset, which moves this loop
			// forward.
			writeIndexEntry(scannedRecords + 1, scanOffset, lineBuffer.getCount(), pad);
		}
	}

	// writing index does not change current record, so your current
	// record reading/writing will not be affected.
	private void writeIndexEntry(int record, long currentOffset, int currentLength, int trailingBreaks)
			throws SQLException {
		// Only the next unindexed record extends the scan; rewriting an existing entry leaves
		// scanOffset alone.
		if (scannedRecords + 1 == record) {
			scannedRecords++;
			scanOffset += currentLength + trailingBreaks;
		}
		int width = 8; // default width
		// Entries are 8 bytes before indexLimit and 12 bytes from it on, so an entry starts at
		// (n-1)*8 plus 4 for each earlier 12-byte entry; with indexLimit 5, record 5 starts at 32
		// and record 6 at 44.
		long offset = (record - 1) * width;
		// The first record whose data offset reaches 0x7FFFFFFF moves the limit down to itself, so
		// it and all later records get 12-byte entries with 8-byte offsets.
		if (currentOffset >= 0x7FFFFFFF && record < indexLimit) {
			indexLimit = record;
		}
		if (record >= indexLimit) {
			offset += (long) ((record - indexLimit) * 4);
			width = 12;
		}
		// entry layout: data offset (4 or 8 bytes), line length (3 bytes),
		// trailing line breaks (1 byte)
		NumberCodec.writeLong(currentOffset, indexBuffer, 0, 4 + width - 8);
		// For width 8 the bytes are offset 0-3, length 4-6 and breaks 7; for width 12 they are
		// offset 0-7, length 8-10 and breaks 11.
		NumberCodec.writeInt(currentLength, indexBuffer, width - 4, 3);
		NumberCodec.writeInt(trailingBreaks, indexBuffer, width - 1, 1);
		indexFile.write(offset, indexBuffer, 0, width);
	}

	/**
	 * Forgets all indexed records: scanning restarts at the data start and the index cache is
	 * replaced.
	 */
	private void resetIndex() throws SQLException {
		scanOffset = tableInfo.maxColumnWidth;
		scannedRecords = 0;
		indexLimit = Integer.MAX_VALUE;
		if (indexFile != null) {
			indexFile.release();
		}
		indexFile = new BufferedBlockCache(file, 4096);
	}

	/**
	 * All records are indexed first to get the count; the length is header + records * width, for
	 * example 20 + 3 * 50 = 170.
	 */
	public long length() throws SQLException {
		scanRecords(Integer.MAX_VALUE);
		return (tableInfo.maxColumnWidth + scannedRecords * tableInfo.stuffedColumnIndex);
	}

	/**
	 * The index is released even if super.close fails, and that failure is rethrown afterwards; a
	 * second call does nothing because indexFile is then null.
	 */
	public void close() throws SQLException {
		if (indexFile != null) {
			SQLException sx = null;
			try {
				super.close();
			} catch (SQLException sx1) {
				sx = sx1;
			} finally {
				dataFiles = null;
			}
			indexFile.release();
			indexFile = null;
			if (sx != null)
				throw sx;
		}
	}

	/**
	 * Only truncation to the data start, which removes every record, is carried out; any other
	 * length is ignored.
	 */
	public void truncate(long length) throws SQLException {
		if (length == tableInfo.maxColumnWidth) {
			super.truncate(length);
			resetIndex();
		}
	}

	/**
	 * Appends the content of the line at offset to out and returns the bytes consumed, trailing
	 * CR/LF run included; "ab\r\ncd" copies "ab" and returns 4. Any mix of CR and LF counts as one
	 * run, so blank lines fold into the previous line's breaks, and a run stops at 255 bytes. A
	 * full 256-byte block with no line end recurses, carrying the break count and last byte.
	 */
	private static int readLine(LargeObjectAccess bs, long offset, ByteArrayBuilder out, int nbBreaks, byte b)
			throws SQLException {
		int begin = out.getCount();
		final int blockSize = 256;
		byte[] buf = out.reserve(begin + blockSize);
		bs.seek(offset);
		int sz = bs.readBytes(buf, begin, blockSize);
		// The end of the data gives 0.
		if (sz < 0)
			return 0;

		int count = nbBreaks;
		int i = begin, end = begin + sz - 1;
		while (i <= end) {
			// After a break byte, the first non-break byte ends the line and is not consumed.
			if (b == '\r' || b == '\n') {
				if (buf[i] == '\r' || buf[i] == '\n') {
					count++;
					if (count >= 255)
						break;
				} else {
					--i;
					break;
				}
			} else if (buf[i] == '\r' || buf[i] == '\n') {
				count++;
				if (count >= 255)
					break;
			}
			b = buf[i];
			i++;
		}

		int lineLength = i + 1 - begin;
		// If the block ran out, i is one past its last byte, so the line covers the whole block.
		if (i > end) {
			lineLength--;
		}
		// the line breaks are counted but not copied
		out.write(buf, begin, lineLength - (count - nbBreaks));

		// A short block means the data has ended; only a full block can hold more of the line.
		if (i > end && sz == blockSize) {
			lineLength += readLine(bs, offset + sz, out, count, b);
		}
		return lineLength;
	}

	/**
	 * Maps a virtual offset to a record number: with a 20-byte header and 50-byte records, offset
	 * 120 gives (120-20)/50+1 = 3.
	 */
	public void seek(long offset) throws SQLException {
		int record = (int) (offset - tableInfo.maxColumnWidth) / tableInfo.stuffedColumnIndex + 1;
		readIndexEntry(currentRecord = record);
	}

	/**
	 * This method has two side effects:
	 * <ul>
	 * <li>Indexes the records up to the given one if they are not scanned yet.
	 * <li>Updates currentOffset, currentLength and trailingBreaks.
	 * </ul>
	 * 
	 * @return if record number can be read.
	 */
	private boolean readIndexEntry(int record) throws SQLException {
		if (record < 1) {
			throw SQLState.SQLException("Record number is less than 1.", 786693);
		}
		if (record > scannedRecords) {
			scanRecords(record);
		}
		// A record past the end of the data reports the file end with length 0. writeBytes
		// relies on this to append.
		if (record >= scannedRecords + 1) {
			currentOffset = source.length();
			currentLength = 0;
			trailingBreaks = 0;
			return false;
		}
		int width = 8; // default width
		// Uses the same entry layout as writeIndexEntry.
		long offset = (record - 1) * width;
		if (record >= indexLimit) {
			offset += (long) ((record - indexLimit) * 4);
			width = 12;
		}
		// An entry shorter than its width is reported as a corrupted index.
		if (indexFile.read(offset, indexBuffer, 0, width) != width) {
			throw SQLState.SQLException("Inner Error: a corrupted CSV Index File.", 786692);
		}
		currentOffset = NumberCodec.readLong(indexBuffer, 0, 4 + width - 8);
		currentLength = NumberCodec.readInt(indexBuffer, width - 4, 3);
		trailingBreaks = NumberCodec.readInt(indexBuffer, width - 1, 1);
		return true;
	}

	private CsvFormat parseOptions;
	private ByteArrayBuilder lineBuffer;
	/**
	 * For each field of the current line, its inclusive [begin,end] positions in lineBuffer.
	 */
	private FieldPositions fieldPositions;
	/**
	 * For each field, the positions of quote bytes that copySegments leaves out.
	 */
	private QuotePositions quotePositions;
	private ByteArrayBuilder valueBuffer; // buffer for convert value of field
	/**
	 * The record, numbered from 1, that the next readBytes or writeBytes handles.
	 */
	private int currentRecord;
	/**
	 * Offset, content length and trailing break count of the entry last loaded or written.
	 */
	private long currentOffset;
	private int currentLength;
	private int trailingBreaks;

	/**
	 * Returns the widest value in bytes seen in column index across all records. A negative
	 * pendingIndex means the widths are not yet computed; the first such call measures every
	 * column in one pass and caches the results in pendingIndex. Quoted values are measured after
	 * quote removal, and if reading fails every column gets 20.
	 */
	public synchronized int mapIndex(int index) {
		if (tableInfo.columns[index].pendingIndex < 0) {
			for (int i = 0; i < tableInfo.columns.length; i++) {
				// Starting at 0 means later calls use the cache even for a column that no record
				// fills.
				tableInfo.columns[i].pendingIndex = 0;
			}
			try {
				scanRecords(Integer.MAX_VALUE); // index all records
				for (int r = 1; r <= scannedRecords; r++) {
					if (!readIndexEntry(r))
						break;
					if (currentLength > 0) {
						source.seek(currentOffset);
						source.readBytes(lineBuffer.reserve(currentLength), 0, currentLength);
						fieldPositions.clear();
						quotePositions.clear();
						if (scanQuotedFields(fieldPositions, quotePositions, parseOptions.delimiter, parseOptions.quoteChar,
								false, lineBuffer.reserve(currentLength), 0, currentLength)) {
							throw SQLState.SQLException(
									new StringBuffer().append("Inner error when read data from ").append(currentOffset)
											.append(" to ").append(currentOffset + currentLength).toString(),
									393216);
						}
						int columns = tableInfo.columns.length <= fieldPositions.size() ? tableInfo.columns.length
								: fieldPositions.size();
						for (int i = 0; i < columns; i++) {
							int[] pos = fieldPositions.get(i);
							int[] quotes = quotePositions.get(i);
							if (quotes == null) {
								if (pos[0] <= pos[1]) {
									int width = pos[1] - pos[0] + 1;
									if (width > tableInfo.columns[i].pendingIndex) {
										tableInfo.columns[i].pendingIndex = width;
									}
								}
							} else {
								valueBuffer.reset();
								copySegments(valueBuffer, lineBuffer.reserve(0), pos, quotes);
								if (valueBuffer.getCount() > 0) {
									int width = valueBuffer.getCount();
									if (width > tableInfo.columns[i].pendingIndex) {
										tableInfo.columns[i].pendingIndex = width;
									}
								}
							}
						}
					}
				}
			} catch (SQLException s) {
				for (int i = 0; i < tableInfo.columns.length; i++) {
					tableInfo.columns[i].pendingIndex = 20;
				}
			}
		}
		return tableInfo.columns[index].pendingIndex;
	}

	/**
	 * Fills as many whole records as fit in limit, starting at currentRecord, and returns the
	 * bytes filled; a limit smaller than one record reads nothing.
	 */
	public int readBytes(byte[] buffer, int offset, int limit) throws SQLException {
		int max = limit / tableInfo.stuffedColumnIndex;
		int i = 0;
		while (i < max && readIndexEntry(currentRecord)) {
			// Each record starts as the template, so fields missing from a short or empty line
			// keep the template bytes.
			System.arraycopy(blankRow, 0, buffer, offset + i * tableInfo.stuffedColumnIndex,
					tableInfo.stuffedColumnIndex);
			if (currentLength > 0) {
				source.seek(currentOffset);
				source.readBytes(lineBuffer.reserve(currentLength), 0, currentLength);
				fieldPositions.clear();
				quotePositions.clear();
				if (scanQuotedFields(fieldPositions, quotePositions, parseOptions.delimiter, parseOptions.quoteChar, false,
						lineBuffer.reserve(currentLength), 0, currentLength)) {
					throw SQLState.SQLException(new StringBuffer().append("Inner error when read data from ")
							.append(currentOffset).append(" to ").append(currentOffset + currentLength).toString(),
							393216);
				}
				fillRow(buffer, offset + i * tableInfo.stuffedColumnIndex);
			}
			i++;
			currentRecord++;
		}
		return i * tableInfo.stuffedColumnIndex;
	}

	/**
	 * Writes each field of the parsed line into its column slot at offset; fields beyond the last
	 * column are dropped.
	 */
	private void fillRow(byte[] cookie, int offset) throws SQLException {
		int columns = tableInfo.columns.length <= fieldPositions.size() ? tableInfo.columns.length
				: fieldPositions.size();
		for (int i = 0; i < columns; i++) {
			int[] pos = fieldPositions.get(i);
			int[] quotes = quotePositions.get(i);
			int width = pos[1] - pos[0] + 1;
			if (quotes == null) {
				if (width >= 1) {
					writeField(cookie, offset, tableInfo.columns[i], lineBuffer.reserve(0), pos[0], width,
							parseOptions.quoted);
				}
			} else {
				valueBuffer.reset();
				copySegments(valueBuffer, lineBuffer.reserve(0), pos, quotes);
				if (valueBuffer.getCount() > 0) {
					// If only the two surrounding quotes were removed, the value is the unchanged
					// text at pos[0]+1: "abc" has width 5 and 3 bytes, whereas "a""b" has width 6
					// but 3 bytes and so uses the unescaped copy.
					if (parseOptions.quoted && valueBuffer.getCount() == width - 2) {
						// the value is the plain text between the quotes, so it
						// can be referred to in the data file.
						writeField(cookie, offset, tableInfo.columns[i], lineBuffer.reserve(0), pos[0] + 1, width - 2,
								true);
					} else {
						// Bytes in valueBuffer have no position in the data file, so no reference
						// is made.
						writeField(cookie, offset, tableInfo.columns[i], valueBuffer.reserve(0), 0,
								valueBuffer.getCount(), false);
					}
				}
			}
		}
	}

	/**
	 * Encodes the text of one field into the column's slot, which sits at type.length within the
	 * record.
	 */
	private void writeField(byte[] buffer, int offset, ColumnCodec type, byte[] value, int voffs, int vlen, boolean tryIndex)
			throws SQLException {
		offset += type.length;
		// A long value starts with a tag byte: 0 for empty, 1-19 for an inline length followed by
		// the bytes, -1 for an 8-byte data-file offset plus a 3-byte length, and 20 for a 4-byte
		// largeValueStore reference; encodeField reads the same tags.
		if (type.isLong) {
			if (vlen == 0) {
				buffer[offset] = 0;
			} else if (vlen < 20) {
				buffer[offset] = (byte) vlen;
				ArrayUtils.copyBytesInto(value, voffs, buffer, offset + 1, vlen);
			} else {
				if (tryIndex) {// refer to the value's position in the data
					// file
					buffer[offset] = -1;
					// lineBuffer begins at currentOffset in the source, so currentOffset + voffs
					// is the value's file position; this holds only for bytes taken from
					// lineBuffer.
					NumberCodec.writeLong(currentOffset + voffs, buffer, offset + 1, 8);
					NumberCodec.writeInt(vlen, buffer, offset + 9, 3);
				} else {
					int ref = largeValueStore.write(type.getType(), value, voffs, vlen, false, 10000);
					buffer[offset] = 20;
					NumberCodec.writeInt(ref, buffer, offset + 1, 4);
				}
			}
		} else {
			// Text, binary and decimal types are copied and padded to the column width.
			switch (type.getType()) {
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.CHAR:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.VARCHAR:
				ColumnCodec.copyPadded(buffer, offset, type.getWidth(), type, value, voffs, vlen);
				break;
			default:
				Object rc;
				switch (type.getType()) {
				// Numeric types are parsed from text decoded with a null charset, and writeValue
				// then stores them in binary form.
				case Types.BIGINT:
					rc = ObjectUtils.toLong(ObjectUtils.convertString(StringCodec.decode(value, voffs, vlen, null), null), null);
					break;
				case Types.INTEGER:
					rc = ObjectUtils.toInteger(ObjectUtils.convertString(StringCodec.decode(value, voffs, vlen, null), null), null);
					break;
				case Types.FLOAT:
					rc = ObjectUtils.toFloat(ObjectUtils.convertString(StringCodec.decode(value, voffs, vlen, null), null), null);
					break;
				case Types.DOUBLE:
					rc = ObjectUtils.toDouble(ObjectUtils.convertString(StringCodec.decode(value, voffs, vlen, null), null), null);
					break;
				default:
					rc = ColumnCodec.readValue(value, voffs, vlen, type, 0, null);
					break;
				}
				ColumnCodec.writeValue(buffer, offset, type.getWidth(), type, rc, null);
			}
		}
	}

	/**
	 * Writes each whole record in buffer as a CSV line at currentRecord. An existing line is
	 * rewritten in place when the new text plus at least two break bytes fits its old slot
	 * (content plus trailing breaks). Otherwise the old slot is filled with breaks and the row is
	 * appended as a new last record.
	 */
	public void writeBytes(byte[] buffer, int offset, int limit) throws SQLException {
		int num = limit / tableInfo.stuffedColumnIndex;
		// Records are indexed to the file end first, so the last record and the number of an
		// appended one are exact.
		scanRecords(Integer.MAX_VALUE);
		for (int i = 0; i < num; i++) {
			boolean appendExisting = false;
			boolean appendNew = false;
			// This is an identity check: only the template array itself blanks a line, and its
			// position and size come from the entry last loaded.
			if (buffer == blankRow) {
				trailingBreaks += currentLength;
				currentLength = 0;
				appendExisting = true;
			} else {
				encodeRow(buffer, offset + i * tableInfo.stuffedColumnIndex);
				if (readIndexEntry(currentRecord)) {
					appendExisting = true;
					// The slot size stays old length plus old breaks, so the breaks left are old
					// length + old breaks - new length; for example 10 + 2 - 11 = 1.
					trailingBreaks = trailingBreaks + currentLength - lineBuffer.getCount();
					currentLength = lineBuffer.getCount();
					// Fewer than two breaks left cannot end the line with CRLF.
					if (trailingBreaks < 2) {
						// The last line may grow: scanOffset moves by 2 minus the breaks left (1
						// in the example above), and two breaks follow the line.
						if (currentRecord == scannedRecords) {
							scanOffset += 2 - trailingBreaks;
							trailingBreaks = 2;
						} else {
							// The breaks become the whole old slot (1 + 11 = 12 above), so the old
							// line is overwritten with 6 CRLF pairs and remains as an empty
							// record.
							trailingBreaks += currentLength;
							currentLength = 0;
							appendNew = true;
						}
					}
				} else {
					appendNew = true;
				}
			}
			if (appendExisting) {
				source.seek(currentOffset);
				if (currentLength > 0) {
					source.writeBytes(lineBuffer.reserve(currentLength), 0, currentLength);
				}
				// Breaks are written as CRLF pairs plus a lone CR for an odd count, filling the
				// slot after the content.
				int pairCount = trailingBreaks / 2;
				for (int j = pairCount; j > 0; j--) {
					source.writeBytes(lineSeparator, 0, 2);
				}
				if (trailingBreaks % 2 != 0) {
					source.writeBytes(lineSeparator, 0, 1);
				}
				if (trailingBreaks > 255)
					trailingBreaks = 255; // trailingBreaks is stored in one
											// byte
				writeIndexEntry(currentRecord, currentOffset, currentLength, trailingBreaks);
			}
			if (appendNew) {
				// The last index byte holds the last record's break count; a 0 means the file ends
				// without a line break, so CRLF is appended and recorded first.
				if (scannedRecords > 0) {
					indexFile.read(indexFile.length() - 1, indexBuffer, 0, 1);
					if (indexBuffer[0] == 0) {
						source.seek(source.length());
						source.writeBytes(lineSeparator, 0, 2);
						indexBuffer[0] = 2;
						indexFile.write(indexFile.length() - 1, indexBuffer, 0, 1);
						scanOffset += 2;
					}
				}
				// The new line goes at the file end without a line break; the next append adds
				// one.
				currentOffset = source.length();
				currentLength = lineBuffer.getCount();
				trailingBreaks = 0;
				source.seek(currentOffset);
				source.writeBytes(lineBuffer.reserve(currentLength), 0, currentLength);
				// Indexing it as the next record also advances scannedRecords and scanOffset.
				writeIndexEntry(scannedRecords + 1, currentOffset, currentLength, trailingBreaks);
			}
			currentRecord++;
		}
	}

	/**
	 * Rebuilds lineBuffer as the CSV text of the record at offset, with a delimiter between
	 * columns and none after the last; blank columns become empty fields.
	 */
	private void encodeRow(byte[] cookie, int offset) throws SQLException {
		int i = 0;
		lineBuffer.reset();
		for (i = 0; i < tableInfo.columns.length; i++) {
			ColumnCodec type = tableInfo.columns[i];
			encodeField(cookie, offset + type.length, type.getWidth(), type);
			if (i < (tableInfo.columns.length - 1)) {
				lineBuffer.writeByte(tableInfo.csvFormat.delimiter);
			}
		}
	}

	/**
	 * Reads len bytes at an absolute source offset; encodeField uses it for long values stored as
	 * data-file references.
	 */
	protected byte[] readRawBytes(long offset, int len) throws SQLException {
		byte[] buf = new byte[len];
		source.readAt(offset, buf);
		return buf;
	}

	/**
	 * Turns one column slot back into field text appended to lineBuffer; blank slots append
	 * nothing.
	 */
	private void encodeField(byte[] cookie, int offset, int width, ColumnCodec type) throws SQLException {
		byte[] value;
		if (ColumnCodec.isBlank(cookie, offset, width, type)) {
			return;
		}
		if (type.isLong) {
			int ref;
			// Reverses the tags written by writeField.
			if (cookie[offset] < 20 && cookie[offset] > 0) {
				value = ArrayUtils.copyByteRange(cookie, offset + 1, cookie[offset]);
			} else if (cookie[offset] < 0) {
				value = readRawBytes(NumberCodec.readLong(cookie, offset + 1, 8), NumberCodec.readInt(cookie, offset + 9, 3));
			} else {
				ref = NumberCodec.readInt(cookie, offset + 1, 4);
				value = largeValueStore.readBlock(ref);
			}
			if (value != null) {
				writeQuotedValue(value, 0, value.length);
			}
		} else {
			switch (type.getType()) {
			case Types.VARBINARY:
			case Types.VARCHAR:
				int len;
				// VARCHAR is padded with spaces and VARBINARY with zero bytes; trailing padding is
				// cut from width.
				byte padded = (byte) (type.getType() == Types.VARCHAR ? ' ' : 0);
				for (len = width - 1; len >= 0; len--) {
					if (cookie[offset + len] == padded)
						continue;
					width = len + 1;
					break;
				}
			// VARCHAR and VARBINARY fall through to here with the trimmed width.
			case Types.BINARY:
			case Types.CHAR:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				value = cookie;
				writeQuotedValue(value, offset, width);
				break;
			default:
				// Other types are decoded, numbers are turned into their string form, and the
				// result is converted to bytes.
				Object rc = ColumnCodec.readValue(cookie, offset, width, type, 0, null);
				if (rc != null) {
					switch (type.getType()) {
					case Types.BIGINT:
					case Types.INTEGER:
					case Types.FLOAT:
					case Types.DOUBLE:
						rc = rc.toString();
						break;
					}
				}
				value = ObjectUtils.toBytes(rc, null);
				offset = 0;
				width = value == null ? 0 : value.length;
				writeQuotedValue(value, offset, width);
				break;
			}
		}
	}

	/**
	 * Appends value to lineBuffer, doubling each quote byte and wrapping the whole value in quotes
	 * if it holds a quote, CR, LF or the delimiter, so a"b becomes "a""b"; valueBuffer is
	 * overwritten.
	 */
	private void writeQuotedValue(byte[] value, int offset, int length) throws SQLException {
		boolean quote = false;
		valueBuffer.reset();
		for (int i = 0; i < length; i++) {
			byte c = value[offset + i];
			if (parseOptions.quoteChar != null && c == parseOptions.quoteChar.byteValue()) {
				valueBuffer.writeByte(c);
				quote = true;
			} else if (c == '\r' || c == '\n' || c == parseOptions.delimiter) {
				quote = true;
			}
			valueBuffer.writeByte(c);
		}
		if (quote) {
			// A value that needs quotes cannot be written when no quote character is set.
			if (parseOptions.quoteChar == null) {
				throw SQLState.SQLException("Hasn't defined quote character, " + "but has a value need to be quoted", 139264);
			}
			lineBuffer.writeByte(parseOptions.quoteChar.byteValue());
		}
		lineBuffer.write(valueBuffer.reserve(0), 0, valueBuffer.getCount());
		if (quote) {
			lineBuffer.writeByte(parseOptions.quoteChar.byteValue());
		}
	}

	/**
	 * Copies a field's bytes from p[0] into dest, skipping the byte at each position listed in q,
	 * so the quote bytes recorded by scanQuotedFields, including the first of each doubled pair,
	 * are dropped.
	 */
	private static void copySegments(ByteArrayBuilder dest, byte[] s, int[] p, int[] q) {
		int j = p[0];
		for (int i = 0; i < q.length; i++) {
			dest.write(s, j, q[i] - j);
			j = q[i] + 1;
		}
		dest.write(s, j, p[1] - j);
	}

	/**
	 * Reads one record at offset into lineBuffer, fieldPositions and quotePositions and returns
	 * the bytes it covers, trailing breaks included. While a quoted value stays open, the line's
	 * breaks are read back and appended as data and the next line is joined, so field positions
	 * stay continuous. Returns 0 at the end of the data; ending inside a quote is an error.
	 */
	private int scanRecordLength(long offset) throws SQLException {
		lineBuffer.reset();
		fieldPositions.clear();
		quotePositions.clear();
		boolean improper = false;
		int total = 0;

		do {
			int offsLine = lineBuffer.getCount();
			source.seek(offset);
			int width = readLine(source, offset, lineBuffer, 0, (byte) 0);
			offset += width;
			total += width;
			if (width == 0) {
				if (improper) {
					throw SQLState.SQLException(new StringBuffer().append("quote character ")
							.append((char) (parseOptions.quoteChar.byteValue() & 0xFF))
							.append(" doesn't end while data is begined with quote character.").toString(),
							28678);
				}
				return total; // done
			}
			// readLine copied only content, so the difference is this line's break count.
			int count = width - (lineBuffer.getCount() - offsLine); // line
																	// breaks

			improper = scanQuotedFields(fieldPositions, quotePositions, parseOptions.delimiter, parseOptions.quoteChar,
					improper, lineBuffer.reserve(width), offsLine, width - count);

			if (improper) {
				// a quoted value goes on over the line breaks
				byte[] breaks = new byte[count];
				source.seek(offset - count);
				source.readBytes(breaks, 0, count);
				lineBuffer.write(breaks, 0, count);
			}
		} while (improper);
		return total;
	}
}
