/*
 * Presents a text file of variable-length rows as a table of fixed-length records, each addressed
 * as dataOffset plus record number times recordLength, by mapping every record to a byte range in
 * the data file. An index store, recreated by reset and filled on demand by fillIndex as rows are
 * scanned, keeps for each record its file offset, stored length and a flag byte: 0xFF for an
 * unused row, otherwise a padding count. seek and positionAt select the current record. readRaw
 * turns stored rows into fixed rows through parseRow and fillRecord. writeRaw turns fixed rows
 * back through readColumnValue and then rewrites them in place, pads them or appends them.
 */
package com.valsalia.sql.text;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.concurrent.ArchiveData;
import com.valsalia.concurrent.BaseFile;
import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.LargeObjectFile;
import com.valsalia.concurrent.LocalFile;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.data.FieldRanges;

import java.sql.SQLException;

/**
 * Reads and writes variable length text rows through a variable length index
 * that maps every record number to its offset and length in the data file.
 */
class VariableLengthCursor extends BaseFile {
    /**
     * Name of the child node beside a local data file that the constructor deletes when it exists
     * and is writable.
     */
    protected final static String VLI_KEY = "vli";
    /**
     * Upper bound of the one-byte flag in an index entry; 0xFF itself marks an unused row, so the
     * padding counts stored by fillIndex are capped at 0xFE.
     */
    protected final static int MAX_SHORT_LENGTH = 0xFF;

    /**
     * variable length index file
     */
    private ArchiveData indexFile = null;
    /**
     * Kept so that every reset can create a new index store with the same options.
     */
    private OpenOptions config;

    /**
     * Offset of next unvisited data row
     */
    private long nextOffset;

    /**
     * Number of data rows indexed so far
     */
    private int recordCount;

    /**
     * First record whose index entry holds an 8-byte offset
     */
    private int indexBoundary;

    /**
     * Buffer for one index entry
     */
    private byte[] indexBuffer = new byte[12];

    /**
     * DBF internal information
     */
    private ColumnMeta tableInfo = null;

    /**
     * Holds delimited values of 20 bytes or more, which fixed rows refer to by a 4-byte id.
     */
    private LargeObjectFile lobCache = null;

    /**
     * Row buffer used when reading and writing rows
     */
    private ByteBuilder rowBuffer;

    /**
     * Field ranges inside the row buffer
     */
    private FieldRanges fieldRanges;

    /**
     * Block size passed to ArchiveData.create on every reset.
     */
    private int indexBlockSize;

    /**
     * One-based number of the record where the next readRaw or writeRaw starts; both advance it by
     * one per row.
     */
    private int currentRecord;

    /**
     * File offset of the record last loaded by positionAt, or the data file length when that
     * record is not indexed.
     */
    private long currentOffset;

    /**
     * Bytes the current record occupies in the data file, including padding and delimiters; 0 past
     * the last row.
     */
    private int currentLength;

    /**
     * Flag byte of the current record: 0xFF for an unused row, otherwise its number of padding
     * bytes, capped at 0xFE.
     */
    private int currentFlag;

    /**
     * Builds the cursor over the raw file fp; no stored index is reused, so every entry is
     * recomputed by scanning rows from tableInfo.dataOffset when they are first needed.
     */
    protected VariableLengthCursor(ChunkBuffer fp, FileNode dataNode, ColumnMeta dbaseInfo, LargeObjectFile lobCache, int dataOffset, int recordLength, OpenOptions config) throws SQLException {
        super(fp);
        // The index block size is a quarter of the connection's cache size, but never below
        // 131072, as TextRecordFile sizes its index buffer. For example, a cache of 65536 gives 16384,
        // which is raised to 131072.
        this.indexBlockSize = config.maxCacheSize / 4;
        if (this.indexBlockSize < 131072) {
            this.indexBlockSize = 131072;
        }
        this.config = config;

        this.tableInfo = dbaseInfo;
        this.lobCache = lobCache;

        this.rowBuffer = new ByteBuilder(1024);

        // Without column descriptors the range list is sized for 25 fields.
        int columnCount = (dbaseInfo.columns == null) ? 25 : dbaseInfo.columns.length;
        this.fieldRanges = new FieldRanges(columnCount);

        // An existing, writable index node of a local data file is removed; its entries are
        // rebuilt as the data is scanned from the start (reset)
        if (dataNode instanceof LocalFile) {
            FileNode vliNode = dataNode.getChild(VLI_KEY, null);
            if ((vliNode instanceof LocalFile) && vliNode.exists() && ((LocalFile) vliNode).getFile().canWrite()) {
                vliNode.delete();
            }
        }

        // Starts with an empty index whose scan position is the table's data offset.
        reset();
    }

