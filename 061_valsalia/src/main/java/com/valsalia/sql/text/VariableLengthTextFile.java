/*
 * Lets callers seek and read a text table with rows of varying length as if it were a file of
 * fixed-length records. setPosition turns a byte offset into a record number, and loadIndexEntry
 * fetches that record's entry. Before that, ensureIndexed walks rows with readRow and readColumn
 * and writes index entries until enough rows are known. readBytes re-parses each stored row with
 * parseRecord and lays its fields out in the fixed record through decodeFields and writeColumn;
 * longer strings go to stringCodec. writeBytes rebuilds a text row through appendColumn, then
 * rewrites it in place when it fits, or marks the old slot deleted and appends the row. rowBuffer,
 * fieldMap and the record fields are shared by all these paths, so each call overwrites what the
 * previous one left.
 */
package com.valsalia.sql.text;

import com.valsalia.storage.WrappingFile;
import com.valsalia.storage.DatabaseConfig;
import com.valsalia.storage.FileEntry;
import com.valsalia.storage.FileWriter;
import com.valsalia.storage.IndexFile;
import com.valsalia.storage.RootFileEntry;
import com.valsalia.storage.LobFile;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ByteBuilder;
import com.valsalia.global.SQLState;
import com.valsalia.util.RangeList;

import java.sql.SQLException;

/**
 * Presents variable-length text rows as fixed-size records of tableInfo.recordLength bytes. A
 * separate index file maps each 1-based record number to the row's file offset, stored length and
 * a status byte. Rows are indexed lazily, the first time they are reached.
 */
class VariableLengthTextFile extends WrappingFile {

    protected static final String INDEX_FILE_KEY = "VLI"; // index file fork key
    /**
     * Indexing caps the status byte at MAX_FIELD_LENGTH - 1, which is 254, so an indexed row never
     * carries the 0xFF deleted status.
     */
    protected static final int MAX_FIELD_LENGTH = 0xff;
    /**
     * Holds the DatabaseConfig given to the constructor; resetIndex passes it to every new
     * IndexFile.
     */
    private DatabaseConfig file;
    
    private IndexFile indexFile = null;
    
    /**
     * readOffset is the byte offset in the delegate of the first row not yet indexed; indexing and
     * appends move it forward.
     */
    private long readOffset;
    /**
     * indexedCount is both the number of indexed rows and the highest valid record number.
     * indexThreshold is the first record number whose entry takes 12 bytes instead of 8.
     */
    private int indexedCount, indexThreshold;
    /**
     * Scratch space for one index entry, sized for the larger 12-byte form and reused by every
     * index read and write.
     */
    private byte[] indexEntry = new byte[12];
    private TableInfo tableInfo = null;
    private LobFile stringCodec = null;
    /**
     * Template record copied under each record before decoding. writeBytes also treats a src array
     * identical to it as a delete request.
     */
    private byte[] emptyRow = null;
    /**
     * Holds the text row being indexed, parsed or built, with fieldMap giving each column's byte
     * range inside it.
     */
    private ByteBuilder rowBuffer;
    private RangeList fieldMap;

    private int indexBufferSize;

    protected void setEmptyRow(byte[] emptyRow) {
        this.emptyRow = emptyRow;
    }
    
    protected VariableLengthTextFile(FileWriter file, FileEntry fileEntry,
            TableInfo tableInfo, LobFile stringCodec, int accessMode, int fileOpenMode,
            DatabaseConfig config) throws SQLException {
        super(file);
        
        // The index buffer gets a quarter of the cache with a 128 KiB floor: a 1 MiB cache gives
        // 256 KiB, and a 256 KiB cache gives 64 KiB, which is raised to 128 KiB.
        indexBufferSize = config.cacheSize / 4;
        if(indexBufferSize < 128 * 1024) {
            indexBufferSize = 128 * 1024; 
        }
        
        this.file = config;
        this.tableInfo = tableInfo;
        this.stringCodec = stringCodec;
        this.rowBuffer = new ByteBuilder(1024); // reusable buffer
            
        // With no column list, fieldMap is sized for 25 ranges.
        int cpc = tableInfo.columns == null ? 25 : tableInfo.columns.length; 
        fieldMap = new RangeList(cpc);
        
        FileEntry indexForkEntry = fileEntry.getChild(INDEX_FILE_KEY); // load fork entry
        // if still locked and dirty, flush it
        if(indexForkEntry instanceof RootFileEntry
        && indexForkEntry.isLocked() && indexForkEntry.isDirty()) {
            indexForkEntry.flush();
        }
            
        // Starts with an empty index, so rows are only indexed when first reached.
        resetIndex();
    }

