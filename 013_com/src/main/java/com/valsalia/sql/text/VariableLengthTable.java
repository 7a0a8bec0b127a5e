package com.valsalia.sql.text;

import com.dorlafen.global.ArraySearch;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.Defaults;
import com.valsalia.util.RangeList;
import com.valsalia.concurrent.LobStore;
import com.valsalia.concurrent.RecordFile;
import com.valsalia.concurrent.DataAccessFilter;
import com.valsalia.concurrent.LocalFile;
import com.valsalia.concurrent.ScratchFile;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.VirtualFile;

import java.sql.SQLException;
import java.sql.Types;

/**
 * A row source for a VariableLength Spreadsheet.
 */

class VariableLengthTable extends DataAccessFilter {
    /**
     * Name of the sibling index file that the constructor deletes; the row index is always rebuilt
     * in a scratch file.
     */
    protected static final String VLI_INDEX_NAME = "vli";

    /**
     * A row flag of 255 marks a deleted row, so counts of trimmed or padding bytes are capped at
     * 254.
     */
    protected static final int MAX_BYTE_VALUE = 255;

    private ConnectionConfig settings;

    private ScratchFile indexFile = null;

    private long dataEnd;

    private int recordCount;

    /**
     * First record number whose index entry takes 12 bytes; Integer.MAX_VALUE while every entry
     * takes 8 bytes.
     */
    private int longEntryStart;

    /**
     * Holds one index entry: start offset in 4 or 8 bytes, row length in 3 bytes, flag in the last
     * byte.
     */
    private byte[] entryBuffer = new byte[12];

    private CsvTableInfo layout = null;

    private LobStore blobCache = null;

    private ByteBuilder buffer;

    private RangeList columnMask;

    private int cacheSize;

    private int recordNumber;

    private long rowOffset;

    private int rowLength;

    /**
     * 255 for a deleted row, otherwise the count of trimmed or padding bytes, at most 254.
     */
    private int rowFlag;

    /**
     * Create a new VariableLengthTable.
     */
    protected VariableLengthTable(RecordFile access, VirtualFile dataFile, CsvTableInfo fileInfo, LobStore blobCache,
            int openFlag, int lockMode, ConnectionConfig settings)
            throws SQLException {
        super(access);

        // A quarter of the buffer size with a 128 KB floor: a 256 KB buffer gives 64 KB, which is
        // raised to 128 KB.
        this.cacheSize = settings.bufferSize / 4;
        if (this.cacheSize < 128 * 1024) {
            this.cacheSize = 128 * 1024;
        }

        this.settings = settings;
        this.layout = fileInfo;
        this.blobCache = blobCache;

        this.buffer = new ByteBuilder(1024);
        // Without column definitions the range list starts sized for 25 columns.
        int columns = (fileInfo.columns == null) ?
                            25 : fileInfo.columns.length;
        this.columnMask = new RangeList(columns);

        if (dataFile instanceof LocalFile) {
            VirtualFile indexFile = dataFile.withExtension(VLI_INDEX_NAME);
            if (indexFile instanceof LocalFile &&
                    indexFile.exists() && indexFile.canWrite()) {
                // Remove an existing index file
                indexFile.delete();
            }
        }

        // The index starts empty at the end of the header block; rows are indexed on demand.
        this.resetIndex();
    }

    /**
     * Indexes rows from dataEnd on until targetRecord rows are known or the file ends. It stops
     * quietly at an incomplete row, so that row and any after it stay unindexed.
     */
    private void ensureIndexed(int targetRecord) throws SQLException {
        long fileEnd = this.fileLength();
        if (this.dataEnd >= fileEnd) {
            return;
        }

        while (this.dataEnd < fileEnd && this.recordCount < targetRecord) {
            long dataOffset = this.dataEnd;
            int dataRead = this.readRow(dataOffset);
            if (dataRead <= 0) {
                return;
            }

            // Bytes trimmed from the row, stored as a one byte flag
            int flag = dataRead - this.buffer.size();
            // Capped at 254 because 255 in the flag means deleted.
            if (flag > MAX_BYTE_VALUE - 1) {
                flag = MAX_BYTE_VALUE - 1;
            }
            this.writeIndexEntry(this.recordCount + 1, dataOffset, dataRead, flag);
        }
    }

