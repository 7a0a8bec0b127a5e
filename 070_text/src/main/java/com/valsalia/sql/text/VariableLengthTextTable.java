package com.valsalia.sql.text;

import com.valsalia.collection.IntRangeList;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.LobFile;
import com.valsalia.concurrent.LocalFileNode;
import com.valsalia.concurrent.RandomFile;
import com.valsalia.concurrent.SharedDataFile;
import com.valsalia.concurrent.TempFile;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Presents a text file of variable-length records as fixed-width rows of tableDef.currentRow
 * bytes, whose last byte is '*' for a deleted row and ' ' for a live one. The index maps each
 * 1-based record number to file offset, length and a padding/deleted flag, and is filled lazily by
 * scanning forward.
 */
class VariableLengthTextTable extends SharedDataFile {
    protected static final String VLI_KEY = "vli"; // Variable length index file key
    protected static final int DELETED_MARK = 255; // index flag of a deleted record

    private ConnectionInfo settings;
    private TempFile vlIndex = null; // cache of the variable length index entries
    private long scanOffset; // next offset to scan
    private int recordsScanned; // number of the last scanned record, 0 if no scan has started
    private int indexLimit; // first record number with a 12-byte index entry, Integer.MAX_VALUE if there is none
    private byte[] indexBuffer = new byte[12]; //Byte buffer of index entry

    private CsvTableInfo tableDef = null; // Table Definition
    private LobFile memoStore = null; // store for large field values
    private ByteArrayBuffer rowBuffer; // Byte array row buffer
    private IntRangeList fieldRanges; // start/end offsets of fields
    private int indexCacheSize; //Buffer length of index cache
    private int recordNumber; // Record number to operate on

    private long dataPosition; //Current data pointer of data file
    private int dataLength; //Length of the current record data
    private int indexFlag; // padding length [0~254] or deleted mark [255]

    protected VariableLengthTextTable(RandomFile source, VirtualFile fileAccessor, CsvTableInfo tableInfo, LobFile memoStore, int access, int cursorType, ConnectionInfo settings) throws SQLException {
        super(source); //index cache is no less than 128KB
        // Example: a cacheSize of 2,097,152 gives a 524,288-byte index cache; any cacheSize under
        // 524,288 falls back to the 131,072 floor.
        indexCacheSize = settings.cacheSize / 4;
        if (indexCacheSize < 131072) indexCacheSize = 131072;
        this.settings = settings;
        tableDef = tableInfo;
        this.memoStore = memoStore;
        rowBuffer = new ByteArrayBuffer(1024);
        fieldRanges = new IntRangeList(tableInfo.columns == null ? 25 : tableInfo.columns.length); //25 is default column count

        VirtualFile vli_file = fileAccessor.withExtension(VLI_KEY); //index file of this table
        // An existing local, writable companion index file is removed; entries are rebuilt by
        // scanning from the data start in reset().
        if (vli_file instanceof LocalFileNode && vli_file.exists() && vli_file.canWrite()) vli_file.delete();
        reset();
    }

    /**
     * Scan for new records up to the terminate position
     *
     * @param terminateAt record number to stop the scan at
     * @throws java.sql.SQLException on error
     */
    private void scanTo(int terminateAt) throws SQLException {
        // Each writeIndexEntry call for record recordsScanned + 1 advances recordsScanned and
        // scanOffset, which is what ends this loop. A record that reads as 0 bytes stops the scan
        // and is retried on the next call.
        long end = physicalLength();
        if (scanOffset >= end) return; // reach the live end of table
        while (scanOffset < end && recordsScanned < terminateAt) {
            int length = readRecordLength(scanOffset); //read record to get field information
            if (length <= 0) return; // terminates at invalid record
            // Bytes in the file minus bytes kept, because terminated fields lose their right
            // padding. Example: a 60-byte record whose fields keep 52 bytes gets flag 8.
            int indexLen = length - rowBuffer.size();  //padding bytes trimmed from the record
            if (indexLen > 254) indexLen = 254; //keep below the deleted mark
            writeIndexEntry(recordsScanned + 1, scanOffset, length, indexLen);
        }
    }

