/*
 * Maps a delimited or fixed-width text file onto fixed-length binary records, each ending in a
 * flag byte that marks a row with no values. The constructor finds a byte order mark and charset,
 * skips leading comment lines, picks a field separator by sampling rows, reads the header row, and
 * builds or checks the column list, optionally inferring column types through fillTable. On reads,
 * buildRow or parseRow split a line into inclusive byte ranges and quote positions through
 * parseQuotedRange and its RowSpan helpers. fetchRows, fillRow or formatRow then turn those ranges
 * into values or record bytes. On writes, writeRecords turns records back into text through
 * prepareCell and appendCell, rewriting a row in place when it fits and appending it otherwise.
 * Parsed rows are cached by record offset in rowCache, and the code indexes rows through
 * readRowsUpTo or ensureRows before it reads their entries with readIndexEntry.
 */
package com.valsalia.sql.text;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.LobStore;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.concurrent.LocalFile;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.BooleanHolder;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteConverter;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.EmptyArrays;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntHolder;
import com.dorlafen.global.IntList;
import com.dorlafen.global.LongHolder;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.PathList;
import com.dorlafen.json.parse.JsonParser;
import com.valsalia.graph.RowWriter;
import com.valsalia.sql.ColumnSpec;
import com.valsalia.sql.DbfTable;
import com.valsalia.sql.ResultStore;
import com.valsalia.xml.XmlUtils;

import java.sql.SQLException;

/**
 * Every field travels as an inclusive byte range into the current row buffer, where a range whose
 * start is greater than its end is an empty field; a field that has a quote-position list still
 * holds its quotes and must go through appendEscaped before it is decoded.
 */
class CsvTable extends IndexedTextReader implements RowEvaluator, Runnable {
	/**
	 * Format options: autoWidth turns quote and conversion errors into warnings, ansiCharset turns
	 * on the XML character check for text values, and lineWidth sets how many rows the sampling
	 * loops read.
	 */
	private TextFormatOptions settings2;
	/**
	 * When true, any single byte that StringUtil.isLineBreak accepts ends a line, both in
	 * readChunk and when appendCell decides on quoting, instead of a match on the full lineBreak
	 * bytes.
	 */
	private boolean utf8;
	/**
	 * Encoded line break; its length is also the smallest room a record needs for its trailing
	 * break, as recordWidth returns.
	 */
	private byte[] lineBreak;
	protected byte[] fieldSeparator;
	private final byte[] quoteChar;
	/**
	 * Copied from the hasHeader option; appendCell uses it to quote any value longer than 15 bytes
	 * whose last byte is a digit.
	 */
	private final boolean quoteDigits;
	private byte[] spaceBytes;
	/**
	 * Cap on the line-break bytes counted for one record. The constructor lowers it by the break
	 * length, so a two-byte break gives 253. readChunk stops absorbing blank lines at this count,
	 * and writeRecords clamps the stored record length to it.
	 */
	private int rowLimit = 255;
	protected String charsetName;
	protected String encoding;
	/**
	 * Starting type candidates for every column in fillTable; a column gets a chosen type only
	 * when its list has shrunk below these seven entries.
	 */
	private static final int[] unquotedTypes = { 4, -5, 2, 91, 92, 93, -7 };
	/**
	 * Reused by every fetchRows call; fetchRows is synchronized, so only one call moves it at a
	 * time.
	 */
	private TextReadState pageCursor = null;
	/**
	 * Row where the width scan in evaluate stopped, so that a later call continues from the next
	 * row instead of rescanning.
	 */
	private long lastRow = 0;
	/**
	 * Fixed-width ranges are the same for every row, so buildRow builds them once and shares them.
	 */
	private RowBuffer fixedRowCache;
	/**
	 * True until the first appended row has made sure the data ends with a line break.
	 */
	private boolean headerPending = true;
	/**
	 * Set by writeRecords to the row number after the current last row when an updated row no
	 * longer fits and is appended.
	 */
	protected long overflowPos;

	/**
	 * Splits length bytes of data from offset into field ranges and per-field quote positions, and
	 * returns whether the bytes end inside an open quoted field. When continued is true, the first
	 * bytes extend the last range instead of starting a new one. A quote opens a field only as its
	 * first bytes, and a doubled quote stays inside the value. After a closing quote only spaces
	 * may follow, then a separator or the end; anything else throws.
	 */
	private boolean parseFields(PathList ranges, RowWriter quotes, byte[] separator,
			byte[] quote, boolean continued, byte[] data, int offset,
			int length) throws SQLException {
		// Nothing to scan, so the incoming quote state is returned unchanged.
		if (length == 0)
			return continued;
		boolean inQuote = continued;
		int start = offset;
		int index = 0;
		while (index < length) {
			if (TextFormatOptions.matchesAt(separator, data, offset
					+ index, length - index)) {
				if (!inQuote) {
					if (continued) {
						// A continued field was already added as the last range by the previous
						// chunk, so only its end moves here.
						ranges.get(ranges.size() - 1)[1] = offset + index - 1;
						continued = false;
					} else
						ranges.add(start, offset + index - 1);
					// The next field starts after the separator; index lands on the separator's
					// last byte, so the loop's increment steps past it.
					start = offset + index + separator.length;
					index += separator.length - 1;
				}
			} else if ((quote != null)
					&& (TextFormatOptions.matchesAt(quote, data, offset
							+ index, length - index))) {
				// The opening quote starts the field's list under its future range index. Later
				// quotes inside the value, the first of each doubled pair and the closing one, are
				// added to the same list, whose index is one lower once a continued field is
				// already in ranges.
				if (inQuote) {
					if (continued)
						quotes.get(ranges.size() - 1).add(offset + index);
					else
						quotes.get(ranges.size()).add(offset + index);
				} else
					quotes.add(ranges.size(), offset + index);
				index += quote.length - 1;
				if (inQuote) {
					// Steps past the quote and any spaces to see what follows it: another quote
					// means a doubled quote, and a separator closes the field.
					index++;
					int spaces = 0;
					while ((index < length)
							&& (TextFormatOptions.matchesAt(spaceBytes, data,
									offset + index, length - index))) {
						spaces += spaceBytes.length;
						index += spaceBytes.length;
					}
					if (index < length) {
						if (TextFormatOptions.matchesAt(quote, data, offset
								+ index, length - index)) {
							index += quote.length - 1;
						} else if (TextFormatOptions.matchesAt(separator, data,
								offset + index, length - index)) {
							if (continued) {
								// The range ends at the closing quote's last byte and leaves out
								// the spaces counted after it, so appendEscaped finds the quote at
								// the range end.
								ranges.get(ranges.size() - 1)[1] = offset + index - 1 - spaces;
								continued = false;
							} else
								ranges.add(start, offset + index - 1 - spaces);
							start = offset + index + separator.length;
							index += separator.length - 1;
							inQuote = false;
						} else
							throwQuoteError(this, ranges, quote,
									data, offset + index);
					} else {
						if (continued) {
							ranges.get(ranges.size() - 1)[1] = offset + index - 1 - spaces;
							continued = false;
						} else
							ranges.add(start, offset + index - 1 - spaces);
						// At the end of the data the quoted field closes, and start is set to the
						// end so that the tail check below adds no second range.
						start = offset + index;
						inQuote = false;
					}
				} else if (start + quote.length - 1 == offset + index)
					inQuote = true;
				else
					throw ExceptionFactory
							.error("quote character " + ByteConverter.decode(quote, this.charsetName)
									+ " can't exist in data, which doesn't begined with quote character.",
									28678);
			}
			index++;
		}

		// After the scan, a range is still owed for a field with bytes left, or for an empty last
		// field when the data ends with a separator. For example a,b, yields ranges for a and b
		// and then an empty range that starts past the end.
		if ((start < offset + length)
				|| ((start == offset + length)
						&& (!continued) && (TextFormatOptions.matchesAt(separator, data,
										offset + length - separator.length,
										separator.length))))
			if (continued) {
				ranges.get(ranges.size() - 1)[1] = offset + index - 1;
			} else {
				ranges.add(start, offset + length - 1);
			}
		return inQuote;
	}

