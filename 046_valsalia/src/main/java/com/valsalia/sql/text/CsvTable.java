package com.valsalia.sql.text;

import com.valsalia.concurrent.AccessBase;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.LobFile;
import com.valsalia.concurrent.CachedAccess;
import com.valsalia.concurrent.FileSemaphore;
import com.valsalia.concurrent.IndexFile;
import com.valsalia.concurrent.OpenContext;
import com.valsalia.datetime.FieldRanges;
import com.valsalia.datetime.QuoteRanges;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteDecoder;
import com.valsalia.global.LineBuffer;
import com.valsalia.global.NumberBytes;
import com.valsalia.global.SQLState;
import com.valsalia.global.TypeCandidates;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.RowBuffer;
import com.valsalia.sql.common.TypeNames;

import java.io.File;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Access to a CSV or fixed length text file through an index of its records.
 */
class CsvTable extends CachedAccess implements ColumnWidthProvider {
	/** The file used for the record index */
    private File file;
    /** This is the I/O stream to read/write the index file */
    private IndexFile indexFile = null;
    /** Offset in the text file up to which records are indexed. */
    private long indexedOffset;
    
    /** Number of records indexed so far. */
    private int indexedRecords;
    
    /** 
     * Records from indexLimit on use 12 byte index entries, the ones before use 8 byte entries.
     */
    private int indexLimit;
    
    /** Buffer for read/write entry in index file. */
    private byte[] indexEntryBuf = new byte[12];

	/** Table information with the column descriptions and the record width. */
    private CsvContext tableInfo = null;

	/** Format options of the file. */
    private CsvFormat options;
    
    /** Line separator of the csv file. */
    private byte[] eol;
    
    /** Instance for give physical storage of Blob data. */
	private LobFile dataStore = null;
    
    /** Record image used for empty rows. */
    private byte[] emptyRow = null;

    /** buffer to hold the row values. */
    private LineBuffer rowBuffer;
    /** buffer to hold the field positions in cached rowBuffer. */
    private FieldRanges fieldPositions;
    /** buffer to hold the quote positions in cached rowBuffer. */
    private QuoteRanges quotePositions;
    /** buffer to be reused for field scaning. */
    private LineBuffer fieldBuffer;
    /** Buffer size of the index file. */
    private int bufferSize;
    /** Encoding detected from the byte order mark of the file. */
	protected String charset;

	/** Sql type candidates for every columns, will be used when creating the column description. 
	 * A candidate will be removed if it doesn't match any value of correspond column. */
    private static final int[] sqlTypes = {
        java.sql.Types.INTEGER,
        java.sql.Types.BIGINT,
        java.sql.Types.DOUBLE,
        java.sql.Types.DATE,
        java.sql.Types.TIME,
        java.sql.Types.TIMESTAMP,
        java.sql.Types.BIT
    };
    
    /** Current record number. */
    private int currentRecord;

    /** Offset of the current record. */
    private long recordOffset;
    /** Length of the current record in original file. */
    private int rowLength;
    /** Length of the end mark after the current record in original file. */
    private int pendingLength;
    
    /** Flag to control concurrent access to the instance */
    private FileSemaphore lock = null;
    /** 
     * Warnings issued while parsing the file.
     */
    private SQLWarning warning = null;
    
    /**
     * Splits buffer[start, start+length) into field ranges and quote positions. It returns true
     * when the data ends inside a quoted field. lastInQuote means the first field continues the
     * last range from the previous line, so that range's end is moved instead of a new range being
     * added.
     */
    private static boolean scanFields(FieldRanges fields, QuoteRanges quotes,
            byte delimiterByte, Byte quoteByte, boolean lastInQuote,
            byte[] buffer, int start, int length) throws SQLException {
        boolean result = lastInQuote;

        if (length == 0) return result;

        // Now, start to parse the input line
        int fieldStart = start;

        int i;
        for (i = 0; i < length; i++) {
            byte b = buffer[start + i];

            // If this is the end of a field, not within a quote field, add position of the field.
            if (b == delimiterByte) {
                if (!result) {
                    if (lastInQuote) {
                        fields.getRange(fields.count() - 1)[1] = start + i - 1;
                        lastInQuote = false;
                    } else fields.add(fieldStart, start + i - 1 /*strip ending delimiter*/);
                    // Add the start position of the next field to the array
                    fieldStart = start + i + 1;
                }
            }
            // If this a quote character
            else if (quoteByte != null && b == quoteByte.byteValue()) {
                // Each quote position is recorded with the index of its field. copyFields later
                // drops the bytes at these positions.
                quotes.add(fields.count(), start + i);

                // Inside a quoted field, a quote followed by another quote is data. A quote
                // followed by the delimiter closes the field. Any other byte after it is an error.
                if (result) {
                    // If there is still something from the buffer
                    if (++i < length) {
                        // Get the next item
                        byte s = buffer[start + i];
                        // A doubled quote character is kept as data.
                        if (s != quoteByte.byteValue()) {
                            // Raise exception if no delimiter follows the quote character
                            if (s != delimiterByte)
                                throw SQLState.SQLException("character "
                                        + (char) (s & 0xFF)
                                        + " can't follow quote character "
                                        + (char) quoteByte.byteValue() +
                                        " while data is begined with quote character.",
                                        28678);
                        	if (lastInQuote) {
                                fields.getRange(fields.count() - 1)[1] = start + i - 1;
                        		lastInQuote = false;
                        	}
                            else fields.add(fieldStart, start + i - 1/*strip ending delimiter*/);
                            // Add the start position of the next field to the array
                            fieldStart = start + i + 1;
                            // The quote is out of the field
                            result = false;
                        }
                    }
                    // Just end of input data. This ends up with the quote check
                    else {
                    	if (lastInQuote) {
                            fields.getRange(fields.count() - 1)[1] = start + i - 1;
                    		lastInQuote = false;
                    	}
                        else fields.add(fieldStart, start + i - 1);
                        fieldStart = start + i;
                        // The quote is out of the field
                        result = false;
                    }
                }
                else {
	                // A quoted field has to start with the quote mark.
    	            if (fieldStart != start + i) {
        	            // A quote is accepted only as the first byte of a field. A quote in the
        	            // middle of unquoted data is rejected.
        	            throw SQLState.SQLException("quote character "
            	                    + (char) (quoteByte.byteValue() & 0xFF)
                	                + " can't exist in data, which doesn't begined with quote character.",
                    	            28678);
	                }
	                // The quote is in the field
    	            result = true;
	            }
            }
        }

        // If there is still something from the fieldStart until the end
        if (fieldStart < start + length) {
            if (lastInQuote) {
                fields.getRange(fields.count() - 1)[1] = start + i - 1;
            } else fields.add(fieldStart, start + length - 1 /*strip ending delimiter*/);
        }

        return result;
    }
     
    /**
     * Set the record image used for empty rows.
     * @param row
     */
    protected void setEmptyRow(byte[] row) {
    	// write recognizes a deleted row by comparing with this very array, so callers must pass
    	// the same instance.
    	emptyRow = row;
    }
    
