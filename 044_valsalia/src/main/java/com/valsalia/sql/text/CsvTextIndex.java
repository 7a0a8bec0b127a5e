/*
 * Presents a plain CSV data file as a run of fixed-width binary rows, backed by a side index file
 * that maps each record number to the row's byte offset, content length and trailing newline
 * count. The constructor derives columns from the first row when none are given, then opens or
 * creates the index and drops its entries when the stored time or header-row width no longer
 * matches. Rows are indexed lazily: ensureIndexed parses rows from scanPosition through readRowAt,
 * readLine and scanFields, and stores each through writeIndexEntry. seek turns a virtual position
 * into a record number. read parses raw rows into the fixed layout, while write renders rows back
 * to CSV text, rewriting them in place when the old space fits and appending them otherwise;
 * closeFile saves the index counters into the header.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.FileAccessBase;
import com.valsalia.concurrent.FilterAccess;
import com.valsalia.concurrent.LargeObjectFile;
import com.valsalia.global.BytesDecoder;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.DateUtil;
import com.valsalia.global.ExpandableByteStream;
import com.valsalia.global.SQLState;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.rowset.DisjointSets;
import com.valsalia.rowset.IntScope;
import com.valsalia.sql.ColumnDefinition;

import java.sql.SQLException;
import java.sql.Types;

/**
 * <p>Auto create the index file for a CSV data file by manual read from CSV Header,
 * then wrap a random access layer for querying.
 *
 * 自动为独立CSV文件创建索引文件，并提供按位置读写的随机访问层
 */
class CsvTextIndex extends FilterAccess {

	/**
	 * Magic text at the start of every index file; the constructor rejects an index whose first
	 * bytes differ.
	 */
	private static final byte[] HEADER_BYTES = ("Acme's CSV Index File\r\n"
			+"Please don't modify manually any byte, otherwise it's possible to lose data!\r\n").getBytes();
	/**
	 * Size of the header area; createHeader records it as the offset where the entry table begins.
	 */
	private static final int HEADER_SIZE = 512;
	/**
	 * Written as a delimiter after an unterminated last row and as padding over the unused tail of
	 * a rewritten row; a single CR pads an odd byte.
	 */
	private static final byte[] NEWLINE = {'\r', '\n'}; 
	private static final byte[] SPACE = {' '};

	/**
	 * Random access to the index file; null before opening and after closeFile or a failed
	 * constructor.
	 */
	private FileAccessBase indexStream = null;
	private DbFile indexFile = null;
	/**
	 * Byte offset of the first index entry, read from header byte 128; the table is truncated back
	 * to it on reset.
	 */
	private int tableOffset;
	/**
	 * dataLength holds the data file's modification time, not a length: it is read from header
	 * byte 132, set from lastModified at close, and Long.MIN_VALUE after resetIndex. scanPosition
	 * is the data-file offset just past the last indexed row.
	 */
	private long dataLength, scanPosition;
	/**
	 * indexedRecords counts the entries in the table. wideEntryStart is the first record number
	 * whose entry takes 12 bytes with an 8-byte offset, and is Integer.MAX_VALUE while no entry
	 * has been written in that form.
	 */
	private int indexedRecords, wideEntryStart;
	/**
	 * Shared work area for header fields, a single index entry and newline bytes copied in
	 * readRowAt; it holds only the latest of these at a time.
	 */
	private byte[] scratchBuffer = new byte[255];
	
	private DbFile dataFile = null;
	private CsvTableInfo tableInfo = null;
	private LargeObjectFile charsetInfo = null;
	/**
	 * Row template that read copies into each output row before parsed fields are written over it,
	 * so it must be set with setCurrentRow before read; write compares by identity against it to
	 * blank a record.
	 */
	private byte[] currentRow = null;
	/**
	 * Raw CSV text of the current row, filled by readRowAt while parsing and by extractFields
	 * while writing.
	 */
	private ExpandableByteStream rowBuffer;
	/**
	 * Inclusive start and end byte positions of each field in rowBuffer; a start greater than the
	 * end marks an empty field.
	 */
	private IntScope fieldPositions;
	/**
	 * For each field index, the positions of quote characters that writeSegments drops when
	 * extracting the value.
	 */
	private DisjointSets quoteIndex;
	private ExpandableByteStream fieldBuffer;
	private CsvFormat options;

	/**
	 * Current 1-based record number, set by seek and advanced by each row read or written.
	 */
	private int recordNo;
	/**
	 * Data-file offset of the loaded record, or the file end when the record does not exist yet.
	 */
	private long recordOffset;
	/**
	 * Content length of the loaded record and the delimiter or padding bytes that follow it.
	 */
	private int  overflowLength
			   , pendingNewlineBytes;