    /**
     * Scans rows from nextOffset until recordNumber records are indexed or the file ends;
     * Integer.MAX_VALUE indexes every row. Each row is parsed by readRowLength and stored as the
     * next entry, which advances recordCount and nextOffset.
     */
    private void fillIndex(int recordNumber) throws SQLException {
        long endPointer = fileLength();
        if (nextOffset < endPointer) {
            int length;
            while ((nextOffset < endPointer) && (recordCount < recordNumber)) {
                length = readRowLength(nextOffset);
                // A row that can't be read in full ends the scan; nextOffset stays on it, so a
                // later call starts again from there.
                if (length <= 0) {
                    return;
                }

                // Bytes occupied in the file beyond the buffered row
                int spare = length - rowBuffer.length();
                // The cap keeps a large padding count from reaching 0xFF, the unused-row flag.
                // Example: a 300-byte row that trims to 40 bytes gives 260, stored as 254.
                if (spare > (MAX_SHORT_LENGTH - 1)) {
                    spare = MAX_SHORT_LENGTH - 1;
                }
                writeIndexEntry(recordCount + 1, nextOffset, length, spare);
            }
        }
    }

    /**
     * Reads column columnIndex from fieldOffset into rowBuf after its current content, adds the
     * field's range and returns the bytes it occupies in the file, or 0 when no full field is
     * there. Fixed-size columns need exactly getSize() bytes; length-prefixed columns (value ==
     * DbColumn.marker) read one length byte plus up to 255 data bytes; delimited columns are read
     * in chunks of 250 plus the delimiter length until the delimiter is found.
     */
    private static int readField(ChunkBuffer buf, long fieldOffset, ByteBuilder rowBuf, FieldRanges fieldRanges, DbColumn[] columns, int columnIndex) throws SQLException {
        DbColumn column = columns[columnIndex];
        int fieldOffset1 = rowBuf.length();

        int fieldLengthMax;
        if (column.lobType) {
            if (column.value == DbColumn.marker) {
                fieldLengthMax = 0x100;
            } else {
                fieldLengthMax = 250 + column.value.length;
            }
        } else {
            fieldLengthMax = column.getSize();
        }

        // Reads go straight into the builder's storage past its length; only rowBuf.write below
        // makes them part of the row.
        byte[] rowData = rowBuf.reserve(fieldOffset1 + fieldLengthMax);
        buf.seek(fieldOffset);
        int fieldLengthAdapt = buf.readRaw(rowData, fieldOffset1, fieldLengthMax);
        if (fieldLengthAdapt < 0) {
            return 0;
        }
        if (!column.lobType) {
            if (fieldLengthAdapt == fieldLengthMax) {
                rowBuf.write(rowData, fieldOffset1, fieldLengthAdapt);
                fieldRanges.add(fieldOffset1, fieldOffset1 + fieldLengthAdapt - 1);
                return fieldLengthAdapt;
            }
            return 0;
        }
        // An empty read fails for a length-prefixed field; for a delimited field, a read shorter
        // than the delimiter fails only when more columns follow, since the last column may end
        // the file without one.
        if (column.value == DbColumn.marker) {
            if (fieldLengthAdapt < 1) {
                throw ErrorFactory.create("Failed to read a full data row.", 28678);
            }
        } else if (fieldLengthAdapt < column.value.length && columnIndex + 1 < columns.length) {
            throw ErrorFactory.create("Failed to read a full data row.", 28678);
        }
        // fieldOffset2 keeps the field's start in the buffer while fieldOffset1 moves forward
        // across chunks.
        int fieldOffset2 = fieldOffset1;
        int endIndex;
        if (column.value == DbColumn.marker) {
            // Pascal style field: the first byte holds the length
            endIndex = fieldOffset1 + (rowData[fieldOffset1] & 0xFF) + 1;
            if (endIndex - fieldOffset1 > fieldLengthAdapt) {
                throw ErrorFactory.create("Failed to read a full data row.", 28678);
            }
        } else {
            while (true) {
                endIndex = ArrayOps.find(rowData, fieldOffset1, fieldLengthAdapt, column.value);
                if (endIndex >= 0) {
                    break;
                }
                // Keep the last bytes so a delimiter split across reads is found
                if (fieldLengthAdapt >= (column.value.length - 1)) {
                    fieldLengthAdapt -= (column.value.length - 1);
                }
                // Example with a two-byte delimiter: a 252-byte chunk without it advances by 251,
                // so the next read begins with the last byte of this one.
                fieldOffset1 += fieldLengthAdapt;
                rowData = rowBuf.reserve(fieldOffset1 + fieldLengthMax);
                fieldOffset += fieldLengthAdapt;
                buf.seek(fieldOffset);
                fieldLengthAdapt = buf.readRaw(rowData, fieldOffset1, fieldLengthMax);
                if (fieldLengthAdapt < column.value.length) {
                    if (columnIndex + 1 >= columns.length) {
                        // The last field has no closing delimiter: the buffer turns to write mode (3) and one is written to the file
                        buf.changeMode(3);
                        buf.writeRaw(column.value, 0, column.value.length);
                        // The field ends after the bytes just read, or at the chunk start if the
                        // read returned -1.
                        endIndex = fieldOffset1 + Math.max(fieldLengthAdapt, 0);
                        break;
                    }
                    // An earlier column without its delimiter means the row is incomplete.
                    throw ErrorFactory.create("Failed to read a full data row.", 28678);
                }
            }
        }

        int consumed;
        if (column.value == DbColumn.marker) {
            //Include the length byte
            consumed = endIndex - fieldOffset2;
            // Skipping the length byte keeps it out of the copied field bytes.
            fieldOffset2++;
        } else {
            // A delimited field consumes its data, its padding and its delimiter. Example: "ab  ,"
            // with delimiter "," gives 5, while only "ab" plus "," is kept in the row.
            consumed = (endIndex - fieldOffset2) + column.value.length;

            // Trim trailing padding
            int rightLimit = column.getSqlType() == -4 ? 0 : 0x20;

            // Trimming stops at the field start, so a field of nothing but padding becomes empty.
            while ((endIndex > 1) && (rowData[endIndex - 1] == rightLimit)) {
                if (--endIndex <= fieldOffset2) {
                    break;
                }
            }
        }

        // Adds the kept field bytes to the row; trimmed padding and, for a length-prefixed field,
        // the length byte are left out.
        if (endIndex > fieldOffset2) {
            rowBuf.write(rowData, fieldOffset2, endIndex - fieldOffset2);
        }

        // Delimited fields keep their delimiter in the rebuilt row, outside the recorded range.
        if (column.value != DbColumn.marker) {
            rowBuf.write(column.value);
        }

        fieldRanges.add(fieldOffset2, endIndex - 1);
        return consumed;
    }