    /**
     * Indexes rows in file order from readOffset until upTo rows are known or the data ends. Calls
     * with upTo at or below indexedCount do nothing.
     */
    private void ensureIndexed( int upTo ) throws SQLException {
        long length = delegate.length();
        if( readOffset >= length ) return;

        int rowLength, allowedToShrink; 

        while (readOffset < length && indexedCount < upTo) {
            rowLength = readRow(readOffset);
            // A row that cannot be read completely ends indexing, leaving readOffset on that row.
            if (rowLength <= 0) break;

            // The status is the number of bytes the row takes on disk beyond what rowBuffer kept
            // (trimmed padding and Pascal length bytes). writeBytes later reads this value as the
            // room available for a rewrite.
            allowedToShrink = rowLength - rowBuffer.size();
            if (allowedToShrink > MAX_FIELD_LENGTH - 1) allowedToShrink = MAX_FIELD_LENGTH - 1;
            // Passing indexedCount + 1 makes writeIndexEntry advance indexedCount and readOffset,
            // which moves this loop forward.
            writeIndexEntry(indexedCount + 1, readOffset, rowLength, allowedToShrink);
        }
    }

    /**
     * Returns the bytes one row occupies starting at offset, or 0 when any column yields nothing;
     * rowBuffer and fieldMap are refilled as a side effect.
     */
    private int readRow(long offset) throws SQLException {
        int total = 0;
        rowBuffer.reset();
        fieldMap.clear();
        for (int i = 0, iz = tableInfo.columns.length; i < iz; i++) {
            int size = rowBuffer.size();
            delegate.setPosition(offset);
            int count = readColumn(delegate, offset, rowBuffer, fieldMap, tableInfo.columns, i);
            offset += count;
            total += count;
            if (count == 0) {
                if (i == 0) return total;
                else return 0;
            }
        }
        return total;
    }