    /**
     * Reads the row at dataOffset into the buffer and records each column's value range in
     * columnMask. Returns the file bytes the row takes, or 0 at the end of the data or for a row
     * that is cut short.
     */
    private int readRow(long dataOffset) throws SQLException {
        this.buffer.reset();
        this.columnMask.clear();

        RecordFile access = this.base;

        int offset = 0;
        for (int i = 0; i < this.layout.columns.length; i++) {
            int fieldStart = this.buffer.size();

            access.seek(dataOffset);
            int columnRead = readColumn(
                    access, dataOffset, this.buffer, this.columnMask,
                    this.layout.columns, i);
            dataOffset += columnRead;
            offset += columnRead;
            if (columnRead != 0) {
                continue;
            }

            // A later column could not be read: the row is incomplete
            if (i != 0) {
                return 0;
            }

            // Nothing read for the first column: no more rows
            break;
        }

        return offset;
    }

    /**
     * Read a column at the given file offset into the buffer and record its
     * range in the range list.
     *
     * @return the number of file bytes taken by the column, or 0
     * @throws SQLException SQLException
     */
    private static int readColumn(RecordFile access, long dataOffset,
            ByteBuilder buffer, RangeList rangeList, ColumnInfo[] columnInfos,
            int columnIndex)
            throws SQLException {

        ColumnInfo ci = columnInfos[columnIndex];

        int start = buffer.size();

        // To avoid a loop later, set the max length to read.
        int maxLength;
        if (ci.isVariableLength()) {
            if (ci.defaultValue == ColumnInfo.PASCAL_EMPTY) {
                // Pascal string can have max length 255.
                maxLength = MAX_BYTE_VALUE + 1;
            } else {
                // Room for a 250 byte chunk plus the delimiter; longer values are read in further
                // chunks below.
                maxLength = 250 + ci.defaultValue.length;
            }
        } else {
            maxLength = ci.getLength();
        }

        byte[] io = buffer.reserve(start + maxLength);
        access.seek(dataOffset);
        int columnRead = access.read(io, start, maxLength);

        // A read past the end of the data counts as nothing read.
        if (columnRead < 0) {
            return 0;
        }

        if (!ci.isVariableLength()) {
            // A fixed length column is only accepted when fully read
            if (columnRead == maxLength) {
                buffer.write(io, start, columnRead);
                rangeList.add(start, start + columnRead - 1);
                return columnRead;
            }
            return 0;
        }

        if (ci.defaultValue == ColumnInfo.PASCAL_EMPTY) {
            // Pascal string reads at least 1 byte.
            if (columnRead < 1) {
                throw SqlErrors.create("Failed to read a full data row.",
                        28678);
            }
        } else if (columnRead < ci.defaultValue.length
                && (columnIndex + 1) < columnInfos.length) {
            // Only the last column may be shorter than its delimiter; every other column must
            // still have one to find.
            throw SqlErrors.create("Failed to read a full data row.",
                    28678);
        }

        // Can we find a match for the default value?
        int end = start;
        if (ci.defaultValue != ColumnInfo.PASCAL_EMPTY) {
            int chunkStart = start;
            search:
            {
                do {
                    // The delimiter ends the value; end is its position in io.
                    end = ArraySearch.indexOf(io, chunkStart, columnRead,
                            ci.defaultValue);
                    if (end >= 0) {
                        break search;
                    }

                    // Keep the last bytes, the default value may span two
                    // chunks
                    if (columnRead >= ci.defaultValue.length - 1) {
                        // With a 2 byte delimiter and 252 bytes read, the next chunk starts 251
                        // bytes on, so a delimiter split across the chunk edge is still found.
                        columnRead -= ci.defaultValue.length - 1;
                    }

                    // Resize the buffer for the next working chunk.
                    chunkStart += columnRead;
                    io = buffer.reserve(chunkStart + maxLength);

                    dataOffset += columnRead;
                    access.seek(dataOffset);
                    columnRead = access.read(io, chunkStart, maxLength);
                } while (columnRead >= ci.defaultValue.length);

                // The loop ends when a read returns fewer bytes than the delimiter, meaning the
                // file ended without one; that is accepted only for the last column.
                if ((columnIndex + 1) < columnInfos.length) {
                    throw SqlErrors.create(
                            "Failed to read a full data row.",
                            28678);
                }

                // The last column has no default value: append one to the
                // file and end the column at what was read
                access.canUpgrade(3);
                access.write(ci.defaultValue, 0, ci.defaultValue.length);

                end = chunkStart + columnRead;
            }
        } else {
            // For pascal strings the first byte holds the length
            end = io[start] & 0xFF;
            // The length byte and the value must both have been read: a length of 10 needs 11
            // bytes.
            if (start + end + 1 - start > columnRead) {
                throw SqlErrors.create(
                        "Failed to read a full data row.",
                        28678);
            }
            // end becomes the buffer position just past the value.
            end += start + 1;
        }

        // columnRead is reset to the file bytes the column takes: length byte plus value for
        // Pascal strings, value plus delimiter otherwise.
        int write_start, write_end;
        if (ci.defaultValue == ColumnInfo.PASCAL_EMPTY) {
            columnRead = end - start;
            // Skip the length prefix
            write_start = start + 1;
            write_end = end;
        } else {
            columnRead = end - start + ci.defaultValue.length;

            write_start = start;
            write_end = end;

            int test_char = ' ';
            if (ci.getSqlType() == Types.LONGVARBINARY) {
                // Binary data is padded with zeros
                test_char = 0;
            }

            // Trim the trailing padding
            while (write_end > 1 && io[write_end - 1] == test_char
                    && --write_end > write_start) {
            }
        }

        if (write_end > write_start) {
            buffer.write(io, write_start, write_end - write_start);
        }

        if (ci.defaultValue != ColumnInfo.PASCAL_EMPTY) {
            // Delimited values keep their delimiter in the buffer. Only trimmed padding and Pascal
            // length bytes are left out, and readers count those as the row flag.
            buffer.write(ci.defaultValue);
        }

        // An all-padding value writes no bytes and leaves a range whose start exceeds its end,
        // which buildRecord skips.
        rangeList.add(write_start, write_end - 1);
        return columnRead;
    }