    /** 
     *  Wraps a text file and maybe generates the table information for it. 
     *  It also detects encoding of the file from the BOM if available.
     * @param base             The physical file to be wrapped.
     * @param owner            Entries in which an index entry of the file is looked up.
     * @param tableInfo        Table information, its columns may be null to generate them.
     * @param dataStore        Storage for Blob data.
     * @param options          Options for the file.
     */
    protected CsvTable(AccessBase base, FileNode owner, CsvContext tableInfo, LobFile dataStore, int oldCount, int oldWidth, OpenContext options) throws SQLException {
        // call super class constructor
        super(base);

        // The index buffer is a quarter of the cache size, but at least 131072 bytes. For example,
        // a 1048576-byte cache gives 262144.
        bufferSize = options.cacheSize / 4;
        if (bufferSize < 131072)
            bufferSize = 131072;
        lock = new FileSemaphore(1, options.timeout);

        file = options.getFile();
        this.tableInfo = tableInfo;
        this.dataStore = dataStore;

        rowBuffer = new LineBuffer(1024); // Initialize the line buffer
        int maxFields = tableInfo.columns == null ? 25 : tableInfo.columns.length;
        fieldPositions = new FieldRanges(maxFields);
        quotePositions = new QuoteRanges(maxFields);
        fieldBuffer = new LineBuffer(1024);

        // cache values of options
        this.options = tableInfo.owner;
        this.eol = tableInfo.owner.delimiters;
        // Any separator made only of CR and LF bytes becomes CRLF. readLine tests bytes by
        // membership, so CR, LF and CRLF line ends are all accepted.
        if (this.eol == SQLState.getEOL() || 
        		(eol[0] == 0x0D || eol[0] == 0x0A) && 
        		(eol.length == 1 || eol[1] == 0x0D || eol[1] == 0x0A))
        	this.eol = SQLState.CRLF;

        String charset = options.encoding;

		tableInfo.recordStart = 0;
		// Handle label of unicode
		{
			byte[] b = new byte[4];
			// A byte order mark is skipped by moving recordStart past it, and it sets the charset
			// used to decode text.
			base.readAt(0L, b);
			int charsetId = CsvFormat.detectEncoding(b);
			if (charsetId >= 0) {
				byte[] bom = CsvFormat.bomFor(charsetId);
				if (bom != null) tableInfo.recordStart += bom.length;
				this.charset = charset = CsvFormat.encodingName(charsetId);
			}
		}

		// Skip the predefined comment lines.
		if (this.options.maxLength > 0) {
			// this.options.maxLength lines after the BOM are skipped. Fewer lines in the file is
			// an error.
			int i = 0;
			int p = tableInfo.recordStart;
			LineBuffer buf = new LineBuffer(100);
			for (int l; (l = base.readLine(p, buf)) > 0; ) {
				p += l;
				i++;
				if (i == this.options.maxLength)
					break;
			}
			if (i < this.options.maxLength)
				throw SQLState.SQLException("Failed to find predefined comment", 
						139264);
			tableInfo.recordStart = p;
		}

        String[] fieldNames = null;
        if (tableInfo.columns == null || this.options.hasHeader) {
            // Read the first line as field names.
            int N = scanRecord(tableInfo.recordStart);

            // Parse field names if necessary
            fieldNames = new String[fieldPositions.count()];
            for (int i = 0; i < fieldNames.length; i++) {
                if (this.options.hasHeader) {
                    int[] field = fieldPositions.getRange(i);
                    int[] quote = quotePositions.getQuotes(i);
                    if (quote == null) {
                        if (field[0] <= field[1])
                            fieldNames[i] = ByteDecoder.decode(rowBuffer
                                    .ensureCapacity(0), field[0], field[1]
                                    - field[0] + 1, charset);
                    } else {
                        fieldBuffer.reset();
                        copyFields(fieldBuffer, rowBuffer.ensureCapacity(0),
                                field, quote);
                        if (fieldBuffer.size() > 0)
                            fieldNames[i] = ByteDecoder
                                    .decode(fieldBuffer.ensureCapacity(0), 0,
                                            fieldBuffer.size(), charset);
                    }
                }
            }

            if (this.options.hasHeader) {
                // N includes the header's line separators, so records begin right after them.
                tableInfo.recordStart += N;
            }
        }

        resetIndex();

        boolean isEncodingUndetermined = this.options.useBom;
        if (fieldNames != null) {
	        if (tableInfo.columns == null) {
                isEncodingUndetermined = false;
	            int columns = fieldNames.length;
	            // An empty header line takes its column count from options.bufferSize and is then
	            // no longer treated as a header.
	            if (columns == 0) {
	                columns = this.options.bufferSize;
	                this.options.hasHeader = false;
	            }

	            if (this.options.width >= 0) {
	                // Check the rows for the count of fields
	                int max_records = this.options.width == 0 ? Integer.MAX_VALUE : this.options.width;

	                // Records 1 to width-1 are scanned for the largest field count, and width 0
	                // scans all records. A negative width gives exactly -width columns without
	                // scanning.
	                for (int i = 1; i < max_records;i ++) {
	                    ensureIndexed(i);
	                    if (loadIndexEntry(i)) {
	                        if (rowLength > 0) {
	                            base.seek(recordOffset);
	                            base.read(rowBuffer.ensureCapacity(rowLength),
	                                    0, rowLength);
	                            fieldPositions.clear();
	                            quotePositions.clear();

	                            if (CsvTable.scanFields(fieldPositions, quotePositions, this.options.delimiterByte.byteValue(), 
	                                    this.options.quoteByte, false,
	                                    rowBuffer.ensureCapacity(rowLength), 0, rowLength))
	                                throw SQLState.SQLException(
	                                        "Inner error when read data from "
	                                        + recordOffset
	                                        + " to " + (recordOffset + rowLength),
	                                        393216);

	                            if (columns < fieldPositions.count())
	                                columns = fieldPositions.count();
	                        }
	                    } else break;
	                }
	            } else columns = -this.options.width;

	            tableInfo.fieldCount = columns;

	            // Allocate space to hold them
	            tableInfo.columns = new TextColumn[columns];

	            // A single ColumnInfo is reused for every column, so the name is cleared first.
	            // Otherwise one column's name would carry into the next.
	            ColumnInfo column = new ColumnInfo(-1, 20, 0, null);
	            for (int i = 0; i < tableInfo.columns.length; i++) {
	                column.setName(null);
	                // If there is a column name in file
	                if (this.options.hasHeader && i < fieldNames.length)
	                    column.setName(fieldNames[i]);

	                // If there is no column name in file
	                if (column.getName() == null)
	                    column.setName("column" + ((i + 1)));

	                // Add the new Column object to array
	                tableInfo.columns[i] = new TextColumn(column, tableInfo, charset);
	                // length holds the column index. precision holds the column's start offset,
	                // and the running sum in eolLength becomes the record width.
	                tableInfo.columns[i].length = i;

	                // Initialize the position of the column and the record width.
	                tableInfo.columns[i].precision = tableInfo.eolLength;
	                tableInfo.eolLength += tableInfo.columns[i].getLength();
	            }
	        }
            // Compare the field names with defined column names
            else if (this.options.hasHeader && isEncodingUndetermined) {
                if (tableInfo.columns.length != fieldPositions.count()) {
                    StringBuffer buffer = new StringBuffer(
                            "Found " + fieldPositions.count()
                            + " column names in csv header of " + base + ", but the predefined table information has " +
                            tableInfo.columns.length + " columns.");

                    // The header names are matched against the defined columns with one step of
                    // lookahead to describe each difference. A mismatch only adds a warning and
                    // never changes the columns.
                    int i = 0, j = 0; 
                    // Find out the differences to the defined columns
                    while (i < fieldNames.length && j < tableInfo.columns.length) {
                        if (tableInfo.columns[j].typeName.equalsIgnoreCase(fieldNames[i])) {
                            i++;
                            j++;
                        } else if (i < fieldNames.length - 1 && tableInfo.columns[j].typeName.equalsIgnoreCase(fieldNames[i + 1])) {
                            buffer.append(" Missed column " + fieldNames[i] + " before column" + tableInfo.columns[j].typeName + ".");
                            i++;
                        } else if (j < tableInfo.columns.length - 1 && tableInfo.columns[j + 1].typeName.equalsIgnoreCase(fieldNames[i])) {
                            buffer.append(" Inserted column " + tableInfo.columns[j].typeName + " before column" + tableInfo.columns[j + 1].typeName + ".");
                            j++;
                        } else {
                            buffer.append(" Replaced column " + fieldNames[i] + " with column" + tableInfo.columns[j].typeName + ".");
                            i++;
                            j++;
                        }
                    }

                    while (i < fieldNames.length) {
                        buffer.append(" Missed column " + fieldNames[i] + ".");
                        i++;
                    }
                    while (j < tableInfo.columns.length) {
                        buffer.append(" Appended column " + tableInfo.columns[j].typeName + ".");
                        j++;
                    }

                    addWarning(SQLState.SQLWarning(buffer.toString(), 172032));
                }
            }
        }
        
        {
        	// A leftover CSVINDEX file beside the table is deleted; the CSI one only when there is
        	// no CSVINDEX file.
        	FileNode entry = owner.find("CSVINDEX");
            if (entry != null && entry.exists() && entry.isFile()) 
            	entry.delete();
            else {
            	entry = owner.find("CSI");
                if (entry != null && entry.exists() && entry.isFile())
                	entry.delete();
            }
        }
        
        // Detect the column types from the data if the information isn't given
        if (!isEncodingUndetermined && this.options.scanRows >= 0)
        	fillRecords(charset);
    }