    /**
     * Reads the data row at the given offset into the row buffer and returns the
     * number of bytes it occupies in the data file, or 0 if no full row could be
     * read.
     */
    private int readRowLength(long dataRowOffset) throws SQLException {
        // The row buffer and ranges hold only this row, which fillIndex then measures against the
        // bytes consumed.
        rowBuffer.clear();
        fieldRanges.clear();

        int offset = 0;
        for (int currentColumn = 0; currentColumn < tableInfo.columns.length; currentColumn++) {
            int columnLength = rowBuffer.length();
            rawFile.seek(dataRowOffset);
            int cost = readField(rawFile, dataRowOffset, rowBuffer, fieldRanges, tableInfo.columns, currentColumn);
            dataRowOffset += cost;
            offset += cost;

            // A zero count means the field was incomplete, so the whole row counts as unread.
            if (cost != 0) {
                continue;
            }

            if (currentColumn == 0) {
                return 0;
            } else {
                return 0;
            }
        }
        return offset;
    }

    /**
     * Writes the index entry of a record. Entries hold a 4-byte offset until an
     * offset reaches 2 GB, and an 8-byte offset from then on; the length takes 3
     * bytes and the flag 1 byte.
     */
    private void writeIndexEntry(int recordNumber, long offset, int length, int flag) throws SQLException {
        // Only the entry right after the last indexed record extends the index; rewriting an
        // earlier entry leaves both counters unchanged.
        if ((recordCount + 1) == recordNumber) {
            recordCount++;
            nextOffset += length;
        }

        int indexLength = 8;
        // Example: with indexBoundary 5, record 4 sits at byte 24 in 8 bytes, record 5 at 32 in 12
        // bytes, and record 7 at 6 * 8 + 2 * 4 = 56.
        long indexOffset = (long) (recordNumber - 1) * indexLength;
        // The first record whose offset reaches Integer.MAX_VALUE lowers the boundary; only reset
        // raises it again.
        if ((offset >= Integer.MAX_VALUE) && (recordNumber < indexBoundary)) {
            indexBoundary = recordNumber;
        }
        if (recordNumber >= indexBoundary) {
            indexOffset += (recordNumber - indexBoundary) * 4;
            indexLength = 12;
        }

        // The offset takes 4 or 8 bytes, followed by the 3-byte length and the flag byte.
        ByteCodec.encode(offset, indexBuffer, 0, indexLength - 4);
        ByteCodec.encode(length, indexBuffer, indexLength - 4, 3);

        ByteCodec.encode(flag, indexBuffer, indexLength - 1, 1);

        indexFile.writeAt(indexOffset, indexBuffer, 0, indexLength);
    }