    /**
     * Stores the index entry for recordIndex. An entry just after the last one appends a record
     * and moves dataEnd past it; any other index is rewritten in place.
     */
    private void writeIndexEntry(int recordIndex, long startOffset,
            int dataLength, int trailingWhitespace)
            throws SQLException {
        if ((this.recordCount + 1) == recordIndex) {
            this.recordCount++;
            this.dataEnd += dataLength;
        }

        // Entries take 8 bytes; from the first row at or past 2 GB on they
        // take 12 bytes
        int entryLength = 8;
        // With longEntryStart 5, record 7 starts at 6 * 8 + 2 * 4 = 56 and takes 12 bytes.
        long entryOffset = (long) (recordIndex - 1) * entryLength;
        // Only a row starting at or past Integer.MAX_VALUE can lower longEntryStart; every later
        // record then uses 12 byte entries.
        if (startOffset >= Integer.MAX_VALUE && recordIndex < this.longEntryStart) {
            this.longEntryStart = recordIndex;
        }

        if (recordIndex >= this.longEntryStart) {
            entryOffset += (recordIndex - this.longEntryStart) * 4;
            entryLength = 12;
        }

        ByteUtil.writeLong(startOffset, this.entryBuffer, 0, entryLength - 4);
        // The row length gets 3 bytes and the flag gets the last byte.
        ByteUtil.writeInt(dataLength, this.entryBuffer, entryLength - 4, 3);
        ByteUtil.writeInt(trailingWhitespace, this.entryBuffer, entryLength - 1, 1);
        this.indexFile.write(entryOffset, this.entryBuffer, 0, entryLength);
    }