    /**
     * Generate infomation for columns.
     * @param charset
     * @throws SQLException
     */
    private void fillRecords(String charset) throws SQLException {
        int N = options.scanRows;
        // 2147483646 rather than Integer.MAX_VALUE, so r <= N with r++ can end without overflow.
        if (N == 0) N = 2147483646;
        // Every column starts with all seven candidate types. A candidate is dropped when a value
        // of the column doesn't match it.
        TypeCandidates[] filters = TypeCandidates.createArray(tableInfo.columns.length, 6);
        for (int i = 0; i < filters.length; i++)
        	for (int j = 0; j < sqlTypes.length; j++)
        		filters[i].add(sqlTypes[j]);

    	// Value ranges are tracked only when all rows are scanned and empty values are skipped.
    	// Only then are widths and precisions adjusted.
    	int[][] ranges = null;
        if (this.options.scanRows == 0 && 
        		this.options.skipEmpty)
        	ranges = new int[tableInfo.columns.length][2];

        for (int r = 1; r <= N; r++) {
            ensureIndexed(r);
        	if (loadIndexEntry(r)) {
                if (rowLength > 0) {
                    access.seek(recordOffset);
                    access.read(rowBuffer.ensureCapacity(rowLength), 0,
                            rowLength);
                    fieldPositions.clear();
                    quotePositions.clear();

                    if (options.delimiterByte == null) {
                        if (rowLength != tableInfo.eolLength)
                            throw SQLState.SQLException(
                                    "Failed to read a correct row for FixedLength file.",
                                    28678);

                        int p = 0;
                        for (int i1 = 0; i1 < tableInfo.columns.length; i1++) {
                            fieldPositions.add(p,
                                    p + tableInfo.columns[i1].getLength() - 1);
                            p += tableInfo.columns[i1].getLength();
                        }
                    } else if (scanFields(fieldPositions, quotePositions,
                        options.delimiterByte.byteValue(),
                        options.quoteByte,
                        false,
                        rowBuffer.ensureCapacity(rowLength),
                        0, rowLength))
                        throw SQLState.SQLException(
                                "Inner error when read data from "
                                        + recordOffset
                                        + " to " + (recordOffset + rowLength),
                                393216);

                    int n;
                    if (tableInfo.columns.length <= fieldPositions.count()) {
                    	n = tableInfo.columns.length;
                    } else {
                    	n = fieldPositions.count();
                    }

                    // Count the columns whose type candidates are used up
                    int empty = 0;
                    for (int i = 0; i < n; i++) {
                        if (filters[i].size() != 0) {
                            int[] field = fieldPositions.getRange(i);
                            int[] quote = quotePositions.getQuotes(i);
                            if (quote == null) {
                                if (field[0] <= field[1])
                                	if (ranges == null)
                                    	TextColumn.filterTypes(filters[i], 
                                   		ByteDecoder.decode(
                                		   	rowBuffer
                                		   	.ensureCapacity(0),
                                		   	field[0], 
                                		   	field[1]	- field[0] + 1, 
                                		   	charset),
                                	   	charset);
                                    else 
	                                	TextColumn.adjustPrecision(
	                                    	filters[i], 
	                                    	ranges[i], 
                            		   		field[1]	- field[0] + 1, 
	                                    	ByteDecoder.decode(
		                        		   	rowBuffer
		                    		   		.ensureCapacity(0),
		                        	    	field[0], 
		                           	    	field[1]	- field[0] + 1, 
		                       	    	   	charset),
		                        	   	charset);
                            } else {
                                fieldBuffer.reset();
                                copyFields(fieldBuffer, rowBuffer
                                        .ensureCapacity(0), field, quote);
                                if (fieldBuffer.size() > 0) {
                                    String txt = ByteDecoder.decode(
                                    		fieldBuffer.ensureCapacity(0), 0, 
                                            fieldBuffer.size(), charset);
                                	if (ranges == null)
                                		TextColumn.filterTypes(
                                			filters[i], 
                                			txt, 
                                			charset);
                                	else 
                                		TextColumn.adjustPrecision(
                                			filters[i], 
                                			ranges[i],
                            				fieldBuffer.size(), 
                            				txt,
                            				charset);
                                }
                            }
                        } else
                        	empty++;
                    }
                    
                    // Scanning stops when no column has a candidate left. Only the first n fields
                    // are counted, so a row with fewer fields never stops the scan.
                    if (empty == tableInfo.columns.length) break;
                }
            } else break;
        }

        tableInfo.eolLength = 0;
        for (int i = 0; i < tableInfo.columns.length; i++) {
            TextColumn column = tableInfo.columns[i];
            // A type is set only when some, but not all, candidates remain. A column that kept all
            // seven, for example one with no values, keeps its type unless ranges are tracked, in
            // which case it becomes VARCHAR. Positions and the record width are then recomputed,
            // because types may change widths.
            column.precision = tableInfo.eolLength;
            // Round the type of the column when there is only one field type candidate
            if (filters[i].size() > 0 && filters[i].size() < sqlTypes.length) 
                TextColumn.setupType(column, TextColumn.pickSqlType(filters[i]), (ranges == null ? null : ranges[i]), tableInfo);
            else if (ranges != null) TextColumn.setupType(column, java.sql.Types.VARCHAR, ranges[i], tableInfo);
            tableInfo.eolLength += column.getLength();
        }
     }

    /** 
     * check if indexed to a number of rows. 
     */
    private void ensureIndexed(int rows) throws SQLException {
    	// Indexing goes forward from indexedOffset and stops at the end of the file or after
    	// `rows` records. This keeps opening a large file from scanning it all.
    	long recordOffset = length();
        if (indexedOffset < recordOffset) {
            // Update the index file.
            for (;indexedOffset < recordOffset && indexedRecords < rows;) {
		        int N = scanRecord(indexedOffset);
        		if (N <= 0) return;
	            // Count the number of line-separator characters
	            N -= rowBuffer.size();
	            // scanRecord returns the bytes consumed including separators. Subtracting the row
	            // size leaves the end mark length, because separators kept inside a quoted value
	            // count as row data.
	            writeIndexEntry(indexedRecords + 1, indexedOffset, rowBuffer.size(), N);
            } // End for record
	    } // End if
    }
    