    /**
     * Discards the index and starts a new empty one; rows are indexed again from
     * tableInfo.dataOffset as they are reached.
     */
    private void reset() throws SQLException {
        nextOffset = tableInfo.dataOffset;
        recordCount = 0;
        indexBoundary = Integer.MAX_VALUE;

        if (indexFile != null) {
            indexFile.release();
        }
        indexFile = ArchiveData.create(config, indexBlockSize);
    }

    /**
     * Indexes every row, then reports the length of the fixed-length view, not of the data file.
     * Example: dataOffset 100 and 3 rows of recordLength 50 give 250.
     */
    public long getFileLength() throws SQLException {
        fillIndex(Integer.MAX_VALUE);
        return (this.tableInfo.dataOffset + (long) this.recordCount * this.tableInfo.recordLength);
    }

    /**
     * Close resources
     */
    protected void closeStorage() throws SQLException {
        // The base storage is closed first; the index is released even when that throws, and the
        // caught error is rethrown afterwards. With indexFile null, a repeated call does nothing.
        if (indexFile != null) {
            SQLException cause = null;
            try {
                super.closeStorage();
            } catch (SQLException e) {
                cause = e;
            }

            indexFile.release();
            indexFile = null;

            if (cause != null) {
                throw cause;
            }
        }
    }

    /**
     * Only a seek to the start of the data reaches the file and rebuilds the index; other offsets
     * are ignored here, since seek positions by record.
     */
    protected void seekTo(long offset) throws SQLException {
        if (offset == tableInfo.dataOffset) {
            super.seek(offset);
            reset();
        }
    }

    /**
     * Positions at the record that contains the given offset of the fixed
     * length view.
     */
    public void seek(long position) throws SQLException {
        // Example: dataOffset 100, recordLength 50 and position 200 give record (100 / 50) + 1 =
        // 3; any position inside a record maps to that record.
        currentRecord = (int) (((position - tableInfo.dataOffset) / tableInfo.recordLength) + 1);
        this.positionAt(currentRecord);
    }