    private void resetIndex() throws SQLException {
        // Rows begin after the header block of blockSize bytes.
        this.dataEnd = this.layout.blockSize;
        this.recordCount = 0;

        // No 12 byte entries yet
        this.longEntryStart = Integer.MAX_VALUE;

        if (this.indexFile != null) {
            this.indexFile.close();
        }

        // A fresh scratch file on each reset drops every earlier entry.
        this.indexFile = ScratchFile.create(this.settings, this.cacheSize);
    }

    // This row source implements seek(long offset), read. and write

    public long getDataLength() throws SQLException {
        // Indexes the whole file, then reports its size as if every row had the fixed record
        // length: blockSize 512, 10 rows and offset 100 give 1512.
        this.ensureIndexed(Integer.MAX_VALUE);
        return this.layout.blockSize + (long) this.recordCount
                * this.layout.offset;
    }

    /**
     * Closes the index even when closing the underlying access fails, then rethrows that error; a
     * second call does nothing.
     */
    public void close() throws SQLException {
        if (this.indexFile == null) {
            return;
        }

        SQLException error = null;
        try {
            super.close();
        } catch (SQLException err) {
            error = err;
        }

        this.indexFile.close();
        this.indexFile = null;

        if (error != null) {
            throw error;
        }
    }

    /**
     * Only a seek to the start of the data rebuilds the index.
     */
    protected void seekStart(long posn) throws SQLException {
        if (posn == this.layout.blockSize) {
            super.seekStart(posn);
            resetIndex();
        }
    }

    /**
     * Maps a position in the fixed-length view to a record number: blockSize 512, offset 100 and
     * position 712 give record 3.
     */
    public void seek(long dataPosn) throws SQLException {
        this.recordNumber = (int) ((dataPosn - this.layout.blockSize)
                / this.layout.offset + 1);
        this.loadIndexEntry(this.recordNumber);
    }

    /**
     * Loads the offset, length and flag of a record into rowOffset, rowLength and rowFlag. Returns
     * false for a record past the last row, which is then set up to be appended at the file end.
     */
    private boolean loadIndexEntry(int newRecordNumber) throws SQLException {
        if (newRecordNumber < 1) {
            throw SqlErrors.create(
                    "Record number is less than 1.",
                    786693);
        }

        // Index the rows up to the requested one
        if (newRecordNumber > this.recordCount) {
            this.ensureIndexed(newRecordNumber);
        }

        if (newRecordNumber >= this.recordCount + 1) {
            // This record needs to be appended at the end of the record
            this.rowOffset = this.fileLength();
            this.rowLength = 0;
            this.rowFlag = 0;
            return false;
        }

        // Find the location in the index record.
        int entryLength = 8;
        long entryOffset = (long) (newRecordNumber - 1) * entryLength;
        if (newRecordNumber >= this.longEntryStart) {
            entryOffset += (newRecordNumber - this.longEntryStart) * 4;
            entryLength = 12;
        }

        // Read the index
        if (this.indexFile.read(entryOffset, this.entryBuffer, 0, entryLength) == entryLength) {
            this.rowOffset = ByteUtil.readLong(this.entryBuffer,
                    0, entryLength - 4);
            this.rowLength = ByteUtil.readInt(this.entryBuffer,
                    entryLength - 4, 3);
            this.rowFlag = ByteUtil.readInt(this.entryBuffer,
                    entryLength - 1, 1);
            return true;
        }

        throw SqlErrors.create(
                "Please delete corrupt Variable Length Index File.",
                786692);
    }