	/**
	 * Splits one line of CSV data into fields.
	 * @param lineBroken true when the line continues a quoted field of the previous line
	 * @return true if a quoted field is still open at the end of the line
	 */
	private static boolean scanFields(IntScope fields, DisjointSets quotes, byte separator,
			byte quoter, boolean lineBroken, byte[] line, int offset, int length) throws SQLException {
		// Positions are absolute indexes into line, and field ends are inclusive. While lineBroken
		// is set, the first field closed here extends the last entry of fields instead of adding
		// one, since it continues that quoted field.
		boolean inQuote = lineBroken;
		if(length==0) 
			return inQuote; 
		int lastField = offset;
		int i=0;
		for( ; i<length; i++) { 
			byte b = line[offset + i];
			// An unquoted separator ends the field one byte before it, so for a,,b the middle
			// field is [2,1], which callers treat as empty.
			if(b==separator) { 
				if(!inQuote) { 
					if(lineBroken) {
						fields.get(fields.size()-1)[1] = offset+i-1;
						lineBroken = false;
					} else {
						fields.add(lastField, offset+i-1);
					}
					lastField = offset + i + 1;
				}
			} else if(b==quoter) { 
				// Each quote is recorded under the field it belongs to so that writeSegments can
				// drop it later; a quote that is not at the start of an unquoted field is
				// rejected.
				quotes.add(lineBroken ? fields.size()-1 : fields.size(), offset+i);
				if(!inQuote) {
					if(lastField==offset+i) { 
						inQuote = true;
					} else {
						throw SQLState.SQLException("quote character " +(char)quoter
								+ " can't exist in data, which doesn't begined with quote character.", 28678);
					}
				} else { 
					// Inside quotes, a quote is either doubled, closes the field before a
					// separator, or closes it at the end of the line. For "a""b" at positions 0 to
					// 5, the quotes at 0, 2 and 5 are recorded, the one at 3 is skipped over, and
					// the field [0,5] later yields a"b.
					if(++i<length) {
						byte oneb = line[offset + i];
						if(oneb==quoter) { 
							//doubled quote inside a quoted field
						} else if(oneb==separator) { 
							// The closing quote stays inside the field range, which ends just
							// before the separator; the quote index removes it later.
							if(lineBroken) {
								fields.get(fields.size()-1)[1] = offset+i-1;
								lineBroken = false;
							} else {
								fields.add(lastField, (offset+i-1));
							}
							lastField = offset + i + 1;
							inQuote = false;
						} else { 
								throw SQLState.SQLException("character "+(char)oneb+" can't follow "
										+"quote character "+(char)quoter
										+" while data is begined with quote character.", 28678);
						}
					} else { 
						if(lineBroken) {
							fields.get(fields.size()-1)[1] = offset+i-1;
							lineBroken = false;
						} else {
							fields.add(lastField, (offset+i-1));
						}
						lastField = offset + i;
						inQuote = false;
					}
				}
			}
		}
		// The last field runs to the end of the line. A line ending in a separator leaves
		// lastField at the end, so no trailing empty field is added and callers see one field
		// fewer.
		if(lastField<offset+length) { 
			if(lineBroken) {
				fields.get(fields.size()-1)[1] = offset+i-1;
			} else {
				fields.add(lastField, (offset+length-1));
			}
		}
		return inQuote;
	}

	protected void setCurrentRow(byte[] row) {
		this.currentRow = row;
	}
	protected DbFile getIndexFile(){
		return indexFile;
	}

	/* 
	 * Builds the initial header of a CSV index file.
	 */
	private static final byte[] createHeader(int recordWidth, long dataTime) throws SQLException {
		// Only HEADER_BYTES and the info fields from byte 128 are filled and the rest stays zero.
		// The scan position starts at recordWidth, as in resetIndex, so indexing begins after the
		// header row.
		byte[] bytes = new byte[HEADER_SIZE];
		ArrayUtil.copyInto(HEADER_BYTES, bytes, 0);
		ByteUtil.writeInt(HEADER_SIZE, bytes, 128, 4); //offset of the entry table
		ByteUtil.writeLong(dataTime, bytes, 132, 8); //time of the data file
		ByteUtil.writeInt(recordWidth, bytes, 140, 8); //scan position
		ByteUtil.writeInt(0, bytes, 148, 8); //indexed records
		ByteUtil.writeInt(Integer.MAX_VALUE, bytes, 156, 8); //first record with a wide entry
		ByteUtil.writeInt(recordWidth, bytes, 164, 4); //record width
		return bytes;
	}