	/**
	 * Follows the same splitting rules as parseFields, with two differences. A stray quote inside
	 * an unquoted field becomes a warning when autoWidth is set, and scanning goes past it. The
	 * error for a bad byte after a closing quote is thrown inline.
	 */
	private boolean parseQuotedFields(PathList ranges, RowWriter quotes, byte[] separator,
			byte[] quote, boolean continued, byte[] data, int offset,
			int length) throws SQLException {
		boolean inQuote = continued;
		if (length == 0)
			return inQuote;
		int start = offset;
		int index = 0;
		while (index < length) {
			byte current = data[offset + index];
			if (TextFormatOptions.matchesAt(separator, data, offset
					+ index, length - index)) {
				if (!inQuote) {
					if (continued) {
						ranges.get(ranges.size() - 1)[1] = offset + index - 1;
						continued = false;
					} else {
						ranges.add(start, offset + index - 1);
					}
					start = offset + index + separator.length;
					index += separator.length - 1;
				}
			} else if ((quote != null)
					&& (TextFormatOptions.matchesAt(quote, data, offset
							+ index, length - index))) {
				if (inQuote) {
					if (continued)
						quotes.get(ranges.size() - 1).add(offset + index);
					else
						quotes.get(ranges.size()).add(offset + index);
				} else {
					quotes.add(ranges.size(), offset + index);
				}
				index += quote.length - 1;
				if (inQuote) {
					index++;
					int spaces = 0;
					while ((index < length)
							&& (TextFormatOptions.matchesAt(spaceBytes, data,
									offset + index, length - index))) {
						spaces += spaceBytes.length;
						index += spaceBytes.length;
					}
					if (index < length) {
						byte next = data[offset + index];
						if (TextFormatOptions.matchesAt(quote, data, offset
								+ index, length - index)) {
							index += quote.length - 1;
						} else {
							if (TextFormatOptions.matchesAt(separator, data,
									offset + index, length - index)) {
								if (continued) {
									ranges.get(ranges.size() - 1)[1] = offset + index - 1 - spaces;
									continued = false;
								} else
									ranges.add(start, offset + index - 1 - spaces);
								start = offset + index + separator.length;
								index += separator.length - 1;
								inQuote = false;
							} else {
								// The quoted text runs from the start of the last range, or from
								// the buffer start when there is no range yet, up to the offending
								// byte.
								int rowStart = ranges.size() > 0 ? ranges.get(ranges.size() - 1)[0]
										: 0;
								String str = new String(data, rowStart, offset + index + 1
										- rowStart);
								throw ExceptionFactory.error(
										"character " + (char) (next & 0xFF) + " can't follow "
												+ "quote character "
												+ ByteConverter.decode(quote, this.charsetName)
												+ " while data is begined with quote character. Data: "
												+ str, 28678);
							}
						}
					} else {
						if (continued) {
							ranges.get(ranges.size() - 1)[1] = offset + index - 1 - spaces;
							continued = false;
						} else
							ranges.add(start, offset + index - 1 - spaces);
						start = offset + index;
						inQuote = false;
					}
				} else if (start + quote.length - 1 == offset + index) {
					inQuote = true;
				} else {
					String str = "quote character "
							+ ByteConverter.decode(quote, this.charsetName)
							+ " can't exist in data, which doesn't begined with quote character.";
					if (!this.settings2.autoWidth)
						throw ExceptionFactory.error(str, 28678);
					addWarning(ExceptionFactory.warning(str, 786694));

					// In autoWidth mode the quote bytes are skipped, and the loop's own increment
					// then moves one byte past them.
					index += quote.length;
				}
			}

			index++;
		}
		if ((start < offset + length)
				|| ((start == offset + length)
						&& (!continued) && (TextFormatOptions.matchesAt(separator, data,
										offset + length - separator.length,
										separator.length))))
			if (continued) {
				ranges.get(ranges.size() - 1)[1] = offset + index - 1;
			} else {
				ranges.add(start, offset + length - 1);
			}
		return inQuote;
	}

	/**
	 * The splitter that buildRow and parseRow use. It keeps the rules of parseFields, but holds
	 * the scan state in a RowSpan: hasQuote tracks an open quoted field, hasEscape marks that the
	 * first field continues the last range, and both start from continued.
	 */
	private static boolean parseQuotedRange(CsvTable table,
			PathList ranges, RowWriter quotes, byte[] separator,
			byte[] quote, boolean continued, byte[] data, int offset,
			int length) throws SQLException {
		if (length == 0)
			return continued;
		RowSpan span = new RowSpan(continued, continued, offset, length);
		scanQuoteRange(table, span, ranges, quotes, separator,
				quote, data);
		finishField(span, ranges, separator, data);
		// An open quote at the end tells parseRow to join the next line to this field.
		return span.hasQuote;
	}

	/**
	 * Walks the span byte by byte; endField and handleQuote may move currentOffset forward to the
	 * last byte they used, and the increment here steps past it.
	 */
	private static void scanQuoteRange(CsvTable table,
			RowSpan span, PathList ranges, RowWriter quotes, byte[] separator,
			byte[] quote, byte[] data) throws SQLException {
		while (span.currentOffset < span.endOffset) {
			if (matchAt(separator, data, span))
				endField(span, ranges, separator);
			else if ((quote != null)
					&& (matchAt(quote, data, span)))
				handleQuote(table, span, ranges, quotes, separator,
						quote, data);
			span.currentOffset += 1;
		}
	}

	/**
	 * Adds the range still owed after the scan: either the trailing bytes of an unfinished field
	 * or an empty last field after a final separator. For a continued field only the end moves. A
	 * quoted field that runs to the end is added here, so that parseRow's next line can extend it
	 * as the last range.
	 */
	private static void finishField(RowSpan span, PathList ranges,
			byte[] separator, byte[] data) throws SQLException {
		if ((span.startOffset < span.endOffset)
				|| ((span.startOffset == span.endOffset)
						&& (!span.hasEscape) && (TextFormatOptions.matchesAt(
								separator, data, span.endOffset
										- separator.length, separator.length))))
			if (span.hasEscape) {
				ranges.get(ranges.size() - 1)[1] = span.currentOffset - 1;
				span.hasEscape = false;
			} else {
				ranges.add(span.startOffset, span.endOffset - 1);
			}
	}

	/**
	 * A separator inside an open quote is part of the value and is ignored; otherwise it closes
	 * the current field, and the next field starts after it.
	 */
	private static void endField(RowSpan span, PathList ranges,
			byte[] separator) throws SQLException {
		if (!span.hasQuote) {
			if (span.hasEscape) {
				ranges.get(ranges.size() - 1)[1] = span.currentOffset - 1;
				span.hasEscape = false;
			} else {
				ranges.add(span.startOffset, span.currentOffset - 1);
			}
			span.startOffset = (span.currentOffset + separator.length);
			span.currentOffset += separator.length - 1;
		}
	}

	/**
	 * Records a quote position and updates the quote state under the same rules as parseFields;
	 * when autoWidth is set, a stray quote in an unquoted field becomes a warning instead of an
	 * error.
	 */
	private static void handleQuote(CsvTable table,
			RowSpan span, PathList ranges, RowWriter quotes, byte[] separator,
			byte[] quote, byte[] data) throws SQLException {
		if (span.hasQuote) {
			if (span.hasEscape)
				quotes.get(ranges.size() - 1)
						.add(span.currentOffset);
			else
				quotes.get(ranges.size())
						.add(span.currentOffset);
		} else {
			// An opening quote starts a new list for the field that is about to be added, so its
			// index is the current range count.
			quotes.add(ranges.size(), span.currentOffset);
		}

		span.currentOffset += quote.length - 1;
		if (span.hasQuote) {
			span.currentOffset += 1;
			int spaces = 0;
			while ((span.currentOffset < span.endOffset)
					&& (matchAt(table.spaceBytes, data, span))) {
				spaces += table.spaceBytes.length;
				span.currentOffset += table.spaceBytes.length;
			}
			if (span.currentOffset < span.endOffset) {
				// A second quote right after the first is a doubled quote, and the field stays
				// open.
				if (matchAt(quote, data, span)) {
					span.currentOffset += quote.length - 1;
				} else if (matchAt(separator, data, span)) {
					if (span.hasEscape) {
						ranges.get(ranges.size() - 1)[1] = span.currentOffset - 1 - spaces;
						span.hasEscape = false;
					} else {
						ranges.add(span.startOffset, span.currentOffset - 1 - spaces);
					}
					span.startOffset = (span.currentOffset + separator.length);
					span.currentOffset += separator.length - 1;
					span.hasQuote = false;
				} else {
					reportQuoteError(table, ranges,
							quote, data, span.currentOffset, span);
				}
			} else {
				// The span ended right after the closing quote, so the field closes at the span
				// end.
				if (span.hasEscape) {
					ranges.get(ranges.size() - 1)[1] = span.currentOffset - 1 - spaces;
					span.hasEscape = false;
				} else {
					ranges.add(span.startOffset, span.currentOffset - 1 - spaces);
				}
				span.startOffset = span.currentOffset;
				span.hasQuote = false;
			}
		} else if (span.startOffset + quote.length - 1 == span.currentOffset) {
			span.hasQuote = true;
		} else {
			String str = "quote character " + ByteConverter.decode(quote, table.charsetName)
					+ " can't exist in data, which doesn't begined with quote character.";
			if (!table.settings2.autoWidth)
				throw ExceptionFactory.error(str, 28678);
			table.addWarning(ExceptionFactory.warning(str, 786694));

			// on the last column the rest of the line is taken as it is
			if ((table.header.columns != null)
					&& (table.header.columns.length == ranges.size() + 1))
				span.currentOffset = span.endOffset;
		}
	}

	/**
	 * One-byte patterns are compared without a bounds check, so callers call this only while
	 * currentOffset is below endOffset; longer patterns also need that many bytes left before
	 * endOffset.
	 */
	private static boolean matchAt(byte[] pattern, byte[] data,
			RowSpan span) {
		switch (pattern.length) {
		case 1:
			return data[span.currentOffset] == pattern[0];

		default:
			if (span.endOffset - span.currentOffset >= pattern.length) {
				for (int j = 0; j < pattern.length; j++)
					if (data[(span.currentOffset + j)] != pattern[j])
						return false;
				return true;
			}

			return false;
		}
	}

	/**
	 * Throws for a byte other than a quote or separator after a closing quote; the message shows
	 * the text from the start of the last range, or from index 0 when there is no range, through
	 * the offending byte.
	 */
	private static void throwQuoteError(CsvTable table,
			PathList ranges, byte[] quote,
			byte[] data, int position) throws SQLException {
		int i = ranges.size() > 0 ? ranges.get(ranges.size() - 1)[0] : 0;
		String str = new String(data, i, position + 1 - i);
		throw ExceptionFactory.error("character " + (char) (data[position] & 0xFF)
				+ " can't follow " + "quote character "
				+ ByteConverter.decode(quote, table.charsetName)
				+ " while data is begined with quote character. Data: " + str, 28678);
	}