    /**
     * Reads one column at position, appends its kept bytes to buffer, records their range in
     * fieldMap, and returns how many file bytes the column uses, or 0 at end of data.
     */
    private static int readColumn(FileWriter file, long position, ByteBuilder buffer, RangeList fieldMap, TextColumn[] columns, int columnIndex) throws SQLException {
        TextColumn col = columns[columnIndex];
        int size = buffer.size();
        int width, bytesRead;
        // The read window is the fixed width, or 256 bytes for a Pascal string (length byte plus
        // up to 255), or 250 plus the delimiter length for delimited text.
        if (col.variable) {
            if (col.delimiter == TextColumn.PASCAL_MARKER) width = 0xff + 1;
            else width = 0xff - 5 + col.delimiter.length;
        }
        else width = col.getWidth();
        byte[] byte8ation = buffer.buffer(size + width); 
        file.setPosition(position);
        bytesRead = file.readBytes(byte8ation, size, width);
        if (bytesRead < 0) return 0;
        if (!col.variable) {
            // A short fixed-width read counts as end of data, so a partial trailing row is not
            // indexed.
            if (bytesRead == width) {
                buffer.write(byte8ation, size, bytesRead);
                fieldMap.add(size, size + bytesRead - 1);
                return bytesRead;
            }
            else return 0;
        }
        if (col.delimiter == TextColumn.PASCAL_MARKER) {
            if (bytesRead < 1)
                throw SQLState.SQLException("Failed to read a full data row.", 
                        28678);
        } else {
            // Only the last column may run out before a full delimiter; earlier columns fail.
            if (bytesRead < col.delimiter.length) {
                if (columnIndex + 1 < columns.length)
                    throw SQLState.SQLException("Failed to read a full data row.", 
                            28678);
            }
        }
        int fieldStart = size, fieldEnd = 0;
        if (col.delimiter == TextColumn.PASCAL_MARKER) {
            // Example: with a length byte of 3 at size 0, fieldEnd is 4, so the field takes 4
            // bytes and must fit inside bytesRead.
            fieldEnd = size + (byte8ation[size] & 0xFF) + 1;
            if (fieldEnd - fieldStart > bytesRead) {
                throw SQLState.SQLException("Failed to read a full data row.", 
                        28678);
            }
        } else {
            int dataStart = size;
            while(true) {
                fieldEnd = ArrayUtil.indexOf(byte8ation, dataStart, bytesRead, col.delimiter);
                if (fieldEnd >= 0) break;
                // With no delimiter in the window, the window advances by bytesRead minus
                // delimiter.length - 1. The kept overlap lets a delimiter split across two reads
                // still be found.
                int increase = bytesRead - (col.delimiter.length - 1);
                dataStart += increase;
                byte8ation = buffer.buffer(dataStart + width); 
                position += increase;
                file.setPosition(position);
                bytesRead = file.readBytes(byte8ation, dataStart, width);
                
                if (bytesRead < col.delimiter.length) {
                    // encountered end of file
                    if (columnIndex + 1 < columns.length) {
                        // still have columns to parse but data ran out
                        throw SQLState.SQLException("Failed to read a full data row.", 
                                28678);
                    }
                    // there was no delimiter, so append one to the file
                    file.setAccessMode(3);
                    // write down delimiter
                    file.writeBytes(col.delimiter, 0, col.delimiter.length);
                    // The last column, ending without a delimiter, is closed by writing one to the
                    // file; the field then ends where the data ran out.
                    fieldEnd = dataStart + bytesRead;
                    break;
                }
            }
        }
        int sizeIncrease; 
        if (col.delimiter == TextColumn.PASCAL_MARKER) {
            // For Pascal columns the size includes the length byte, and size is moved past it so
            // only the content is kept.
            sizeIncrease = fieldEnd - size; 
            size++;
        } else {
            sizeIncrease = fieldEnd - size + col.delimiter.length; 
            // The size already counts the padding and delimiter, so trimming trailing pad bytes (0
            // for pad type -4, otherwise 32) shortens only what is kept. Example: "ab  ," with
            // delimiter "," gives a size of 5, but keeps "ab".
            int pad = col.getPadType() == -4 ? 0 : 32;
            while (fieldEnd > 1 && byte8ation[fieldEnd - 1] == pad && --fieldEnd > size);
        }
        if (fieldEnd > size) {
            buffer.write(byte8ation, size, fieldEnd - size);
        }
        if (col.delimiter != TextColumn.PASCAL_MARKER) {
            buffer.write(col.delimiter);
        }
        fieldMap.add(size, fieldEnd - 1);
        return sizeIncrease;
    }
    
    /**
     * Writes the index entry for recordNumber. Only the next record in sequence advances
     * indexedCount and readOffset; rewriting an existing entry leaves both unchanged.
     */
    private void writeIndexEntry(int recordNumber, long Offset, int length, int shrinkage) throws SQLException {
        if (indexedCount + 1 == recordNumber) {
            indexedCount++;
            readOffset += length;
        }
        int entryLengthBeforeLimit = 8; // before int offset limit exceeded
        int entryLengthAfterLimit = 12; // after int offset limit exceeded
        // Entries are 8 bytes up to indexThreshold and 12 bytes from it onward. Example: with a
        // threshold of 3, record 5 sits at 4*8 + 2*4 = 40.
        long offsetInFile = (long) (recordNumber - 1) * entryLengthBeforeLimit;
        // The first offset at or past Integer.MAX_VALUE lowers the threshold, so this and later
        // records get room for a wider offset.
        if (Offset >= Integer.MAX_VALUE && recordNumber < indexThreshold) indexThreshold = recordNumber;
        int entryLength = entryLengthBeforeLimit;
        if (recordNumber >= indexThreshold) {
            offsetInFile += (recordNumber - indexThreshold) * (entryLengthAfterLimit - entryLengthBeforeLimit);
            entryLength = entryLengthAfterLimit;
        }
        // Layout: the offset fills all but the last 4 bytes, the length takes 3 bytes, and the
        // status takes the final byte.
        ByteUtil.writeLong(Offset, indexEntry, 0, entryLength - 4);
        ByteUtil.writeInt(length, indexEntry, entryLength - 4, 3);
        ByteUtil.writeInt(shrinkage, indexEntry, entryLength - 1, 1);
        
        indexFile.write(offsetInFile, indexEntry, 0, entryLength);
    }