	/**
	 * Sizes the parsing buffers by the column count and derives columns from the data when
	 * tableInfo has none, then opens or creates the CSI index and validates it. Any SQLException
	 * after opening closes the index stream and nulls it before being rethrown.
	 */
	protected CsvTextIndex(FileAccessBase writeThrough,
			DbFile dataFile, CsvTableInfo tableInfo, LargeObjectFile charsetInfo, int flags, int accessMode,
			ConnectionConfig config) throws SQLException {
		super(writeThrough);
		this.dataFile = dataFile;
		this.tableInfo = tableInfo;
		this.charsetInfo = charsetInfo;
		rowBuffer = new ExpandableByteStream(1024);
		// Without defined columns, 25 is only the starting capacity of the field and quote
		// structures; the real count comes from the first row.
		int columnCount = tableInfo.columns==null ? 25 : tableInfo.columns.length;
		fieldPositions = new IntScope(columnCount);
		quoteIndex = new DisjointSets(columnCount);
		fieldBuffer = new ExpandableByteStream(1024);
		options = tableInfo.format;

		if(tableInfo.columns==null) {
			//columns are taken from the first row of the data file
			ColumnDefinition cd = new ColumnDefinition(null, -1, 4, 0, null);
			// readRowAt parses row 0 into rowBuffer, fieldPositions and quoteIndex, and returns
			// its byte length including the delimiter.
			int headRowLen = readRowAt(0);
			int width = fieldPositions.size();
			// An empty data file yields no fields, so 25 generic columns are made and the header
			// flag is cleared.
			if(width==0) {
				width = 25;
				tableInfo.format.hasHeader = false;
			} else if(tableInfo.format.hasHeader) {
				// recordWidth becomes the header row's byte span: indexing starts there, and the
				// virtual layout reserves that many bytes before the fixed rows.
				tableInfo.recordWidth = headRowLen;
			}
			tableInfo.columnCount = width;
			tableInfo.columns = new CsvColumn[width];
			for(int i=0; i<tableInfo.columns.length; i++) {
				cd.columnName = null;
				if(tableInfo.format.hasHeader) { 
					int[] field = fieldPositions.get(i);
					int[] idx = quoteIndex.get(i);
					if(idx==null) {
						if(field[0]<=field[1]) {
							cd.columnName = BytesDecoder.decode(
									rowBuffer.ensureCapacity(0), field[0], field[1]-field[0]+1, config.charSet);
						}
					} else {
						fieldBuffer.reset();
						writeSegments(fieldBuffer, rowBuffer.ensureCapacity(0), field, idx);
						if(fieldBuffer.getCount()>0) {
							cd.columnName = BytesDecoder.decode(
									fieldBuffer.ensureCapacity(0), 0, fieldBuffer.getCount(), config.charSet);
						}
					}
				}
				// Unnamed columns, and all columns when there is no header, get 1-based names such
				// as column3.
				if(cd.columnName==null) {
					cd.columnName = "column"+(i+1); 
				}
				tableInfo.columns[i] = new CsvColumn(cd, config.charSet);
				tableInfo.columns[i].columnIndex = i;
				// width becomes the column's byte offset in the fixed row while keyColumnIndex
				// accumulates the row size: starting from 0 with scales 4 and 8, the widths are 0
				// and 4 and keyColumnIndex ends at 12.
				tableInfo.columns[i].width = tableInfo.keyColumnIndex;
				tableInfo.keyColumnIndex += tableInfo.columns[i].getScale();
			}
		} else if(options.hasHeader) { //columnNames
			tableInfo.recordWidth = readRowAt(0);
		}
		long dataTime = dataFile.lastModified();
		// An index file found under the CSVINDEX name is renamed to the CSI name, which is the
		// only one used from here on.
		indexFile = dataFile.resolveShort("CSVINDEX", true);
		if(indexFile.getFile().isFile()) {
			indexFile.renameTo(dataFile.resolveShort("CSI", true));
		}
		indexFile = dataFile.resolveShort("CSI", false);
		// A missing index is created with a fresh header stamped with the data file's current
		// time; a directory under that name is an error.
		if( ! DbFile.existsIn(indexFile, accessMode) )
			DbFile.writeAll(indexFile, createHeader(tableInfo.recordWidth, dataTime), accessMode, config);
		else if( ! DbFile.isFileIn(indexFile, accessMode) )
			throw SQLState.SQLException("Failed to create CSVIndex file "+indexFile+" because there is a directory with the same name.", 213252);
		indexStream = DbFile.openAccess(indexFile,3,accessMode,config);
		try {

		//read header
		byte[] header = new byte[HEADER_BYTES.length];
		indexStream.readInto(0, header);
		if(ArrayUtil.compareAt(HEADER_BYTES, 0, (header))!=0)
			throw SQLState.SQLException("Text driver doesn't know that kind CSV index file.", 786689);

		//read info field
		indexStream.readInto(128, scratchBuffer);
		tableOffset = ByteUtil.readInt(scratchBuffer, 0, 4); 
		dataLength = ByteUtil.readLong(scratchBuffer, 4, 8);
		scanPosition = ByteUtil.readLong(scratchBuffer, 12, 8);
		indexedRecords = ByteUtil.readInt(scratchBuffer, 20, 8);
		wideEntryStart = ByteUtil.readInt(scratchBuffer, 28, 8);
		int storedRecordWidth = ByteUtil.readInt(scratchBuffer, 36, 4);

		//the index is stale when the data file changed since it was written
		if(dataLength<dataTime || storedRecordWidth!=tableInfo.recordWidth) {
			resetIndex();
			indexStream.setLength(tableOffset);
			if(storedRecordWidth!=tableInfo.recordWidth) {
				ByteUtil.writeInt(tableInfo.recordWidth, scratchBuffer, 0, 4);
				indexStream.writeAtRange(164, scratchBuffer, 0, 4); //record width
			}
		}
		} catch(SQLException e) {
			try {
				indexStream.close();
			} catch(SQLException e2) {
				e.setNextException(e2);
			}
			indexStream = null;
			throw e;
		}
	}