    /**
     * Each indexed record r has one entry in the index file. Entries before indexLimit are 8 bytes
     * (4-byte text offset, 3-byte row length, 1-byte end mark length). From indexLimit on they are
     * 12 bytes, with an 8-byte offset. Entry r starts at (r-1)*8, plus (r-indexLimit)*4 once r >=
     * indexLimit. For example, with indexLimit 5, entries 1-4 sit at 0, 8, 16 and 24, entry 5 at
     * 32, entry 6 at 44 and entry 7 at 56.
     */
    private void writeIndexEntry(int key, long offset, int rowLength, int pendingLength) throws SQLException {
    	// Only writing the next new key advances the indexed count and offset. Rewriting an
    	// existing entry leaves both unchanged.
    	if (indexedRecords + 1 == key) {
    		indexedRecords++;
    		indexedOffset += rowLength + pendingLength;
    	}
	    int headLength = 8;
	    long offset2 = (long)(key - 1) * headLength;
	    
	    // The first record whose offset no longer fits in 4 bytes moves indexLimit down to itself.
	    // indexLimit is only raised again by resetIndex, so every later entry stays 12 bytes wide.
	    if (offset >= Integer.MAX_VALUE && key < indexLimit)
	    	indexLimit = key;
	    
	    if (key >= indexLimit) {
	    	offset2 += (long)((key - indexLimit) * 4);
	    	headLength = 12;
	    }
	    // The offset fills all bytes but the last 4. The row length takes the next 3 bytes, so a
	    // row is at most 16777215 bytes. The end mark length takes the final byte, so it is at
	    // most 255.
	    NumberBytes.writeLong(offset, indexEntryBuf, 0, headLength - 4);
	    NumberBytes.writeInt(rowLength, indexEntryBuf, headLength - 4, 3);
	    NumberBytes.writeInt(pendingLength, indexEntryBuf, headLength - 1, 1);
	    
	    indexFile.writeAt(offset2, indexEntryBuf, 0, headLength);
    }

    /**
     * indexedOffset starts at recordStart, so this must run only after the BOM, comment lines and
     * header have been skipped.
     */
    private void resetIndex() throws SQLException {
    	indexedOffset = tableInfo.recordStart;
	    indexedRecords = 0;
	    indexLimit = Integer.MAX_VALUE;

	    // Reopen the index file.
        if (indexFile != null) 
	    	indexFile.close();
	    indexFile = new IndexFile(file, bufferSize);
    }
    
    public long getEndOffset() throws SQLException {
        // Index all records first.
    	ensureIndexed(Integer.MAX_VALUE);
    	
    	// This is the end of the fixed length image. For example, recordStart 10, 4 records and
    	// width 50 give 210.
    	return tableInfo.recordStart + ((long)indexedRecords) * tableInfo.eolLength;
    }
    
    /**
     * The lock is cleared first, so lockFile rejects any later access. The index file is closed
     * even when the super class fails, and that failure is rethrown afterwards.
     */
    protected void closeFile() throws SQLException {
		// nullify lock, this open file is closed
		lock = null;
		
		if (indexFile != null) {
			SQLException exception = null;
			try {
				// call super class method
				super.closeFile();
			} catch (SQLException e) {
				exception = e;
			}
			
	    	indexFile.close();
	    	indexFile = null;
	    	
	    	// throw exception here
	    	if (exception != null) throw exception;
		}
    }

    /**
     * Only a reset to the first record rebuilds the index. Other points are ignored.
     */
    protected void resetAt(long point) throws SQLException {
    	if (point == tableInfo.recordStart) {
    		super.resetAt(point);
    		resetIndex();
    	}
    }
    
    public void seek(long offset) throws SQLException {
    	 if (offset < tableInfo.recordStart) {
    		currentRecord = 0;
	    } else {
	        // Offsets here are in the fixed length image, not in the text file. For example, with
	        // recordStart 10 and width 50, offset 110 is record 3.
	        currentRecord = (int)((offset - tableInfo.recordStart) / tableInfo.eolLength + 1);
	    }
	    
	    loadIndexEntry(currentRecord);
    }
    
    private boolean loadIndexEntry(int r) throws SQLException {
	    // Record 0 is the area before the first record, so it loads nothing and counts as present.
	    if (r < 0) throw SQLState.SQLException("Record number is less than 1.", 786693);
	    else if (r == 0) return true;
	    // Load recode according to the index file.
	    if (r > indexedRecords) ensureIndexed(r);
	    // The record doesn't exist.
	    if (r >= indexedRecords + 1) {
    		// A record past the indexed end reads as an empty row at the end of the file. write
    		// relies on this to append.
    		recordOffset = length();
	        rowLength = 0;
	        pendingLength = 0;
		    return false;
	    }
	    
	    // This has to compute the same layout as writeIndexEntry. Changing either one alone makes
	    // every entry from indexLimit on unreadable.
	    int headLength = 8;
	    long offset2 = (long) (r - 1) * headLength;
	    // Records from indexLimit on have long entries.
	    if (r >= indexLimit) {
	    	offset2 += (long)((r - indexLimit) * 4);
		    headLength = 12;
	    }
	    if (indexFile.readAt(offset2, indexEntryBuf, 0, headLength) == headLength) {
	        recordOffset = NumberBytes.readLong(indexEntryBuf, 0, headLength - 4);
		    rowLength = NumberBytes.readInt(indexEntryBuf, headLength - 4, 3);
		    pendingLength = NumberBytes.readInt(indexEntryBuf, headLength - 1, 1);

		    return true;
	    } else throw SQLState.SQLException("Inner Error: a corrupted CSV Index File.", 786692);
    }

	/**
	 * A negative width means it is not known yet. All rows are scanned once for the longest value
	 * of each column, measured in bytes after removing quotes.
	 */
	public synchronized int getColumnWidth(int index) {
    	if (tableInfo.columns[index].width < 0) {
	        // Reset width value of column
    		for (int i = 0; i < tableInfo.columns.length; i++)
    			tableInfo.columns[i].width = 0;
	        // Iterate all rows for the max length of every field.
	        try {
	        	// A read or parse error ends the scan quietly. Widths found so far are kept, and
	        	// the rest stay 0.
	        	ensureIndexed(Integer.MAX_VALUE);

	        	for (int r = 1; r <= indexedRecords;r ++) {
	        		if (loadIndexEntry(r)) {
	        			if (rowLength > 0) {
	        	            access.seek(recordOffset);
	        	            access.read(rowBuffer.ensureCapacity(rowLength), 0, rowLength);
	        	            fieldPositions.clear();
	        	            quotePositions.clear();

	        	            if (options.delimiterByte == null) {
	        	                if (rowLength != tableInfo.eolLength)
	        	                    throw SQLState.SQLException(
	        	                			"Failed to read a correct row for FixedLength file.",
	        	                        28678);

	        	                int p = 0;
	        	                for (int i1 = 0; i1 < tableInfo.columns.length; i1++) {
	        	                	fieldPositions.add(p, p + tableInfo.columns[i1].getLength() - 1);
	        	                    p += tableInfo.columns[i1].getLength();
	        	                }
	        	            } else if (CsvTable.scanFields(fieldPositions, quotePositions, 
	                        			options.delimiterByte.byteValue(), 
	                        			options.quoteByte, false,
	        	                   		rowBuffer.ensureCapacity(rowLength), 
	        	                   		0, rowLength))
	        	                throw SQLState.SQLException(
	        	                		"Inner error when read data from "
	        	                        + recordOffset + " to " + (recordOffset + rowLength),
	        	                			393216);
	        	            
	        	            int n;
	        	            if (tableInfo.columns.length <= fieldPositions
	        	                    .count()) {
	        	            	n = tableInfo.columns.length;
	        	            } else {
	        	            	n = fieldPositions.count();
	        	            }

	        	            for (int i = 0; i < n; i++) {
	        	                int[] field = fieldPositions.getRange(i);
	        	                int[] quote = quotePositions.getQuotes(i);
	        	                if (quote == null) {
	        	                    if (field[0] <= field[1]) {
		        	                	int w = field[1] - field[0] + 1;
		        	                	if (w > tableInfo.columns[i].width)
		        	                		tableInfo.columns[i].width = w;
	        	                    }
	        	                } else {
	        	                    fieldBuffer.reset();
	        	                    copyFields(fieldBuffer, rowBuffer.ensureCapacity(0), field, quote);
	        	                    if (fieldBuffer.size() > 0) {
	        	                    	int size = fieldBuffer.size();
	        	                    	if (size > tableInfo.columns[i].width)
	        	                    		tableInfo.columns[i].width = size;
	        	                    }
	        	                }
	        	            }
	        	        }
	        		} else break;
	        	}
	        } catch (SQLException exception) {
	        }
        }

    	return tableInfo.columns[index].width;
    }