	/**
	 * Builds the same message as throwQuoteError. In autoWidth mode it only adds a warning and
	 * closes the quote. On the last header column, scanning jumps to the span end so that the rest
	 * of the line stays in this field; otherwise it skips the quote length.
	 */
	private static void reportQuoteError(CsvTable table,
			PathList ranges, byte[] quote,
			byte[] data, int position, RowSpan span) throws SQLException {
		int i = ranges.size() > 0 ? ranges.get(ranges.size() - 1)[0] : 0;
		String str1 = new String(data, i, position + 1 - i);
		String str2 = "character " + (char) (data[position] & 0xFF) + " can't follow "
				+ "quote character "
				+ ByteConverter.decode(quote, table.charsetName)
				+ " while data is begined with quote character. Data: " + str1;
		if (table.settings2.autoWidth) {
			table.addWarning(ExceptionFactory.warning(str2, 786694));
			if ((table.header.columns != null)
					&& (table.header.columns.length == ranges.size() + 1))
				span.currentOffset = span.endOffset;
			else
				span.currentOffset += quote.length;
			span.hasQuote = false;
			return;
		}
		throw ExceptionFactory.error(str2, 28678);
	}

	/**
	 * Smallest number of trailing bytes a record must keep for its line break; writeRecords
	 * appends a row when less room is left.
	 */
	protected int recordWidth() {
		return this.lineBreak.length;
	}

	protected CsvTable(FileHandle file, FileObject fileObject,
			TextTableInfo info, LobStore context, int openMode,
			int lockMode, ConnectOptions options, boolean skipTypeScan)
			throws SQLException {
		super(file, info, context, options);
		this.settings2 = info.formatOptions;
		this.encoding = options.encoding;
		// fieldIndex acts as the byte offset where row reading starts; the byte order mark, the
		// comment lines and, with readOnly, the header line are added to it below.
		info.fieldIndex = 0;

		byte[] bom = new byte[4];
		file.read(0L, bom);

		// The charset named by a recognized byte order mark replaces the connection encoding.
		int bomType = StringUtil.detectBom(bom);
		if (bomType >= 0) {
			byte[] bomBytes = StringUtil.bomBytes(bomType);
			if (bomBytes != null)
				info.fieldIndex += bomBytes.length;
			this.encoding = (this.charsetName = StringUtil.bomCharset(bomType));
		}

		this.utf8 = (StringUtil.isUniversal(this.settings2.formatName)) && ((this.charsetName == null) || (this.charsetName
				.equals("UTF-8")));

		// The line break comes from the formatName option and the quote from formatValue, both
		// encoded in the file's charset.
		this.lineBreak = ByteConverter.encode(this.settings2.formatName,
				this.charsetName == null ? options.encoding : this.charsetName);
		this.rowLimit -= this.lineBreak.length;
		this.quoteChar = ByteConverter.encode(this.settings2.formatValue,
				this.charsetName == null ? options.encoding : this.charsetName);
		this.quoteDigits = this.settings2.hasHeader;
		this.spaceBytes = ByteConverter.encode(" ",
				this.charsetName == null ? options.encoding : this.charsetName);
		// codePage serves as the number of leading comment lines; reading starts after the last of
		// them, and finding fewer lines is an error.
		if (this.settings2.codePage > 0) {
			// skip the predefined comment lines
			int found = 0;
			int position = info.fieldIndex;
			ByteBuilder lineBuffer = new ByteBuilder(100);
			byte[] readBuffer = new byte[512];
			int read;
			while ((read = file.readLine(position, lineBuffer, readBuffer)) > 0) {
				position += read;
				found++;
				if (found == this.settings2.codePage)
					break;
			}
			if (found < this.settings2.codePage)
				throw ExceptionFactory.error("Failed to find predefined comment", 139264);
			info.fieldIndex = position;
		}

		this.pageCursor = new TextReadState(info);

		int separatorIndex = 0;
		// With more than one candidate in columnNames, each candidate is tried as the separator
		// over up to lineWidth rows, where 0 means 10000 and a negative value means 100.
		if (this.settings2.columnNames.length > 1) {
			int sampleRows = this.settings2.lineWidth;
			if (sampleRows == 0)
				sampleRows = 10000;
			else if (sampleRows < 0)
				sampleRows = 100;
			separatorIndex = -1;
			int bestColumns = -1;
			int bestRows = -1;
			int bestMatches = -1;
			openIndex();

			// try every candidate separator and keep the one giving the most consistent column count
			TextReadState probe = new TextReadState(info);
			for (int candidate = 0; candidate < this.settings2.columnNames.length; candidate++) {
				// buildRow splits with this.fieldSeparator, so the candidate is stored in that
				// field before its rows are parsed.
				this.fieldSeparator = ByteConverter
						.encode(this.settings2.columnNames[candidate],
								this.charsetName == null ? options.encoding : this.charsetName);
				probe.position = 1L;
				int columns = -1;

				int rows = 0;
				int matches = 0;
				boolean failed = false;
				// The first row sets the expected column count, and later rows that match it are
				// counted. Once more than 20 sampled rows have missed that count, a mismatching
				// row ends the sample. A parse error marks the candidate failed without stopping
				// the loop.
				while (rows < sampleRows) {
					try {
						readRowsUpTo(probe.position);
						if (!readIndexEntry(probe))
							break;
						RowBuffer row = buildRow(probe);
						if (columns < 0)
							columns = row.buffer.size();
						else if (row.buffer.size() == columns) {
							matches++;
						} else if (rows - matches > 20) {
							break;
						}
					} catch (Exception e) {
						failed = true;
					}
					rows++;
					probe.position += 1L;
				}
				// A candidate that parsed cleanly wins if no candidate is chosen yet. Otherwise it
				// needs more matching rows, or equal matches with more than one column, and also
				// either every row matched or more columns than the best. For rows a,b then 1,2
				// then 3,4, a comma gives 2 columns with 2 matches; a semicolon tried next gives 1
				// column with 2 matches and is not taken.
				if ((!failed)
						&& ((separatorIndex < 0) || ((matches > bestMatches) || ((matches == bestMatches) && (columns > 1)))
								&& ((rows == matches) || (columns > bestColumns)))) {
					separatorIndex = candidate;
					bestColumns = columns;
					bestRows = rows;
					bestMatches = matches;
				}
				openIndex();
			}
			if (separatorIndex < 0) {
				throw ExceptionFactory.error("Failed to detect seperator for " + fileObject.getPath(),
						139264);
			}
		}
		// Index 0 when only one candidate exists.
		this.fieldSeparator = ByteConverter.encode(this.settings2.columnNames[separatorIndex],
				this.charsetName == null ? options.encoding : this.charsetName);

		// For a local file, an existing writable sibling named CSVINDEX is touched, or failing
		// that one named csi.
		if ((fileObject instanceof LocalFile)) {
			FileObject indexFileObject = fileObject.sibling("CSVINDEX");
			if (((indexFileObject instanceof LocalFile))
					&& (indexFileObject.exists()) &&
					(indexFileObject
							.isWritable())) {
				indexFileObject.touch();
			} else {
				indexFileObject = fileObject.sibling("csi");
				if (((indexFileObject instanceof LocalFile))
						&& (indexFileObject.exists())
						&& (indexFileObject.isWritable())) {
					indexFileObject.touch();
				}
			}
		}
		if (!info.readOnly) {
			openIndex();
		}

		RowBuffer header = null;

		TextReadState cursor = new TextReadState(info);

		String[] names = null;

		// The header row is read when no columns are defined or when readOnly is set. With
		// readOnly it is parsed straight from the start offset; otherwise it is read as indexed
		// row 1.
		if ((info.columns == null) || (info.readOnly)) {
			if (info.readOnly) {
				header = parseRow(info.fieldIndex, cursor);
			} else {
				cursor.position = 1L;
				readRowsUpTo(cursor.position);
				readIndexEntry(cursor);
				header = buildRow(cursor);
			}
			// After parseRow, cursor.fieldCount counts all bytes consumed, blank lines included,
			// and here it is cut to the row text plus one break. So for id,name followed by two
			// CRLF pairs, 11 becomes 9 and the blank line is left for the data. In UTF-8 mode, a
			// row consumed with a single break byte keeps a one-byte break.
			int breakLength = this.lineBreak.length;
			if ((this.utf8) && (breakLength == 2)
					&& (cursor.fieldCount - 1 == cursor.rowBuffer.length()))
				breakLength = 1;
			if (cursor.fieldCount + breakLength > cursor.rowBuffer.length())
				cursor.fieldCount = (cursor.rowBuffer.length() + breakLength);
			int headerLength = cursor.fieldCount;

			names = new String[header.buffer.size()];
			// Names are filled only in readOnly mode; otherwise the array keeps its size, which is
			// used below as the column count, and holds nulls.
			for (int column = 0; column < names.length; column++)
				if (info.readOnly) {
					int[] range = header.buffer.get(column);
					IntList escapes = header.writer.get(column);
					if (escapes == null) {
						if (range[0] <= range[1])
							names[column] = StringUtil.decode(cursor.rowBuffer.reserve(0),
									range[0], range[1] - range[0] + 1, this.encoding);
					} else {
						cursor.quoteBuffer.reset();
						appendEscaped(cursor.quoteBuffer,
								cursor.rowBuffer.reserve(0), range, escapes);
						if (cursor.quoteBuffer.length() > 0)
							names[column] = StringUtil.decode(cursor.quoteBuffer.reserve(0), 0,
									cursor.quoteBuffer.length(), this.encoding);
					}
					if (names[column] != null)
						names[column] = names[column].trim();
					else
						names[column] = "";
				}
			// The start offset moves past the header line before openIndex is called again.
			if (info.readOnly) {
				info.fieldIndex += headerLength;
				openIndex();
			}
		}
		boolean stuffedMode = info.stuffedMode;
		if (names != null) {
			// Without predefined columns, every column is generated from a default spec, and
			// stuffedMode is cleared so the type scan below can run.
			if (info.columns == null) {
				stuffedMode = false;
				int columnCount = names.length;
				// An empty header leaves the count to the columnCount option and clears readOnly,
				// so the generated names column1, column2 and so on are used.
				if (columnCount == 0) {
					columnCount = this.settings2.columnCount;
					info.readOnly = false;
				}
				// delimiterIndex decides how the count grows. A positive value scans rows 1 up to
				// one below it, 0 scans every row, and a negative value fixes the count at its
				// negation. The widest row wins, so a header of 3 names and a row of 5 fields give
				// 5 columns.
				int scanRows = this.settings2.delimiterIndex;
				if (scanRows >= 0) {
					if (scanRows == 0)
						scanRows = Integer.MAX_VALUE;
					cursor.position = 1L;
					while (cursor.position < scanRows) {
						readRowsUpTo(cursor.position);
						if (!readIndexEntry(cursor))
							break;
						if (cursor.fieldCount > 0) {
							RowBuffer row = buildRow(cursor);
							if (columnCount < row.buffer.size())
								columnCount = row.buffer.size();
						}
						cursor.position += 1L;
					}
				} else {
					columnCount = -scanRows;
				}
				info.rowCount = columnCount;
				info.columns = new Column[columnCount];
				// lineNumber sums the column widths into the record length, with each column's
				// offset being the sum before it; one more byte is added at the end for the row
				// flag.
				info.lineNumber = 0;
				ColumnSpec spec = new ColumnSpec(-1, 20, 0, null);
				for (int column = 0; column < info.columns.length; column++) {
					if ((info.readOnly) && (column < names.length))
						spec.setName(names[column]);
					else
						spec.setName("column" + (column + 1));
					info.columns[column] = new Column(spec, info,
							this.encoding);
					info.columns[column].setPosition(column);
					info.columns[column].offset = info.lineNumber;
					info.lineNumber += info.columns[column].getLength();
				}
				info.stuffed = true;
				info.lineNumber += 1;
			} else if ((info.readOnly) && (stuffedMode)
					&& (header != null)
					&& (info.columns.length != header.buffer.size())) {
				// With predefined columns and a header of a different width, the names are lined
				// up case-insensitively, looking one entry ahead on either side, to describe the
				// difference in a warning. For a header a, x, b against columns a, b, it reports x
				// as missed before column b.
				StringBuffer message = new StringBuffer("Found "
						+ header.buffer.size()
						+ " column names in csv header of " + file
						+ ", but the predefined table information has "
						+ info.columns.length + " columns.");
				int nameIndex = 0;
				int columnIndex = 0;
				while ((nameIndex < names.length) && (columnIndex < info.columns.length))
					if (info.columns[columnIndex].getName().equalsIgnoreCase(names[nameIndex])) {
						nameIndex++;
						columnIndex++;
					} else {
						if ((nameIndex < names.length - 1)
								&& (info.columns[columnIndex].getName().equalsIgnoreCase(names[(nameIndex + 1)]))) {
							message.append(" Missed column " + names[nameIndex]
									+ " before column" + info.columns[columnIndex].getName() + ".");
							nameIndex++;
							continue;
						}
						if ((columnIndex < info.columns.length - 1)
								&& (info.columns[(columnIndex + 1)].getName().equalsIgnoreCase(names[nameIndex]))) {
							message
									.append(" Inserted column " + info.columns[columnIndex].getName()
											+ " before column" + info.columns[(columnIndex + 1)].getName() + ".");
							columnIndex++;
						} else {
							message.append(" Replaced column " + names[nameIndex]
									+ " with column" + info.columns[columnIndex].getName() + ".");
							nameIndex++;
							columnIndex++;
						}
					}
				while (nameIndex < names.length) {
					message.append(" Missed column " + names[nameIndex] + ".");
					nameIndex++;
				}
				while (columnIndex < info.columns.length) {
					message.append(" Appended column " + info.columns[columnIndex].getName()
							+ ".");
					columnIndex++;
				}
				addWarning(ExceptionFactory.warning(message.toString(), 172032));
			}
		}
		// Types are inferred only when the scan is not skipped, not already filled and lineWidth
		// is not negative; stuffedMode then records that the scan has run.
		if ((!skipTypeScan) && (!stuffedMode) && (this.settings2.lineWidth >= 0)) {
			fillTable(cursor, this.encoding);
			info.stuffedMode = true;
		}
	}