    /**
     * Get raw record length of the record
     *
     * @param position position of record in file
     * @return raw record length, 0 if the record is incomplete
     * @throws java.sql.SQLException on error
     */
    private int readRecordLength(long position) throws SQLException {
        rowBuffer.reset(); //reset row buffer
        fieldRanges.clear(); //clear all index
        int totalLength = 0;
        for (int i = 0; i < tableDef.columns.length; i++) {
            rowBuffer.size();
            dataFile.seek(position); // locate start of this field

            //read information of this element
            int length = readField(dataFile, position, rowBuffer, fieldRanges, tableDef.columns, i);
            position += length; //jump to next element's position
            totalLength += length;
            // A first field of 0 bytes is the end of data, and the method returns 0; a later one
            // means the record is cut off.
            if (length == 0) {
                if (i != 0) return 0; // incomplete record
                else break; // no more records
            }
        }
        return totalLength;
    }

    /**
     * Read one complete field from file
     *
     * @param file       file accessor
     * @param currentPos initial position
     * @param rowBuffer  row buffer
     * @param fieldRange index buffer
     * @param columns    column definitions of this file
     * @param index      column index
     * @return number of bytes the field occupies in file, 0 if incomplete
     * @throws java.sql.SQLException on error
     */
    private static int readField(RandomFile file, long currentPos, ByteArrayBuffer rowBuffer, IntRangeList fieldRange, ColumnValue[] columns, int index) throws SQLException {
        ColumnValue column = columns[index];
        int offset = rowBuffer.size(); // offset of field values into row buffer
        int maxLen; // maximum length to read
        // Read window: fixed fields read exactly getLength(), Pascal strings at most 1 length byte
        // plus 255, and terminated fields 250 bytes plus the terminator, repeated until the
        // terminator is found.
        if (column.large) {
            // if field is a large one
            if (column.value == ColumnValue.marker) maxLen = 256; // Pascal string is 255 at max plus a length byte
            else maxLen = 250 + column.value.length;
        } else maxLen = column.getLength();
        byte[] buf = rowBuffer.array(offset + maxLen); // cursor buffer
        //read the first segment of bytes
        file.seek(currentPos);
        int len = file.readBytes(buf, offset, maxLen); //read bytes to buffer as much as possible
        //ignore if there is no bytes left
        if (len < 0) return 0; //invalid position
        if (!column.large) { // non-large field
            // A short fixed field means an incomplete record; nothing is added to the row buffer.
            if (len != maxLen) return 0; //no complete element
            rowBuffer.write(buf, offset, len);
            fieldRange.add(offset, offset + len - 1); //offset and length per field to buffer
            return len;
        }
        if (column.value == ColumnValue.marker) { //Pascal Style string indicator
            if (len < 1) throw SQLState.SQLException("Failed to read a full data row.", 28678);
        } else { //in default case field must have a terminator,
            //use len<column.value.length to support field only has a terminator
            if (len < column.value.length && index + 1 < columns.length) //only the last field may lack a terminator
                throw SQLState.SQLException("Failed to read a full data row.", 28678);
        }

        int foundOffset;
        int startOffset = offset;  //start of the field in row buffer
        if (column.value != ColumnValue.marker) {
            //default case
            while (true) {
                //search for field terminator
                foundOffset = ArrayUtil.indexOf(buf, offset, len, column.value);
                if (foundOffset >= 0) break; //found immediately

                //no terminator in first [len] bytes. Keep the scanned bytes and read more bytes
                int interestingBytes = len - (column.value.length - 1);
                offset += interestingBytes;
                buf = rowBuffer.array(offset + maxLen); //enlarge buffer
                currentPos += interestingBytes; //last bytes are still relevant.
                file.seek(currentPos);
                len = file.readBytes(buf, offset, maxLen);
                if (len < column.value.length) { // no terminator left in file
                    if (index + 1 < columns.length) //only the last field may lack a terminator
                        throw SQLState.SQLException("Failed to read a full data row.", 28678);
                    //the last field takes all left bytes and gets a terminator appended
                    file.upgradeAccess(3);
                    file.writeBytes(column.value, 0, column.value.length);
                    foundOffset = offset + len;
                    break;
                }
            }
        } else {
            //length indicated by first byte
            foundOffset = offset + (buf[offset] & 0xFF) + 1;
            if ((foundOffset - offset) > len) {
                throw SQLState.SQLException("Failed to read a full data row.", 28678);
            }

        }
        //now foundOffset is the end of the field value
        boolean strictlyFix = (column.value != ColumnValue.marker) ? true : false;
        if (strictlyFix) {
            len = foundOffset - startOffset + column.value.length; //bytes consumed including terminator
        } else {
            len = foundOffset - startOffset; //length byte plus string bytes
            startOffset++; //skip first byte indicates Pascal string length
        }

        if (strictlyFix) {
            //trim right padding
            byte terminator = (column.getType() != -4) ? (byte) 32 : 0; //padding byte
            while (foundOffset > 1 && buf[foundOffset - 1] == terminator) {
                if (--foundOffset <= startOffset) break;
            }
        }
        if (foundOffset > startOffset) {
            rowBuffer.write(buf, startOffset, foundOffset - startOffset); //write row data
        }
        if (strictlyFix) {
            rowBuffer.write(column.value); //write field terminator
        }
        // An empty value gives a start greater than its end; writeRecordFields skips such ranges.
        fieldRange.add(startOffset, foundOffset - 1);
        // Bytes consumed in the file, which can exceed the bytes kept in the row buffer; scanTo
        // stores the difference as the padding flag.
        return len;
    }