	/**
	 * Parses rows one after another until the data ends, upTo records exist, or a read yields no
	 * bytes. nlCount is the bytes consumed beyond the row content: a row of 5 content bytes read
	 * as 7 stores 2. writeIndexEntry then advances indexedRecords and scanPosition.
	 */
	private void ensureIndexed(int upTo) throws SQLException {
		long end = lengthNative();
		if(scanPosition<end) {
			for( ; scanPosition<end && indexedRecords<upTo; ) {
				int rowLen = readRowAt(scanPosition);
				if(rowLen<=0) {
					break;
				}
				int nlCount = rowLen - rowBuffer.getCount();
				writeIndexEntry(indexedRecords+1, scanPosition, rowBuffer.getCount(), nlCount);
			}
		}
	}
		
	/**
	 * Writes the entry of a record: offset, 3 bytes of length and 1 byte of newline count.
	 * Entries from wideEntryStart on hold an 8-byte offset instead of a 4-byte one.
	 */
	private void writeIndexEntry(int record, long offset, int length, int newlineCount) throws SQLException {
		// Only the next sequential record advances the counters; rewriting an existing entry
		// leaves indexedRecords and scanPosition unchanged.
		if(indexedRecords+1==record) {
			indexedRecords++;
			scanPosition += (length + newlineCount);
		}
		int entrySize = 8;
		// Entries before wideEntryStart take 8 bytes and each later one 4 more. With tableOffset
		// 512 and wideEntryStart 5, record 7 sits at 512+6*8+2*4 = 568 and takes 12 bytes.
		long entryPos = (tableOffset+(record-1)*entrySize);
		if(offset>Integer.MAX_VALUE && record<wideEntryStart) {
			wideEntryStart = record;
		}
		if(record>=wideEntryStart) {
			entryPos += ((record-wideEntryStart)*4);
			entrySize = 12;
		}
		// The offset fills the first entrySize-4 bytes, followed by 3 bytes of length and 1 byte
		// of newline count.
		ByteUtil.writeLong(offset, scratchBuffer, 0, entrySize-4);
		ByteUtil.writeInt(length, scratchBuffer, entrySize-4, 3); 
		ByteUtil.writeInt(newlineCount, scratchBuffer, entrySize-1, 1);
		indexStream.writeAtRange(entryPos, scratchBuffer, 0, entrySize);
	}
	/**
	 * Marks the index empty. The time falls below any real one, so the next open treats the index
	 * as stale unless closeFile stores a new time, and scanning restarts after the header row.
	 */
	private void resetIndex() {
		dataLength = Long.MIN_VALUE;
		scanPosition = tableInfo.recordWidth;
		indexedRecords = 0;
		wideEntryStart = Integer.MAX_VALUE;
	}

	/**
	 * Indexes every row first, then counts the header-row span plus one fixed-size row per record:
	 * recordWidth 20, row size 16 and 3 records give 68.
	 */
	public long length() throws SQLException {
	    ensureIndexed(Integer.MAX_VALUE);
		return tableInfo.recordWidth +(long)indexedRecords*tableInfo.keyColumnIndex;
	}
	
	/**
	 * Closes the data file first and stamps its new modification time; if that fails, dataLength
	 * keeps its earlier value. The counters are then saved and the index closed, with later
	 * failures chained to the first.
	 */
	protected void closeFile() throws SQLException {
		if(indexStream!=null) {
			SQLException ex = null;
			try {
				super.closeFile();
				dataLength = dataFile.lastModified();
			} catch(SQLException e) {
				ex = e;
			} finally {
				dataFile = null;
			}

			ByteUtil.writeLong(dataLength, scratchBuffer, 4, 8);
			ByteUtil.writeLong(scanPosition, scratchBuffer, 12, 8);
			ByteUtil.writeInt(indexedRecords, scratchBuffer, 20, 8);
			ByteUtil.writeInt(wideEntryStart, scratchBuffer, 28, 8);
			try {
				// scratchBuffer bytes 4 to 35 map to header bytes 132 to 163; table offset and record
				// width are not rewritten.
				indexStream.writeAtRange(132, scratchBuffer, 4, 32);
				indexStream.close();
			} catch(SQLException e) {
				if(ex==null)
					ex = e;
				else
					ex.setNextException(e);
			} finally {
				indexStream = null;
				indexFile = null;
			}
			if(ex!=null) 
				throw ex;
		}
	}