    /**
     * Read a number of rows from the file start from r.
     * @return the count of rows read.
     */
    protected int readRows(int r, int totalRows, RowBuffer pointer, TextColumn[] columns,
    		int mode, String charset) throws SQLException {
    	// Now, Iterate all rows for the needed field values.
        currentRecord = r;
        // The returned count can be below totalRows when the indexed records run out.
        int i = 0;
    	for (; i < totalRows && loadIndexEntry(currentRecord); i++) {
            if (rowLength > 0) {
	            access.seek(recordOffset);
	            access.read(rowBuffer.ensureCapacity(rowLength), 0, rowLength);
	            fieldPositions.clear();
	            quotePositions.clear();

	            if (options.delimiterByte == null) {
	                if (rowLength != tableInfo.eolLength)
	                    throw SQLState.SQLException(
	                    			"Failed to read a correct row for FixedLength file.",
	                            28678);

	                int p = 0;
	                for (int i1 = 0; i1 < tableInfo.columns.length; i1++) {
		            	fieldPositions.add(p, p + tableInfo.columns[i1].getLength() - 1);
	                    p += tableInfo.columns[i1].getLength();
	                }
	            } else if (CsvTable.scanFields(fieldPositions, quotePositions, 
	            			options.delimiterByte.byteValue(), options.quoteByte, false,
	                   		rowBuffer.ensureCapacity(rowLength), 0, rowLength))
	                throw SQLState.SQLException(
	                		"Inner error when read data from "
	                        + recordOffset + " to " + (recordOffset + rowLength),
	                			393216);

	            fillRow(pointer, i, columns, mode, charset);
            } else {
	            // A deleted record, with row length 0, is filled from the empty row image.
	            System.arraycopy(this.emptyRow, 0, 
								pointer.data, i * tableInfo.eolLength, tableInfo.eolLength);
            }
                
            currentRecord++;
        } // End for record
        
        return i;
    }

    /**
     *  Fill a row of values into the result set.
     */
    private void fillRow(RowBuffer pointer, int i, TextColumn[] columns,
    		int mode, String charset) throws SQLException {
        // Fields beyond the defined columns are ignored. Columns missing from the row are set to
        // null below.
        int requiredColumns = tableInfo.columns.length;

        // Check the real number of fields in the row
        int N = requiredColumns <= fieldPositions.count() ? requiredColumns : fieldPositions.count();

        for (int i1 = 0; i1 < N; i1++) {
            // The index of parsed info of the row
            int[] field = fieldPositions.getRange(i1);
            int[] quote = quotePositions.getQuotes(i1);
            
            pointer.assigned[i][i1] = true;
            if (quote == null) {
                if (field[0] <= field[1])
                	pointer.values[i][i1] = convertValue( 
                		rowBuffer.ensureCapacity(0), 
                		field[0], 	
                		field[1] - field[0] + 1, 
                		columns[i1], 
                		options,
                		mode,
                		charset);
                else pointer.values[i][i1] = null;
            } else {
                fieldBuffer.reset();
                copyFields(fieldBuffer, rowBuffer
                        .ensureCapacity(0), field, quote);
                if (fieldBuffer.size() > 0)
                	pointer.values[i][i1] = convertValue(
                    	fieldBuffer.ensureCapacity(0), 0, 
                    	fieldBuffer.size(), 
                    	columns[i1], 
                    	options,
                    	mode,
                    	charset);
                else
                	pointer.values[i][i1] = null;
            }
        } // End for field

        // Fill the last defined fields with null value
        for (int i1 = N; i1 < pointer.assigned[i].length; i1++) {
            pointer.assigned[i][i1] = true;
            pointer.values[i][i1] = null;
        } // End if

    }
    
    /**
     * Tab, LF, CR and characters in 0x20-0xD7FF or 0xE000-0xFFFD pass. The first other character
     * adds a warning and makes the value count as invalid.
     */
    private boolean hasInvalidXmlChar(String string, TextColumn column) 
    		throws SQLException {
    	if (string != null)
    		for (int j = 0; j < string.length(); j++) {
    			char c = string.charAt(j);
    		    if (c < 0x20 || c > 0xD7FF) {
    		    	if (c < 0xE000 || c > 0xFFFD) {
    		    		if (c < 0x0010000 || c > 0x10FFFF) {
		    		    	if (c != 9 && c != 0xA && c != 0xD) {
    		    	    		addWarning(SQLState.SQLWarning(new StringBuffer("Value ")
				        					.append(string)
        									.append("(row ")
        									.append(currentRecord)
    	    	    						.append(", column ")
        									.append(column.getName())
        									.append(") is invalid XML.").toString(),
        									786694));
    		    	    		
			        				return true;
    		    			}
    		    		}
    		    	}
    		    }
    		}
    	return false;
    }
    
    /**
     * When lastFlag is set, text with characters invalid in XML becomes null. When trimmed is set,
     * a value that doesn't convert adds a warning and becomes null instead of throwing.
     */
    private Object convertValue(byte[] src, int off, int len, TextColumn column,
    		CsvFormat format, int mode, String charset) throws SQLException {
        if (column.lobType) {
            byte[] value = ByteArrays.subArray(src, off, len);
            int sqlType = column.getSqlType();
            switch (sqlType) {
            case java.sql.Types.LONGVARBINARY:
            case java.sql.Types.BLOB:
                break;
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.CLOB:
            	if (format.lastFlag && 
            			(hasInvalidXmlChar(ValueConverter.toText(value, charset), column)))
            		return null;
            	break;
            default:
                return ValueConverter.fromBytes(value);
            }
            return value;
        } else {
        	try {
	            int sqlType = column.getSqlType();
	            switch (sqlType) {
	            case java.sql.Types.BIGINT:
                	return ValueConverter.toLong(ByteArrays.subArray(src, off, len), charset);
	            case java.sql.Types.CHAR:
	            case java.sql.Types.VARCHAR:
	            	if (format.lastFlag && 
	            			(hasInvalidXmlChar(ValueConverter.toText(TextColumn.fromBytes(src, off, len, column, mode, charset), charset), column)))
	            		return null;
	            	break;
	            case java.sql.Types.INTEGER:
	            	return ValueConverter.toInt(ByteArrays.subArray(src, off, len), charset);
	            case java.sql.Types.REAL:
                	return ValueConverter.toFloat(ByteArrays.subArray(src, off, len), charset);
	            case java.sql.Types.DOUBLE:
                	return ValueConverter.toDouble(ByteArrays.subArray(src, off, len), charset);
	    		default:
	    			break;
	            }
	            return TextColumn.fromBytes(src, off, len, column, mode, charset);
        	} catch (SQLException exception) {
            	if (format.trimmed) {
            		addWarning(SQLState.SQLWarning(
            			new StringBuffer("Value ")
						.append(ByteDecoder.decode(src, off, len, charset))
						.append("(row ")
						.append(currentRecord)
						.append(", column ")
						.append(column.getName())
						.append(") is not ")
						.append(TypeNames.typeName(column.getSqlType(), false))
						.append(" type")
						.toString(),
						786694));
            		
            		return null;
            	}
            	throw exception;
            }
        }
    }