    // reset index children file
    private void resetIndex() throws SQLException {
        // Indexing restarts at the first data row. With the threshold at MAX_VALUE, every entry
        // uses the 8-byte form until a large offset appears.
        this.readOffset = tableInfo.dataOffset;
        this.indexedCount = 0;
        this.indexThreshold = Integer.MAX_VALUE;
        if(indexFile != null) {
            indexFile.close();
        }
        this.indexFile = new IndexFile(this.file, indexBufferSize);
    }

    /**
     * Reports the fixed-record size after indexing every row. Example: with dataOffset 100,
     * recordLength 50 and 3 rows, it returns 250.
     */
    public long fileLength() throws SQLException {
        // ensure completed
        ensureIndexed(Integer.MAX_VALUE);

        long len = this.tableInfo.dataOffset;
        len += this.indexedCount * (long) tableInfo.recordLength;
        return len;
    }

    /**
     * Any failure from the delegate's release is held until the index file is closed, then
     * rethrown. Nothing is done once indexFile is null.
     */
    protected void releaseResources() throws SQLException {
        if (this.indexFile != null) {
            SQLException delayed_exception = null;
            try {
                super.releaseResources();
            } catch(SQLException ex) {
                delayed_exception = ex;
            }
            this.indexFile.close();
            this.indexFile = null;
            if (delayed_exception != null) {
                throw delayed_exception;
            }
        }
    }

    public void setLength(long position) throws SQLException {
        // Only truncation to the start of the data has an effect: it empties the delegate and
        // discards the index. Any other length is ignored.
        if(position == tableInfo.dataOffset) {
            // full pointer reset
            super.setLength(position);
            resetIndex();
        }
    }
    
    // record offset tools
    private long recordOffset;
    private int recordLength;
    private int recordStatus;
    private int currentRecord;
    
    public void setPosition(long offset) throws SQLException {
        // Example: with dataOffset 100 and recordLength 50, offset 200 maps to record 3.
        currentRecord = (int)((offset - tableInfo.dataOffset) / tableInfo.recordLength + 1);
        loadIndexEntry(currentRecord);
    }    
    
    /**
     * Loads the entry for a 1-based record, indexing up to it if needed. It returns false past the
     * last row, with the offset set to the delegate's end, so writers can append there.
     */
    private boolean loadIndexEntry(int index) throws SQLException {// count offset length status
        if (index < 1) throw SQLState.SQLException("Record number is less than 1.", 786693);
        if (index > indexedCount) ensureIndexed(index);
        if (index >= indexedCount + 1) { // end of file
            recordOffset = delegate.length();
            recordLength = 0;
            recordStatus = 0;
            return false;
        }
        int entryLengthBeforeLimit = 8; // before int offset limit exceeded
        int entryLengthAfterLimit = 12; // after int offset limit exceeded
        int entryLength = entryLengthBeforeLimit;
        long offsetInFile = (long) (index - 1) * entryLengthBeforeLimit;
        if (index >= indexThreshold) {
            offsetInFile += (index - indexThreshold) * (entryLengthAfterLimit - entryLengthBeforeLimit);
            entryLength = entryLengthAfterLimit;
        }
        // The threshold is kept only in memory, so entries must be read with the same threshold
        // that wrote them.
        if (indexFile.read(offsetInFile, indexEntry, 0, entryLength) != entryLength) {
            throw SQLState.SQLException("Please delete corrupt Variable Length Index File.", 786692);
        }
        recordOffset = ByteUtil.readLong(indexEntry, 0, entryLength - 4);
        recordLength = ByteUtil.readInt(indexEntry, entryLength - 4, 3);
        recordStatus = ByteUtil.readInt(indexEntry, entryLength - 1, 1);
        return true;
    }

    /**
     * Fills as many whole records as fit in length, stopping at the last row. It returns the bytes
     * filled, which is 0 at end of data.
     */
    public int readBytes( byte[] dest , int offset , int length ) throws SQLException {
        int parsedRecords = 0, numRecords = length / tableInfo.recordLength; 
        while (parsedRecords < numRecords) {
            if( !loadIndexEntry(currentRecord) ) break;
            // Copying emptyRow first gives unset or empty columns their default bytes.
            System.arraycopy(emptyRow, 0, dest, offset + parsedRecords * tableInfo.recordLength, 
                             tableInfo.recordLength);
            if (recordStatus != 0xFF) {
                // not a deleted record; deleted ones keep emptyRow
                delegate.setPosition(recordOffset);
                delegate.readBytes(rowBuffer.buffer(recordLength), 0, recordLength);
                fieldMap.clear();
                if (!parseRecord(fieldMap, tableInfo, rowBuffer.buffer(recordLength), 0, recordLength)) {
                    throw SQLState.SQLException("Inner error when read data from " + recordOffset + 
                            " to " + (recordOffset + recordLength), 393216);
                }
                decodeFields(dest, offset + parsedRecords * tableInfo.recordLength);
            }            
            parsedRecords++;
            currentRecord ++;
        }
        return parsedRecords * tableInfo.recordLength;
    }