    /**
     * Loads the index entry of the given record into the current fields. Returns
     * false if the record lies beyond the indexed rows.
     */
    private boolean positionAt(int recordNumber) throws SQLException {
        if (recordNumber < 1) {
            throw ErrorFactory.create("Record number is less than 1.", 786693);
        }
        // Rows are indexed on demand up to the requested record.
        if (recordNumber > recordCount) {
            this.fillIndex(recordNumber);
        }

        // When the file holds fewer rows, the current offset becomes the file end, where an
        // appended row will land.
        if (recordNumber >= (recordCount + 1)) {
            currentOffset = fileLength();
            currentLength = 0;
            currentFlag = 0;
            return false;
        }

        int indexLength = 8;
        long indexOffset = (long) (recordNumber - 1) * indexLength;
        // Same layout as writeIndexEntry, so both must agree on indexBoundary.
        if (recordNumber >= indexBoundary) {
            indexOffset += (recordNumber - indexBoundary) * 4;
            indexLength = 12;
        }
        int indexLengthReal = indexFile.readAt(indexOffset, indexBuffer, 0, indexLength);
        // A short read means the entry was never written.
        if (indexLengthReal != indexLength) {
            throw ErrorFactory.create("Please delete corrupt Variable Length Index File.", 786692);
        }
        this.currentOffset = ByteCodec.decodeLong(indexBuffer, 0, indexLength - 4);
        this.currentLength = ByteCodec.decodeInt(indexBuffer, indexLength - 4, 3);
        this.currentFlag = ByteCodec.decodeInt(indexBuffer, indexLength - 1, 1);
        return true;
    }

    /**
     * Reads whole records, starting at the current record, into the buffer as
     * fixed length rows.
     */
    public int readRaw(byte[] databuf, int offset, int databufBytes) throws SQLException {
        // Only whole fixed records that fit in databufBytes are filled; the return value counts
        // the bytes of those rows, ending early after the last indexed row.
        int rowNumber = databufBytes / tableInfo.recordLength;
        int rowNum = 0;
        while ((rowNum < rowNumber) && positionAt(currentRecord)) {
            if (currentFlag != 0xFF) {
                rawFile.seek(currentOffset);
                rawFile.readRaw(rowBuffer.reserve(currentLength), 0, currentLength);
                fieldRanges.clear();

                // Recomputes the field ranges from the stored bytes; the row must parse to exactly
                // currentLength bytes.
                if (!parseRow(fieldRanges, tableInfo, rowBuffer.reserve(currentLength), 0, currentLength)) {
                    throw ErrorFactory.create("Inner error when read data from " + currentOffset + " to " + (currentOffset + currentLength), 393216);
                }

                fillRecord(databuf, offset + (rowNum * tableInfo.recordLength));
            } else {
                // Deleted record
                databuf[offset + ((rowNum + 1) * tableInfo.recordLength) - 1] = '*';
            }

            rowNum++;
            currentRecord++;
        }
        return rowNum * tableInfo.recordLength;
    }

    /**
     * Splits a stored row into field ranges with the layout readField produces: fixed columns take
     * getSize() bytes, length-prefixed columns a length byte plus data, delimited columns data,
     * padding and delimiter. Returns true only when the columns use exactly end bytes.
     */
    private static boolean parseRow(FieldRanges fldRanges, ColumnMeta dbInfo, byte[] buf, int offset, int end) throws SQLException {
        int length;
        int startOffset = offset;
        for (int i = 0; i < dbInfo.columns.length; i++) {
            DbColumn column = dbInfo.columns[i];
            if (!column.lobType) {
                fldRanges.add(offset, offset + column.getSize() - 1);
                length = column.getSize();
            } else {
                int endIndex;
                if (column.value == DbColumn.marker) {
                    endIndex = offset + (buf[offset] & 0xff) + 1;
                    offset++;
                    length = endIndex - offset;
                } else {
                    endIndex = ArrayOps.find(buf, offset, end - offset, column.value);
                    if (endIndex < 0) {//including end <= offset
                        return false;
                    }
                    length = endIndex - offset + column.value.length;

                    int rightLimit = column.getSqlType() == -4 ? 0x00 : 0x20;
                    while ((endIndex > 1) && (buf[endIndex - 1] == rightLimit)) {
                        if (--endIndex <= offset) {
                            break;
                        }
                    }

                }
                fldRanges.add(offset, endIndex - 1);
            }

            offset += length;
        }

        return (offset - startOffset) == end;
    }