    protected void lockFile() throws SQLException {
		if (lock == null)
			throw SQLState.SQLException("Failed to access file " + this + " for it has been closed.", 
					393216); 
		// One interrupted wait is retried. A second interrupt is reported as an SQLException.
		try {
			lock.acquire();
		} catch (InterruptedException e) {
			try {
				lock.acquire();
			} catch (InterruptedException e1) {
				throw SQLState.SQLException(e1.getMessage(), 721152);
			}
		}
    }

    protected void unlockFile() {
		if (lock != null) lock.release();
    }

    /**
     *  Read records of the csv file into buffer in their fixed length form.
     * @param buffer            byte[] : the place to read into.
     * @param offset            int : Start position in byte[].
     * @param length            int : Byte count to be read.
     * @return Byte count has been read.
     * @throws SQLException
     */
    public int read(byte[] buffer, int offset, int length) throws SQLException {
        // at position 0 to read records from the start
    	if (currentRecord == 0) {
    		// Record 0 means the area before the first record, so raw bytes of the text file are
    		// returned from offset 0.
    		access.seek(0);
    		return access.read(buffer, offset, length);
    	}
    	
        // Now, Iterate all rows for the needed field values.
        int N = length / tableInfo.eolLength;
        // Only whole records are read. Bytes for a partial record at the end of the buffer are
        // left untouched.
        int i = 0;
    	while (i < N && loadIndexEntry(currentRecord)) {
            // Each output row starts as the empty row image, so columns missing from the text keep
            // empty values.
            System.arraycopy(emptyRow, 0, buffer, offset + i * tableInfo.eolLength, tableInfo.eolLength);

            if (rowLength > 0) {
                access.seek(recordOffset);
                access.read(rowBuffer.ensureCapacity(rowLength), 0, rowLength);
                fieldPositions.clear();
                quotePositions.clear();

                if (options.delimiterByte == null) {
	                if (rowLength != tableInfo.eolLength)
	                    throw SQLState.SQLException(
	                    			"Failed to read a correct row for FixedLength file.",
	                            28678);

	                int p = 0;
	                for (int i1 = 0; i1 < tableInfo.columns.length; i1++) {
		            	fieldPositions.add(p, p + tableInfo.columns[i1].getLength() - 1);
	                    p += tableInfo.columns[i1].getLength();
	                }
                } else if (scanFields(fieldPositions, quotePositions, 
                               options.delimiterByte.byteValue(),
                               options.quoteByte, false,
	                           rowBuffer.ensureCapacity(rowLength),
	                           0, rowLength))
	                throw SQLState.SQLException(
	                		"Inner error when read data from "
	                        + recordOffset + " to " + (recordOffset + rowLength),
	                			393216);

	            copyRowFields(buffer, offset + i * tableInfo.eolLength);
	        }
            i++;
            currentRecord++;
        }

    	return i * tableInfo.eolLength;
    }

    /**
     * Get the datas from the rowBuffer according to the fieldPositions&quotePositions
     * and write them at the positions of their columns.
     */
    private void copyRowFields(byte[] row, int i) throws SQLException {
    	int N;
        if (tableInfo.columns.length <= fieldPositions.count()) 
        	N = tableInfo.columns.length;
        else 
        	N = fieldPositions.count();

        for (int i1 = 0; i1 < N; i1++) {
            // The index of parsed info of the row
            int[] field = fieldPositions.getRange(i1);
            int[] quote = quotePositions.getQuotes(i1);
            int len = field[1] - field[0] + 1;

            if (quote == null) {
                if (len >= 1)
					writeField(
						row, i, 
						tableInfo.columns[i1], 
						rowBuffer.ensureCapacity(0),
						field[0], len, options.stuffed);
            } else {
                fieldBuffer.reset();
                copyFields(fieldBuffer, rowBuffer.ensureCapacity(0), field, quote);
                if (fieldBuffer.size() > 0) {
                	// The value lost only its two enclosing quotes, for example "abc" with len 5
                	// unquoting to 3 bytes. So the raw bytes between the quotes in rowBuffer are
                	// used, and stuffed stays possible.
                	if (options.stuffed && fieldBuffer.size() == len - 2)
						writeField(
							row, i, 
							tableInfo.columns[i1], 
							rowBuffer.ensureCapacity(0),
							field[0] + 1, len - 2, true);
                	else
						writeField(
							row, i, 
							tableInfo.columns[i1], 
							fieldBuffer.ensureCapacity(0), 0, 
							fieldBuffer.size(), false);
                }
            } // End for quote
        } // End for field
    }
    
	private void writeField(byte[] row, int i, TextColumn column, byte[] data, int off, int len, boolean stuffed) 
			throws SQLException {
		// i becomes the start of this column within the fixed length row. column.precision holds
		// the column's start offset.
		i += column.precision;
        // When lastFlag is set, text containing characters invalid in XML is written as an empty
        // field.
        if (options.lastFlag) {
        	switch (column.getSqlType()) {
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:
            case java.sql.Types.CLOB:
            	if (hasInvalidXmlChar(ByteDecoder.decode(data, off, len, charset), column))
            		len = 0;
            	break;
            default:
            	break;
        	}
        }
    	
    	// A LOB cell starts with a flag byte. 0 is null and 1 to 19 is an inline length followed
    	// by that many bytes. 0xFF is followed by an 8-byte text file offset and a 3-byte length.
    	// 20 is followed by a 4-byte dataStore key. appendField decodes the same layout.
    	if (column.lobType) {
            if (len == 0) {
                // Write it in one byte flag if it is a null field.
				row[i] = 0;
            } else if (len < 20) {
				row[i] = (byte) len;
				ByteArrays.copy(data, off, row, i + 1, len);
            } else if (stuffed) {
                // Refer to the data in the original file
                row[i] = (byte)0xff;
                // off is relative to rowBuffer, which was read starting at recordOffset, so
                // recordOffset + off is the offset in the text file. This holds only while data is
                // rowBuffer itself, which is why only the stuffed path takes this branch.
                NumberBytes.writeLong(recordOffset + off, row, i + 1, 8);
                NumberBytes.writeInt(len, row, i + 9, 3);
            } else {
                int key = dataStore.store(column.getSqlType(), data, off, len, false, 10000);
                row[i] = (byte)20;
                NumberBytes.writeInt(key, row, i + 1, 4);
            }
        } else {
            int sqlType = column.getSqlType();
            switch (sqlType) {
	            case java.sql.Types.VARBINARY:
	            case java.sql.Types.BINARY:
	            case java.sql.Types.CHAR:
	            case java.sql.Types.NUMERIC:
	            case java.sql.Types.DECIMAL:
	            case java.sql.Types.VARCHAR:
	            	TextColumn.copyPadded(row, i, column.getLength(), column, data, off, len);
	            	break;
	            default: {
	            	Object obj;
	        		try {
	        			switch (sqlType) {
	                    case java.sql.Types.BIGINT:
	                    	obj = ValueConverter.toLong(ByteArrays.subArray(data, off, len), null); break;
	                    case java.sql.Types.INTEGER:
	                    	obj = ValueConverter.toInt(ByteArrays.subArray(data, off, len), null); break;
						case java.sql.Types.REAL:
	                    	obj = ValueConverter.toFloat(ByteArrays.subArray(data, off, len), null); break;
						case java.sql.Types.DOUBLE:
	                    	obj = ValueConverter.toDouble(ByteArrays.subArray(data, off, len), null); break;
	        			default:
	        				obj = TextColumn.fromBytes(data, off, len, column, 0, null);
	        				break;
	                	}
	            	} catch (SQLException exception) {
	                	// A value that doesn't convert throws unless trimmed is set. Then it adds
	                	// a warning and is stored as null.
	                	if (!options.trimmed)
	                    	throw exception;
						addWarning(SQLState.SQLWarning(
		            			new StringBuffer("Value ")
								.append(ByteDecoder.decode(data, off, len, null))
								.append("(row ")
								.append(currentRecord)
								.append(", column ")
								.append(column.getName())
								.append(") is not ")
								.append(TypeNames.typeName(column.getSqlType(), false))
								.append(" type")
								.toString(),
								786694));
						obj = null;
	                }
                    TextColumn.copyObject(row, i, column.getLength(), column, obj, null);
                    break;
	            }
        	}
        }
	}