    protected void setLengthNative(long y) throws SQLException {
    	// Only a length equal to recordWidth, which leaves just the header row, has an effect: the
    	// data is cut and the index emptied. Any other length leaves both files as they are.
    	if(y==tableInfo.recordWidth) {//only head left
    		super.setLengthNative(y);
    		resetIndex();
    		indexStream.setLength(tableOffset);  //restore CSVIndex file
    	}
    }

	public void seek(long pos) throws SQLException {
		// With recordWidth 20 and row size 16, position 52 gives (52-20)/16+1 = 3. A record past
		// the end positions an append at the data end.
		recordNo = (int)((pos - tableInfo.recordWidth) / tableInfo.keyColumnIndex) + 1;
        loadRecord(recordNo);
	}
	
	/** @return false if record not exists */
	private boolean loadRecord(int recordNo) throws SQLException {
		if(recordNo<1)
			throw SQLState.SQLException("Record number is less than 1.", 786693);
		// Indexing is extended only as far as the wanted record. If that record still does not
		// exist, the fields describe an empty record at the data end, which write uses as the
		// place to append.
		if(recordNo>indexedRecords)
			ensureIndexed(recordNo);
		if(recordNo>=indexedRecords+1) {
			recordOffset = lengthNative();
			overflowLength = 0;
			pendingNewlineBytes = 0;
			return false;
		} else {
			int entrySize = 8;
			long entryPos = (tableOffset+(recordNo-1)*entrySize);
			if(recordNo>=wideEntryStart) {
				entryPos += ((recordNo-wideEntryStart)*4);
				entrySize = 12;
			}
	   		// A short read means the table ends before an entry that the counters say exists.
	   		if(indexStream.readAt(entryPos, scratchBuffer, 0, entrySize)==entrySize) {
				recordOffset = ByteUtil.readLong(scratchBuffer, 0, entrySize-4);
				overflowLength = ByteUtil.readInt(scratchBuffer, entrySize-4, 3);
				pendingNewlineBytes = ByteUtil.readInt(scratchBuffer, entrySize-1, 1);
				return true;
	   		} else {
	   			throw SQLState.SQLException("Please delete corrupt CSV Index File.", 786692);
	   		}
		}
	}

    public int read(byte[] dst, int offset, int length) throws SQLException {
		// Only whole fixed-size rows are filled, and a partial row at the end of length is
		// ignored. Each row starts as a copy of currentRow; a record with content is then re-read
		// from the data file, parsed and converted over it. Returns the bytes filled, fewer when
		// the records run out.
		int rows = length/tableInfo.keyColumnIndex;
		int i;
		for(i=0; i<rows && loadRecord(recordNo); i++) {
			System.arraycopy(currentRow, 0, dst, offset+i*tableInfo.keyColumnIndex, tableInfo.keyColumnIndex);
			if(overflowLength>0) { 
				inner.seek(recordOffset);
				inner.read(rowBuffer.ensureCapacity(overflowLength),0,overflowLength);
				//parse fields
				fieldPositions.clear();
				quoteIndex.clear();
				if(scanFields(fieldPositions, quoteIndex, options.separator, options.quoter, 
						false, rowBuffer.ensureCapacity(overflowLength), 0, overflowLength)) {
					throw SQLState.SQLException("Inner error when read data from "
							+ recordOffset+" to "+(recordOffset+overflowLength), 393216);
				}
				fillRecord(dst, offset+i*tableInfo.keyColumnIndex);
			}
			recordNo++;
		}
		return i*tableInfo.keyColumnIndex;
	}