    /**
     * Write an entry to the index file
     *
     * @param recordNo record number
     * @param offset   record offset
     * @param len      record length
     * @param recLen   padding length or deleted mark
     * @throws java.sql.SQLException on error
     */
    private void writeIndexEntry(int recordNo, long offset, int len, int recLen) throws SQLException {
        // Only writing the next unscanned record advances the scan; rewriting an earlier record
        // leaves scanOffset alone.
        if (recordsScanned + 1 == recordNo) {
            recordsScanned++;
            scanOffset += len;
        }

        int unitLen = 8; // default length of an entry is 8. In unusual large offset case, unit length is 12
        long pos = (long) (recordNo - 1) * unitLen; //position in variable length index file
        // Offsets at or above 0x7FFFFFFF do not fit the 4-byte offset. From the first record
        // holding one, all entries use 8-byte offsets.
        if (offset >= 0x7FFFFFFFL && recordNo < indexLimit) {  //large offset
            indexLimit = recordNo;
        }
        if (recordNo >= indexLimit) { //entries from indexLimit on are 12 bytes
            // Entries before indexLimit are 8 bytes and entries from it on are 12. Example: with
            // indexLimit 5, record 7 starts at 6*8 + 2*4 = 56, after record 5 at 32 and record 6
            // at 44.
            pos += (recordNo - indexLimit) * 4;
            unitLen = 12;
        }

        //Offset occupies 4 or 8 bytes, length occupies 3 bytes and padding length occupies 1 byte.
        ByteCodec.putLong(offset, indexBuffer, 0, unitLen - 4); //first 4 or 8 bytes
        // The length has 3 bytes of room, so up to 16,777,215 bytes per record; the flag byte
        // holds 0-254 padding or 255 for deleted.
        ByteCodec.putInt(len, indexBuffer, unitLen - 4, 3); //middle 3 bytes
        ByteCodec.putInt(recLen, indexBuffer, unitLen - 1, 1); //last byte

        vlIndex.write(pos, indexBuffer, 0, unitLen); //write this entry to index file
    }

