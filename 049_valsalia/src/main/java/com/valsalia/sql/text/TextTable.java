/*
 * Presents a delimited or fixed-length text file as a sequence of fixed-width binary records, so
 * that callers can seek, read and write it by record position. Rows are located lazily. scanRows
 * reads one logical row, continuing over line ends inside quotes. ensureRowsScanned then stores
 * that row's offset, length and terminator count in an index kept in a BlockCache, and seekRow
 * loads them back into rowOffset, rowLength and trailingLength. read and readRows parse the
 * current row with splitFields and convert each field into its column's slot or value, while write
 * turns record bytes back into a text line and either rewrites it in the old row's span or appends
 * it. lineBuffer, fieldRanges, quoteRanges, valueBuffer and the current-row fields are scratch
 * state shared by these methods, and each method refills them before use; the constructor must run
 * first to set headerSize, the columns and an empty index.
 */
package com.valsalia.sql.text;

import com.valsalia.collection.PositionLists;
import com.valsalia.util.IndexRanges;
import com.valsalia.concurrent.AbstractDataFile;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.AsyncWorker;
import com.valsalia.concurrent.BlockCache;
import com.valsalia.concurrent.BufferedFileBase;
import com.valsalia.concurrent.FileDataSource;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.concurrent.LobStore;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BatchResult;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.CallArgs;
import com.valsalia.global.CharUtil;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.ByteBlock;
import com.valsalia.sql.common.HashUtil;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;

/**
 * Row numbers are 1-based throughout; row 0 stands for the bytes before the first row, which seek
 * and read hand back as raw file bytes.
 */