    /**
     * Fills io with whole fixed-length records starting at the current record: length 250 with
     * offset 100 reads at most 2. Stops early after the last row.
     */
    public int read(byte[] io, int offset, int length) throws SQLException {
        RecordFile access = this.base;

        // Force read of whole records only.
        int numberOfRecordsToRead = length / this.layout.offset;
        int numberOfRecordsRead = 0;
        for (int j = 0; j < numberOfRecordsToRead; j++) {
            if (!this.loadIndexEntry(this.recordNumber)) {
                // No record here to read.
                break;
            }

            // If the record has been marked for deletion, mark it with a
            // trailing '*'
            int targetOffset = offset + (j * this.layout.offset);
            if (this.rowFlag != MAX_BYTE_VALUE) {
                access.seek(this.rowOffset);
                access.readInto(this.buffer, 0, this.rowLength);
                this.columnMask.clear();
                // Column boundaries are found again from the stored bytes; a length that no longer
                // matches the columns means the index and the file disagree.
                boolean goodRead = verifyRow(
                        this.columnMask, this.layout,
                        this.buffer.reserve(this.rowLength), 0, this.rowLength);

                if (!goodRead) {
                    throw SqlErrors.create(
                            "Inner error when read data from " + rowOffset + " to " + (rowOffset + rowLength),
                            393216);
                }

                this.buildRecord(io, targetOffset);
            } else {
                // Only the marker byte is written; the rest of this record in io is left as it
                // was.
                io[targetOffset + (this.layout.offset - 1)] = '*';
            }

            numberOfRecordsRead++;
            this.recordNumber++;
        }

        // Returns the number of bytes read
        return numberOfRecordsRead * this.layout.offset;
    }

    /**
     * Verifies the record contained in a byte array, populating the RangeList
     * instance with the range of each column.
     *
     * @param cleanMask The ranges of the column values
     * @param fileInfo The file information for the file
     * @param io     The byte array character holder
     * @param offset The offset to start reading from
     * @param dataRead The number of bytes in the array
     * @return True if the columns take exactly dataRead bytes, false otherwise
     * @throws SQLException SQLException
     */
    private static boolean verifyRow(
            RangeList cleanMask, CsvTableInfo fileInfo, byte[] io,
            int offset, int dataRead)
            throws SQLException {

        int start = offset;
        int columnLength;
        for (int i = 0; i < fileInfo.columns.length; i++) {
            final ColumnInfo ci = fileInfo.columns[i];

            if (!ci.isVariableLength()) {
                cleanMask.add(offset, offset + ci.getLength() - 1);
                offset += ci.getLength();
                continue;
            }

            int columnEnd, whiteSpace;
            if (ci.defaultValue == ColumnInfo.PASCAL_EMPTY) {
                // columnEnd is the old offset plus the length byte and the value. offset moves
                // past the length byte, so columnLength is the value length alone.
                columnEnd = offset + (io[offset++] & 0xFF) + 1;
                columnLength = columnEnd - offset;
            } else {
                columnEnd = ArraySearch.indexOf(
                        io, offset, dataRead - offset, ci.defaultValue);
                if (columnEnd < 0) {
                    return false;
                }

                // The length includes the delimiter, so offset moves past it while the range stops
                // before any padding.
                columnLength = columnEnd - offset + ci.defaultValue.length;
                whiteSpace = ci.getSqlType() == Types.LONGVARBINARY ?
                        0 : (int) ' ';

                // Trim the trailing padding
                while (columnEnd > 1
                        && io[columnEnd - 1] == whiteSpace
                        && --columnEnd > offset) {
                }
            }

            cleanMask.add(offset, columnEnd - 1);
            offset += columnLength;
        }

        return offset - start == dataRead;
    }

    /**
     * Writes the columns found by verifyRow into one fixed-length record. The last byte becomes
     * '*' when every column is empty and ' ' otherwise.
     */
    private void buildRecord(byte[] io, int offset) throws SQLException {
        boolean emptyRecord = true;
        for (int i = 0; i < this.layout.columns.length; i++) {
            final int[] range = this.columnMask.get(i);
            if (range[0] > range[1]) {
                continue;
            }

            emptyRecord = false;
            appendColumn(
                    io, offset, this.layout.columns[i],
                    this.buffer.reserve(0), range[0], range[1] - range[0] + 1);
        }

        io[offset + this.layout.offset - 1] = emptyRecord ?
                (byte) '*' : (byte) ' ';
    }