	/**
	 * Scans the data rows to derive the type and width of every column.
	 * 
	 * @param cursor
	 * @param charset
	 * @throws SQLException
	 */
	private void fillTable(TextReadState cursor, String charset) throws SQLException {
		// lineWidth limits the rows scanned, and 0 scans all of them.
		int forLimit = this.settings2.lineWidth;
		if (forLimit == 0) {
			forLimit = 2147483646;
		}
		IntList[] candidates = IntList.createArray(this.header.columns.length, 6);

		for (int i = 0; i < candidates.length; i++)
			candidates[i].addAll(unquotedTypes);

		// Widths are tracked only in full-scan mode, where scanDecimalType records them in a
		// two-entry array per column.
		int[][] sizes = this.settings2.lineWidth == 0 ? new int[this.header.columns.length][2]
				: (int[][]) null;

		cursor.position = 1L;
		while (cursor.position <= forLimit) {
			readRowsUpTo(cursor.position);
			if (!readIndexEntry(cursor))
				break;
			if (cursor.fieldCount > 0) {
				RowBuffer row = buildRow(cursor);

				int k;

				// Fields past the defined columns are ignored, and a short row only checks the
				// columns it has.
				if (this.header.columns.length <= row.buffer.size())
					k = this.header.columns.length;
				else
					k = row.buffer.size();
				for (int m = 0; m < k; m++) { // 对每字段分别计算
					int[] range = row.buffer.get(m); // 取得当前字段的开始索引和最后索引
					IntList escapes = row.writer.get(m);
					if (escapes == null) {
						if (range[0] <= range[1])
							if (sizes == null) {
								DbfTable.validateTypeCandidates(candidates[m],
										StringUtil.decode(cursor.rowBuffer.reserve(0), range[0],
												range[1] - range[0] + 1, charset),
										charset, this.header);
							} else {
								DbfTable.scanDecimalType(candidates[m], sizes[m],
										range[1] - range[0] + 1,
										StringUtil.decode(cursor.rowBuffer.reserve(0), range[0],
												range[1] - range[0] + 1, charset),
										charset, this.header);
							}
					} else {
						// A quoted value empties the column's candidate list, so the column cannot
						// get an inferred type; its unescaped text is still passed on so that
						// widths are recorded.
						if (candidates[m].size() > 0) {
							candidates[m].clear();
						}
						cursor.quoteBuffer.reset();

						appendEscaped(cursor.quoteBuffer,
								cursor.rowBuffer.reserve(0), range, escapes);
						if (cursor.quoteBuffer.length() > 0) {
							String str = StringUtil.decode(cursor.quoteBuffer.reserve(0), 0,
									cursor.quoteBuffer.length(), charset);
							if (sizes == null) {
								DbfTable.validateTypeCandidates(candidates[m], str, charset,
										this.header);
							} else {
								DbfTable.scanDecimalType(candidates[m], sizes[m],
										cursor.quoteBuffer.length(), str, charset, this.header);
							}
						}
					}
				}
			}

			cursor.position += 1;
		}

		// 根据预定义字段类型赋予字段长度以得到最终的字段长度
		this.header.lineNumber = 0;
		for (int j = 0; j < this.header.columns.length; j++) {
			Column column = this.header.columns[j];
			column.offset = this.header.lineNumber;
			// A list that shrank but is not empty gives the chosen type. An untouched or emptied
			// list keeps the default type, unless full-scan widths show data, which gives type 12
			// with those widths.
			if ((candidates[j].size() > 0)
					&& (candidates[j].size() < unquotedTypes.length))
				Column.applySqlType(
						column,
						DbfTable.chooseType(candidates[j], false),
						sizes == null ? (int[]) null : sizes[j], this.header);
			else if ((sizes != null) && (sizes[j][0] > 0)) {
				Column.applySqlType(column, 12, sizes[j],
						this.header);
			}
			this.header.lineNumber += column.getLength();

		}

		this.header.stuffed = true;
		this.header.lineNumber += 1;
	}

	protected boolean ignoresParseErrors() {
		return (this.settings2.autoWidth) || (this.settings2.ansiCharset);
	}

	/**
	 * Indexes rows up to the largest int value. A failure is kept as a warning, and unless
	 * autoWidth or ansiCharset is set it is also printed to standard error, except when dataLength
	 * throws a NullPointerException. ignoreErrors is cleared in every case.
	 */
	public void run() {
		try {
			readRowsUpTo(2147483647L);
		} catch (SQLException e) {
			addWarning(ExceptionFactory.toWarning(e));
			if ((!this.settings2.autoWidth) && (!this.settings2.ansiCharset)) {
				try {
					dataLength();
					System.err.println(e);
				} catch (NullPointerException npe) {
				} catch (SQLException e1) {
					System.err.println(e);
				}
			}
		} finally {
			this.ignoreErrors = false;
		}
	}