    /**
     * Copies each non-empty field from rowBuffer into the fixed row at bufferPosition and sets the
     * row's last byte to a space or, when every field is empty, to '*', the deleted marker that
     * writeRaw checks.
     */
    private void fillRecord(byte[] buffer, int bufferPosition) throws SQLException {
        boolean emptyRecord = true;

        for (int i = 0; i < tableInfo.columns.length; i++) {
            int[] fieldInfo = fieldRanges.get(i);
            if (fieldInfo[0] <= fieldInfo[1]) {
                emptyRecord = false;
                writeColumn(buffer, bufferPosition, tableInfo.columns[i], rowBuffer.reserve(0), fieldInfo[0], fieldInfo[1] - fieldInfo[0] + 1);
            }
        }
        byte deletedFlag = emptyRecord ? (byte) '*' : (byte) 0x20;
        buffer[bufferPosition + tableInfo.recordLength - 1] = deletedFlag;
    }

    /**
     * Each column's slot in the fixed row starts at column.precision. Delimited and
     * length-prefixed values are stored as a length byte followed by up to 19 bytes, or as the
     * byte 20 followed by a 4-byte lob cache id; other columns are copied padded to getSize().
     */
    private void writeColumn(byte[] buffer, int bufferPosition, DbColumn column, byte[] srcArray, int srcIndex, int srcLength) throws SQLException {
        int fieldBegin = bufferPosition + column.precision;
        if (column.lobType) {
            if (srcLength == 0) {
                buffer[fieldBegin] = 0;
            } else if (srcLength < 20) {
                buffer[fieldBegin] = (byte) srcLength;
                ArrayOps.copy(srcArray, srcIndex, buffer, fieldBegin + 1, srcLength);
            } else {
                // Longer values are stored in the lob cache and referenced by id
                int columnType = column.getSqlType();
                int lobId = lobCache.write(columnType, srcArray, srcIndex, srcLength, false, 10000);
                buffer[fieldBegin] = (byte) 20;
                ByteCodec.encode(lobId, buffer, fieldBegin + 1, 4);
            }
        } else {
            DbColumn.copyPadded(buffer, fieldBegin, column.getSize(), column, srcArray, srcIndex, srcLength);
        }

    }

    /**
     * Reverses writeColumn by appending the column's stored form to rowBuffer. The first byte is a
     * signed Java byte, so 20 or more, 0, or any value from 128 up, which reads as negative, is
     * taken as a lob cache id.
     */
    private void readColumnValue(byte[] buffer, int srcIndex, int len, DbColumn column) throws SQLException {
        if (column.lobType) {
            byte[] blob;
            if ((buffer[srcIndex] >= 20) || (buffer[srcIndex] <= 0)) {
                int fpos = ByteCodec.decodeInt(buffer, srcIndex + 1, 4);
                blob = lobCache.readBlock(fpos);
            } else {
                blob = ArrayOps.copyRange(buffer, srcIndex + 1, buffer[srcIndex]);
            }
            if (column.value == DbColumn.marker) {
                if (blob == null) {
                    rowBuffer.write(DbColumn.marker);
                } else {
                    // The length prefix is a single byte, so values of 256 bytes or more can't be
                    // stored.
                    if (blob.length >= 0x100) {
                        throw ErrorFactory.create("Pascal style strings are limited to 255 bytes", 139264);
                    }
                    rowBuffer.writeByte((byte) blob.length);
                    rowBuffer.write(blob);
                }
            } else {
                if (blob != null) {
                    rowBuffer.write(blob);
                }
                rowBuffer.write(column.value);
            }
        } else {
            rowBuffer.write(buffer, srcIndex, len);
        }
    }