	private void fillRecord(byte[] dst, int offset) throws SQLException {
		int colzCount;
		// At most one field per column is converted: extra fields are ignored, and columns with a
		// missing or empty field keep the currentRow bytes.
		if(tableInfo.columns.length<=fieldPositions.size()) {
			colzCount = tableInfo.columns.length;
		} else {
			colzCount = fieldPositions.size();
		}
		for(int i=0; i<colzCount; i++) {
			int[] field = fieldPositions.get(i);
		    int[] idx = quoteIndex.get(i);
		    if(idx==null){
				//normal
		    	if(field[0]<=field[1]) {
		    		convertField(dst, offset,
							 tableInfo.columns[i],
							 rowBuffer.ensureCapacity(0), field[0], field[1]-field[0]+1);
		    	}
			} else {
				fieldBuffer.reset();
				writeSegments(fieldBuffer, rowBuffer.ensureCapacity(0), field, idx);
				if(fieldBuffer.getCount()>0) {
					convertField(dst, offset,
								 tableInfo.columns[i],
								 fieldBuffer.ensureCapacity(0), 0, fieldBuffer.getCount());
				}
		    }
		}
	}
	private void convertField(byte[] dst, int offset,
							  CsvColumn column, byte[] src,
							  int srcOffset, int srcLength) throws SQLException {
		offset += column.width;
		// For isLong columns, the value returned by charsetInfo.writeRange is stored as a number
		// of getScale bytes at the column's offset.
		if(column.isLong) {
			ByteUtil.writeLong(charsetInfo.writeRange(column.size(), src, srcOffset, srcLength,
					false, 10000), dst, offset, column.getScale());
		} else {
			// CsvColumn.copyBytes places the raw CSV bytes for text, binary, decimal and date-time
			// types. DOUBLE, FLOAT and INTEGER are decoded as text, parsed as a decimal and
			// narrowed, and all other types go through readValue.
			switch(column.size()) {
			case Types.VARBINARY:	
			case Types.BINARY:
			case Types.CHAR:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.VARCHAR:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				CsvColumn.copyBytes(dst, offset, column.getScale(), column, src, srcOffset, srcLength);
				break;	
			default:	
				Object value;
				switch (column.size()) {
				case Types.DOUBLE:
					value = DateUtil.toDouble(
							DateUtil.toDecimal(
								BytesDecoder.decode(src, srcOffset, srcLength, null)
								, null)
							, null);
					break;
				case Types.FLOAT:
					value = DateUtil.toFloat(
							DateUtil.toDecimal(
								BytesDecoder.decode(src, srcOffset, srcLength, null)
								, null)
							, null);
					break;
				case Types.INTEGER:
					value = DateUtil.toInteger(
							DateUtil.toDecimal(
								BytesDecoder.decode(src, srcOffset, srcLength, null)
								, null)
							, null);
					break;
				default:
					value = CsvColumn.readValue(src, srcOffset, srcLength, column, 0, null);
				}
				CsvColumn.writeValue(dst, offset, column.getScale(), column, value, null);
			}
		}
	}	
	
	public void write(byte[] src, int offset, int length) throws SQLException {
		// Passing currentRow itself blanks the loaded record: its whole old span is overwritten
		// with newlines and its entry records length 0. Other rows are rendered by extractFields
		// and rewritten in place when they fit, or appended when they do not.
		int rows = length/tableInfo.keyColumnIndex;
		for(int i=0; i<rows; i++) {
			boolean append = false;
			boolean exists = false;
			if(src==currentRow) { 
				pendingNewlineBytes += overflowLength;
				overflowLength = 0;
				exists = true;
			} else {
				extractFields(src, offset+i*tableInfo.keyColumnIndex);
				if(loadRecord(recordNo)) {
					exists = true;
					// The old row's content plus delimiter is shared out. The new content takes
					// overflowLength and the rest becomes newline padding: an old 10 + 2 with a
					// new row of 8 leaves 4 bytes, written as two CRLF pairs.
					pendingNewlineBytes += overflowLength;
					overflowLength = rowBuffer.getCount();
					pendingNewlineBytes -= overflowLength;
					// At least 2 bytes must remain for a delimiter. The last row, with nothing
					// unindexed after it, may grow instead: an old 10 + 2 with a new row of 11
					// leaves 1, so scanPosition moves by 1 and a CRLF is written, making the file
					// one byte longer.
					if(pendingNewlineBytes<2) { 
						if(recordNo==indexedRecords && scanPosition>=lengthNative()) { //last record
							scanPosition += 2-pendingNewlineBytes;
							pendingNewlineBytes = 2;
						} else {
							//the new row doesn't fit, so it is moved to the end
							pendingNewlineBytes += overflowLength;
							overflowLength = 0;
							append = true;
						}
					}
				} else {
					append = true;
				}
			}
			if(exists) {//update
				inner.seek(recordOffset);
				if(overflowLength>0) {
					inner.write(rowBuffer.ensureCapacity(overflowLength), 0, overflowLength);
				}
				//pad the remaining space of the old row with newlines
				int j = pendingNewlineBytes/2;
				while(j>0) {
					inner.write(NEWLINE, 0, 2);
					j--;
				}
				if(pendingNewlineBytes%2!=0)
					inner.write(NEWLINE, 0, 1);
				// The entry keeps the newline count in one byte, so larger paddings are stored as
				// 255.
				if(pendingNewlineBytes>255)
					pendingNewlineBytes = 255;
				writeIndexEntry(recordNo, recordOffset, overflowLength, pendingNewlineBytes);
			} 
			if(append) {
				// Appending needs scanPosition at the data end, so the remaining rows are indexed
				// first; that reuses rowBuffer, so the row is rendered again.
				if(scanPosition<lengthNative()) {
					//index the remaining rows first; this reuses rowBuffer
					ensureIndexed(Integer.MAX_VALUE);
					extractFields(src, offset+i*tableInfo.keyColumnIndex);
				}
				if(indexedRecords>0) {
					//terminate the last row when it has no newline
					if(indexStream.readByteAt(indexStream.length()-1)==0) {
						inner.seek(lengthNative());
						inner.write(NEWLINE, 0, 2);
						indexStream.writeByteAt(indexStream.length()-1, 2);
						scanPosition += 2;
					}
				}
					// The new row is written without a delimiter, which the next append adds.
					// writeIndexEntry advances indexedRecords and scanPosition past it.
					recordOffset = lengthNative();
					overflowLength = rowBuffer.getCount();
					pendingNewlineBytes = 0;
					inner.seek(recordOffset);
					inner.write(rowBuffer.ensureCapacity(overflowLength), 0, overflowLength);
					writeIndexEntry(indexedRecords+1, recordOffset, overflowLength, pendingNewlineBytes);
			}
			recordNo++;
		}
	} 
	