    /**
     * Splits a stored row into per-column ranges, trimming padding as readColumn does. It returns
     * true only if the columns use exactly length bytes.
     */
    private static boolean parseRecord(RangeList fieldMap, TableInfo tableInfo, byte[] data, int offset, int length) throws SQLException {
        int off = offset, end = 0;
        for(int i=0; i<tableInfo.columns.length; i++) {
            int size = 0;
            TextColumn col = tableInfo.columns[i];
            if(!col.variable) {
                size = col.getWidth();
                end = offset + size - 1;
                fieldMap.add(offset, end);
            } else {
                if (col.delimiter == TextColumn.PASCAL_MARKER) {
                    end = offset + (data[offset] & 0xFF) + 1;
                    offset++;
                    size = end - offset;
                } else {
                    end = ArrayUtil.indexOf(data, offset, length - offset, col.delimiter);
                    if (end < 0) return false;
                    size = (end - offset) + col.delimiter.length;
                     
                    int pad = col.getPadType() == -4 ? 0 : 32;
                    while(end > 1 && data[end - 1] == pad && --end > offset);
                }
                fieldMap.add(offset, end-1);
            }
            offset += size;
        }
        return offset - off == length;
    }

    /**
     * Empty ranges (start past end) are skipped, so those columns keep the emptyRow bytes.
     */
    private void decodeFields(byte[] dst, int offset) throws SQLException {
        for(int i=0; i<tableInfo.columns.length; i++) {
            int[] r = fieldMap.get(i);
            if(r[0] > r[1]) continue;
            writeColumn(dst, offset, tableInfo.columns[i], rowBuffer.buffer(0), r[0], r[1] - r[0] + 1);
        }
    }

    /**
     * Fixed columns are written at their width. Variable columns store 0 when empty, a length byte
     * plus inline bytes for fewer than 20 bytes, or the marker 20 plus a 4-byte position from
     * stringCodec.
     */
    private void writeColumn(byte[] dst, int offset, TextColumn col, byte[] data, int src, int size) throws SQLException {
        int dstart = offset + col.offset; 
        if(!col.variable) {
            TextColumn.writeBytes(dst, dstart, col.getWidth(), col, data, src, size);
        } else {
            if (size == 0) dst[dstart] = 0;
            else if (size < 20) {
                dst[dstart] = (byte)size;
                ArrayUtil.copyBytes(data, src, dst, dstart + 1, size);
            } else {
                int pos = stringCodec.store(col.getPadType(), data, src, size, false, 10000);
                dst[dstart] = 20;
                ByteUtil.writeInt(pos, dst, dstart + 1, 4);
            }
        }
    }

    /**
     * Reverses writeColumn into rowBuffer: markers 1 to 19 give inline bytes, and other markers
     * read the stored string from stringCodec. Pascal columns reject 256 bytes or more.
     */
    private void appendColumn(byte[] buf, int off, int size, TextColumn col) throws SQLException {
        byte[] data;
        if(col.variable) {
            if (buf[off] < 20 && buf[off] > 0) {
                data = ArrayUtil.subArray(buf, off+1, buf[off]);
            }
            else {
                int pos = ByteUtil.readInt(buf, off + 1, 4);
                data = stringCodec.read(pos);
            }
            if (col.delimiter == TextColumn.PASCAL_MARKER) {
                if (data == null)
                    rowBuffer.write(TextColumn.PASCAL_MARKER);
                else {
                    if (data.length >= 256)
                        throw SQLState.SQLException("Pascal style strings are limited to 255 bytes", 
                                139264);
                    rowBuffer.append((byte) data.length);
                    rowBuffer.write(data);
                }
            } else {
                if (data != null) 
                    rowBuffer.write(data);
                rowBuffer.write(col.delimiter);
            }
        }
        else {
            rowBuffer.write(buf, off, size);
        }
    }