	/**
	 * Returns a display width for the column, held in its index field. Types -4, -3, -1 and 12
	 * count as variable and are re-measured while lastRow is below 2147483646; other types are
	 * measured only while their width is negative. A scan reads up to lineWidth rows: 0 means all
	 * rows for variable columns and 32767 otherwise, and a negative value means 32767. It keeps
	 * each column's longest raw or unescaped value, stops quietly on errors, and gives 20 to any
	 * column still at 0.
	 */
	public synchronized int evaluate(Column column) {
		int variableLength = 0;
		switch (column.sqlType()) {
		case -4:
		case -3:
		case -1:
		case 12:
			variableLength = 1;
		}

		if ((column.index < 0) || ((variableLength != 0) && (this.lastRow < 2147483646L))) {
			// The first scan resets every column's width to 0 so that the maxima start fresh.
			if (this.lastRow == 0L) {
				for (int k = 0; k < this.header.columns.length; k++) {
					this.header.columns[k].index = 0;
				}
			}
			TextReadState cursor = new TextReadState(this.header);
			try {
				int sampleRows = this.settings2.lineWidth;
				if (sampleRows == 0)
					sampleRows = variableLength != 0 ? 2147483646 : 32767;
				else if (sampleRows < 0)
					sampleRows = 32767;
				ensureRows(sampleRows);

				// The scan resumes after the last measured row.
				cursor.position = (this.lastRow + 1L);
				while ((cursor.position <= this.rowCount) && (readIndexEntry(cursor))) {
					if (cursor.fieldCount > 0) {
						RowBuffer row = buildRow(cursor);

						int count;

						if (this.header.columns.length <= row.buffer.size())
							count = this.header.columns.length;
						else
							count = row.buffer.size();
						for (int n = 0; n < count; n++) {
							int[] range = row.buffer.get(n);
							IntList escapes = row.writer.get(n);
							if (escapes == null) {
								if (range[0] <= range[1]) {
									int width = range[1] - range[0] + 1;
									if (width > this.header.columns[n].index)
										this.header.columns[n].index = width;
								}
							} else {
								cursor.quoteBuffer.reset();
								appendEscaped(cursor.quoteBuffer,
										cursor.rowBuffer.reserve(0), range, escapes);

								if (cursor.quoteBuffer.length() > 0) {
									int width = cursor.quoteBuffer.length();
									if (width > this.header.columns[n].index)
										this.header.columns[n].index = width;
								}
							}
						}
					}
					cursor.position += 1L;
				}
			} catch (SQLException e) {
			} catch (NullPointerException e) {
			}
			this.lastRow = (cursor.position <= this.rowCount ? cursor.position : this.rowCount);
			for (int i = 0; i < this.header.columns.length; i++)
				if (this.header.columns[i].index == 0)
					this.header.columns[i].index = 20;
		}
		return column.index;
	}

	/**
	 * Loads up to limit rows, starting at row number start, into store, using store.getMode() as
	 * the count of rows stored so far. Each row's number is saved with setLong before flush, and
	 * the loop ends early when readIndexEntry has no entry for the position.
	 */
	protected synchronized void fetchRows(long start, int limit, ResultStore store,
			Column[] columns, int flags, String charset) throws SQLException {
		TextReadState cursor = this.pageCursor;
		store.setMode(0);

		cursor.position = start;
		while (store.getMode() < limit) {
			if (!readIndexEntry(cursor))
				break;
			if (cursor.fieldCount > 0) {
				RowBuffer row = buildRow(cursor);
				fillRow(store, store.getMode(), cursor, row,
						columns, flags, charset);
			} else {
				// An empty record only gets the no-values flag in its last record byte.
				store.getBlock(store.getMode())[(this.header.lineNumber - 1)] = 42;
			}
			store.setLong(store.getMode(), cursor.position);
			store.flush();
			cursor.position += 1L;
		}
	}

	/**
	 * Fills one result row. Raw fields are converted with convertValue, and quoted ones are
	 * unescaped first; columns the row lacks are set to null up to store.getLimit().
	 */
	private void fillRow(ResultStore store, int rowIndex, TextReadState cursor,
			RowBuffer row, Column[] columns, int flags,
			String charset) throws SQLException {
		int i;
		if (this.header.columns.length <= row.buffer.size())
			i = this.header.columns.length;
		else
			i = row.buffer.size();
		boolean blank = true;
		for (int j = 0; j < i; j++) {
			int[] range = row.buffer.get(j);
			IntList escapes = row.writer.get(j);
			if (escapes == null) {
				if (range[0] <= range[1]) {
					blank = false;
					store.setPair(rowIndex, j,
							convertValue(cursor.rowBuffer.reserve(0),
									range[0], range[1] - range[0] + 1, cursor,
									columns[j], this.settings2, flags, charset));
				} else {
					store.setPair(rowIndex, j, null);
				}
			} else {
				cursor.quoteBuffer.reset();
				appendEscaped(cursor.quoteBuffer,
						cursor.rowBuffer.reserve(0), range, escapes);
				if (cursor.quoteBuffer.length() > 0) {
					blank = false;
					store.setPair(rowIndex, j,
							convertValue(cursor.quoteBuffer.reserve(0),
									0, cursor.quoteBuffer.length(), cursor, columns[j],
									this.settings2, flags, charset));
				} else {
					// An empty quoted value stays null when bit 0x20 of flags is set; otherwise
					// binary types get an empty byte array and character types an empty string.
					store.setPair(rowIndex, j, null);
					if ((flags & 0x20) == 0)
						switch (columns[j].sqlType()) {
						case -4:
						case -3:
						case -2:
						case 2004:
							store.setPair(rowIndex, j, EmptyArrays.BINARY);
							break;
						case -1:
						case 1:
						case 12:
						case 2005:
							store.setPair(rowIndex, j, "");
							break;
						}
				}
			}
		}
		// The flag is 42 when no field had a value and 32 otherwise, the same flag that formatRow
		// sets.
		store.getBlock(rowIndex)[(this.header.lineNumber - 1)] = (blank ? (byte) 42
				: 32);
		for (int k = i; k < store.getLimit(); k++)
			store.setPair(rowIndex, k, null);
	}

	/**
	 * Check for XML compatible
	 */
	private boolean checkXmlValue(String value, TextReadState cursor,
			Column column) throws SQLException {
		// Adds a warning naming the row and column and returns true at the first character outside
		// tab, line feed, carriage return and the ranges 32 to 55295 and 57344 to 65533; null or
		// valid text returns false.
		if (value != null) {
			for (int i = 0; i < value.length(); i++) {
				char ch = value.charAt(i);
				if (((ch < ' ') || (ch > 55295)) && ((ch < 57344) || (ch > 65533))
						&& ((ch < 65536) || (ch > 1114111)) && (ch != '\t')
						&& (ch != '\n') && (ch != '\r')) {
					addWarning(ExceptionFactory.warning("Value "
							+ value + "(row " + cursor.position + ", column "
							+ column.getName() + ") is invalid XML.", 786694));

					return true;
				}
			}
		}

		return false;
	}

	private Object convertValue(byte[] data, int start,
			int length, TextReadState cursor, Column column,
			TextFormatOptions options, int flags, String charset)
			throws SQLException {
		byte[] buf;
		// LOB columns work on a copy of the bytes. The copy is returned raw for types -4 and 2004,
		// and for -1 and 2005 unless the XML check fails. JSON, array and XML types are parsed,
		// and other LOB types go through ByteConverter.toObject.
		if (column.isLob()) {
			buf = ArgumentUtil.copyRange(data, start, length);
			switch (column.sqlType()) {
			case -4:
			case 2004:
				break;
			case -1:
			case 2005:
				if (options.ansiCharset && checkXmlValue(ByteConverter.decode(buf, charset), cursor, column))
					return null;
				break;
			case 1132:
			case 1133:
			case 1134:
				return JsonParser.parse(ByteConverter.decode(buf, charset), false, false);
			case 2003:
				return com.valsalia.country.Operators.castToArray(null, buf, false, charset);
			case 2009: {
				String text = ByteConverter.decode(buf, charset);
				if (text != null)
					return XmlUtils.parseValue(text, null);
				return null;
			}
			default:
				return ByteConverter.toObject(buf);
			}
			return buf;
		}

		// Numeric types are parsed directly, and the rest go through Column.toObject; a parse
		// failure becomes a warning and null in autoWidth mode and an error otherwise.
		try {
			switch (column.sqlType()) {
			case -5:
				return ByteConverter.toLong(
						ArgumentUtil.copyRange(data, start, length), charset);
			case 1:
			case 12:
				if (options.ansiCharset
						&& checkXmlValue(ByteConverter.decode(
								ArgumentUtil.copyRange(data, start, length), charset),
								cursor, column))
					return null;
				break;
			case 2:
			case 3:
				return ByteConverter.toDecimal(
						ArgumentUtil.copyRange(data, start, length), charset,
						this.header.decimalFormatSymbols);
			case 4:
				return ByteConverter.toInteger(
						ArgumentUtil.copyRange(data, start, length), charset);
			case 7:
				return ByteConverter.toFloat(
						ArgumentUtil.copyRange(data, start, length), charset);
			case 8:
				return ByteConverter.toDouble(
						ArgumentUtil.copyRange(data, start, length), charset,
						this.header.decimalFormatSymbols);
			}
			return Column.toObject(data, start, length, column, flags,
					charset);
		} catch (SQLException e) {
			String message = "Value " + StringUtil.decode(data, start, length, charset)
					+ "(row " + cursor.position + ", column " + column.getDisplayName()
					+ ") is not " + column.typeName() + " type";

			if (options.autoWidth) {
				addWarning(ExceptionFactory.warning(message, 786694));

				return null;
			}
			throw ExceptionFactory.error(message, 139264);
		}
	}