	private void extractFields(byte[] src, int offset) throws SQLException {
		// Renders each column in order, with separators between columns, none after the last, and
		// no newline; an empty value leaves nothing between its separators.
		rowBuffer.reset();
		for(int i=0; i<tableInfo.columns.length; i++) {
			CsvColumn column = tableInfo.columns[i];
			writeFieldValue(src, offset+column.width, column.getScale(), column);
			if(i<tableInfo.columns.length-1) {
				rowBuffer.writeByte(tableInfo.format.separator);
			}
		}
	}
	private void writeFieldValue(byte[] src, int offset,
			int length, CsvColumn column) throws SQLException {
		// Empty fields write no bytes. For isLong columns, the stored int selects a block read
		// back from charsetInfo, and a null block also writes nothing.
		if(!CsvColumn.isEmptyField(src, offset, length, column)) {
			if(column.isLong) {
				int intVal = ByteUtil.readInt(src, offset, length);
				byte[] result = charsetInfo.readBlock(intVal);
				if(result!=null)
					appendCsvField(result, 0, result.length);
			} else {
				switch(column.size()) {
				case Types.VARBINARY:	
				case Types.VARCHAR: {
					//strip trailing padding: spaces for VARCHAR, zero bytes for VARBINARY
					byte space = (byte) (column.size()==Types.VARCHAR ? ' ' : 0);
					for(int i=length-1; i>=0; i--) {
						if(src[offset+i]!=space) {
							length = i+1;
							break;
						}
					}
					break;
				}
				case Types.BINARY:
				case Types.CHAR:	
				case Types.NUMERIC:
				case Types.DECIMAL:
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
					break;
				default: {
					// Other types are read into a value and turned into bytes by DateUtil.toBytes;
					// numeric values are converted to their text first.
					Object value = CsvColumn.readValue(src, offset, length, column, 0, null);
					if(value!=null) {
						switch(column.size()) {
						case Types.INTEGER:
						case Types.FLOAT:
						case Types.DOUBLE:
							value = value.toString();
							break;
						default:
							break;
						}
					}
					src = DateUtil.toBytes(value, null);
					offset = 0;
					length = src.length;
					break;
				}
				}
				
				appendCsvField(src, offset, length);
			}
		}
	}
	private void appendCsvField(byte[] src, int offset, int length) throws SQLException {
		// Quotes are doubled, and a field holding a quote, CR, LF or the separator is wrapped in
		// quotes. With a comma and a double quote, say "hi" becomes "say ""hi""" and a,b becomes
		// "a,b"; plain text is copied unchanged.
		boolean specialField = false;
		fieldBuffer.reset();
		for(int i=0; i<length; i++) {
			byte b = src[offset+i];

			if(b==options.quoter) { 
				//a quote inside a field is doubled
				fieldBuffer.writeByte(options.quoter);
				specialField =true;
			} else if(b=='\r' || b=='\n' || b==options.separator) {
				specialField = true;
			}
			fieldBuffer.writeByte(b);
		}
		if(specialField)
			rowBuffer.writeByte(options.quoter);
		rowBuffer.write(fieldBuffer.ensureCapacity(0), 0, fieldBuffer.getCount());
		if(specialField)
			rowBuffer.writeByte(options.quoter);
	}
	