    /**
     * Writes whole fixed length rows from the buffer, starting at the current
     * record.
     */
    public void writeRaw(byte[] srcBuffer, int bufferOffset, int bufferSize) throws SQLException {
        // Rebuilds each fixed row's stored form in rowBuffer, then writes it at the current
        // record: in place when it fits, padded when it is shorter, or appended at the file end
        // with the old row marked unused.
        int rowNumber = bufferSize / tableInfo.recordLength;
        for (int rowNum = 0; rowNum < rowNumber; rowNum++) {
            boolean needSave = false;
            boolean needAppend = false;
            boolean deleted = false;
            // The row's last byte is the deletion marker that fillRecord writes.
            if (srcBuffer[bufferOffset + rowNum * tableInfo.recordLength + tableInfo.recordLength - 1] == '*') {
                deleted = true;
                needSave = true;
            }
            int rowStartOffset = bufferOffset + rowNum * tableInfo.recordLength;

            rowBuffer.clear();
            int csTypePrev = -1;
            int lastFieldPosition = -1;
            for (int i = 0; i < tableInfo.columns.length; i++) {
                DbColumn column = tableInfo.columns[i];
                readColumnValue(srcBuffer, rowStartOffset + column.precision, column.getSize(), column);
                // Remember where the first delimited field ends, for padding
                if (column.lobType) {
                    if (lastFieldPosition < 0) {
                        csTypePrev = column.getSqlType();
                        if (column.value != DbColumn.marker) {
                            // lastFieldPosition is the end of that field's data, just before its
                            // delimiter; length-prefixed columns can't be padded and are passed
                            // over.
                            lastFieldPosition = rowBuffer.length() - column.value.length;
                        }
                    }
                }
            }
            if (positionAt(currentRecord)) {
                needSave = true;
                // A positive value means the new row is shorter than the stored one. Example: old
                // 40 bytes and new 37 give 3.
                currentFlag = currentLength - rowBuffer.length();
                if (deleted) {
                    // A deleted row keeps its place; only its index entry is rewritten
                    currentFlag = 0xFF;
                } else if ((currentFlag < 0) || ((currentFlag > 0) && (lastFieldPosition < 0))) {
                    // Growing or shrinking in place is allowed only for the last indexed row with
                    // no data after it. Example: old 30 bytes and new 34 give -4, so nextOffset
                    // moves 4 bytes further.
                    if ((currentRecord == recordCount) && (nextOffset >= fileLength())) {
                        // The last row may grow or shrink in place
                        nextOffset += -currentFlag;
                        currentLength = rowBuffer.length();
                        currentFlag = 0;
                    } else {
                        // Mark the old row unused and append the new one
                        currentFlag = 0xFF;
                        needAppend = true;
                    }
                } else {
                    if (currentFlag > 0) {
                        // Pad the first delimited field so the row keeps its old length
                        if (csTypePrev == -4) {
                            csTypePrev = 0;
                        } else {
                            csTypePrev = 0x20;
                        }
                        // Padding bytes match readField's trimming, zero bytes for sqlType -4 and
                        // spaces otherwise, so the value reads back unchanged.
                        rowBuffer.fill(lastFieldPosition, currentFlag, (byte) csTypePrev);
                        // The cap keeps the flag off 0xFF, the unused-row value.
                        if (currentFlag > 0xFE) {
                            currentFlag = 0xFE;
                        }
                    }
                }
            } else {
                needAppend = true;
            }

            // Data is written only for rows not flagged 0xFF; the entry at currentOffset is
            // rewritten either way.
            if (needSave) {
                rawFile.seek(currentOffset);
                if (currentFlag != 0xFF) {
                    rawFile.writeRaw(rowBuffer.reserve(currentLength), 0, currentLength);
                }
                writeIndexEntry(currentRecord, currentOffset, currentLength, currentFlag);
            }

            if (needAppend) {
                // All rows are indexed first, so recordCount is final and the file end is the
                // append position.
                fillIndex(Integer.MAX_VALUE);
                currentOffset = this.fileLength();
                currentLength = rowBuffer.length();
                currentFlag = 0;

                rawFile.seek(currentOffset);
                rawFile.writeRaw(rowBuffer.reserve(currentLength), 0, currentLength);
                // The row gets the next record number, which also advances recordCount and
                // nextOffset by its length.
                writeIndexEntry(recordCount + 1, this.currentOffset, currentLength, currentFlag);
            }
            currentRecord++;
        }
    }
}