	/**
	 * Loads the record's raw bytes into cursor.rowBuffer on every call, even when rowCache already
	 * holds the parsed row, because the cached RowBuffer only stores offsets into those bytes.
	 */
	protected RowBuffer buildRow(TextReadState cursor) throws SQLException {
		readIndexBytes(cursor.baseOffset, cursor.rowBuffer
				.reserve(cursor.fieldCount), 0, cursor.fieldCount);
		RowBuffer result = (RowBuffer) this.rowCache
				.get(cursor.baseOffset);
		if (result == null) {
			if (this.fieldSeparator == null) {
				// 固定宽度
				if (cursor.fieldCount != this.header.lineNumber) {
					throw ExceptionFactory.error(
							"Failed to read a correct row for FixedLength file.", 28678);
				}
				// The ranges are the column widths laid end to end, so widths 3 and 5 give ranges
				// 0 to 2 and 3 to 7.
				if (this.fixedRowCache == null) {
					this.fixedRowCache = new RowBuffer(this.header);
					int pos = 0;
					for (int i = 0; i < this.header.columns.length; i++) {
						this.fixedRowCache.buffer.add(pos, pos
								+ this.header.columns[i].getLength() - 1);
						pos += this.header.columns[i].getLength();
					}
				}
				result = this.fixedRowCache;
			} else {
				result = new RowBuffer(this.header);
				// Each record read through the index must hold a whole row, so ending inside a
				// quote is reported as an internal error.
				if (parseQuotedRange(this, result.buffer, result.writer,
						this.fieldSeparator, this.quoteChar, false,
						cursor.rowBuffer.reserve(cursor.fieldCount), 0,
						cursor.fieldCount)) {
					throw ExceptionFactory.error("Inner error when read data from "
							+ cursor.baseOffset + " to "
							+ (cursor.baseOffset + cursor.fieldCount), 393216);
				}
			}
			this.rowCache.put(cursor.baseOffset, result);

		}
		return result;
	}

	/**
	 * Writes one parsed row into a fixed-length record at data[position]. Each field goes through
	 * writeCell at its column offset, an empty field gets the column's default bytes, and the last
	 * byte gets the no-values flag.
	 */
	protected void formatRow(byte[] data, int position, TextReadState cursor,
			RowBuffer row) throws SQLException {
		int i;

		if (this.header.columns.length <= row.buffer.size())
			i = this.header.columns.length;
		else
			i = row.buffer.size();
		boolean blank = true;
		for (int j = 0; j < i; j++) {
			int[] range = row.buffer.get(j);
			IntList escapes = row.writer.get(j);
			int width = range[1] - range[0] + 1;
			if (escapes == null) {
				if (width >= 1) {
					blank = false;
					writeCell(data, position, cursor, this.header.columns[j],
							cursor.rowBuffer.reserve(0), range[0], width,
							this.settings2.fixedLength);
				} else {
					System.arraycopy(this.header.columns[j].bytes, 0, data, position
							+ this.header.columns[j].offset, this.header.columns[j].bytes.length);
				}
			} else {
				cursor.quoteBuffer.reset();
				appendEscaped(cursor.quoteBuffer, cursor.rowBuffer
						.reserve(0), range, escapes);
				if (cursor.quoteBuffer.length() > 0) {
					blank = false;
					// With fixedLength set, a quoted value whose unescaped length is the raw width
					// less two quote lengths is written from the record bytes with inPlace
					// set. A long LOB then refers to its offset in the text file instead of being
					// copied.
					if ((this.settings2.fixedLength)
							&& (cursor.quoteBuffer.length() == width
									- (this.quoteChar.length << 1))) {
						// With a one-byte quote, "abc" has width 5 and unescapes to 3 bytes, so
						// bytes 1 to 3 of the range are used. "a""b" has width 6 but unescapes to
						// 3 bytes rather than 4, so the unescaped copy is written.
						writeCell(data, position, cursor,
								this.header.columns[j], cursor.rowBuffer
										.reserve(0), range[0] + this.quoteChar.length, width
										- (this.quoteChar.length << 1), true);
					} else {
						writeCell(data, position, cursor,
								this.header.columns[j], cursor.quoteBuffer
										.reserve(0), 0, cursor.quoteBuffer.length(),
								false);
					}
				} else {
					// An empty quoted value gets the default bytes plus a 32 marker. For LOB types
					// the marker sits after the kind byte, where prepareCell reads a zero kind
					// followed by 32 back as an empty value rather than null.
					System.arraycopy(this.header.columns[j].bytes, 0, data, position
							+ this.header.columns[j].offset, this.header.columns[j].bytes.length);
					switch (this.header.columns[j].sqlType()) {
					case -4:
					case -1:
					case 2004:
					case 2005:
						data[(position + this.header.columns[j].offset + 1)] = 32;
						break;
					case 1:
					case 12:
						data[(position + this.header.columns[j].offset)] = 32;
						break;
					}
				}
			}
		}
		data[(position + this.header.lineNumber - 1)] = (blank ? (byte) 42
				: 32);
	}

	/**
	 * Encodes one value into the record at its column offset. A LOB cell starts with a kind byte:
	 * 0 for an empty value, 1 to 19 for that many inline bytes, -1 for an 8-byte file offset plus
	 * a 4-byte length that prepareCell reads back from the text file, and 20 for a 4-byte block
	 * number in dataFile. Other types are copied as bytes, or parsed and written as values, with
	 * parse failures handled as in convertValue.
	 */
	private void writeCell(byte[] data, int position, TextReadState cursor, Column column,
			byte[] source, int start, int length, boolean inPlace)
			throws SQLException {
		int i = position + column.offset;
		// In ansiCharset mode, text that fails the XML check is written with zero length.
		if (this.settings2.ansiCharset) {
			switch (column.sqlType()) {
			case -1:
			case 1:
			case 12:
			case 2005:
				if (checkXmlValue(StringUtil.decode(source, start,
						length, this.charsetName), cursor, column)) {
					length = 0;
				}
			}
		}

		if (column.isLob()) {
			if (length == 0) {
				data[i] = 0;
				data[(i + 1)] = source[start];
			} else if (length < 20) {
				data[i] = (byte) length;
				ArgumentUtil.copy(source, start, data, i + 1,
						length);
			} else if (inPlace) {
				data[i] = -1;
				ByteCodec.write(cursor.baseOffset + start, data, i + 1, 8);
				ByteCodec.write(length, data, i + 9, 4);
			} else {
				int block = this.dataFile.store(column.sqlType(),
						source, start, length, false, 10000);
				data[i] = 20;
				ByteCodec.write(block, data, i + 1, 4);
			}
		} else {
			switch (column.sqlType()) {
			case -3:
			case -2:
			case 1:
			case 2:
			case 3:
			case 12:
				Column.writeBytes(data, i, column.getLength(), column, source,
						start, length);
				break;
			default:
				Object obj;
				try {
					switch (column.sqlType()) {
					case -5:
						obj = ByteConverter.toLong(
								ArgumentUtil.copyRange(source, start, length),
								null);
						break;
					case 2:
					case 3:
						obj = ByteConverter.toDecimal(
								ArgumentUtil.copyRange(data, i, length), null,
								this.header.decimalFormatSymbols);
						break;
					case 4:
						obj = ByteConverter.toInteger(
								ArgumentUtil.copyRange(source, start, length),
								null);
						break;
					case 7:
						obj = ByteConverter.toFloat(
								ArgumentUtil.copyRange(source, start, length),
								null);
						break;
					case 8:
						obj = ByteConverter.toDouble(
								ArgumentUtil.copyRange(source, start, length),
								null, this.header.decimalFormatSymbols);
						break;
					default:
						obj = Column.toObject(source, start,
								length, column, 64, null);
					}
				} catch (SQLException e) {
					String str = "Value "
							+ StringUtil.decode(source, start, length, null) + "(row "
							+ cursor.position + ", column " + column.getName() + ") is not "
							+ column.typeName() + " type";
					if (!this.settings2.autoWidth) {
						throw ExceptionFactory.error(str, 139264);
					}
					addWarning(ExceptionFactory.warning(str, 786694));

					obj = null;
				}
				Column.writeValue(data, i, column.getLength(), column, obj, null);
			}
		}
	}