    /**
     * Append a column to a record represented by a some bytes in an array.
     *
     * @param io                     The io to write to
     * @param recordOffset           The offset of the record within io
     * @param columnInfo             The column information available for a column
     * @param sb                     The bytes holding the column value
     * @param columnOffset           The start offset to append from
     * @param columnLength           The length of the column
     * @throws SQLException SQLException
     */
    private void appendColumn(byte[] io, int recordOffset,
            ColumnInfo columnInfo, byte[] sb,
            int columnOffset, int columnLength)
            throws SQLException {
        // Get the field within the row
        recordOffset += columnInfo.offset;

        if (columnInfo.isVariableLength()) {
            if (columnLength == 0) {
                // Flag byte 0, followed by the byte at the value position
                io[recordOffset] = 0;
                io[recordOffset + 1] = sb[columnOffset];
            } else if (columnLength < 20) {
                // Values of 1 to 19 bytes are kept inline after a length byte.
                io[recordOffset] = (byte) columnLength;
                ArraySearch.copy(
                        sb, columnOffset, io, recordOffset + 1, columnLength);
            } else {
                // When the data is long, store a reference.
                int ref = this.blobCache.write(columnInfo.getSqlType(),
                        sb, columnOffset, columnLength, false, 10000);

                // Flag byte 20 marks a blob cache reference
                io[recordOffset] = 20;
                ByteUtil.writeInt(ref, io, recordOffset + 1, 4);
            }
        } else {
            ColumnInfo.writeValue(io, recordOffset,
                    columnInfo.getLength(), columnInfo, sb, columnOffset,
                    columnLength);
        }
    }

    /**
     * Turns one field of a fixed-length record back into file bytes in the buffer, reversing
     * appendColumn.
     */
    private void writeColumn(byte[] io, int offset,
            int length, ColumnInfo cli)
            throws SQLException {
        if (cli.isVariableLength()) {
            final byte flag = io[offset];
            final byte[] value;

            if (flag == 0) {
                // Flag 0 followed by a space means an empty value; anything else means null.
                value = io[offset + 1] == ' ' ?
                    Defaults.EMPTY_BYTES : null;
            } else if (flag < 20 && flag > 0) {
                value = ArraySearch.slice(
                        io, offset + 1, io[offset]);
            } else {
                // Getting the blob cached object
                int ref = ByteUtil.readInt(io, offset + 1, 4);
                value = this.blobCache.readLob(ref);
            }

            if (cli.defaultValue == ColumnInfo.PASCAL_EMPTY) {
                if (value == null) {
                    this.buffer.write(ColumnInfo.PASCAL_EMPTY);
                } else {
                    // The length must fit in the single length byte.
                    if (value.length >= 256) {
                        throw SqlErrors.create("Pascal style strings are limited to 255 bytes", 139264);
                    }
                    this.buffer.writeByte((byte) value.length);
                    this.buffer.write(value);
                }
            } else {
                if (value != null) {
                    this.buffer.write(value);
                }

                // The delimiter follows the value even when the value is null.
                this.buffer.write(cli.defaultValue);
            }
        } else {
            this.buffer.write(io, offset, length);
        }
    }