	/**
	 *  Writes records in their fixed length form to the csv file.
	 * @param buffer            byte[] : the place read from.
	 * @param offset            int : Start position in byte[].
	 * @param length            int : Byte count to be written.
	 * @throws SQLException
	 */
	public void write(byte[] buffer, int offset, int length) throws SQLException {
        // Now, Iterate all rows for the needed field values.
        int N = length / tableInfo.eolLength;
        for (int i = 0; i < N; i++) {
        	// newPending rewrites the record at its current offset. newItem appends a row at the
        	// end of the file. Both can happen for one row.
        	int newPending = 0, newItem = 0;
        	// Writing the very emptyRow array, compared by identity, deletes the record. Its bytes
        	// are added to the end mark and later overwritten with separators.
        	if (buffer == this.emptyRow) {
        		pendingLength += rowLength;
        		rowLength = 0;
        		newPending = 1;
        	} else {
        		buildRow(buffer, offset + i * tableInfo.eolLength);
        		
            	// An existing record is rewritten in place when the new text fits. The bytes it no
            	// longer uses join its end mark.
            	if (loadIndexEntry(currentRecord)) {
		    		newPending = 1;
		        	pendingLength += rowLength - rowBuffer.size();
		        	rowLength = rowBuffer.size();

		        	// At least 2 end mark bytes must remain. The last record may grow into the end
		        	// of the file. Any other record has its old space turned into separators and
		        	// is appended at the end under a new record number.
		        	if (pendingLength < 2) {
		        		// Keep at least 2 bytes after the record.
		        		if (currentRecord == indexedRecords) {
			        		indexedOffset += 2 - pendingLength;
			        		pendingLength = 2;
		        		} else {
		            		pendingLength += rowLength;
		            		rowLength = 0;
		            		newItem = 1;
		        		}
		        	}
	    		} else newItem = 1;
        	}
    		
			if (newPending != 0) {
		    	access.seek(recordOffset);
				if (rowLength > 0) access.write(rowBuffer.ensureCapacity(rowLength), 0, rowLength);
				// The end mark is filled with repeated copies of the line separator, cut at
				// pendingLength. For example, CRLF with 5 bytes gives CR LF CR LF CR, which
				// readLine reads as one end mark.
				if (options.delimiters.length == 1) {
					for (int j = 0; j < pendingLength; j++)
						access.write(options.delimiters, 0, 1);
				} else {
					for (int j = pendingLength / options.delimiters.length; j > 0; j--)
						access.write(options.delimiters, 0, options.delimiters.length);
					if ((pendingLength % options.delimiters.length) != 0)
						access.write(options.delimiters, 0, pendingLength % options.delimiters.length);				
				}

				// The index field holds one byte, so the stored length is capped at 255.
				if (pendingLength > 255) pendingLength = 255;				
				writeIndexEntry(currentRecord, recordOffset, rowLength, pendingLength);
			}
			
			if (newItem != 0) {
				// Append the row at the end of the file
				if (indexedRecords > 0) {
					// The last byte of the last index entry is the end mark length of the last
					// record. When it is 0 the file ends without a line separator, so one is
					// written first and that entry is patched in place.
					indexFile.readAt(indexFile.length() - 1, indexEntryBuf, 0, 1);
					if (indexEntryBuf[0] == 0) {
				    	access.seek(length());
						access.write(options.delimiters, 0, options.delimiters.length);
						indexEntryBuf[0] = (byte)options.delimiters.length;
					    indexFile.writeAt(indexFile.length() - 1, indexEntryBuf, 0, 1);

					    indexedOffset += options.delimiters.length;
					}
				}

				recordOffset = length();
				rowLength = rowBuffer.size();
				pendingLength = 0;

				access.seek(recordOffset);
				access.write(rowBuffer.ensureCapacity(rowLength), 0, rowLength);
				access.seek(length());
				access.write(options.delimiters, 0, options.delimiters.length);
				pendingLength = options.delimiters.length;
				
				// The appended row takes the next record number, indexedRecords + 1, which can
				// differ from currentRecord.
				writeIndexEntry(indexedRecords + 1, recordOffset, rowLength, pendingLength);
			}
            // Finish writing for the line
            currentRecord++;
        } // End for line
	}

	/**
	 * Put the datas as well as the delimiters in the row buffer.
	 * @throws SQLException
	 */
	private void buildRow(byte[] buff, int p) throws SQLException {
        // Fields are joined by the delimiter with none after the last one. Fixed length files have
        // no delimiter, so fields are written back to back.
        rowBuffer.reset();

        for (int i = 0; i < tableInfo.columns.length; i++) {
            TextColumn column = tableInfo.columns[i];

            // Append the field.
            appendField(buff, p + column.precision, column.getLength(), column);

            // Don't append the delimiter for the last column
            if (tableInfo.owner.delimiterByte != null && i < tableInfo.columns.length - 1)
                rowBuffer.append(tableInfo.owner.delimiterByte.byteValue());
        } // End for columnNo
    }
    