    /**
     * Reset record position for forward scan
     *
     * @throws java.sql.SQLException on error
     */
    private void reset() throws SQLException {
        // Scanning restarts at tableDef.currentColumn, the first byte of record data. The cache is
        // replaced, so every entry is rebuilt on demand.
        scanOffset = tableDef.currentColumn;
        recordsScanned = 0; /*reset to no live record */
        indexLimit = Integer.MAX_VALUE; //no 12-byte entries yet
        if (vlIndex != null) vlIndex.close(); //release previous cache
        vlIndex = new TempFile(settings, indexCacheSize); //buffer no less than 128KB
    }

    /**
     * Obtain the size of all records currently in the file
     *
     * @return size of all records currently in the file
     * @throws java.sql.SQLException on error
     */
    @Override
    public long length() throws SQLException {
        scanTo(Integer.MAX_VALUE); //scan to the last record of the table
        // Size in the fixed-width view, not of the raw file. Example: currentColumn 100,
        // currentRow 50 and 3 records give 250.
        return tableDef.currentColumn + (long) recordsScanned * tableDef.currentRow;
    }

    /**
     * Close and release the resources
     *
     * @throws java.sql.SQLException on error
     */
    @Override
    protected void closeResources() throws SQLException {
        if (vlIndex != null) {
            SQLException exception = null;
            // The index cache is released even if closing the file fails, and that failure is
            // rethrown afterwards. With vlIndex null, a second close does nothing.
            try {
                super.closeResources(); //close file
            } catch (SQLException ex) {
                exception = ex;
            }
            vlIndex.close(); //close index cache
            vlIndex = null;
            if (exception != null) throw exception;
        }
    }

    @Override
    protected void seekReset(long position) throws SQLException {
        // Only a rewind to the data start is honoured, and it resets the index so records are
        // rescanned; other positions are ignored.
        if (position == tableDef.currentColumn) {
            super.seekReset(position); //rewind position of raw file
            reset();//reset index
        }
    }

    /**
     * Set record file pointer of the file
     *
     * @param pos file pointer to move to
     * @throws java.sql.SQLException on read error
     */
    @Override
    public void seek(long pos) throws SQLException {
        // Maps a fixed-width position to a 1-based record number. Example: currentColumn 100,
        // currentRow 50, pos 200 give record 3; a position inside a row maps to that row.
        this.recordNumber = (int) ((pos - tableDef.currentColumn) / tableDef.currentRow + 1);
        loadIndexEntry(this.recordNumber);
    }

    /**
     * Get offset to read of the specified record
     *
     * @param recordNo number of record to load
     * @return whether the record exists or not
     * @throws java.sql.SQLException on error
     */
    private boolean loadIndexEntry(int recordNo) throws SQLException {
        if (recordNo < 1) throw SQLState.SQLException("Record number is less than 1.", 786693);
        if (recordNo > recordsScanned) scanTo(recordNo); //do not scan if the required record is before recordsScanned

        // Past the last record, dataPosition is set to the raw end so write() can append there,
        // and false is returned.
        if (recordNo >= recordsScanned + 1) {
            //scanned to the end already
            dataPosition = physicalLength();
            dataLength = 0;
            this.indexFlag = 0;
            return false;
        }

        int unitLen = 8; // default length of an entry is 8. In unusual large offset case, unit length is 12
        long pos = (long) (recordNo - 1) * unitLen; //position in variable length index file
        if (recordNo >= indexLimit) {
            //large offset
            pos += (recordNo - indexLimit) * 4;
            unitLen = 12;
        }
        int i = vlIndex.read(pos, indexBuffer, 0, unitLen);
        if (i == unitLen) {
            dataPosition = ByteCodec.getLong(indexBuffer, 0, unitLen - 4);
            dataLength = ByteCodec.getInt(indexBuffer, unitLen - 4, 3);
            indexFlag = ByteCodec.getInt(indexBuffer, unitLen - 1, 1);
            return true;
        }
        // A short read means the index holds fewer entries than recordsScanned claims.
        throw SQLState.SQLException("Please delete corrupt Variable Length Index File.", 786692);
    }