	/**
	 * Writes byteCount / lineNumber fixed-length records back as text rows, starting at row
	 * readCursor.position and moving one row per record. A row flagged 42 is blanked, and the
	 * others are rebuilt with prepareCell and separators. An existing row is overwritten when its
	 * old room still holds the new text plus a line break; otherwise its old bytes become padding
	 * and line breaks, and the text is appended at the file end.
	 */
	public void writeRecords(byte[] data, int offset, int byteCount)
			throws SQLException {
		int rows = byteCount / this.header.lineNumber;
		// Rows are indexed to the file end first, so the last row and an appended row's number
		// are exact.
		ensureRows(Integer.MAX_VALUE - 1);

		for (int j = 0; j < rows; j++) {
			int update = 0;
			int append = 0;
			int skipData = 0;
			if (data[(offset + j * this.header.lineNumber + this.header.lineNumber - 1)] == 42) {
				skipData = 1;
				update = 1;
			} else {
				this.readCursor.rowBuffer.reset();
				int rowOffset = offset + j * this.header.lineNumber;
				int lastCol = this.header.columns.length - 1;
				// Columns count as generated when their count equals the columnCount option and
				// the last one is named column followed by that count.
				if ((this.settings2.columnCount == this.header.columns.length)
						&& (this.header.columns[(this.header.columns.length - 1)].getName().equals("column"
								+ this.header.columns.length))) {
					// trailing blank generated columns are not written
					Column column;
					while (lastCol >= 0) {
						column = this.header.columns[lastCol];
						if (!Column.isBlank(data, rowOffset + column.offset,
								column.getLength(), column))
							break;
						lastCol--;
					}
				}
				Column colj;
				for (int col0 = 0; col0 <= lastCol; col0++) {
					colj = this.header.columns[col0];
					prepareCell(data, rowOffset + colj.offset, colj.getLength(),
							this.readCursor, colj);
					// No separator follows the last written column.
					if ((this.fieldSeparator != null) && (col0 < lastCol))
						this.readCursor.rowBuffer.write(this.fieldSeparator);
				}
			}
			if (readIndexEntry(this.readCursor)) {
				update = 1;
				// recordLength becomes the room left after the new text: the old text plus the old
				// break bytes, minus the new length. Old abc with CRLF and new ab leave 3 bytes;
				// new abcd leaves only 1, under the 2 that a break needs.
				this.readCursor.recordLength = (this.readCursor.fieldCount
						+ this.readCursor.recordLength - this.readCursor.rowBuffer.length());

				if (this.readCursor.recordLength < this.recordWidth()) {
					// The last row may grow into the file end, so the shortfall is added to
					// byteOffset.
					if (this.readCursor.position == this.rowCount) {
						this.byteOffset += (long) (this.recordWidth()
								- this.readCursor.recordLength);
						this.readCursor.recordLength = this.recordWidth();
					} else if (this.readCursor.recordLength + this.readCursor.rowBuffer.length()
							- this.readCursor.fieldCount == this.rowLimit) {
						// The old break count reached the rowLimit cap, so the true room is
						// measured up to the next row's start offset.
						this.readCursor.position += 1L;
						readIndexEntry(this.readCursor);
						long l = this.readCursor.baseOffset;
						this.readCursor.position -= 1L;
						readIndexEntry(this.readCursor);
						this.readCursor.recordLength = ((int) (l - this.readCursor.baseOffset) - this.readCursor.rowBuffer
								.length());
					}
				}
				this.readCursor.fieldCount = this.readCursor.rowBuffer.length();
				// Still too short, so the old bytes are blanked and the row is appended.
				if (this.readCursor.recordLength < this.recordWidth()) {
					skipData = 1;
					append = 1;
					this.overflowPos = (this.rowCount + 1L);
				}
			} else {
				append = 1;
			}
			if (update != 0) {
				this.rowCache.remove(this.readCursor.baseOffset);
				try {
					this.handle.seek(this.readCursor.baseOffset);
					if (skipData == 0) {
						this.handle.write(this.readCursor.rowBuffer
								.array(), 0, this.readCursor.fieldCount);
					} else {
						// A blanked row turns its whole old length into padding and breaks.
						this.readCursor.recordLength = (this.readCursor.fieldCount + this.readCursor.recordLength);
						this.readCursor.fieldCount = 0;
					}
					int i1;
					// With a one-byte break the whole room is filled with breaks. With a longer
					// break, the remainder that no whole break fits is filled first, with the
					// break's leading bytes in UTF-8 mode or with spaces otherwise, and then whole
					// breaks follow. Three bytes of room with CRLF give one filler byte and one
					// CRLF.
					if (this.lineBreak.length == 1) {
						for (i1 = 0; i1 < this.readCursor.recordLength; i1++) {
							this.handle.write(this.lineBreak, 0, 1);
						}
					} else {
						i1 = this.readCursor.recordLength % this.lineBreak.length;
						if (i1 != 0) {
							if (this.utf8) {
								this.handle.write(this.lineBreak, 0, i1);
							} else {
								ByteBuilder padding = new ByteBuilder(i1);
								byte[] space;
								if (" ".equals(this.fieldSeparator))
									space = this.fieldSeparator;
								else
									space = ByteConverter
											.encode(" ", this.charsetName);
								for (int i2 = 0; i2 < i1; i2++) {
									padding.write(space);
								}
								if (i1 % space.length != 0) {
									throw ExceptionFactory.error(
											"Don't know how to stuff empty data row:(", 139264);
								}
								padding.setLength(i1);

								this.handle.write(padding.array(), 0, i1);
							}
						}
						for (int i2 = this.readCursor.recordLength / this.lineBreak.length; i2 > 0; i2--) {
							this.handle.write(this.lineBreak, 0, this.lineBreak.length);
						}
					}
				} catch (Throwable e) {
					throw e;
				}

				// Matches the cap that readChunk applies, so the stored length never exceeds
				// rowLimit.
				if (this.readCursor.recordLength > this.rowLimit)
					this.readCursor.recordLength = this.rowLimit;

				writeIndexEntry(this.readCursor.position, this.readCursor);
			}
			if (append != 0) {
				// Before the first append to a file that has rows, or no rows with readOnly set,
				// the data is made to end with a line break. With index content, a 0 in the index
				// file's last byte causes a break to be written at the data end and that byte to
				// be set to the break length. Without index content, the last data byte is checked
				// against the break bytes.
				if ((this.headerPending) && ((this.rowCount > 0L) || ((this.rowCount == 0L) && (this.header.readOnly)))) {
					if (this.indexFile.length() > 0L) {
						this.indexFile.read(this.indexFile.length() - 1L,
								this.readCursor.trailerBytes, 0, 1);
						if (this.readCursor.trailerBytes[0] == 0) {
							writeIndexBytes(dataLength(), this.lineBreak, 0,
									this.lineBreak.length);
							this.readCursor.trailerBytes[0] = ((byte) this.lineBreak.length);
							this.indexFile.write(this.indexFile.length() - 1L,
									this.readCursor.trailerBytes, 0, 1);

							this.byteOffset += (long) this.lineBreak.length;
						}
					} else {
						long l = dataLength();
						// 针对已有CSV文件，保存时追加
						readIndexBytes(l - 1L, this.readCursor.trailerBytes, 0, 1);
						if (ArgumentUtil.indexOf(this.lineBreak, this.readCursor.trailerBytes[0]) < 0) {
							writeIndexBytes(l, this.lineBreak, 0, this.lineBreak.length);
							this.byteOffset += (long) this.lineBreak.length;
						}
					}
					this.headerPending = false;
				}
				// The new row goes at the data end as its text plus one break, and gets index
				// entry rowCount + 1.
				this.readCursor.baseOffset = dataLength();
				this.readCursor.fieldCount = this.readCursor.rowBuffer.length();
				this.readCursor.recordLength = 0;
				writeIndexBytes(this.readCursor.baseOffset, this.readCursor.rowBuffer
						.reserve(this.readCursor.fieldCount), 0, this.readCursor.fieldCount);
				writeIndexBytes(this.readCursor.baseOffset + this.readCursor.fieldCount,
						this.lineBreak, 0, this.lineBreak.length);
				this.readCursor.recordLength = this.lineBreak.length;
				writeIndexEntry(this.rowCount + 1L, this.readCursor);
			}

			this.readCursor.position += 1L;
		}
	}

	/**
	 * prepareCell uses this to load LOB values that writeCell left in the text file.
	 */
	protected byte[] readBytes(long position, int length) throws SQLException {
		byte[] ret = new byte[length];
		readIndexBytes(position, ret, 0, length);
		return ret;
	}

	/**
	 * Appends one fixed-length cell to cursor.rowBuffer as text; a blank cell adds nothing, which
	 * leaves an empty field. LOBs are read back by their kind byte as writeCell stored them, and
	 * other types are trimmed or reformatted before appendCell.
	 */
	private void prepareCell(byte[] data, int offset, int byteCount,
			TextReadState cursor, Column column) throws SQLException {
		if (!Column.isBlank(data, offset, byteCount, column)) {
			if (column.isLob()) {
				byte kind = data[offset];
				byte[] value;
				if (kind == 0) {
					// A zero kind followed by 32 is an empty value; any other zero kind is null
					// and adds nothing.
					if (data[(offset + 1)] == 32)
						value = EmptyArrays.BYTES;
					else
						value = null;
				} else if ((kind < 20) && (kind > 0))
					value = ArgumentUtil.copyRange(data, offset + 1, data[offset]);
				else if (kind < 0) {
					value = readBytes(ByteCodec.readLong(data, offset + 1,
							8), ByteCodec.readInt(data, offset + 9, 4));
				} else {
					int block = ByteCodec.readInt(data, offset + 1, 4);
					value = this.dataFile.load(block);
				}
				if (value != null)
					appendCell(value, 0, value.length, cursor);
			} else {
				switch (column.sqlType()) {
				case -3:
				case 12: {
					// Trailing pad bytes are cut: spaces for type 12 and zeros for type -3.
					byte pad = (byte) (column.sqlType() == 12 ? 32 : 0);
					for (int m = byteCount - 1; m >= 0; m--) {
						if (data[(offset + m)] != pad) {
							byteCount = m + 1;
							break;
						}
					}
					break;
				}
				case -2:
				case 1:
					break;
				case 2:
				case 3:
					while ((byteCount > 0) && (data[offset] == 32)) {
						offset++;
						byteCount--;
					}
					while ((byteCount > 0) && (data[(offset + byteCount - 1)] == 32))
						byteCount--;
					break;
				case 91:
				case 92:
				case 93:
					// A date or time value that does not convert is written empty; a valid one
					// keeps its record bytes.
					if (Column.toObject(data, offset, byteCount, column, 64,
							null) == null)
						byteCount = 0;
					break;
				// Other types are converted to an object and encoded again, with number types
				// going through toString first.
				default: {
					Object obj = Column.toObject(data, offset, byteCount, column, 64,
							null);
					if (obj != null)
						switch (column.sqlType()) {
						case -5:
						case 2:
						case 4:
						case 7:
						case 8:
							obj = obj.toString();
						}
					data = ByteConverter.encodeValue(obj, null);
					offset = 0;
					byteCount = data == null ? 0 : data.length;
				}
				}
				appendCell(data, offset, byteCount, cursor);
			}
		}
	}