    /**
     *  Read length bytes at position of the file.
     */
    protected byte[] readAt(long position, int length) throws SQLException {
        byte[] blob = new byte[length];
        access.readAt(position, blob);
        return blob;
    }
	/**
     * Append the text of a field into the row buffer.
     *
     * @throws SQLException
     */
    private void appendField(byte[] buff, int pos, int length, TextColumn column) throws SQLException{
    	// A blank cell adds no bytes, so the field is empty between its delimiters.
    	if (TextColumn.isBlank(buff, pos, length, column)) return;

    	if (column.lobType) {
    		byte flag = buff[pos];
        	byte[] value;
    		// Flag 1 to 19 is inline data and a negative flag (0xFF) is a reference into the text
    		// file. Any other flag reads a dataStore key.
    		if (flag < 20 && flag > 0)
        		value = ByteArrays.subArray(buff, pos + 1, buff[pos]);
    		else if (flag < 0)
    			value = readAt(NumberBytes.readLong(buff, pos + 1, 8), 
								NumberBytes.readInt(buff, pos + 9, 3));
			else {
				int key = NumberBytes.readInt(buff, pos + 1, 4);
			    value = dataStore.read(key);
			}

    		if (value != null) 
    			appendQuoted(value, 0, value.length);
    	} else {
            int sqlType = column.getSqlType();
            switch (sqlType) {
            case java.sql.Types.VARBINARY:
            case java.sql.Types.VARCHAR: {
                // Strip the padding at the end
                byte pad = (byte) (sqlType == java.sql.Types.VARCHAR ? 0x20 : 0x0);
                // Trailing pad bytes are removed: spaces for VARCHAR, zero bytes for VARBINARY.
                int n = length - 1;
                while (n >= 0) {
                	if (buff[pos + n] != pad) {
                		length = n + 1;
                		break;
                	}
                	n--;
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
                // Leading spaces of numbers are removed.
                while (length > 0 && buff[pos] == 0x20) {
                	pos++; length--;
                } break;
            default: {
            	Object obj = TextColumn.fromBytes(buff, pos, length, column, 0, null);
            	if (obj != null)
                	switch (column.getSqlType()) {
					case java.sql.Types.BIGINT:
					case java.sql.Types.INTEGER:
					case java.sql.Types.REAL:
					case java.sql.Types.DOUBLE:
					    // Numbers are written back with toString.
					    obj = obj.toString(); break;
					default:
						break;
                	}
            	buff = ValueConverter.toBytes(obj, null);
				pos = 0;
            	length = buff == null ? 0 : buff.length;
            	break;
            }
            }
    		appendQuoted(buff, pos, length);
    	}
    }
    
    private void appendQuoted(byte[] buff, int pos, int length) 
    		throws SQLException {
        // A quote byte is doubled. A field that holds a quote, the delimiter or a byte accepted by
        // isDelimiter is enclosed in quotes.
        boolean needQuote = false;
        fieldBuffer.reset();
        for (int i = 0; i < length; i++) {
        	byte b = buff[pos + i];
            // If there is any special character appeared, encode the field
            if (options.quoteByte != null && b == options.quoteByte.byteValue()) {
                // The quote character has to be quoted
                fieldBuffer.append(b);

                needQuote = true;
            } else if (options.delimiterByte != null && 
                    (options.isDelimiter(b) || b == options.delimiterByte.byteValue())) {
                needQuote = true;
            }

            fieldBuffer.append(b);
        }

        // Quote header
        if (needQuote) {
	        // Without a quote character such a value cannot be written, so the row is rejected.
	        if (options.quoteByte == null) {
	            throw SQLState.SQLException("Hasn't defined quote character, but has a value need to be quoted",
	                            139264);
	        }
	
	        rowBuffer.append(options.quoteByte.byteValue());
        }

        // Append the generated field
        rowBuffer.write(fieldBuffer.ensureCapacity(0), 0, fieldBuffer.size());

        // Quote footer
        if (needQuote) {
            rowBuffer.append(options.quoteByte.byteValue());
        }
    }

    /**
     * Copies the field into fieldBuffer, skipping each recorded quote byte. The last byte of the
     * range, field[1], is not copied.
     */
    private static void copyFields(LineBuffer fieldBuffer, byte[] buffer, int[] field, int[] quote) {
        int start = field[0];

        for (int i = 0; i < quote.length; i++) {
            fieldBuffer.write(buffer, start, quote[i] - start);
            start = quote[i] + 1;
        }

        fieldBuffer.write(buffer, start, field[1] - start);
    }

    /** 
     * Read the record at p into the row buffer and parse its field positions.
     * @return the byte count of the record including the line separators.
     */
    private int scanRecord(long p) throws SQLException {
    	// This reads one logical record. A quoted field may span several physical lines, and the
    	// loop reads on while scanFields reports an open quote.
    	rowBuffer.reset();
        fieldPositions.clear();
        quotePositions.clear();

        boolean hasQuote = false;
        int N = 0;

        do {
            // remain is where this physical line begins in rowBuffer. Field positions found by
            // scanFields are relative to the whole buffer.
            int remain = rowBuffer.size();
        	access.seek(p);
        	int i = readLine(access, p, rowBuffer, 0, (byte)0, eol);
        	
            // Move the current position to the new file pointer
            p += i;
            N += i;

            // At end of file an open quote is an error. Otherwise the bytes counted so far are
            // returned, and that is 0 when nothing was left.
            if (i == 0) {
            	if (hasQuote)
	                throw SQLState.SQLException("quote character "
                        + (char) (options.quoteByte.byteValue() & 0xFF)
                        + " doesn't end while data is begined with quote character.",
	                        28678);
            	return N;
            }
            
            // Count of line separator bytes not put into the row buffer
            int skipped = i - (rowBuffer.size() - remain);

            if (this.options.delimiterByte == null) {
                // A fixed length line without its separators must be exactly the record width
                // summed into tableInfo.eolLength.
                if (i - skipped != tableInfo.eolLength)
                    throw SQLState.SQLException(
                    			"Failed to read a correct row for FixedLength file.",
                            28678);

                int fieldStart = remain;
                for (int i1 = 0; i1 < tableInfo.columns.length; i1++) {
	            	fieldPositions.add(fieldStart, fieldStart + tableInfo.columns[i1].getLength() - 1);
                    fieldStart += tableInfo.columns[i1].getLength();
                }
            } else {
            	hasQuote = scanFields(fieldPositions, quotePositions, 
                          	options.delimiterByte.byteValue(),
                          	options.quoteByte, hasQuote,
                          	rowBuffer.ensureCapacity(i), 
                          	remain, i - skipped);

                // The quoted value goes on in the next line, so keep the line separator as data.
                if (hasQuote) {
                	// The open quoted value continues on the next line, so the separator bytes
                	// after this line are kept as part of the value.
                	access.seek(p - skipped);
                	access.read(indexEntryBuf, 0, skipped);
                    rowBuffer.write(indexEntryBuf, 0, skipped);
                }
            }
        } while (hasQuote);

        return N;
    }
    
    /**
     * This appends one line without its separator bytes and returns the bytes consumed including
     * them. It returns 0 at end of file. A run of consecutive separator bytes is one end mark, so
     * blank lines become part of the previous record's end mark.
     */
    private static int readLine(AccessBase access, long position, 
			LineBuffer buffer, int separators, byte b, byte[] eols) throws SQLException {
		int size = buffer.size();
		int subSize = 256;
		byte[] buff = buffer.ensureCapacity(size + subSize);

		access.seek(position);
		int n = access.read(buff, size, subSize);
		if (n < 0) return 0;
		int spil = separators, p = size, l = size + n - 1, i = size;
		// A separator run is closed by the first byte that is not a separator. i is stepped back
		// so it points at the last separator of the run.
		for (; i <= l; i++) {
			if (CsvFormat.containsByte(eols, b)) {
				if (!CsvFormat.containsByte(eols, buff[i])) {
					i--;
					break;
				}
				// Counting stops at 255 separators so the end mark length fits in the one-byte
				// index field. The remaining separators are read as the start of the next line.
				if (++spil >= 255) break;
			} else if (CsvFormat.containsByte(eols, buff[i]) && ++spil >= 255) break;
			b = buff[i];
		}
		
		// q is the byte count up to and including i. When the loop ran past the chunk, i is one
		// beyond the last byte read, so q is reduced by one.
		int q = i + 1 - p;
		if (i > l) {
			// No end of line found in the read bytes
			q--;
		}
		
		// Append the line without its line separators
		buffer.write(buff, p, q - (spil - separators));
		// No separator was found in a full 256-byte chunk, so reading goes on at the next chunk.
		// The separator count and the last byte are passed along so a separator run split between
		// chunks is still one end mark.
		if (i > l && n == subSize)
			q += readLine(access, position + n, buffer, spil, b, eols);

		return q;
	}

    /**
     * Get first warning issued so far.
     * @return warning or null if none has been issued.
     */
    protected SQLWarning getWarning() {
        return warning;
    }

    /**
     * Later warnings are chained to the first one, so getWarning returns the whole chain.
     */
    private void addWarning(SQLWarning warning) {
    	if (this.warning == null)
    		this.warning = warning;
    	else this.warning.setNextWarning(warning);
    }

	protected void clearWarnings() {
        warning = null;
	}
}