    /**
     * Writes whole fixed-length records from io starting at the current record, turning each back
     * into a variable-length row.
     */
    public void write(byte[] io, int offset, int length) throws SQLException {
        int numberOfRecordsToRead = length / this.layout.offset;

        for (int k = 0; k < numberOfRecordsToRead; k++) {
            // We need to reset this for every iteration
            int writer = 0;
            int append = 0;
            if (io[offset + k * this.layout.offset + this.layout.offset - 1] == '*') {
                this.rowFlag = MAX_BYTE_VALUE;
                writer = 1;
            }

            // Find the offset in the byte array for this record start
            final int recordOffset = offset + k * this.layout.offset;

            // Collect the data to write to the file
            this.buffer.reset();

            // Buffer position of the first variable length column's delimiter, or -1 when that
            // column is a Pascal string.
            int defaultLocation = -1;
            int defaultType = -1;
            for (int i = 0; i < this.layout.columns.length; i++) {
                final ColumnInfo columnInfo = this.layout.columns[i];
                writeColumn(io, recordOffset + columnInfo.offset,
                        columnInfo.getLength(), columnInfo);

                // Remember the type of the first variable length column and
                // where its default value starts in the buffer
                if (columnInfo.isVariableLength() && defaultLocation < 0) {
                    defaultType = columnInfo.getSqlType();
                    if (columnInfo.defaultValue != ColumnInfo.PASCAL_EMPTY) {
                        defaultLocation = this.buffer.size()
                                - columnInfo.defaultValue.length;
                    }
                }
            }

            if (this.loadIndexEntry(this.recordNumber)) {
                // Rewrite the existing row
                boolean deleted = writer > 0;
                writer = 1;

                // Old length minus new length, negative when the row grew: 120 old and 100 new
                // bytes give 20.
                this.rowFlag = this.rowLength - this.buffer.size();
                // A longer row, or a shorter one with no delimited column to pad, cannot be
                // written over the old bytes.
                if (deleted) {
                    // The record is marked for deletion: only its index entry changes
                    this.rowFlag = MAX_BYTE_VALUE;
                } else if (this.rowFlag < 0
                        || (this.rowFlag > 0
                                && defaultLocation < 0)) {

                    if (this.recordNumber == this.recordCount
                            && this.rowOffset + this.rowLength == this.fileLength()) {
                        // The last row may change its length in place
                        this.dataEnd += -this.rowFlag;
                        this.rowLength = this.buffer.size();
                        this.rowFlag = 0;
                    } else {
                        // Mark the row deleted and append the data as a
                        // new row
                        this.rowFlag = MAX_BYTE_VALUE;
                        append = 1;
                    }
                } else if (this.rowFlag > 0) {
                    // Pad the first variable length column to the old length
                    byte trailing = (defaultType == Types.LONGVARBINARY) ?
                            0 : (byte) ' ';
                    // Padding before the first delimiter fills the old length, and reading trims
                    // it again.
                    this.buffer.fill(defaultLocation, this.rowFlag, trailing);

                    if (this.rowFlag > MAX_BYTE_VALUE - 1) {
                        this.rowFlag = MAX_BYTE_VALUE - 1;
                    }
                }
            } else {
                append = 1;
            }

            // A deleted row only has its index entry rewritten; its bytes in the file stay.
            if (writer > 0) {
                // Seek to the right location
                this.base.seek(this.rowOffset);
                if (this.rowFlag != MAX_BYTE_VALUE) {
                    this.base.write(this.buffer.reserve(this.rowLength),
                            0, this.rowLength);
                }

                // Write the index entry
                this.writeIndexEntry(this.recordNumber, this.rowOffset,
                        this.rowLength, this.rowFlag);
            }

            if (append > 0) {
                // Append the row at the end of the file, after indexing the remaining rows;
                // indexing reuses the buffer, so the row is kept aside first
                byte[] row = ArraySearch.slice(
                        this.buffer.reserve(this.buffer.size()), 0, this.buffer.size());
                this.ensureIndexed(Integer.MAX_VALUE);
                this.rowOffset = this.fileLength();
                this.rowLength = row.length;
                this.rowFlag = 0;
                this.base.seek(this.rowOffset);
                this.base.write(row,
                        0, this.rowLength);
                // The appended row becomes the new last record. A rewritten record left behind
                // stays in place, marked deleted.
                this.writeIndexEntry(this.recordCount + 1, this.rowOffset,
                        this.rowLength, this.rowFlag);
            }

            this.recordNumber++;
        }
    }
}