class TextTable extends BufferedFileBase
implements ColumnWidthProvider
{
	/**
	 * Row the next read or write works on; seek, read, readRows and write advance it, and warning
	 * messages quote it.
	 */
	private int currentRow;
	/**
	 * rowOffset, rowLength and trailingLength describe the row last loaded by seekRow: its file
	 * offset, its stored byte count and its terminator byte count; write changes them before
	 * rewriting the row's index entry.
	 */
	private long rowOffset;
	private int rowLength;
	/**
	 * A rewritten row can grow this to pad out its old span, and it must fit in the single index
	 * byte reserved for it.
	 */
	private int trailingLength;
	
	/**
	 * Entry i is 8 bytes (4-byte offset, 3-byte length, 1-byte trailing count) before
	 * indexBoundary and 12 bytes (8-byte offset) from it on, so offsets past the int range still
	 * fit; indexBuffer is sized for the larger entry.
	 */
	private BlockCache indexFile = null;
	// offset of the first row that hasn't been scanned
	private long nextOffset;
	// rows that have been scanned to indexFile
	private int rowsScanned;
	// first row whose index entry holds a long offset
	private int indexBoundary;
	// a buffer to store offsets before it's being written to indexFile
	private byte[] indexBuffer = new byte[12];
	
	/**
	 * Shared table definition holding columns, format, headerSize, recordSize and each column's
	 * sizeHint slot offset; the constructor and loadColumns fill it in, and every record
	 * conversion reads it.
	 */
	private CsvTableState tableDef = null;

	/**
	 * Single-worker queue that flush waits on; close sets it to null, which flush then reports as
	 * a closed file.
	 */
	private AsyncWorker asyncWriter = null;
	
	private CsvFormat format;
	/**
	 * The bytes readLine treats as line ends; the constructor widens any CR or LF terminator to
	 * CRLF.
	 */
	private byte[] lineTerminator;
	/**
	 * Holds LOB values that are too long to inline and are not referenced in place; their slots
	 * store its integer id.
	 */
	private LobStore lobStore = null;
	/**
	 * Template record that is copied into each record before parsing and used for blank rows; it
	 * must be set through setRowBuffer before read, readRows or write use it, and passing it to
	 * write blanks a row.
	 */
	private byte[] rowBuffer = null;
	
	/**
	 * lineBuffer holds the current row's bytes, fieldRanges the inclusive start and end offsets of
	 * its fields within lineBuffer, quoteRanges the quote byte positions per field, and
	 * valueBuffer one field with its quotes removed.
	 */
	private CallArgs lineBuffer;
	private IndexRanges fieldRanges;
	private PositionLists quoteRanges;
	private CallArgs valueBuffer;
	
	/**
	 * Head of the warning chain built by addWarning; it stays until clearWarning is called.
	 */
	private SQLWarning warning = null;

	private FileOptions options;
	/**
	 * Block size of the index cache: a quarter of maxCacheSize, but at least 131072.
	 */
	private int indexBlockSize;
	/**
	 * Set only when a byte-order mark is found; otherwise it stays null, and writeValue then
	 * decodes with options.encoding.
	 */
	protected String encoding;
	
	/**
	 * Candidate types each column starts with in loadColumns; a set that still holds all seven
	 * means that no sampled value narrowed it.
	 */
	private static final int[] numericTypes = new int[] {
		Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DATE,
		Types.TIME, Types.TIMESTAMP, Types.BIT
	};
	
	/**
	 * Stores the array by reference, so later changes by the caller show up in read, readRows and
	 * write.
	 */
	protected void setRowBuffer(
		byte[] buffer)
	{
		rowBuffer = buffer;
	}
	
	/**
	 * Splits line[offset, offset+length) into inclusive field ranges at each eol sequence, using
	 * quoteChar as the quote byte, and records in unRemove, under its field index, each quote byte
	 * to drop. continualFlag means the first field continues the last range from a previous
	 * physical line, and the result tells whether the line ended inside quotes. Example with a
	 * comma and a double quote: a,"b""c",d gives ranges (0,0), (2,7) and (9,9), with quote
	 * positions 2, 4 and 7 for field 1, which copySegments turns into b"c.
	 */
	private static boolean splitFields(
		IndexRanges fieldRanges, PositionLists unRemove,
		byte[] eol, Byte quoteChar,
		boolean continualFlag,
		byte[] line, int offset, int length) throws SQLException
	{
		int fieldStart;
		boolean ret;
		int i;
		
		// ret tracks whether the scan is inside a quoted value; it starts as continualFlag because
		// a continued field was still open at the end of the previous line.
		ret = continualFlag;
		
		// An empty line adds no fields and keeps the quote state, so a blank line inside a quoted
		// value stays part of that value.
		if (length == 0) {
			return ret;
		}
		
		fieldStart = offset;
		for (i = 0; i < length; ++i) {
			byte ch = line[offset + i];
			// check possible separator
			if (CsvFormat.matchesAt(eol, line, offset + i, length - i)) {
				if (!ret) {
					if (continualFlag) {
						// extend the continued field
						int[] fields = fieldRanges.get(fieldRanges.size() - 1);
						fields[1] = offset + i - 1;
						continualFlag = false;
					} else {
						fieldRanges.add(fieldStart, offset + i - 1);
					}
					fieldStart = offset + i + eol.length;
					i += eol.length - 1;
				}
			} else if (quoteChar != null && ch == quoteChar.byteValue()) {
				// found quote character
				unRemove.add(continualFlag ? fieldRanges.size() - 1 : fieldRanges.size(), offset + i);
				if (ret) {
					// Inside quotes, a quote byte is either the first of a doubled pair, a closing
					// quote before a separator, or a closing quote at the end of the line; any
					// other following byte is an error.
					if (++i < length) {
						// must end position of a field when ret is true
						byte nch = line[offset + i];
						if (nch == quoteChar.byteValue()) {
							// found two continuous quote characters,
							// just keep one while convert to string
						} else if (CsvFormat.matchesAt(eol, line, offset + i, length - i)) {
							// separator
							if (continualFlag) {
								int[] fields = fieldRanges.get(fieldRanges.size() - 1);
								fields[1] = offset + i - 1;
								continualFlag = false;
							} else {
								fieldRanges.add(fieldStart, offset + i - 1);
							}
							fieldStart = offset + i + eol.length;
							i += eol.length - 1;
							ret = false;
						} else {
							throw SQLState.SQLException(
								"character "
								+ (char)(nch & 0xff)
								+ " can't follow "
								+ "quote character " + (char)quoteChar.byteValue()
								+ " while data is begined with quote character.", 28678);
						}
					} else {
						// quote is at end of line and ret is true
						if (continualFlag) {
							int[] fields = fieldRanges.get(fieldRanges.size() - 1);
							fields[1] = offset + i - 1;
							continualFlag = false;
						} else {
							fieldRanges.add(fieldStart, offset + i - 1);
						}
						// fieldStart moves to the end of the line, so the check after the loop
						// adds no extra empty field.
						fieldStart = offset + i;
						ret = false;
					}
				} else {
					// it's only allowed to appears quote character
					// as first character in a value
					if (fieldStart != offset + i) {
						throw SQLState.SQLException(
							"quote character "
							+ (char)(quoteChar.byteValue() & 0xff)
							+ " can't exist in data, which doesn't begined with quote character.", 28678);
					}
					// Opening quote: separators now count as data until the matching closing
					// quote.
					ret = true;
				}
			}
		}

		// A trailing separator leaves fieldStart at the end, so no empty last field is added; the
		// line a,b, yields two fields.
		if (fieldStart < offset + length) {
			// last field without a trailing separator
			if (continualFlag) {
				int[] fields = fieldRanges.get(fieldRanges.size() - 1);
				fields[1] = offset + i - 1;
				continualFlag = false;
			} else {
				fieldRanges.add(fieldStart, offset + length - 1);
			}
		}
		
		// true means the value is still open and the caller must append the next physical line.
		return ret;
	}
	
	/**
	 * Prepares the table in a fixed order: byte-order mark, leading lines counted by
	 * format.columnCount, header row, index, column inference when no columns are predefined,
	 * removal of an old index file, and type sampling. headerSize is rebuilt from zero here, so
	 * any value already in tableDef is replaced.
	 */
	protected TextTable(
		AbstractDataFile dataFile, AbstractFile targetFile, CsvTableState tableDef,
		LobStore lobStore,
		int metaOffset, int metaSize,
		FileOptions options) throws SQLException
	{
		super(dataFile);

		// Example: a maxCacheSize of 1048576 gives 262144, and anything under 524288 falls back to
		// the 131072 floor.
		this.indexBlockSize = options.maxCacheSize / 4;
		if (this.indexBlockSize < 131072)
			this.indexBlockSize = 131072;

		this.asyncWriter = new AsyncWorker(1, options.queueSize);
		
		this.options = options;
		this.tableDef = tableDef;
		this.lobStore = lobStore;
				
		this.lineBuffer = new CallArgs(1024);
		int expectedColumnCount = tableDef.columns == null ? 25 : tableDef.columns.length;
        this.fieldRanges = new IndexRanges(expectedColumnCount);
        this.quoteRanges = new PositionLists(expectedColumnCount);
        this.valueBuffer = new CallArgs(1024);
		this.format = tableDef.format;
		this.lineTerminator = tableDef.format.separatorBytes;
		
		// any CR/LF line terminator is read as CRLF
		if (lineTerminator == SQLState.getEOL()) {
			lineTerminator = SQLState.CRLF;
		} else if (lineTerminator[0] == '\r' || lineTerminator[0] == '\n') {
			if (lineTerminator.length ==  1 || lineTerminator[1] == '\r' || lineTerminator[1] == '\n')
				lineTerminator = SQLState.CRLF;
		}
		
		// The local encoding stays options.encoding unless a byte-order mark replaces it; header
		// decoding and loadColumns use this local value.
		String encoding = options.encoding;

        // skip unicode byte-order-mark
        tableDef.headerSize = 0;
        byte[] bom = new byte[4];
        dataFile.readAt(0, bom);
        // Four bytes are read from offset 0 for detectBom; a negative code means no mark and
        // leaves headerSize at 0.
        int code = ByteConverter.detectBom(bom);
        if (code >= 0) {
            byte[] bomArray = ByteConverter.bomBytes(code);
            if (bomArray != null) {
            	tableDef.headerSize += bomArray.length;
            }
            encoding = this.encoding = ByteConverter.bomEncoding(code);
        }
        
        // format.columnCount here counts leading lines to skip before the header row. Each line
        // read by readLineTo advances offset, reading stops when readLineTo returns 0 or less, and
        // finding fewer lines than asked for is an error.
        if (format.columnCount > 0) {
	        int lineCount = 0;
	        int offset = tableDef.headerSize;
	        int lineLength;
	        CallArgs cb = new CallArgs(100);
	        // read predefined comment
	        while ((lineLength = dataFile.readLineTo(offset, cb)) > 0) {
	        	offset += lineLength;
	        	++lineCount;
	        	if (lineCount == format.columnCount)
	        		break;
	        }
			if (lineCount < format.columnCount) {
				throw SQLState.SQLException("Failed to find predefined comment", 139264);
			}
        	tableDef.headerSize = offset;
        }

        String[] header = null;
		// The first row is scanned when columns must be inferred or a header is expected; scanRows
		// leaves its fields in lineBuffer and fieldRanges, and names are taken from it only when
		// hasHeader is set.
		if (tableDef.columns == null || format.hasHeader) {
			// scan the first row
			int offset = scanRows(tableDef.headerSize);
			
			// read column header
			header = new String[fieldRanges.size()];
			for (int i = 0; i < header.length; ++i) {
				if (tableDef.format.hasHeader) {
					int[] field = fieldRanges.get(i);
					int[] quotes = quoteRanges.get(i);
					// Unquoted names are trimmed, and an empty field leaves null; quoted names
					// keep inner spaces and only lose their quote bytes.
					if (quotes == null) {
						if (field[0] <= field[1]) {
							header[i] = ByteConverter.decode(lineBuffer.buffer(0), field[0], field[1] - field[0] + 1, encoding);
							if (header[i] != null)
								header[i] = header[i].trim();
						}
					} else {
						valueBuffer.reset();
						copySegments(valueBuffer, lineBuffer.buffer(0), field, quotes);
						if (valueBuffer.size() > 0) {
							header[i] = ByteConverter.decode(valueBuffer.buffer(0), 0, valueBuffer.size(), encoding);
						}
					}
				}
			}
			
			// Without a header the first line is read again as data, so headerSize only moves
			// past it when hasHeader is set.
			if (tableDef.format.hasHeader)
				tableDef.headerSize += offset;
		}
		
		// resetIndex must follow the final headerSize, since scanning starts there.
		resetIndex();
		
		// A false pkConsistent later triggers loadColumns; it starts as format.enabled and is
		// forced false when columns are inferred.
		boolean pkConsistent = tableDef.format.enabled;
		if (header != null) {
			if (tableDef.columns == null) {
				int columnCount = header.length;
				// A header row with no fields falls back to format.bufferSize columns and clears
				// hasHeader, so no names are taken from it.
				if (columnCount == 0) {
					columnCount = format.bufferSize;
					tableDef.format.hasHeader = false;
				}
				
				// scan rows up to the configured position for a bigger column count
				pkConsistent = false;
				// format.position limits the rows sampled: a positive n scans rows 1 to n-1, 0
				// scans every row, and a negative -n fixes the column count at n without sampling.
				// The widest row wins, so a file whose third row has 5 fields under a 3-field
				// header gets 5 columns.
				int pos = tableDef.format.position;
				if (pos >= 0) {
					if (pos == 0)
						pos = Integer.MAX_VALUE;
					line: for (int i = 1; i < pos; ++i) {
						ensureRowsScanned(i);
						if (!seekRow(i))
							break;
						
						// Blank rows have a rowLength of 0 and add nothing.
						if (rowLength > 0) {
							dataFile.seek(rowOffset);
							dataFile.read(lineBuffer.buffer(rowLength), 0, rowLength);
						} else {
							continue line;
						}
						
						fieldRanges.clear();
				        quoteRanges.clear();
				        // false is passed as the starting quote state because the index already
				        // spans whole logical rows, so a row that still ends inside quotes means
				        // the index and the file disagree.
				        if (splitFields(
				    		fieldRanges, quoteRanges,
				    		format.eolBytes, tableDef.format.commentChar, false,
				    		lineBuffer.buffer(rowLength), 0, rowLength))
						{
							throw SQLState.SQLException(
								"Inner error when read data from " + rowOffset + " to " + (rowOffset + rowLength), 393216);
						}
						
						if (columnCount < fieldRanges.size()) {
							columnCount = fieldRanges.size();
						}
					}
				} else {
					pos = -pos;
					columnCount = pos;
				}

				// sizeHint is each column's byte offset within a record and recordSize is the
				// record width: widths 10 and 20 give offsets 0 and 10 and a 30-byte record.
				// maxSize is set to the column index.
				tableDef.pageSize = columnCount;
				tableDef.columns = new ColumnValue[tableDef.pageSize];
				ColumnInfo columnInfo = new ColumnInfo(-1, 20, 0, null);
				// One ColumnInfo is reused for every column, and only its name changes before each
				// ColumnValue is built from it.
				for (int i = 0; i < tableDef.columns.length; ++i) {
					columnInfo.setColumnName(null);
					if (tableDef.format.hasHeader && i < header.length) {
						columnInfo.setColumnName(header[i]);
					}
					if (columnInfo.getColumnName() == null) {
						// set default column name, numbered from 1
						columnInfo.setColumnName("column" + (i + 1));
					}
					tableDef.columns[i] = new ColumnValue(columnInfo, tableDef, encoding);
					tableDef.columns[i].maxSize = i;
					tableDef.columns[i].sizeHint = tableDef.recordSize;
					tableDef.recordSize += tableDef.columns[i].getLength();
				}
			} else if (tableDef.format.hasHeader && pkConsistent) {
				// check if predefined columns consist with file header
				if (tableDef.columns.length != fieldRanges.size()) {
					StringBuffer msg = new StringBuffer("Found " + fieldRanges.size()
						+ " column names in csv header of " + dataFile + ", but the predefined table information has "
						+ tableDef.columns.length + " columns.");
					int i = 0;
					int j = 0;
					while (i < header.length && j < tableDef.columns.length) {
						if (tableDef.columns[j].columnName.equalsIgnoreCase(header[i])) {
							++i;
							++j;
						} else {
							if (i < header.length - 1
								&& tableDef.columns[j].columnName.equalsIgnoreCase(header[i + 1]))
							{
								msg.append(" Missed column " + header[i] + " before column" + tableDef.columns[j].columnName + ".");
								++i;
							} else if (j < tableDef.columns.length - 1
								&& tableDef.columns[j + 1].columnName.equalsIgnoreCase(header[i]))
							{
								msg.append(" Inserted column " + tableDef.columns[j].columnName + " before column" + tableDef.columns[j + 1].columnName + ".");
								++j;
							} else {
								msg.append(" Replaced column " + header[i] + " with column" + tableDef.columns[j].columnName + ".");
								++i;
								++j;
							}
						}
					}
					for (; i < header.length; ++i) {
						msg.append(" Missed column " + header[i] + ".");
					}
					for (; j < tableDef.columns.length; ++j) {
						msg.append(" Appended column " + tableDef.columns[j].columnName + ".");
					}
					// A count mismatch only adds a warning; the predefined columns are kept.
					addWarning(SQLState.SQLWarning(msg.toString(), 172032));
				}
			}
		}
		
		// delete an existing writable index file of the data file
        AbstractFile indexFile = targetFile.withExtension("CSVINDEX");
    	// At most one name is deleted: the CSI name is checked only when the CSVINDEX file is not
    	// a writable, uncompressed data-source file.
    	if (indexFile instanceof FileDataSource
    		&& indexFile.isUncompressedFile()
    		&& indexFile.isWritable()
    		)
    	{
    		indexFile.delete();
    	} else {
	        indexFile = targetFile.withExtension("CSI");
	    	if (indexFile instanceof FileDataSource
	    		&& indexFile.isUncompressedFile()
	    		&& indexFile.isWritable()
	    		)
	    	{
	    		indexFile.delete();
	    	}
    	}
		
		// Types are sampled only when pkConsistent is false and quoteCount is not negative.
		if (!pkConsistent && tableDef.format.quoteCount >= 0) {
			loadColumns(encoding);
		}
	}
	
	/**
	 * Narrows each column's type by sampling rows 1 to quoteCount, where 0 means nearly every row.
	 * Every column starts with all numericTypes as candidates, each non-empty unquoted value is
	 * passed with them to checkValueFormat, and any quoted value clears them. When quoteCount is 0
	 * and trimmed is set, adjustSizes is used instead and gathers sizes in adjustArg, which then
	 * sizes the chosen type.
	 */
	private void loadColumns(
		String encoding) throws SQLException
	{
		int position = tableDef.format.quoteCount;
		if (position == 0)
			position = 2147483646;
		
        BatchResult[] wrapper = BatchResult.createArray(tableDef.columns.length, 6);
        for (int i = 0; i < wrapper.length; ++i) {
        	for (int j = 0; j < numericTypes.length; ++j)
        		wrapper[i].add(numericTypes[j]);
        }
        int[][] adjustArg = null;
        if (tableDef.format.quoteCount == 0 && tableDef.format.trimmed)
        	adjustArg = new int[tableDef.columns.length][2];

        line: for (int i = 1; i <= position; ++i) {
			ensureRowsScanned(i);
			if (!seekRow(i))
				break;
			
			if (rowLength > 0) {
				dataFile.seek(rowOffset);
				dataFile.read(lineBuffer.buffer(rowLength), 0, rowLength);
			} else {
				continue line;
			}
	
			fieldRanges.clear();
	        quoteRanges.clear();
			// Fixed-length rows are cut by column lengths and must be exactly recordSize bytes
			// long.
			if (format.eolBytes == null) {
				// fixed length
				if (rowLength != tableDef.recordSize)
					throw SQLState.SQLException("Failed to read a correct row for FixedLength dataFile.", 28678);
				
				int offset = 0;
		        for (int j = 0; j < tableDef.columns.length; ++j) {
		        	fieldRanges.add(offset, offset + tableDef.columns[j].getLength() - 1);
		        	offset += tableDef.columns[j].getLength();
		        }
			} else {
		        if (splitFields(
		    		fieldRanges, quoteRanges,
		    		format.eolBytes, tableDef.format.commentChar, false,
		    		lineBuffer.buffer(rowLength), 0, rowLength))
				{
					throw SQLState.SQLException(
						"Inner error when read data from " + rowOffset + " to " + (rowOffset + rowLength), 393216);
				}
			}
	        
			// Fields beyond the column count are ignored, and columns past the row's last field
			// are left unsampled for this row.
			int count, skipped = 0;
	        if (tableDef.columns.length <= fieldRanges.size())
	        	count = tableDef.columns.length;
	        else 
	        	count = fieldRanges.size();
	        for (int j = 0; j < count; ++j) {
	        	// Columns already without candidates are skipped and counted; when that count
	        	// reaches the column count, sampling stops.
	        	if (wrapper[j].size() == 0) {
	        		++skipped;
	        		continue;
	        	}
	        	
	        	int[] field = fieldRanges.get(j);
	        	int[] quotes = quoteRanges.get(j);
				if (quotes == null) {
					if (field[0] <= field[1]) {
						if (adjustArg == null)
							ColumnValue.checkValueFormat(wrapper[j], ByteConverter.decode(lineBuffer.buffer(0), field[0], field[1] - field[0] + 1, encoding), encoding, tableDef);
						else 
							ColumnValue.adjustSizes(wrapper[j], adjustArg[j], field[1] - field[0] + 1, ByteConverter.decode(lineBuffer.buffer(0), field[0], field[1] - field[0] + 1, encoding), encoding, tableDef);
					}
				} else {
					// A quoted value rules out every candidate.
					if (wrapper[j].size() > 0)
						wrapper[j].clear();
				}
	        }
	        if (skipped == tableDef.columns.length)
	        	break;
		}
		
    	// recordSize restarts at 0 and each offset is reassigned; widths 4, 8 and 20 give
    	// sizeHints 0, 4 and 12 and a recordSize of 32.
    	tableDef.recordSize = 0;
    	for (int i = 0; i < tableDef.columns.length; ++i) {
	        ColumnValue col = tableDef.columns[i];
	        col.sizeHint = tableDef.recordSize;
	        // A column with no candidates left, or with all of them still present, keeps its type
	        // unless adjustArg sizes it as VARCHAR. recordSize and every sizeHint are rebuilt
	        // because widths may have changed.
	        if (wrapper[i].size() > 0 && wrapper[i].size() < numericTypes.length) {
	        	ColumnValue.setValueForType(col, ColumnValue.detectSqlType(wrapper[i]),
        			adjustArg == null ? null : adjustArg[i], tableDef);
	        } else if (adjustArg != null) {
	        	ColumnValue.setValueForType(col, Types.VARCHAR, adjustArg[i], tableDef);
	        }
			tableDef.recordSize += col.getLength();
    	}
	}
	
	/**
	 * Scans forward from nextOffset until at least i rows are indexed or the file ends;
	 * writeIndexEntry with rowsScanned + 1 stores each entry and advances rowsScanned and
	 * nextOffset, which ends the loop. Integer.MAX_VALUE scans the whole file.
	 */
	private void ensureRowsScanned(
		int i) throws SQLException
	{
		long length = length();
		if (nextOffset < length) {
			while (nextOffset < length && rowsScanned < i) {
				int readSize = scanRows(nextOffset);
				if (readSize <= 0)
					break; // all row has been scanned
				
				// scanRows keeps the row's text, including any line ends inside quotes, in
				// lineBuffer, and the rest of readSize is the final terminator run; a 12-byte row
				// read as 14 bytes has a trailing size of 2.
				int trailingSize = readSize - lineBuffer.size();
				writeIndexEntry(rowsScanned + 1, nextOffset, lineBuffer.size(), trailingSize);
			}
		}			
	}
	
	/**
	 * Stores or overwrites entry i. A new row must be exactly rowsScanned + 1; any other i
	 * rewrites an existing entry without moving the scan position. With indexBoundary 5, row 4
	 * sits at byte 24 in 8 bytes, row 5 at byte 32 in 12 bytes, and row 6 at byte 44.
	 */
	private void writeIndexEntry(
		int i, long rowOffset, int rowLength, int trailingSize) throws SQLException
	{
		if (rowsScanned + 1 == i) {
			// new scanned row
			++rowsScanned;
			nextOffset += rowLength + trailingSize;
		}

		int offsetLength = 8;
		long index = (long)(i - 1) * offsetLength;
		// The first offset at or past Integer.MAX_VALUE lowers indexBoundary to that row; earlier
		// entries keep the 8-byte layout and every later row uses 12 bytes.
		if (rowOffset >= Integer.MAX_VALUE && i < indexBoundary)
			indexBoundary = i;
		if (i >= indexBoundary) {
			index += (i - indexBoundary) * 4; // 4-byte
			offsetLength = 12;
		}
		// The offset fills the first 4 or 8 bytes, followed by 3 bytes of row length, at most
		// 16777215, and 1 byte of trailing count.
		CharUtil.putLong(rowOffset, indexBuffer, 0, offsetLength - 4);
		CharUtil.putInt(rowLength, indexBuffer, offsetLength - 4, 3);
		CharUtil.putInt(trailingSize, indexBuffer, offsetLength - 1, 1);
		indexFile.write(index, indexBuffer, 0, offsetLength);
	}
	
	/**
	 * Restarts scanning at headerSize with no rows indexed and a fresh BlockCache, closing the old
	 * cache first.
	 */
	private void resetIndex() throws SQLException
	{
		nextOffset = tableDef.headerSize;
		rowsScanned = 0;
		indexBoundary = Integer.MAX_VALUE;
		
		if (indexFile != null)
			indexFile.close();
		
		indexFile = new BlockCache(options, indexBlockSize);
	}
	
	/**
	 * Reports the length as if every row were a fixed record: headerSize plus the row count times
	 * recordSize. It scans the whole file first.
	 */
	public long getLength() throws SQLException
	{
		ensureRowsScanned(Integer.MAX_VALUE);
		
		// Example: headerSize 100, 3 rows and recordSize 40 give 220.
		return tableDef.headerSize + (long)rowsScanned * tableDef.recordSize;
	}
	
	/**
	 * Closes the base file and then the index cache; a failure from super.close is held until
	 * indexFile is closed and then rethrown. Once indexFile is null, a second close does nothing
	 * beyond clearing asyncWriter.
	 */
	protected void close() throws SQLException
	{
		// set asyncWriter to null, so cannot flush after closed
		asyncWriter = null;

		if (indexFile != null) {
			SQLException ioe = null;
			
			try {
				super.close();
			} catch (SQLException ex) {
				ioe = ex;
			}

			indexFile.close();
			indexFile = null;
			
			if (ioe != null)
				throw ioe;
		}
	}
	
	/**
	 * Only truncation to exactly headerSize has an effect, and it empties the index; any other
	 * length is ignored.
	 */
	protected void setLength(
		long length) throws SQLException
	{
		if (length == tableDef.headerSize) {
			// truncate to header, re-set index
			super.setLength(length);
			resetIndex();
		}
	}
	
	/**
	 * Maps a record position to a row number: with headerSize 100 and recordSize 40, position 180
	 * is row 3.
	 */
	public void seek(
		long position) throws SQLException
	{
		// head
		if (position < tableDef.headerSize) {
			// currentRow 0 makes the next read return the raw bytes from the file start
			currentRow = 0;
		} else {
			// Any position inside a record maps to that record's row: with the figures above, 199
			// is also row 3.
			currentRow = (int)((position - tableDef.headerSize) / tableDef.recordSize + 1);
		}
		
		// For a row past the end, seekRow sets rowOffset to the file length and both lengths to 0;
		// read stops there and write treats it as an append.
		seekRow(currentRow);
	}
	
	/**
	 * Loads entry i into rowOffset, rowLength and trailingLength, scanning further first if
	 * needed, and returns false when the file has fewer than i rows. Row 0 returns true and leaves
	 * these fields unchanged, and a negative row throws.
	 */
	private boolean seekRow(
		int i) throws SQLException
	{
		if (i < 0)
			throw SQLState.SQLException("Record number is less than 1.", 786693);
		if (i == 0)
			return true;
		
		if (i > rowsScanned)
			ensureRowsScanned(i);
		if (i >= rowsScanned + 1) {
			rowOffset = length();
			rowLength = 0;
			trailingLength = 0;
			return false;
		}
		
		int offsetLength = 8;
		long index = (long)(i - 1) * offsetLength;
		// Mirrors the position arithmetic of writeIndexEntry; a short read means that the entry
		// was never written.
		if (i >= indexBoundary) {
			index += (i - indexBoundary) * 4;
			offsetLength = 12;
		}
		if (indexFile.read(index, indexBuffer, 0, offsetLength) == offsetLength) {
			rowOffset = CharUtil.getLong(indexBuffer, 0, offsetLength - 4);
			rowLength = CharUtil.getInt(indexBuffer, offsetLength - 4, 3);
			trailingLength = CharUtil.getInt(indexBuffer, offsetLength - 1, 1);
			return true;
		} else {
			throw SQLState.SQLException("Inner Error: a corrupted CSV Index File.", 786692);
		}
	}
	
	/**
	 * Returns the widest value, in bytes, seen in column ci across all rows. The first call for an
	 * unmeasured column measures every column in one full scan; quoted values are measured after
	 * quote bytes are removed, and empty values are not counted.
	 */
	public synchronized int getColumnWidth(
		int ci)
	{
		// size have not been initialized
		if (tableDef.columns[ci].size < 0) {
			// Setting every size to 0 before scanning means later calls never rescan, even if this
			// scan stops early.
			for (int j = 0; j < tableDef.columns.length; ++j)
				tableDef.columns[j].size = 0;
			
			// Any SQLException ends the scan quietly, keeping the widths measured so far.
			try {
				ensureRowsScanned(Integer.MAX_VALUE);
				
				line: for (int i = 1; i <= rowsScanned; ++i) {
					if (!seekRow(i))
						break;
						
					if (rowLength > 0) {
						dataFile.seek(rowOffset);
						dataFile.read(lineBuffer.buffer(rowLength), 0, rowLength);
					} else {
						continue line;
					}
			
					fieldRanges.clear();
			        quoteRanges.clear();
					if (format.eolBytes == null) {
						// fixed length
						if (rowLength != tableDef.recordSize)
							throw SQLState.SQLException("Failed to read a correct row for FixedLength dataFile.", 28678);
						
						int offset = 0;
				        for (int j = 0; j < tableDef.columns.length; ++j) {
				        	fieldRanges.add(offset, offset + tableDef.columns[j].getLength() - 1);
				        	offset += tableDef.columns[j].getLength();
				        }
					} else {
				        if (splitFields(
				    		fieldRanges, quoteRanges,
				    		format.eolBytes, tableDef.format.commentChar, false,
				    		lineBuffer.buffer(rowLength), 0, rowLength))
						{
							throw SQLState.SQLException(
								"Inner error when read data from " + rowOffset + " to " + (rowOffset + rowLength), 393216);
						}
					}
			        
					int count, width;
			        if (tableDef.columns.length <= fieldRanges.size())
			        	count = tableDef.columns.length;
			        else 
			        	count = fieldRanges.size();
			        for (int j = 0; j < count; ++j) {
			        	int[] field = fieldRanges.get(j);
			        	int[] quotes = quoteRanges.get(j);
						if (quotes == null) {
							if (field[0] <= field[1]) {
								width = field[1] - field[0] + 1;
								if (width > tableDef.columns[j].size)
									tableDef.columns[j].size = width;
							}
						} else {
							valueBuffer.reset();
							copySegments(valueBuffer, lineBuffer.buffer(0), field, quotes);
							if (valueBuffer.size() > 0) {
								width = valueBuffer.size();
								if (width > tableDef.columns[j].size)
									tableDef.columns[j].size = width;
							}
						}
			        }
				}
			} catch (SQLException ex) {
			}
		}
		
		return tableDef.columns[ci].size;
	}
	
	/**
	 * Converts up to il rows, starting at row i, into rows 0, 1 and so on of data, and returns how
	 * many were filled. It stops early at the end of the file and leaves currentRow on the row
	 * after the last one read.
	 */
	protected int readRows(
		int i, int il, ByteBlock data, ColumnValue[] cols,
		int insertMode, String encoding) throws SQLException
	{
		int ip = 0;
		currentRow = i;

		while (ip < il && seekRow(currentRow)) {
			if (rowLength > 0) {
				dataFile.seek(rowOffset);
				dataFile.read(lineBuffer.buffer(rowLength), 0, rowLength);
	
				fieldRanges.clear();
		        quoteRanges.clear();
				if (format.eolBytes == null) {
					// fixed length
					if (rowLength != tableDef.recordSize)
						throw SQLState.SQLException("Failed to read a correct row for FixedLength dataFile.", 28678);
					
					int offset = 0;
			        for (int j = 0; j < tableDef.columns.length; ++j) {
			        	fieldRanges.add(offset, offset + tableDef.columns[j].getLength() - 1);
			        	offset += tableDef.columns[j].getLength();
			        }
				} else {
			        if (splitFields(
			    		fieldRanges, quoteRanges,
			    		format.eolBytes, tableDef.format.commentChar, false,
			    		lineBuffer.buffer(rowLength), 0, rowLength))
					{
						throw SQLState.SQLException(
							"Inner error when read data from " + rowOffset + " to " + (rowOffset + rowLength), 393216);
					}
				}
		        
		        fillRow(data, ip, cols, insertMode, encoding);
			} else {
				// A blank row copies the rowBuffer template into data.data instead of setting
				// values, so rowBuffer must hold a recordSize-byte template.
				System.arraycopy(rowBuffer, 0, data.data, ip * tableDef.recordSize, tableDef.recordSize);
			}

	        ++ip;
	        ++currentRow;
		}
		
		return ip;
	}
	
	/**
	 * Fills row i of data.values from the parsed fields, converting each with convertValue against
	 * cols. Every column's flag is set true; empty fields and columns past the row's last field
	 * become null, and extra fields are ignored.
	 */
	private void fillRow(
		ByteBlock data, int i,
		ColumnValue[] cols, int insertMode, String encoding) throws SQLException
	{
		int count, column;
        if (tableDef.columns.length <= fieldRanges.size())
        	count = tableDef.columns.length;
        else 
        	count = fieldRanges.size();
        for (int j = 0; j < count; ++j) {
        	int[] field = fieldRanges.get(j);
        	int[] quotes = quoteRanges.get(j);
        	data.flags[i][j] = true;
        	column = j;
			if (quotes == null) {
				if (field[0] <= field[1]) {
					data.values[i][column] = convertValue(lineBuffer.buffer(0),
						field[0], field[1] - field[0] + 1, cols[column], format, insertMode, encoding);
				} else {
					data.values[i][column] = null; // empty value
				}
			} else {
				valueBuffer.reset();
				copySegments(valueBuffer, lineBuffer.buffer(0), field, quotes);
				if (valueBuffer.size() > 0) {
					data.values[i][column] = convertValue(valueBuffer.buffer(0),
						0, valueBuffer.size(), cols[column], format, insertMode, encoding);
				} else {
					data.values[i][column] = null; // empty value
				}
			}
	    }
        for (int j = count; j < data.flags[i].length; ++j) {
        	data.flags[i][j] = true; // columns missing in the row are null
        	data.values[i][j] = null;
        }
	}
	
	/**
	 * At the first character outside the XML 1.0 character ranges, adds one warning naming the row
	 * and column and returns true. A high surrogate counts only when a low surrogate follows
	 * directly, and both are consumed; null is accepted.
	 */
	private boolean checkXmlValid(
		String value, ColumnValue col) throws SQLException
	{
		if (value != null) {
			for (int i = 0; i < value.length(); ++i) {
				char ch = value.charAt(i);
				// Valid Characters: [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF] | Tab | Carriage Return | New Line
				if ((ch >= 0x20 && ch <= 0xd7ff)
					|| (ch >= 0xe000 && ch <= 0xfffd)
					|| (Character.isHighSurrogate(ch) && i + 1 < value.length() && Character.isLowSurrogate(value.charAt(++i)))
					|| ch == 0x9 || ch == 0xa || ch == 0xd
				) {
					continue;
				} else {
					addWarning(SQLState.SQLWarning(
						"Value " + value + "(row " + currentRow
						+ ", column " + col.getColumnName() + ") is invalid XML.",
						786694));
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Turns the field bytes d[of, of+pa) into the column's value. LOB columns get a copy of the
	 * bytes: binary ones as they are, character ones nulled when flagD finds invalid XML, other
	 * types deserialized. Other columns parse BIGINT, INTEGER, REAL and DOUBLE directly and use
	 * decodeValue for the rest, after the same XML check for CHAR and VARCHAR. A failure becomes a
	 * warning and null under flagE, otherwise an SQLException.
	 */
	private Object convertValue(
		byte[] d, int of, int pa, ColumnValue col, CsvFormat format, int insertMode, String encoding)
	throws SQLException
	{
		if (col.isLob) {
			d = ArrayUtil.subArray(d, of, pa);
			switch (col.getSqlType()) {
			case Types.LONGVARBINARY:
			case Types.BLOB:
				break;
			case Types.LONGVARCHAR:
			case Types.CLOB:
				if (format.flagD && checkXmlValid(ValueConverter.toText(d, encoding), col))
					return null;
				break;
			default:
				return ValueConverter.deserialize(d);
			}
			return d;
		} else {
			try {
				switch (col.getSqlType()) {
				case Types.BIGINT:
					return ValueConverter.parseLong(ArrayUtil.subArray(d, of, pa), encoding);
					
				case Types.CHAR:
				case Types.VARCHAR:
					if (format.flagD && checkXmlValid(
						ValueConverter.toText(
							ColumnValue.decodeValue(d, of, pa, col, insertMode, encoding), encoding), col))
						return null;
					break;
					
				case Types.INTEGER:
					return ValueConverter.parseInt(ArrayUtil.subArray(d, of, pa), encoding);
					
				case Types.REAL:
					return ValueConverter.parseReal(ArrayUtil.subArray(d, of, pa), encoding);
					
				case Types.DOUBLE:
					return ValueConverter.parseDouble(ArrayUtil.subArray(d, of, pa), encoding, tableDef.decimalSymbols);
					
				default:
					break;
				}
				return ColumnValue.decodeValue(d, of, pa, col, insertMode, encoding);
			} catch (SQLException ex) {
				String msg = "Value " + ByteConverter.decode(d, of, pa, encoding)
					+ "(row " + currentRow + ", column " + col.getName(encoding) + ") is not "
					+ HashUtil.typeName(col.getSqlType(), false) + " type";
				if (format.flagE) {
					addWarning(SQLState.SQLWarning(
						msg, 786694));
					return null;
				}
				throw SQLState.SQLException(
					msg, 139264);
			}
		}
	}
	
	/**
	 * Waits for queued writes to finish; one interrupt is absorbed by waiting again, and a second
	 * becomes an SQLException. After close, asyncWriter is null and the call fails instead.
	 */
	protected void flush() throws SQLException
	{
		if (asyncWriter == null)
			throw SQLState.SQLException("Failed to access file " + this + " for it has been closed.", 393216);
		
		try {
			asyncWriter.waitForCompletion();
		} catch (InterruptedException ex) {
			try {
				asyncWriter.waitForCompletion();
			} catch (InterruptedException ex2) {
				throw SQLState.SQLException(ex2.getMessage(), 721152);
			}
		}
	}
	
	/**
	 * Shuts the worker down but keeps the reference, so flush can still call waitForCompletion on
	 * it.
	 */
	protected void stopWriter()
	{
		if (asyncWriter != null) {
			asyncWriter.shutdown();
		}
	}
	
	/**
	 * Row 0 returns raw bytes from the start of the file. Otherwise only whole records of
	 * recordSize bytes are filled, so a partial record at the end of the request is never read.
	 * Returns the bytes filled.
	 */
	public int read(
		byte[] b, int from, int to) throws SQLException
	{
		if (currentRow == 0) {
			dataFile.seek(0);
			return dataFile.read(b, from, to);
		}
		
		// to is the number of bytes to fill, not an end offset: 100 bytes with recordSize 40 give
		// 2 records and a return value of 80.
		int requestedRows = to / tableDef.recordSize;
		int recordRead = 0;
		while (recordRead < requestedRows) {
			if (!seekRow(currentRow))
				break;

			// Each record starts as the rowBuffer template, so columns the line lacks keep
			// template bytes and a blank row yields the template unchanged.
			System.arraycopy(rowBuffer, 0, b, from + recordRead * tableDef.recordSize, tableDef.recordSize);
	
			if (rowLength > 0) {
				dataFile.seek(rowOffset);
				dataFile.read(lineBuffer.buffer(rowLength), 0, rowLength);
			} else {
				++recordRead;
				++currentRow;
				continue;
			}
	
			fieldRanges.clear();
	        quoteRanges.clear();
			if (format.eolBytes == null) {
				// fixed length
				if (rowLength != tableDef.recordSize)
					throw SQLState.SQLException("Failed to read a correct row for FixedLength dataFile.", 28678);
				
				int offset = 0;
		        for (int j = 0; j < tableDef.columns.length; ++j) {
		        	fieldRanges.add(offset, offset + tableDef.columns[j].getLength() - 1);
		        	offset += tableDef.columns[j].getLength();
		        }
			} else {
		        if (splitFields(
		    		fieldRanges, quoteRanges,
		    		format.eolBytes, format.commentChar, false,
		    		lineBuffer.buffer(rowLength), 0, rowLength))
				{
					throw SQLState.SQLException(
						"Inner error when read data from " + rowOffset + " to " + (rowOffset + rowLength), 393216);
				}
			}
	        
	        fillRowBuffer(b, from + recordRead * tableDef.recordSize);
	        
	        ++recordRead;
	        ++currentRow;
		}
		
		return recordRead * tableDef.recordSize;
	}
	
	/**
	 * Writes each parsed field into the record at b[t] through writeValue; empty fields and
	 * columns past the line's last field keep the template bytes. For a quoted field with stuffed
	 * set, when only the surrounding quotes were removed, the raw bytes between them go in with
	 * flag true so that a long LOB can be stored as a reference to its place in the file.
	 */
	private void fillRowBuffer(
		byte[] b, int t) throws SQLException
	{
		int i, count, fieldLength;
        if (tableDef.columns.length <= fieldRanges.size())
        	count = tableDef.columns.length;
        else 
        	count = fieldRanges.size();
        for (int j = 0; j < count; ++j) {
        	int[] field = fieldRanges.get(j);
        	int[] quotes = quoteRanges.get(j);
        	// i is 1, so only non-empty unquoted fields are written.
        	i = 1;
        	fieldLength = field[1] - field[0] + 1;
			if (quotes == null) {
				if (fieldLength >= i) {
					writeValue(b, t, tableDef.columns[j],
						lineBuffer.buffer(0), field[0], fieldLength, format.stuffed);
				}
			} else {
				valueBuffer.reset();
				copySegments(valueBuffer, lineBuffer.buffer(0), field, quotes);
				if (valueBuffer.size() > 0) {
					// The field "abc" is 5 bytes and unquotes to 3, so it qualifies; "a""b"
					// unquotes to 3 of 6 bytes and uses the unquoted copy.
					if (format.stuffed && valueBuffer.size() == fieldLength - 2) {
						writeValue(b, t, tableDef.columns[j],
							lineBuffer.buffer(0), field[0] + 1, fieldLength - 2, true);
					} else {
						writeValue(b, t, tableDef.columns[j],
							valueBuffer.buffer(0), 0, valueBuffer.size(), false);
					}
				}
			}
	    }
	}
	
	/**
	 * Rebuilds the text line for the record at b[t] in lineBuffer. writeColumn renders each
	 * column's slot at t + sizeHint, with the eol bytes between columns and none after the last;
	 * without eol bytes the texts are simply concatenated.
	 */
	private void writeRowBytes(
		byte[] b, int t) throws SQLException
	{
		lineBuffer.reset();
		for (int i = 0; i < tableDef.columns.length; ++i)  {
			ColumnValue col = tableDef.columns[i];
			writeColumn(b, t + col.sizeHint, col.getLength(), col);
			if (tableDef.format.eolBytes != null && i < tableDef.columns.length - 1) {
				lineBuffer.write(tableDef.format.eolBytes);
			}
		}
	}
	
	/**
	 * Reads pa bytes at file offset of; writeColumn uses it to resolve LOB slots that point back
	 * into the data file.
	 */
	protected byte[] readBytes(
		long of, int pa) throws SQLException
	{
		byte[] d = new byte[pa];
		dataFile.readAt(of, d);
		return d;
	}

	/**
	 * Renders one record slot as text in lineBuffer and writes nothing for an empty value. A LOB
	 * slot is decoded by its first byte, matching writeValue: 1 to 19 is an inline length, a
	 * negative byte means an 8-byte file offset plus a 3-byte length, and any other byte a 4-byte
	 * lobStore id. Other types are stripped of padding or decoded to text, then passed to
	 * writeQuoted.
	 */
	private void writeColumn(
		byte[] data, int of, int len, ColumnValue col) throws SQLException
	{
		if (ColumnValue.isEmptyValue(data, of, len, col))
			return;
		
		if (col.isLob) {
			byte[] v;
			if (data[of] < 20 && data[of] > 0) {
				v = ArrayUtil.subArray(data, of + 1, data[of]);
			} else if (data[of] < 0) {
				v = readBytes(CharUtil.getLong(data, of + 1, 8), CharUtil.getInt(data, of + 9, 3));
			} else {
				int id = CharUtil.getInt(data, of + 1, 4);
				v = lobStore.read(id);
			}
			if (v != null) {
				writeQuoted(v, 0, v.length);
			}
		} else {
			switch (col.getSqlType()) {
			case Types.VARBINARY:
			case Types.VARCHAR:
				// strip trailing padding
				int pad = 0x20;
				if (col.getSqlType() == Types.VARBINARY)
					pad = 0;
				
				// Trailing pad bytes, spaces for VARCHAR and zeros for VARBINARY, are trimmed: ab
				// followed by three spaces in a 5-byte slot gives a len of 2.
				int pos = len - 1;
				while (pos >= 0) { if (data[of + pos] != pad) { len = pos + 1; break; } --pos; }
				break;
				
			case Types.BINARY:
			case Types.CHAR:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				break;
				
			case Types.NUMERIC:
			case Types.DECIMAL:
				// strip leading spaces
				while (len > 0) {
					if (data[of] == ' ') {
						--len;
						++of;
					} else {
						break;
					}
				}
				break;
				
			default:
				// Remaining types are decoded to an object and turned back into bytes; the numeric
				// ones go through toString first.
				Object obj = ColumnValue.decodeValue(data, of, len, col, 0, null);
				if (obj != null) {
					switch (col.getSqlType()) {
					case Types.BIGINT:
					case Types.INTEGER:
					case Types.REAL:
					case Types.DOUBLE:
						obj = obj.toString();
						break;
					default:
						break;
					}
				}
				data = ValueConverter.toBytes(obj, null);
				of = 0;
				len = data == null ? 0 : data.length;
				break;
			}
			writeQuoted(data, of, len);
		}
	}

	/**
	 * Appends a value to lineBuffer, quoted when it holds the quote byte (commentChar), a
	 * separator or an eol match, with each quote byte doubled in valueBuffer first. With a comma
	 * and a double quote, a,b becomes "a,b" and say "hi" becomes "say ""hi""".
	 */
	private void writeQuoted(
		byte[] data, int of, int pa) throws SQLException
	{
		boolean f = false;
		valueBuffer.reset();
		
		for (int i = 0; i < pa; ++i) {
			byte ch = data[of + i];
			// The quote byte is written once here and once more after this branch, which doubles
			// it.
			if (format.commentChar != null
				&& ch == format.commentChar.byteValue()
				)
			{
				// double the quote character
				valueBuffer.writeByte(ch);
				f = true;
			} else if (format.eolBytes != null
				&& (format.isSeparator(ch) || format.matchesEolAt(data, of + i, pa - i)))
			{
				f = true;
			}
			valueBuffer.writeByte(ch);
		}
		
		// A value that needs quoting cannot be written when no quote byte is defined.
		if (f) {
			if (format.commentChar == null) {
				throw SQLState.SQLException(
					"Hasn't defined quote character, but has a value need to be quoted", 139264);
			}
			lineBuffer.writeByte(format.commentChar.byteValue());
		}
		lineBuffer.write(valueBuffer.buffer(0), 0, valueBuffer.size());
		if (f)
			lineBuffer.writeByte(format.commentChar.byteValue());
	}
	
	/**
	 * Stores the field bytes b[st, st+pa) in column v's slot of record p at of + v.sizeHint; with
	 * flagD, text that fails the XML check is stored as empty. A LOB slot gets a marker byte: 0
	 * for empty, the length for 1 to 19 inline bytes, -1 with an offset and length when flag
	 * allows a reference, or 20 with a lobStore id. Byte-like types are copied padded, and the
	 * rest are parsed then copied.
	 */
	private void writeValue(byte[] p, int of, ColumnValue v,
		byte[] b, int st, int pa, boolean flag) throws SQLException
	{
		of += v.sizeHint;
		if (format.flagD) {
			switch (v.getSqlType()) {
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.CLOB:

				if (checkXmlValid(ByteConverter.decode(b, st, pa, encoding != null ? encoding : options.encoding), v))
					pa = 0;
				break;
			default:
				break;
			}
		}
		if (v.isLob) {
			if (pa == 0) {
				p[of] = 0;
			} else if (pa < 20) {
				p[of] = (byte)pa;
				System.arraycopy(b, st, p, of + 1, pa);
			} else if (flag) {
				p[of] = -1;
				// st indexes lineBuffer, which holds the row as read from rowOffset, so rowOffset
				// + st is the value's offset in the file.
				CharUtil.putLong(rowOffset + st, p, of + 1, 8);
				CharUtil.putInt(pa, p, of + 9, 3);
			} else {
				int id = lobStore.write(v.getSqlType(), b, st, pa, false, 10000);
				p[of] = 20;
				CharUtil.putInt(id, p, of + 1, 4);
			}
		} else {
			switch (v.getSqlType()) {
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.CHAR:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.VARCHAR:

				ColumnValue.copyBytesPadded(p, of, v.getLength(), v, b, st, pa);
				break;
				
			default:
				Object obj;
				try {
					switch (v.getSqlType()) {
					case Types.BIGINT:
						obj = ValueConverter.parseLong(ArrayUtil.subArray(b, st, pa), null);
						break;
					case Types.INTEGER:
						obj = ValueConverter.parseInt(ArrayUtil.subArray(b, st, pa), null);
						break;
					case Types.REAL:
						obj = ValueConverter.parseReal(ArrayUtil.subArray(b, st, pa), null);
						break;
					case Types.DOUBLE:
						obj = ValueConverter.parseDouble(ArrayUtil.subArray(b, st, pa), null, tableDef.decimalSymbols);
						break;
					default:
						obj = ColumnValue.decodeValue(b, st, pa, v, 0, null);
					}
				} catch (SQLException ex) {
					String msg = "Value " + ByteConverter.decode(b, st, pa, null)
						+ "(row " + currentRow + ", column " + v.getColumnName() + ") is not "
						+ HashUtil.typeName(v.getSqlType(), false) + " type";
					if (!format.flagE)
						throw SQLState.SQLException(msg, 139264);
					else  {
						addWarning(SQLState.SQLWarning(
							msg, 786694));
						obj = null; // clear value
					}
				}
				// obj is null here after a parse failure tolerated under flagE.
				ColumnValue.copyValue(p, of, v.getLength(), v, obj, null);
			}
		}
	}
	
	/**
	 * Writes whole records from b back as text lines, one row per recordSize bytes, starting at
	 * currentRow. Passing rowBuffer itself blanks the row: its whole line becomes terminator
	 * padding.
	 */
	public void write(
		byte[] b, int from, int to) throws SQLException
	{
		// Example: a to of 80 with recordSize 40 writes 2 rows, the second at currentRow + 1.
		int requestedRows = to / tableDef.recordSize;
		int recordRead = 0;
		while (recordRead < requestedRows) {
			boolean rewrite, append;
			rewrite = append = false;
			// Blanking turns the row's whole span into terminator bytes, so it reads back as a
			// blank row with a rowLength of 0.
			if (b == rowBuffer) {
				trailingLength = trailingLength + rowLength;
				rowLength = 0;
				rewrite = true;
			} else {
				// The new text line is built in lineBuffer first, so that its size can be compared
				// with the old row's.
				writeRowBytes(b, from + recordRead * tableDef.recordSize);
				// An existing row is rewritten in its old span, where the new line plus terminator
				// padding fills the old line and trailing bytes; an old 30-byte line with 2
				// trailing bytes and a new 25-byte line leave 7 trailing bytes.
				if (seekRow(currentRow)) {
					rewrite = true;
					trailingLength = trailingLength + rowLength - lineBuffer.size();
					rowLength = lineBuffer.size();
					// add new line character if padding is too small
					if (trailingLength < 2) {
						if (currentRow == rowsScanned) {
							// it's the last row, just extend the scanned length
							nextOffset = nextOffset + (2 - trailingLength);
							trailingLength = 2;
						} else {
							trailingLength = trailingLength + rowLength;
							rowLength = 0;
							append = true;
						}
					}
				} else {
					append = true;
				}
			}
				
			if (rewrite) {
				dataFile.seek(rowOffset);
				if (rowLength > 0) {
					dataFile.write(lineBuffer.buffer(rowLength), 0, rowLength);
				}
				if (format.separatorBytes.length == 1) {
					// single-byte terminator: pad byte by byte
					for (int n = 0; n < trailingLength; ++n)
						dataFile.write(format.separatorBytes, 0, 1);
				} else {
					// A multi-byte terminator is repeated whole and then cut short: 7 bytes of
					// CRLF are written as three CRLF pairs and one CR. readLine counts a run of
					// terminator bytes, up to 255, as one row end, so the padding reads back as
					// trailing bytes.
					int n = trailingLength / format.separatorBytes.length;
					for (; n > 0; --n)
						dataFile.write(format.separatorBytes, 0, format.separatorBytes.length);
					if (trailingLength % format.separatorBytes.length != 0) {
						dataFile.write(format.separatorBytes, 0, trailingLength % format.separatorBytes.length);
					}
				}
				
				if (trailingLength > 255) {
					// the index stores the trailing length in one byte
					trailingLength = 255;
				}
				// Updates the existing entry; rowsScanned and nextOffset change only when a new
				// row number is written.
				writeIndexEntry(currentRow, rowOffset, rowLength, trailingLength);
			}
			
			if (append) {
				// appended row: the previous row must end with a line terminator
				if (rowsScanned > 0) {
					// The index file's last byte is the last row's trailing count. A 0 means that
					// row ends the file without a terminator, so one is written and the entry and
					// nextOffset are updated to match.
					indexFile.read(indexFile.length() - 1, indexBuffer, 0, 1);
					if (indexBuffer[0] == 0) {
						dataFile.seek(length());
						dataFile.write(format.separatorBytes, 0, format.separatorBytes.length);
						indexBuffer[0] = (byte)format.separatorBytes.length;
						indexFile.write(indexFile.length() - 1, indexBuffer, 0, 1);
						nextOffset = nextOffset + format.separatorBytes.length;
					}
				}
				
				// The new line goes at the end of the file followed by one terminator, and
				// writeIndexEntry with rowsScanned + 1 indexes it as a new row.
				rowOffset = length();
				rowLength = lineBuffer.size();
				trailingLength = 0;
				dataFile.seek(rowOffset);
				dataFile.write(lineBuffer.buffer(rowLength), 0, rowLength);
				dataFile.seek(length());
				dataFile.write(format.separatorBytes, 0, format.separatorBytes.length);
				trailingLength = format.separatorBytes.length;
				writeIndexEntry(rowsScanned + 1, rowOffset, rowLength, trailingLength);
			}

			++recordRead;
			++currentRow;
		}
	}
	
	/**
	 * Copies the bytes of a field, its end included, leaving out the given quote positions.
	 */
	private static void copySegments(
		CallArgs cb, byte[] line,
		int[] field, int[] tr)
	{
		// tr must list positions inside the field in ascending order, as splitFields records them;
		// the gaps between them are written, and a field made only of quotes writes nothing.
		int start = field[0];
		for (int i = 0; i < tr.length; ++i) {
			cb.write(line, start, tr[i] - start);
			start = tr[i] + 1;
		}
		cb.write(line, start, field[1] + 1 - start);
	}
	
	/**
	 * Reads one row into lineBuffer, continuing over line ends inside quotes.
	 * @return the number of bytes consumed from the file
	 */
	private int scanRows(
		long of) throws SQLException
	{
		lineBuffer.reset();
		fieldRanges.clear();
        quoteRanges.clear();
        
        boolean inQuote = false;
        int lineStart;
        int trailSize;
        int readSize;
        int totalRead = 0;
		do {
        	// lineStart marks where this physical line begins in lineBuffer, so the field offsets
        	// from splitFields point into the combined row.
        	lineStart = lineBuffer.size();
			dataFile.seek(of);
	    	readSize = readLine(dataFile, of, lineBuffer,
    			0, (byte)0, lineTerminator);
			of += readSize;
			totalRead += readSize;
			// A row that starts at the end of the file returns 0, which ensureRowsScanned takes to
			// mean all rows are scanned; reaching the end of the file inside quotes is an error.
			if (readSize == 0) {
				if (inQuote) {
					throw SQLState.SQLException(
						"quote character "
						+ (char)(format.commentChar.byteValue() & 0xff)
						+ " doesn't end while data is begined with quote character.", 28678);
				}
				// reach EOF
				return totalRead;
			}
			
			// trailSize is the number of terminator bytes readLine consumed but did not store.
			trailSize = readSize - (lineBuffer.size() - lineStart);
			
			if (format.eolBytes == null) {
				// fixed length
				if (readSize - trailSize != tableDef.recordSize)
					throw SQLState.SQLException("Failed to read a correct row for FixedLength dataFile.", 28678);
				
				int offset = lineStart;
		        for (int j = 0; j < tableDef.columns.length; ++j) {
		        	fieldRanges.add(offset, offset + tableDef.columns[j].getLength() - 1);
		        	offset += tableDef.columns[j].getLength();
		        }
			} else {
		        inQuote = splitFields(
		    		fieldRanges, quoteRanges,
		    		format.eolBytes, format.commentChar, inQuote,
		    		lineBuffer.buffer(readSize), lineStart, readSize - trailSize);
		        // The line end is part of the quoted value, so its bytes are read back from the
		        // file into lineBuffer before the next line is appended, keeping lineBuffer
		        // identical to the file span; only the terminator after the closing line counts as
		        // trailing.
		        if (inQuote) {
		        	byte[] trail = new byte[trailSize];
		        	dataFile.seek(of - trailSize);
		        	dataFile.read(trail, 0, trailSize);
			        lineBuffer.write(trail, 0, trailSize);
		        }
			}
		} while (inQuote);
		
		return totalRead;
	}

	/**
	 * Reads from fp to the end of the first run of line-terminator bytes, appends the line's text
	 * to cb without its terminators, and returns the bytes consumed, terminators included. Data is
	 * read in 256-byte blocks into cb's buffer just past its current size, and a longer line
	 * continues by recursion, carrying the terminator count lineSize and the previous byte first.
	 * Any byte in lineTerminator counts as a terminator.
	 */
	private static int readLine(
		AbstractDataFile file, long fp, CallArgs cb, int lineSize,
		byte first, byte[] lineTerminator) throws SQLException
	{
		int of = cb.size();
		byte[] b = cb.buffer(of + 256);

		file.seek(fp);
		int i = file.read(b, of, 256);
		// A negative read, at the end of the file, gives 0.
		if (i < 0)
			return 0;

		int n = lineSize;
		int start = of, consumed;
		int last = of + i - 1;
		for (; of <= last; ++of) {
			// Once the previous byte was a terminator, the next non-terminator byte starts the
			// next line, so the loop steps back over it and it is not consumed.
			if (CsvFormat.containsByte(lineTerminator, first)) {
				// in middle of a line terminator segment
				if (CsvFormat.containsByte(lineTerminator, b[of])) {
					if (++n >= 255) {
						break; // at most 255 terminator bytes are counted
					}
				} else  {
					--of;
					break;
				}
			} else if (CsvFormat.containsByte(lineTerminator, b[of])) {
				++n;
				if (n >= 255) {
					break; // at most 255 terminator bytes are counted
				}
			}
			first = b[of];
		}

		// terminator bytes are counted in the result but not stored in the buffer
		consumed = of + 1 - start;
		// Without a break the loop stops one past last, and the decrement corrects for it: a final
		// 40-byte line with no terminator returns 40.
		if (of > last) --consumed;
		// Example: abc followed by CR, LF and d gives a consumed count of 5, of which the 3 text
		// bytes are stored.
		cb.write(b, start, consumed - (n - lineSize));

    	// the whole block was used, so the row continues in the next block
    	if (of > last && i == 256) {
    		consumed += readLine(file, fp + i, cb, n, first, lineTerminator);
    	}
		
		return consumed;
	}
	
	protected SQLWarning getWarning()
	{
		return warning;
	}

	/**
	 * Chains later warnings behind the first with setNextWarning, which appends at the end of the
	 * chain, so getWarning returns them in the order they were raised.
	 */
	private void addWarning(
		SQLWarning newly)
	{
		if (warning == null)
			warning = newly;
		else 
			warning.setNextWarning(newly);
	}
	
	/**
	 * Drops the whole chain, so the next warning starts a new one.
	 */
	protected void clearWarning()
	{
		warning = null;
	}
}