	/**
	 * Appends a value to cursor.rowBuffer and wraps it in quotes when it holds the quote, the
	 * separator or a line break, or, with quoteDigits, when it is longer than 15 bytes and ends in
	 * a digit. Each quote in the value is doubled, so a,"b with a comma separator becomes "a,""b".
	 */
	private void appendCell(byte[] data, int start, int length,
			TextReadState cursor) throws SQLException {
		boolean quoted = false;

		cursor.quoteBuffer.reset();

		if ((this.quoteDigits) && (length > 15)
				&& (Character.isDigit((char) data[(start + length - 1)])))
			quoted = true;
		for (int i3 = 0; i3 < length; i3++) {
			byte current = data[(start + i3)];
			if ((this.quoteChar != null)
					&& (TextFormatOptions.matchesAt(this.quoteChar, data, start + i3, length - i3))) {
				cursor.quoteBuffer.write(this.quoteChar);
				i3 += this.quoteChar.length - 1;
				quoted = true;
			} else if ((this.fieldSeparator != null) && (!quoted)) {
				if ((TextFormatOptions.matchesAt(this.fieldSeparator, data,
						start + i3, length - i3))) {
					quoted = true;
				} else if (this.utf8) {
					quoted = StringUtil.isLineBreak(current);
				} else if (current == this.lineBreak[0])
					if (this.lineBreak.length == 1)
						quoted = true;
					else if (i3 + this.lineBreak.length - 1 < length) {
						quoted = true;
						for (int i6 = 1; i6 < this.lineBreak.length; i6++)
							if (data[(start + i3 + i6)] != this.lineBreak[i6]) {
								quoted = false;
								break;
							}
					}
			}
			cursor.quoteBuffer.append(current);
		}
		if (quoted) {
			if (this.quoteChar == null) {
				throw ExceptionFactory
						.error("Hasn't defined quote character, but has a value need to be quoted",
								139264);
			}
			cursor.rowBuffer.write(this.quoteChar);
		}
		cursor.rowBuffer.write(cursor.quoteBuffer.reserve(0), 0,
				cursor.quoteBuffer.length());
		if (quoted)
			cursor.rowBuffer.write(this.quoteChar);
	}

	/**
	 * Copies a quoted field without its enclosing quotes and with each doubled quote reduced to
	 * one. The escape list holds the opening quote, the first quote of each doubled pair and the
	 * closing quote. So for "a""b" at offsets 0 to 5 with escapes 0, 2 and 5, it copies a from
	 * offset 1 and then "b from offset 3, which gives a"b.
	 */
	private void appendEscaped(ByteBuilder target,
			byte[] data, int[] range, IntList escapes) {
		int i = range[0] + this.quoteChar.length - 1;
		for (int k = 0; k < escapes.size(); k++) {
			target.write(data, i, escapes.get(k) - i);
			i = escapes.get(k) + this.quoteChar.length;
		}
		target.write(data, i, range[1] - i + 1);
	}

	/**
	 * Parses one row straight from the file at position and reads further lines while a quoted
	 * field stays open. cursor.fieldCount ends as the total bytes consumed, and rowBuffer holds
	 * the row text plus only those line breaks that fell inside quotes.
	 */
	protected RowBuffer parseRow(long position, TextReadState cursor)
			throws SQLException {
		cursor.rowBuffer.reset();
		RowBuffer row = new RowBuffer(this.header);
		boolean inQuote = false;
		cursor.fieldCount = 0;
		do {

			int j = cursor.rowBuffer.length();
			int k = readRecords(position, cursor.rowBuffer, 0, false,
					this.lineBreak);
			position += (long) k;

			cursor.fieldCount += k;
			// No more data: an open quote is an error; otherwise the row parsed so far is
			// returned.
			if (k == 0) {
				if (inQuote)
					throw ExceptionFactory.error("quote character "
							+ ByteConverter.decode(this.quoteChar, this.charsetName)
							+ " doesn't end while data is begined with quote character.", 28678);

				return row;
			}
			// n is the number of break bytes that were consumed but not buffered.
			int n = k - (cursor.rowBuffer.length() - j);
			if (this.fieldSeparator == null) {
				// A fixed-width row must be exactly the record length, not counting its break.
				if (k - n != this.header.lineNumber) {
					throw ExceptionFactory.error(
							"Failed to read a correct row for FixedLength file.", 28678);
				}
				int i = j;
				for (int m = 0; m < this.header.columns.length; m++) {
					row.buffer.add(i, i
							+ this.header.columns[m].getLength() - 1);
					i += this.header.columns[m].getLength();
				}
			} else {
				// Only the new line's text is scanned, with inQuote as the continued state, so a
				// field opened on an earlier line is extended.
				inQuote = parseQuotedRange(this, row.buffer,
						row.writer, this.fieldSeparator, this.quoteChar, inQuote, cursor.rowBuffer
								.reserve(k), j, k - n);
				// The breaks that ended this line belong to the quoted value, so they are read
				// back and appended before the next line. For a,"x then y" on two lines, the value
				// becomes x, a break, then y.
				if (inQuote) {
					readIndexBytes(position - n, cursor.rowBuffer
							.reserve(cursor.rowBuffer.length() + n), cursor.rowBuffer
							.length(), n);
					cursor.rowBuffer.setLength(cursor.rowBuffer.length() + n);
				}
			}
		} while (inQuote);
		return row;
	}

	/**
	 * Reads one line from position into buffer through repeated readChunk calls until a chunk ends
	 * the line, and returns the bytes consumed, breaks included.
	 */
	private int readRecords(long position, ByteBuilder buffer, int breakCount,
			boolean afterBreak, byte[] lineBreakBytes)
			throws SQLException {
		LongHolder nextPosition = new LongHolder();
		nextPosition.set(position);

		BooleanHolder lastWasBreak = new BooleanHolder();
		lastWasBreak.set(afterBreak);

		IntHolder breakLength = new IntHolder(breakCount);
		int i = 0;
		do {
			i += readChunk(nextPosition, buffer, breakLength, lastWasBreak,
					lineBreakBytes);
		} while (nextPosition.get() >= 0L);
		return i;
	}

	/**
	 * Reads one chunk at the position held by {@code nextPosition} and appends
	 * the bytes of the current line to {@code buffer}. When the line goes on
	 * past the chunk, the holders are updated so that the next call continues it.
	 * 
	 * @return the number of bytes consumed, line breaks included
	 * @throws SQLException
	 */
	private int readChunk(LongHolder nextPosition, ByteBuilder buffer, IntHolder breakLength,
			BooleanHolder lastWasBreak, byte[] lineBreakBytes) throws SQLException {
		long offset = nextPosition.get();
		boolean bool = lastWasBreak.get();
		int n = buffer.length();
		int sByteLimit = 8192;
		// Chunks end on 512-byte boundaries: at offset 1000 it asks for 8192 - 488 = 7704 bytes,
		// which ends at 8704.
		int i = sByteLimit - (int) (offset % 512L);
		byte[] chunk = buffer.reserve(n + i);
		int j = readIndexBytes(offset, chunk, n, i);

		// A negative read means there is no data at the offset.
		if (j < 0) {
			return 0;
		}

		int i1 = breakLength.get();
		int i2 = n;
		int i3 = n + j - 1;

		while (n <= i3) {
			boolean bool2;
			if (utf8) {
				bool2 = StringUtil.isLineBreak(chunk[n]);
			} else {
				bool2 = chunk[n] == this.lineBreak[0];

				if ((bool2) && (this.lineBreak.length != 1)) {
					// A multi-byte break cut off by the chunk end is not taken as a break after a
					// short, final read; after a full read the line ends before the break's first
					// byte.
					if (n + this.lineBreak.length - 1 > i3) {
						if (j < i) {
							bool2 = false;
						} else {
							n--;
							i3 = n;
							break;
						}
					} else {
						for (int i5 = 1; i5 < this.lineBreak.length; i5++) {
							if (chunk[(n + i5)] != this.lineBreak[i5]) {
								bool2 = false;
								break;
							}
						}
						if (bool2)
							n += this.lineBreak.length - 1;
					}
				}
			}
			// After a break, the first other byte ends the line, so a run of breaks, that is blank
			// lines, is consumed with the row. For ab, CRLF, cd, 4 bytes are consumed and ab is
			// buffered.
			if ((bool) && (!bool2)) {
				n--;
				break;
			}
			if (bool2) {
				i1 += (this.utf8 ? 1 : this.lineBreak.length);

				// The break count stops at rowLimit.
				if (i1 >= this.rowLimit) {
					break;
				}
			}
			bool = bool2;
			n++;
		}

		int i4 = n + 1 - i2;
		if (n > i3) {
			i4--;
		}
		// Break bytes counted in this chunk are left out of the buffer.
		buffer.write(chunk, i2, i4 - (i1 - breakLength.get()));
		nextPosition.set(-1L);

		// Only a full read that the scan ran all the way through continues at the next offset,
		// carrying the break count and the last-break state.
		if ((n > i3) && (j == i)) {
			nextPosition.set(offset + j);
			breakLength.set(i1);
			lastWasBreak.set(bool);
		}

		return i4;
	}
}