	/** Copies a field's bytes, leaving out the bytes at the positions in segments. */
	private static void writeSegments(ExpandableByteStream fb,
			byte[] src, int[] field, int[] segments) {
		int i;
		// field is inclusive and segments are ascending positions inside it. For "a""b" at 0 to 5
		// with segments 0, 2 and 5, the pieces are empty, a, the quote at 3 followed by b, and a
		// zero-length tail, giving a"b.
		int start = field[0];
		for(i=0; i<segments.length; i++) {
			fb.write(src, start, segments[i]-start);
			start = segments[i]+1;
		}
		fb.write(src, start, field[1]+1-start);
	}
	/**
	 * Reads a row, continuing on following lines while a quoted field is open.
	 * @return bytes consumed from the data file, newlines included
	 */
	private int readRowAt(long beginRecord) throws SQLException {
		// Field positions are absolute within rowBuffer, so a row spanning several lines keeps a
		// single set of fields. For "a CRLF b",c CRLF, the first line leaves a quote open, so its
		// CRLF is copied into the content and the field becomes a CRLF b; the result counts all 10
		// bytes read.
		int total = 0;
		boolean lineBroken = false;
		rowBuffer.reset();
		fieldPositions.clear();
		quoteIndex.clear();
		do {
			int prevLength = rowBuffer.getCount();
			inner.seek(beginRecord);
			int nBytes = readLine(inner, beginRecord, rowBuffer, 0, (byte) 0);
			beginRecord += nBytes;
			total += nBytes;

			// The end of the data ends the row, unless a quoted field is still open.
			if(nBytes==0) {
				if(lineBroken) {
					throw SQLState.SQLException("quote character "
                    		    +(char)options.quoter
								+" doesn't end while data is begined with quote character.", 28678);
				} else {
					break;
				}
			}
			// readLine returns the bytes consumed but appends only the content, so the difference
			// is the delimiter length.
			int newlineBytes = nBytes - (rowBuffer.getCount()-prevLength);
			lineBroken = scanFields(fieldPositions, quoteIndex, options.separator, options.quoter, 
					lineBroken, rowBuffer.ensureCapacity(nBytes), prevLength, nBytes-newlineBytes);
			if(lineBroken) {
				//the newlines belong to the quoted field
				inner.seek(beginRecord-newlineBytes);
				inner.read(scratchBuffer, 0, newlineBytes);
				rowBuffer.write(scratchBuffer, 0, newlineBytes);
			}
		} while(lineBroken);
		return total;
	}
	
	/**
	 * Auto detect row delimiter, row data appended to the output stream,
	 * row delimiter hasn't appended.
	 */
	private static int readLine(FileAccessBase inner, long beginPos, ExpandableByteStream buf,
			int lineCount, byte lastByte) throws SQLException {
		// Reads into buf after its current content in chunks of 256 bytes. A row ends at the first
		// non-newline byte after a run of CR or LF bytes, so blank lines fold into the delimiter
		// before them; the run is counted up to 255. Only the content goes into buf, while the
		// return value includes the delimiter run.
		int prevLength = buf.getCount();
		int length = 256;
		byte[] bytes = buf.ensureCapacity(prevLength+length);
		inner.seek(beginPos);
		int readBytes = inner.read(bytes, prevLength, length);
		// Nothing left to read yields 0, which ends the callers' loops.
		if(readBytes<0) {
			return 0;
		} else {
			int count = lineCount;
			int startPos = prevLength;
			int lastIndex = prevLength+readBytes-1;
			int i;
			for(i=prevLength; i<=lastIndex; i++) {
				if(lastByte==(byte)'\r' || lastByte==(byte)'\n') {
					if(bytes[i]==(byte)'\r' || bytes[i]==(byte)'\n') {
						count++;
						// The count stops at 255 because an index entry keeps it in one byte and
						// readRowAt copies it into the 255-byte scratchBuffer.
						if(count>=255)
							break;
					} else {
						// Steps back so that the byte starting the next row is not consumed.
						i--;
						break;
					}
				} else {
					if(bytes[i]==(byte)'\r' || bytes[i]==(byte)'\n') {
						count++;
						if(count>=255)
							break;
					}
				} 
				lastByte = bytes[i];
			}
			int detectedRowBytes = i+1-startPos;
			// After a full pass i is one past the last byte, and this removes that overshoot.
			if(i>lastIndex)
				detectedRowBytes--; //exclude possible uncompleted row
			// Only the newlines counted in this call are left out; those from earlier chunks were
			// already excluded by the calling frames.
			buf.write(bytes, startPos, detectedRowBytes-(count-lineCount));
			// A full chunk may end inside a row or a delimiter run, so reading continues with the
			// carried newline count and last byte; a short chunk means the data has ended.
			if(i>lastIndex && readBytes==length)
				return detectedRowBytes + readLine(inner, beginPos+readBytes, buf, count, lastByte);
			return detectedRowBytes;
		}
	}

}