    /**
     * Read records to byte array at offset len*tableDef.currentRow bytes
     *
     * @param b   byte array that receives the data record
     * @param off offset position to read to
     * @param len number of bytes to read
     * @return number of bytes actually read
     * @throws java.sql.SQLException on error
     */
    @Override
    public int readBytes(byte[] b, int off, int len) throws SQLException {
        // Only whole rows are filled; a remainder smaller than currentRow is ignored and not
        // counted in the return value.
        int nb = len / tableDef.currentRow; //number of records to read
        int i;
        // row data of the table
        for (i = 0; i < nb; i++) {
            if (!loadIndexEntry(recordNumber)) break;
            if (indexFlag != DELETED_MARK) {
                dataFile.seek(dataPosition);
                dataFile.readBytes(rowBuffer.array(dataLength), 0, dataLength); //read row data
                fieldRanges.clear(); //clear index
                // Reparsing must consume exactly dataLength bytes, or the stored length and the
                // field layout disagree.
                if (!parseRecord(fieldRanges, tableDef, rowBuffer.array(dataLength), 0, dataLength)) // unparseable segment of bytes
                    throw SQLState.SQLException("Inner error when read data from " + dataPosition + " to " + (dataPosition + dataLength), 393216);
                writeRecordFields(b, off + i * tableDef.currentRow);
            } else { //deleted record is marked with an asterisk
                // Only the flag byte of a deleted row is set; its other bytes keep whatever b
                // held.
                b[off + (i + 1) * tableDef.currentRow - 1] = (byte) '*';
            }
            this.recordNumber++;
        }
        return i * tableDef.currentRow;
    }

    /**
     * Index a variable length record into field info buffer
     *
     * @param fieldRanges boundary of fields
     * @param tableDef    table definition information
     * @param rec         string record
     * @param off         offset of rec
     * @param len         record length
     * @return whether the record was parsed to its exact length
     * @throws java.sql.SQLException on error
     */
    private static boolean parseRecord(IntRangeList fieldRanges, CsvTableInfo tableDef, byte[] rec, int off, int len) throws SQLException {
        int begin = off;
        for (int i = 0; i < tableDef.columns.length; i++) {
            int fieldLen; // length of the field
            ColumnValue column = tableDef.columns[i]; //target column definition is based on the way writeField writes field
            if (!column.large) {
                //the field is a fixed-length field
                fieldRanges.add(off, off + column.getLength() - 1);
                fieldLen = column.getLength();
            } else {
                int endIndex;
                if (column.value == ColumnValue.marker) {
                    // Mirrors readField: off moves past the length byte and fieldLen is the string
                    // length, so the field advances 1 plus that many bytes.
                    endIndex = off + (rec[off] & 0xff) + 1;
                    off ++; //skip first indicator byte
                    fieldLen = endIndex - off; //string bytes after the length byte
                } else {
                    endIndex = ArrayUtil.indexOf(rec, off, len - off, column.value);
                    if (endIndex < 0) return false; //position of field delimiter
                    fieldLen = endIndex - off + column.value.length; //inclusive terminator

                    int padding = (column.getType() != -4) ? ' ' : 0;
                    //trim padding right before field delimiter
                    while (endIndex > 1 && rec[endIndex - 1] == padding) {
                        if (--endIndex <= off) break;
                    }
                }
                fieldRanges.add(off, endIndex - 1);
            }
            off += fieldLen;
        }
        // True only when the fields consume exactly len bytes.
        return off - begin == len;
    }