    /**
     * Stores each whole record in length at currentRecord and advances it. src identical to
     * emptyRow deletes the record.
     */
    public void writeBytes( byte[] src , int offset , int length ) throws SQLException {
        int parsedRecords = 0, numRecords = length / tableInfo.recordLength; 
        boolean eof, fakeEOF;
        int pad, fillOff = -1;
        while (parsedRecords < numRecords) {
            eof = false;
            fakeEOF = false;
            if (src == emptyRow) { // delete record
                recordStatus = 0xFF;
                eof = true;
            } else {
                int off = offset + parsedRecords * tableInfo.recordLength;
                this.rowBuffer.reset();
                pad = -1;
                fillOff = -1;
                for (int i = 0; i < this.tableInfo.columns.length; ++i) {
                    TextColumn col = this.tableInfo.columns[i];
                    appendColumn(src, off + col.offset, col.getWidth(), col);
                    // fillOff marks the delimiter of the first variable column. Padding placed
                    // there lets a shorter row keep its old length; a Pascal first column leaves
                    // no fill position.
                    if (col.variable && fillOff < 0) {
                        pad = col.getPadType();
                        if (col.delimiter != TextColumn.PASCAL_MARKER)
                            fillOff = rowBuffer.size() - col.delimiter.length;
                    }
                }
                if (loadIndexEntry(this.currentRecord)) {
                    eof = true;
                    // A positive status is the number of spare bytes when the new row is shorter
                    // than the old one; a negative status means the row grew.
                    recordStatus = this.recordLength - this.rowBuffer.size();
                    if (recordStatus < 0
                            || (recordStatus > 0 && fillOff < 0)) {
                        // record cannot be rewritten in place
                        if (currentRecord == indexedCount && readOffset >= delegate.length()) { // is the last record
                            readOffset += -recordStatus;
                            this.recordLength = this.rowBuffer.size();
                            if (recordStatus > 0) {
                                super.setLength(this.recordOffset + this.recordLength);
                            }
                            recordStatus = 0;
                        }
                        else {
                            // Otherwise the old slot is given status 255, which reads as deleted,
                            // and the row is appended as a new record.
                            recordStatus = 255;
                            fakeEOF = true;
                        }
                    } else if (recordStatus > 0) { // need to fill
                        // Example: an old length of 40 and a new one of 35 give 5 pad bytes at
                        // fillOff, so all 40 bytes are written back. The status is capped at 0xFE
                        // to stay distinct from deleted.
                        int fillByte = pad == -4 ? 0 : 32;
                        this.rowBuffer.fill(fillOff, (byte) fillByte,
                                this.recordStatus);
                        if (recordStatus > 0xFE)
                            recordStatus = 0xFE;
                    }
                } else { // end of file
                    fakeEOF = true;
                }
            }
            if (eof) {
                delegate.setPosition(this.recordOffset);
                // A deleted slot keeps its bytes on disk; only its index entry changes.
                if (this.recordStatus != 0xFF) { // do not write delete record
                    delegate.writeBytes(this.rowBuffer.buffer(this.recordLength), 0, this.recordLength);
                }
                writeIndexEntry(this.currentRecord, this.recordOffset, 
                        this.recordLength, this.recordStatus);
            }
            if(fakeEOF) { // append record at end of file
                // The append must follow every existing row so it gets the next record number.
                if (readOffset < delegate.length()) {
                    // indexing reuses rowBuffer, so keep the new row aside meanwhile
                    byte[] row = ArrayUtil.subArray(rowBuffer.buffer(0), 0, rowBuffer.size());
                    ensureIndexed(Integer.MAX_VALUE);
                    rowBuffer.reset();
                    rowBuffer.write(row);
                }
                this.recordOffset = delegate.length();
                this.recordLength = this.rowBuffer.size();
                this.recordStatus = 0;
                delegate.setPosition(recordOffset);
                delegate.writeBytes(rowBuffer.buffer(recordLength), 0, recordLength);
                // Record number indexedCount + 1 makes writeIndexEntry count the new row and move
                // readOffset past it.
                writeIndexEntry(indexedCount + 1, recordOffset, recordLength, recordStatus);
            }
            parsedRecords++;
            currentRecord ++;
        }
    }
}