    /**
     * Re-write all fields into the buffer
     *
     * @param dest destination buffer
     * @param off  offset position destination buffer
     * @throws java.sql.SQLException on error
     */
    private void writeRecordFields(byte[] dest, int off) throws SQLException {
        boolean forceWriteBlack = true;
        for (int i = 0; i < tableDef.columns.length; i++) {
            int[] x = fieldRanges.get(i);
            // Bytes in dest for a skipped field keep their previous contents.
            if (x[0] > x[1]) continue; //empty field not writable
            forceWriteBlack = false;
            writeField(dest, off, tableDef.columns[i], rowBuffer.array(0), x[0], x[1] - x[0] + 1); //write field to the dest
        }
        // A record whose every field is empty is reported as deleted.
        dest[off + tableDef.currentRow - 1] = forceWriteBlack ? (byte) '*' : (byte) ' ';
    }

    /**
     * @param dest   destination byte array
     * @param off    offset position destination byte array
     * @param column Column definition
     * @param value  value buffer
     * @param offset start position of value buffer
     * @param len    length of value buffer
     * @throws java.sql.SQLException on error
     */
    private void writeField(byte[] dest, int off, ColumnValue column, byte[] value, int offset, int len) throws SQLException {
        int addr; // address of a field in memo store

        // column.scale is the field's byte offset within the fixed-width row.
        off += column.scale;
        if (column.large) {
            // Large field slot: first byte 0 means empty, 1-19 is an inline length followed by the
            // bytes, and 20 marks a memo store value whose 4-byte address follows. An inline value
            // needs up to 20 bytes of the row.
            if (len == 0) {
                dest[off] = 0; //null-length string
            } else if (len < 20) {
                dest[off] = (byte) len;
                ArrayUtil.copy(value, offset, dest, off + 1, len); //direct copy to output buffer
            } else {
                //large string use memo store
                addr = memoStore.store(column.getType(), value, offset, len, false, 10000);
                dest[off] = (byte) 20; //long mark
                ByteCodec.putInt(addr, dest, off + 1, 4); //address of the stored value
            }
        } else {
            ColumnValue.copyBytes(dest, off, column.getLength(), column, value, offset, len); //write to the buffer
        }
    }

    /**
     * @param buf    source buffer
     * @param offset offset position of source buffer
     * @param len    length occupied in source buffer
     * @param column Column definition
     * @throws java.sql.SQLException on error
     */
    private void readFieldValue(byte[] buf, int offset, int len, ColumnValue column) throws SQLException {
        int addr; // address of a large Text field in memo store
        // Only a first byte of 1 to 19 is an inline length; 0, 20 and any other value take the
        // memo address path. The byte is signed, so values from 128 test as negative.
        if (column.large) {
            byte[] temp;
            //point to the destination buffer
            if (buf[offset] < 20 && buf[offset] > 0)
                temp = ArrayUtil.copyOf(buf, offset + 1, buf[offset]);
            else {
                addr = ByteCodec.getInt(buf, offset + 1, 4); //remote field
                temp = memoStore.load(addr);
            }

            if (column.value == ColumnValue.marker) { //no terminator (a Pascal Style string)
                //write Pascal Style string with length byte
                if (temp == null) {
                    rowBuffer.write(ColumnValue.marker);
                } else {
                    if (temp.length >= 256)
                        throw SQLState.SQLException("Pascal style strings are limited to ".concat(String.valueOf(255)).concat(" bytes"), 139264);
                    rowBuffer.append((byte) temp.length);
                    rowBuffer.write(temp);
                }
            } else { //the field must have a terminator because no marker is specified
                if (temp != null) rowBuffer.write(temp);
                rowBuffer.write(column.value);
            }
        } else {
            // copy the data from the source buffer
            rowBuffer.write(buf, offset, len);
        }
    }

    /**
     * @param pb  source byte array
     * @param off offset position of source byte array
     * @param len number of bytes to write
     * @throws java.sql.SQLException on error
     */
    @Override
    public void writeBytes(byte[] pb, int off, int len) throws SQLException {
        // Only whole rows are written; a trailing partial row is ignored.
        int n = len / tableDef.currentRow;
        // Every record is indexed first, so recordsScanned is the last record in the file and a
        // record moved to the end gets the next free number.
        scanTo(Integer.MAX_VALUE);
        for (int i = 0; i < n; i++) {
            boolean writeFile, writeIndex;
            writeFile = writeIndex = false;

            boolean deleted = pb[off + (i + 1) * tableDef.currentRow - 1] == '*';
            if (deleted) { //deleted
                indexFlag = DELETED_MARK;
                writeFile = true;  //deleted record

            }
            int pos = off + i * tableDef.currentRow;
            rowBuffer.reset();
            // terminatorTextLength is the row buffer position just before the terminator of the
            // first terminated large field, where padding is inserted. marker holds a large
            // field's sqlType, which picks the padding byte. -1 means there is no such field.
            int terminatorTextLength = -1;
            int marker = -1;
            for (int col = 0; col < tableDef.columns.length; col++) {
                ColumnValue column = tableDef.columns[col];
                readFieldValue(pb, pos + column.scale, column.getLength(), column);
                if (column.large && terminatorTextLength < 0) {
                    marker = column.getType();
                    if (column.value != ColumnValue.marker) terminatorTextLength = rowBuffer.size() - column.value.length;
                }
            }
            if (loadIndexEntry(recordNumber)) {
                //record already exists
                writeFile = true;
                // Spare bytes of the old slot, old length minus new length; a negative value means
                // the record grew.
                indexFlag = dataLength - rowBuffer.size();
                if (deleted) {
                    indexFlag = DELETED_MARK;
                } else if (indexFlag < 0 || (indexFlag > 0 && terminatorTextLength < 0)) {  //record does not fit in its old place
                    //the last record grows in place, any other is marked deleted and appended at the end
                    if (indexFlag < 0 && recordNumber == recordsScanned && dataPosition + dataLength >= physicalLength()) {
                        scanOffset += -indexFlag;
                        indexFlag = 0;
                        dataLength = rowBuffer.size();
                    } else {
                        indexFlag = DELETED_MARK;
                        writeIndex = true;
                    }
                } else if (indexFlag > 0) {
                    int padding = (marker != -4) ? ' ' : 0;
                    // Padding keeps the record at its old length so it is rewritten in place, and
                    // readers trim it again. Example: old 50 bytes and new 44 give 6 padding bytes
                    // and flag 6.
                    rowBuffer.insert(terminatorTextLength, (byte) padding, indexFlag);
                    if (indexFlag > 254) indexFlag = 254; //avoid index flag as 255(deleted mark)
                }
            } else {
                writeIndex = true;
            }
            // The in-place write runs before the append, so a relocated record first has its old
            // entry marked deleted; dataPosition and dataLength are replaced only afterwards.
            if (writeFile) {
                //write to random position
                dataFile.seek(dataPosition);
                // A deleted record keeps its bytes on disk; only its index flag changes.
                if (indexFlag != DELETED_MARK) {
                    dataFile.writeBytes(rowBuffer.array(dataLength), 0, dataLength);
                }
                writeIndexEntry(this.recordNumber, dataPosition, dataLength, indexFlag); //update index information
            }
            if (writeIndex) {
                //write to end of the file
                dataPosition = physicalLength(); //data pointer to the end of the file
                dataLength = rowBuffer.size(); // the whole size of the row
                indexFlag = 0;
                dataFile.seek(dataPosition); //jump to the end of the file
                dataFile.writeBytes(rowBuffer.array(dataLength), 0, dataLength);
                // The appended copy is indexed as the next record number, recordsScanned + 1, and
                // that write advances recordsScanned and scanOffset.
                writeIndexEntry(recordsScanned + 1, dataPosition, dataLength, indexFlag); //update index information
            }
            recordNumber++;
        }
    }
}
