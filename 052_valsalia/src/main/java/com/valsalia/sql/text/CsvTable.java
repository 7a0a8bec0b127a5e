/*
 * Presents a delimited text file as a stream of fixed-width binary rows and translates in both
 * directions. The constructor skips a byte-order mark and a configured number of leading lines,
 * takes or derives the column layout, optionally consumes a header record, and samples rows to
 * narrow column types. A lazily built index file maps each record number to its byte offset, text
 * length and terminator length. locateRecord loads these into recordOffset, recordLength and
 * recordTerminatorLength, and record-level reads and non-blank writes call it first. The scratch
 * buffers lineBuffer, fieldPositions, quotedFields and fieldBuffer are shared by every path, so
 * indexing overwrites any record text held in them.
 */
package com.valsalia.sql.text;

import com.valsalia.global.ArrayUtils;
import com.valsalia.global.ByteBuffer;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.Charsets;
import com.valsalia.global.IntList;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.sql.ByteColumnBuffer;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.common.SqlTypes;
import com.valsalia.storage.AbstractStorage;
import com.valsalia.storage.BlockBuffer;
import com.valsalia.storage.DelegatingLobStream;
import com.valsalia.storage.DriverConfig;
import com.valsalia.storage.FilePath;
import com.valsalia.storage.LargeObjectFile;
import com.valsalia.storage.LocalFile;
import com.valsalia.storage.Semaphore;
import com.valsalia.util.FieldPositions;
import com.valsalia.util.QuoteFlags;

import java.io.File;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;

class CsvTable extends DelegatingLobStream implements TextDatabase
{
    /**
     * Terminator written after formatted records; writing only its first byte emits a lone CR when
     * an odd number of terminator bytes is needed.
     */
    private static final byte[] CRLF = new byte[]{13, 10};
    // SQL types a column may be narrowed to while sampling rows
    private static final int[] CANDIDATE_TYPES = {4, -5, 8, 91, 92, 93, -7};
    /**
     * Location handed to BlockBuffer as backing for the index, taken from the configured temp dir
     * rather than the data file.
     */
    private File csvFile;
    /**
     * Record index: entry n starts at (n-1)*8 plus 4 bytes for each earlier 12-byte entry; null
     * after close or after a failed constructor scan.
     */
    private BlockBuffer indexFile = null;
    /**
     * File offset just past the last indexed record, where indexUpTo resumes measuring.
     */
    private long scanOffset;
    /**
     * Count of records with index entries; record numbers are 1-based, so the highest valid number
     * equals this count.
     */
    private int indexedRows;
    /**
     * First record number whose entry is 12 bytes with an 8-byte offset; Integer.MAX_VALUE while
     * every entry uses the 8-byte form.
     */
    private int wideIndexFrom;
    /**
     * Scratch for one index entry, sized for the 12-byte form.
     */
    private byte[] indexEntry = new byte[12];
    private ReaderOptions descriptor = null;
    private CharsetInfo format;
    private LargeObjectFile valueStore = null;
    /**
     * Row image copied for records with no text and used as the starting content of each row in
     * read(byte[],...); write compares b against it by reference to detect deletion.
     */
    private byte[] blankRow = null;

    /**
     * Raw bytes of the current record without its final terminator, or the line being built by
     * formatRecord; measureRecord resets it, so indexing clobbers either use.
     */
    private ByteBuffer lineBuffer;
    /**
     * Inclusive start and end offsets into lineBuffer for each field; a start greater than its end
     * marks an empty field.
     */
    private FieldPositions fieldPositions;
    /**
     * Per-field positions of quote characters to drop when unescaping.
     */
    private QuoteFlags quotedFields;
    /**
     * Holds one field with its quotes removed when reading, or the escaped field while writing.
     */
    private ByteBuffer fieldBuffer;

    /**
     * Block size for the index BlockBuffer, set in the constructor.
     */
    private int indexChunkSize;

    /**
     * Set only when the constructor finds a byte-order mark.
     */
    protected String charset;

    /**
     * Must be set before empty records are read or written, because the read paths and write copy
     * from or compare against it directly.
     */
    protected void setBlankRow(byte[] blankRow)
    {
        this.blankRow = blankRow;
    }

    /**
     * Builds the column layout and an empty index: dataStart moves past any byte-order mark, past
     * format.charsetId lines and past the header record when present, and column names and widths
     * come from the first record when descriptor.columns is null.
     */
    protected CsvTable(AbstractStorage store, FilePath delegate, ReaderOptions descriptor, LargeObjectFile lob, int type, int mode, DriverConfig config) throws SQLException
    {
        super(store);
        // Example: maxCacheSize 1048576 gives 262144, while 200000 would give 50000, which is
        // raised to the 131072 floor.
        indexChunkSize = config.maxCacheSize / 4;
        if (indexChunkSize < 131072)
        {
            indexChunkSize = 131072;
        }
        // One-permit gate used by beginOp and endOp; doClose clears it so later operations fail.
        fileGate = new Semaphore(1, config.lockTimeout);
        csvFile = config.getTempDir();
        this.descriptor = descriptor;
        valueStore = lob;
        lineBuffer = new ByteBuffer(1024);
        // The parsers start with room for 25 fields when no columns are declared.
        int l = descriptor.columns == null ? 25 : descriptor.columns.length;
        fieldPositions = new FieldPositions(l);
        quotedFields = new QuoteFlags(l);
        fieldBuffer = new ByteBuffer(1024);
        format = descriptor.format;
        String charsetname = config.encoding;

        descriptor.dataStart = 0;
        // Only the first four bytes are examined; a negative id from detectBom leaves dataStart at
        // 0 and keeps the configured encoding.
        byte[] bom = new byte[4];
        store.readAt(0, bom);
        int fnamcc = CharsetInfo.detectBom(bom);
        if (fnamcc >= 0)
        {
            byte[] bb = CharsetInfo.getBom(fnamcc);
            if (bb != null)
            {
                descriptor.dataStart += bb.length;
            }
            charset = charsetname = CharsetInfo.getCharsetName(fnamcc);
        }
        // charsetId counts leading lines to skip; dataStart ends just past the last one, and a
        // file with fewer lines raises an error.
        if (format.charsetId > 0)
        {
            int i = 0;
            int pos = descriptor.dataStart;
            ByteBuffer buffer = new ByteBuffer(1000 / 10);
            int len;
            // readLineInto returns the bytes consumed for one line; 0 ends the loop.
            while ((len = store.readLineInto(pos, buffer)) > 0)
            {
                pos += len;
                i++;
                if (i == format.charsetId)
                {
                    break;
                }
            }
            if (i < format.charsetId)
            {
                throw SQLState.SQLException("Failed to find predefined comment", 139264);
            }
            descriptor.dataStart = pos;
        }
        // With predefined columns, a true value skips type sampling; derived columns set it false
        // so they are always sampled if bomLength allows.
        boolean byBom = (format.useBom);
        if (descriptor.columns == null)
        {
            byBom = false;
            // Template reused for every derived column, with type -1 and width 20; only its name
            // changes per column.
            ColumnInfo column = new ColumnInfo(null, -1, 20, 0, 0, null);
            // Parses the first record into lineBuffer and fieldPositions and returns its full byte
            // span including terminators, which is exactly what a header skips.
            int datastart = measureRecord(descriptor.dataStart);
            int cc = fieldPositions.size();
            // An empty first record yields 25 unnamed columns and turns the header off, so that
            // record stays data.
            if (cc == 0)
            {
                cc = 25;
                descriptor.format.hasHeader = false;
            }
            else if (descriptor.format.hasHeader)
            {
                descriptor.dataStart += datastart;
            }
            descriptor.columnCount = cc;
            descriptor.columns = new ColumnValue[cc];
            for (int i = 0; i < descriptor.columns.length; i++)
            {
                column.columnName = null;
                if (descriptor.format.hasHeader)
                {
                    int[] value = fieldPositions.get(i);
                    int[] quoted = quotedFields.get(i);
                    // Unquoted names decode straight from the line; quoted ones are unescaped into
                    // fieldBuffer first so doubled quotes become single ones.
                    if (quoted == null)
                    {
                        if (value[0] <= value[1])
                        {
                            column.columnName = StringUtil.decode(lineBuffer.ensureBuffer(0), value[0], value[1] - value[0] + 1, charsetname);
                        }
                    }
                    else
                    {
                        fieldBuffer.reset();
                        copyFieldSegments(fieldBuffer, lineBuffer.ensureBuffer(0), value, quoted);
                        if (fieldBuffer.size() > 0)
                        {
                            column.columnName = StringUtil.decode(fieldBuffer.ensureBuffer(0), 0, fieldBuffer.size(), charsetname);
                        }
                    }
                }
                if (column.columnName == null)
                {
                    // Empty or missing header names fall back to 1-based names: the third column
                    // becomes column3.
                    column.columnName = "column" + (i + 1);
                }
                descriptor.columns[i] = new ColumnValue(column, charsetname);
                // rawLength holds the field index and byteLength the column's offset in the row;
                // example: two columns of width 20 get offsets 0 and 20 and a rowWidth of 40.
                descriptor.columns[i].rawLength = i;
                descriptor.columns[i].byteLength = descriptor.rowWidth;
                descriptor.rowWidth += descriptor.columns[i].getWidth();
            }
        }
        else if (format.hasHeader)
        {
            // Predefined columns: only the header record is skipped.
            int datastart = measureRecord(descriptor.dataStart);
            descriptor.dataStart += datastart;
        }
        //Remove CSVINDEX files
        FilePath idx = delegate.resolveSibling("CSVINDEX");
        // A leftover index beside the data file is deleted when it is a local plain file; the
        // second name is checked only when the first is not deleted.
        if ((idx instanceof LocalFile) && idx.isPlainFile() && idx.exists())
        {
            idx.delete();
        }
        else
        {
            idx = delegate.resolveSibling("CSI");
            if ((idx instanceof LocalFile) && idx.isPlainFile() && idx.exists())
            {
                idx.delete();
            }
        }
        // Resets scanOffset to dataStart, so dataStart must be final before this call.
        reopenIndex();

        // bomLength is the number of rows to sample: negative skips sampling and zero samples
        // without limit.
        if (!byBom && format.bomLength >= 0)
        {
            try
            {
                scanColumnWidths(charsetname);
            }
            catch (SQLException e)
            {
                // The index is released before rethrowing because no caller receives this object
                // to close it.
                indexFile.release();
                indexFile = null;
                throw e;
            }
        }
    }

    /**
     * Narrows each column's candidate type list by parsing up to format.bomLength records, then
     * rebuilds every column's byte offset and the row width. A column takes a detected type only
     * when sampling removed some but not all candidates; with every candidate left (no non-empty
     * values) or none left it keeps its current type.
     */
    private void scanColumnWidths(String charset) throws SQLException
    {
        int bom = format.bomLength;
        if (bom == 0)
        {
            // 0x7ffffffe keeps the bound below Integer.MAX_VALUE so the counter in i <= bom cannot
            // overflow.
            bom = 0x7ffffffe;
        }
        IntList[] types = IntList.newArray(descriptor.columns.length, 6);
        for (int i = 0; i < types.length; i++)
        {
            for (int i2 = 0; i2 < CANDIDATE_TYPES.length; i2++)
            {
                types[i].add(CANDIDATE_TYPES[i2]);
            }
        }
        for (int i = 1; i <= bom; i++)
        {
            // The index is extended one record at a time, so only sampled records are measured.
            indexUpTo(i);
            if (!locateRecord(i))
            {
                break;
            }
            if (recordLength > 0)
            {
                delegate.seek(recordOffset);
                // The record is reread from its indexed offset because indexUpTo leaves it in
                // lineBuffer only when it has just measured it.
                delegate.read(lineBuffer.ensureBuffer(recordLength), 0, recordLength);
                fieldPositions.clear();
                quotedFields.clear();
                // A complete record must end outside quotes; a true result means the index and the
                // file disagree.
                if (scanQuotedFields(fieldPositions, quotedFields, format.separator, format.quote, false, lineBuffer.ensureBuffer(recordLength), 0, recordLength))
                {
                    throw SQLState.SQLException("Inner error when read data from " + recordOffset + " to " + (recordOffset + recordLength), 393216);
                }
                int l;
                // Fields beyond the declared columns are ignored, and columns with no field in
                // this record are skipped.
                if (descriptor.columns.length <= fieldPositions.size())
                {
                    l = descriptor.columns.length;
                }
                else
                {
                    l = fieldPositions.size();
                }
                // Counts columns whose candidate lists are exhausted; once all are exhausted,
                // sampling stops early.
                int full = 0;
                for (int c = 0; c < l; ++c)
                {
                    if (types[c].size() == 0)
                    {
                        full++;
                        continue;
                    }
                    int[] value = fieldPositions.get(c);
                    int[] quoted = quotedFields.get(c);
                    if (quoted == null)
                    {
                        if (value[0] <= value[1])
                        {
                            String s = StringUtil.decode(lineBuffer.ensureBuffer(0), value[0], value[1] - value[0] + 1, charset);
                            // Only non-empty field text is passed for narrowing.
                            ColumnValue.narrowCandidates(types[c], s, charset);
                        }
                    }
                    else
                    {
                        fieldBuffer.reset();
                        copyFieldSegments(fieldBuffer, lineBuffer.ensureBuffer(0), value, quoted);
                        if (fieldBuffer.size() > 0)
                        {
                            String s = StringUtil.decode(fieldBuffer.ensureBuffer(0), 0, fieldBuffer.size(), charset);
                            ColumnValue.narrowCandidates(types[c], s, charset);
                        }
                    }
                }
                if (full == descriptor.columns.length)
                {
                    break;
                }
            }
        }
        // Offsets are recomputed from zero because a changed type can change column widths.
        descriptor.rowWidth = 0;
        for (int i = 0; i < descriptor.columns.length; i++)
        {
            ColumnValue col = descriptor.columns[i];
            col.byteLength = descriptor.rowWidth;
            if (types[i].size() > 0 && types[i].size() < CANDIDATE_TYPES.length)
            {
                ColumnValue.initForType(col, ColumnValue.detectType(types[i]));
            }
            descriptor.rowWidth += col.getWidth();
        }
    }

    /**
     * Measures unindexed records from scanOffset until recordNumber records are indexed or the
     * stream's length() is reached; each gets the next entry, and writeIndexEntry advances
     * scanOffset by the record's full span. A zero-length measurement also stops the loop.
     * Example: for the bytes 1,2 then CR LF, measureRecord returns 5 while lineBuffer holds 3, so
     * the entry records length 3 and terminator 2 and scanOffset moves by 5.
     */
    private void indexUpTo(int recordNumber) throws SQLException
    {
        long tl = this.length();
        if (scanOffset < tl)
        {
            while ((scanOffset < tl) && indexedRows < recordNumber)
            {
                int len = measureRecord(scanOffset);
                if (len <= 0)
                {
                    break;
                }
                int eol_len = len - lineBuffer.size();
                writeIndexEntry(indexedRows + 1, scanOffset, lineBuffer.size(), eol_len);
            }
        }
    }

    /**
     * Stores one record's offset, 3-byte text length and 1-byte terminator length in the slot for
     * recordNumber. Only the number just past indexedRows extends the index and advances
     * scanOffset; any other number rewrites an existing slot. Once an offset reaches
     * Integer.MAX_VALUE, that record and all later ones use 12-byte entries with an 8-byte offset.
     */
    private void writeIndexEntry(int recordNumber, long offset, int length, int eol_len) throws SQLException
    {
        int entryLength;
        if (indexedRows + 1 == recordNumber)
        {
            indexedRows ++;
            scanOffset += length + eol_len;
        }
        // Example: with wideIndexFrom 5, record 7 sits at 6*8 + 2*4 = 56, after four 8-byte and
        // two 12-byte entries.
        long pos = (long) (recordNumber - 1) * 8;
        if (offset >= Integer.MAX_VALUE && recordNumber < wideIndexFrom)
        {
            wideIndexFrom = recordNumber;
        }
        if (recordNumber >= wideIndexFrom)
        {
            pos += ((recordNumber - wideIndexFrom) * 4);
            entryLength = 12;
        }
        else
        {
            entryLength = 8;
        }
        // Layout: offset in the first entryLength-4 bytes, length in the next 3, terminator count
        // in the last byte, which is why terminator counts are capped at 255.
        ByteUtil.writeLong(offset, indexEntry, 0, entryLength - 4);
        ByteUtil.writeInt(length, indexEntry, entryLength - 4, 3);
        ByteUtil.writeInt(eol_len, indexEntry, entryLength - 1, 1);
        indexFile.write(pos, indexEntry, 0, entryLength);
    }

    /**
     * Drops all index state and starts a fresh index at dataStart; records are remeasured on
     * demand.
     */
    private void reopenIndex() throws SQLException
    {
        scanOffset = descriptor.dataStart;
        indexedRows = 0;
        wideIndexFrom = Integer.MAX_VALUE;
        if (indexFile != null)
        {
            indexFile.release();
        }
        indexFile = new BlockBuffer(csvFile, indexChunkSize);
    }

    /**
     * Reports the virtual row-stream length, which requires indexing the whole file. Example:
     * dataStart 10, three records and rowWidth 40 give 130.
     */
    public long getLength() throws SQLException
    {
        indexUpTo(Integer.MAX_VALUE);
        return descriptor.dataStart + ((long) indexedRows) * descriptor.rowWidth;
    }

    /**
     * Clearing fileGate first makes beginOp reject new operations; a failure in super.doClose is
     * held until the index has been released, then rethrown. When indexFile is already null
     * nothing else runs.
     */
    protected void doClose() throws SQLException
    {
        fileGate = null;
        if (indexFile != null)
        {
            SQLException close_e = null;
            try
            {
                super.doClose();
            }
            catch (SQLException e1)
            {
                close_e = e1;
            }
            indexFile.release();
            indexFile = null;
            if (close_e != null)
            {
                throw close_e;
            }
        }
    }


    /**
     * Only truncation to dataStart, which empties the data region, is honored, and it also
     * restarts the index; any other length is ignored.
     */
    protected void setLength(long newLength) throws SQLException
    {
        if (newLength == descriptor.dataStart)
        {
            super.setLength(newLength);
            reopenIndex();
        }
    }

    /**
     * Maps a virtual byte position to a 1-based row; positions before dataStart select row 0,
     * where read(byte[],...) returns raw file bytes. Example: dataStart 10, rowWidth 40 and
     * position 90 give 80/40 + 1 = row 3.
     */
    public void seek(long position) throws SQLException
    {
        if (position < descriptor.dataStart)
        {
            currentRow = 0;
        }
        else
        {
            currentRow = (int)((position - descriptor.dataStart) / descriptor.rowWidth + 1);
        }
        // The result is ignored; the blank-row path of write relies on the offset and lengths
        // loaded here.
        locateRecord(currentRow);
    }

    /**
     * Loads recordOffset, recordLength and recordTerminatorLength for a 1-based record, indexing
     * forward as needed. Past the last record it returns false with the offset at length() and
     * both lengths zero; record 0 returns true without touching those fields. A short read of the
     * entry is reported as a corrupted index.
     */
    private boolean locateRecord(int recordNumber) throws SQLException
    {
        if (recordNumber < 0)
        {
            throw SQLState.SQLException("Record number is less than 1.", 786693);
        }
        if (recordNumber == 0)
        {
            return true;
        }
        if (recordNumber > indexedRows)
        {
            indexUpTo(recordNumber);
        }
        if (recordNumber >= indexedRows + 1)
        {
            recordOffset = length();
            recordLength = 0;
            recordTerminatorLength = 0;
            return false;
        }
        else
        {
            int entryLength;
            // This position formula must match the one in writeIndexEntry.
            long pos = (long) (recordNumber - 1) * 8;
            if (recordNumber >= wideIndexFrom)
            {
                pos += ((recordNumber - wideIndexFrom) * 4);
                entryLength = 12;
            }
            else
            {
                entryLength = 8;
            }
            if (indexFile.read(pos, indexEntry, 0, entryLength) == entryLength)
            {
                recordOffset = ByteUtil.readLong(indexEntry, 0, entryLength - 4);
                recordLength = ByteUtil.readInt(indexEntry, entryLength - 4, 3);
                recordTerminatorLength = ByteUtil.readInt(indexEntry, entryLength - 1, 1);
                return true;
            }
            else
            {
                throw SQLState.SQLException("Inner Error: a corrupted CSV Index File.", 786692);
            }
        }
    }

    /**
     * Returns the longest field byte length seen for the column, computing it for all columns in
     * one full pass when the requested column's cursor is negative; cursor serves as the cache.
     * Quoted fields are measured after unescaping and empty fields are skipped, so a column of
     * only empty values reports 0. Any SQLException during the pass sets every column to 20
     * instead of propagating.
     */
    public synchronized int getMaxColumnWidth(int column)
    {
        if (descriptor.columns[column].cursor < 0)
        {
            for (int i = 0; i < descriptor.columns.length; i++)
            {
                descriptor.columns[i].cursor = 0;
            }
            try
            {
                indexUpTo(Integer.MAX_VALUE);
                for (int i = 1; i <= indexedRows; i++)
                {
                    if (!locateRecord(i))
                    {
                        break;
                    }
                    if (recordLength > 0)
                    {
                        delegate.seek(recordOffset);
                        delegate.read(lineBuffer.ensureBuffer(recordLength), 0, recordLength);
                        fieldPositions.clear();
                        quotedFields.clear();
                        if (scanQuotedFields(fieldPositions, quotedFields, format.separator, format.quote, false, lineBuffer.ensureBuffer(recordLength), 0, recordLength))
                        {
                            throw SQLState.SQLException("Inner error when read data from " + recordOffset + " to " + (recordOffset + recordLength), 393216);
                        }
                        int l;
                        if (descriptor.columns.length <= fieldPositions.size())
                        {
                            l = descriptor.columns.length;
                        }
                        else
                        {
                            l = fieldPositions.size();
                        }
                        for (int c = 0; c < l; ++c)
                        {
                            int[] value = fieldPositions.get(c);
                            int[] quoted = quotedFields.get(c);
                            if (quoted == null)
                            {
                                if (value[0] <= value[1])
                                {
                                    int sl = value[1] - value[0] + 1;
                                    if (sl > descriptor.columns[c].cursor)
                                    {
                                        descriptor.columns[c].cursor = sl;
                                    }
                                }
                            }
                            else
                            {
                                fieldBuffer.reset();
                                copyFieldSegments(fieldBuffer, lineBuffer.ensureBuffer(0), value, quoted);
                                if (fieldBuffer.size() > 0)
                                {
                                    int sl = fieldBuffer.size();
                                    if (sl > descriptor.columns[c].cursor)
                                    {
                                        descriptor.columns[c].cursor = sl;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (SQLException ignored)
            {
                for (int i = 0; i < descriptor.columns.length; i++)
                {
                    descriptor.columns[i].cursor = 20;
                }
            }
        }
        return descriptor.columns[column].cursor;
    }

    /**
     * Decodes up to rowCount records starting at the 1-based row into buffer slots 0, 1 and so on,
     * returning how many were processed and stopping early at the end of data. Records with no
     * text get a copy of blankRow in buffer.data instead of values. currentRow ends one past the
     * last record processed.
     */
    protected int read(int row, int rowCount, ByteColumnBuffer buffer, ColumnValue[] names, int columnLimit, String charset) throws SQLException
    {
        currentRow = row;
        int i;
        for (i = 0; i < rowCount; i++)
        {
            if (!locateRecord(currentRow))
            {
                break;
            }
            if (recordLength > 0)
            {
                delegate.seek(recordOffset);
                delegate.read(lineBuffer.ensureBuffer(recordLength), 0, recordLength);
                fieldPositions.clear();
                quotedFields.clear();
                if (scanQuotedFields(fieldPositions, quotedFields, format.separator, format.quote, false, lineBuffer.ensureBuffer(recordLength), 0, recordLength))
                {
                    throw SQLState.SQLException("Inner error when read data from " + recordOffset + " to " + (recordOffset + recordLength), 393216);
                }
                fillRow(buffer, i, names, columnLimit, charset);
            }
            else
            {
                System.arraycopy(blankRow, 0, buffer.data, i * descriptor.rowWidth, descriptor.rowWidth);
            }
            currentRow++;
        }
        return i;
    }

    /**
     * Converts each parsed field into an object in buffer.values for one row; empty fields and
     * columns with no field in the record become null, and every slot in buffer.loaded[row] is
     * marked loaded. Fields beyond the declared columns are dropped.
     */
    private void fillRow(ByteColumnBuffer buffer, int row, ColumnValue[] names, int columnLimit, String charset) throws SQLException
    {
        int l;
        if (descriptor.columns.length <= fieldPositions.size())
        {
            l = descriptor.columns.length;
        }
        else
        {
            l = fieldPositions.size();
        }
        for (int c = 0; c < l; ++c)
        {
            int[] value = fieldPositions.get(c);
            int[] quoted = quotedFields.get(c);
            buffer.loaded[row][c] = true;
            if (quoted == null)
            {
                if (value[0] <= value[1])
                {
                    buffer.values[row][c] = parseValue(lineBuffer.ensureBuffer(0), value[0], value[1] - value[0] + 1, names[c], format, columnLimit, charset);
                }
                else
                {
                    buffer.values[row][c] = null;
                }
            }
            else
            {
                fieldBuffer.reset();
                copyFieldSegments(fieldBuffer, lineBuffer.ensureBuffer(0), value, quoted);
                if (fieldBuffer.size() > 0)
                {
                    buffer.values[row][c] = parseValue(fieldBuffer.ensureBuffer(0), 0, fieldBuffer.size(), names[c], format, columnLimit, charset);
                }
                else
                {
                    buffer.values[row][c] = null;
                }
            }
        }
        for (int c = l; c < buffer.loaded[row].length; c++)
        {
            buffer.loaded[row][c] = true;
            buffer.values[row][c] = null;
        }
    }

    // Adds a warning and returns true if the value holds a character not allowed in XML
    private boolean checkXmlChars(String s, ColumnValue info) throws SQLException
    {
        if (s != null)
        {
            int c;
            for (int i = 0; i < s.length(); i += Character.charCount(c))
            {
                c = s.codePointAt(i);
                // Accepted code points follow the XML 1.0 Char production: these three ranges plus
                // tab, LF and CR; for example a 0x1 control character triggers the warning.
                if (!(((c >= 0x20) && (c <= 0xD7FF))
                    || ((c >= 0xE000) && (c <= 0xFFFD))
                    || ((c >= 0x10000) && (c <= 0x10FFFF))))
                {
                    switch (c)
                    {
                        case 0x9:
                        case 0xA:
                        case 0xD:
                            break;
                        default:
                            addWarning(SQLState.SQLWarning("Value " + s + "(row " + currentRow + ", column " + info.getTypeName() + ") is invalid XML.", 786694));
                            return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Turns one field's bytes into the value for its column type. Long columns keep a copy of the
     * bytes, with character types nulled when skipEmpty is set and the XML check fails, and other
     * long types wrapped by Charsets.toBlob. Numeric types parse directly, CHAR and VARCHAR get
     * the XML check, and the rest go through ColumnValue.decodeValue. A conversion error becomes a
     * warning and null only when format.quoted is set; otherwise it is thrown.
     */
    private Object parseValue(byte[] value, int start, int length, ColumnValue info, CharsetInfo format, int columnLimit, String charset) throws SQLException
    {
        if (info.longType)
        {
            value = ArrayUtils.copyOfRange(value, start, length);
            switch (info.getSqlType())
            {
                case Types.LONGVARCHAR:
                case Types.CLOB:
                    if (format.skipEmpty && checkXmlChars(Charsets.toStringValue(value, charset), info))
                    {
                        return null;
                    }
                    // fall through
                case Types.LONGVARBINARY:
                case Types.BLOB:
                    return value;
                default:
                    return Charsets.toBlob(value, null);
            }
        }
        else
        {
            try
            {
                switch (info.getSqlType())
                {
                    case Types.CHAR:
                    case Types.VARCHAR:
                        if (format.skipEmpty)
                        {
                            String s = Charsets.toStringValue(ColumnValue.decodeValue(value, start, length, info, columnLimit, charset), charset);
                            if (checkXmlChars(s, info))
                            {
                                return null;
                            }
                        }
                        break;
                    case Types.BIGINT:
                        return Charsets.toLong((ArrayUtils.copyOfRange(value, start, length)), charset);
                    case Types.INTEGER:
                        return Charsets.toInt((ArrayUtils.copyOfRange(value, start, length)), charset);
                    case Types.REAL:
                        return Charsets.toFloat((ArrayUtils.copyOfRange(value, start, length)), charset);
                    case Types.DOUBLE:
                        return Charsets.toDouble((ArrayUtils.copyOfRange(value, start, length)), charset);
                }
                return ColumnValue.decodeValue(value, start, length, info, columnLimit, charset);
            }
            catch (SQLException e)
            {
                if (format.quoted)
                {
                    addWarning(SQLState.SQLWarning("Value " + StringUtil.decode(value, start, length, charset) + "(row " + currentRow + ", column " + info.getLabel(charset) + ") is not " + SqlTypes.getSqlTypeName(info.getSqlType(), false) + " type", 786694));
                    return null;
                }
                throw e;
            }
        }
    }

    /**
     * 1-based record the stream is positioned at; 0 means the region before dataStart.
     */
    private int currentRow;
    /**
     * Set by locateRecord and written back by write: file offset of the record text, its byte
     * count, and the count of terminator bytes after it.
     */
    private long recordOffset;
    private int recordLength;
    private int recordTerminatorLength;

    /**
     * Created in the constructor and cleared by doClose; null means closed.
     */
    private Semaphore fileGate = null;

    /**
     * Waits for the single permit; one interrupt is absorbed by retrying, a second is reported as
     * an SQLException. Each successful call needs a matching endOp, or later callers block until
     * the lock timeout.
     */
    protected void beginOp() throws SQLException
    {
        if (fileGate == null)
        {
            throw SQLState.SQLException("Failed to access file " + this + " for it has been closed.", 393216);
        }
        try
        {
            fileGate.acquire();
        }
        catch (InterruptedException e)
        {
            try
            {
                fileGate.acquire();
            }
            catch (InterruptedException e2)
            {
                throw SQLState.SQLException(e2.getMessage(), 721152);
            }
        }
    }

    /**
     * After close the gate is gone, so there is nothing to release.
     */
    protected void endOp()
    {
        if (fileGate != null)
        {
            fileGate.release();
        }
    }


    /**
     * Fills b with whole fixed-width rows from currentRow on and returns the bytes produced; space
     * for a trailing partial row is left untouched. Example: length 100 with rowWidth 40 gives at
     * most 2 rows and returns 80. At row 0 the call instead returns raw bytes from the start of
     * the file and currentRow does not advance.
     */
    public int read(byte[] b, int offset, int length) throws SQLException
    {
        if (currentRow == 0)
        {
            delegate.seek(0);
            return delegate.read(b, offset, length);
        }
        int rowCount = length / descriptor.rowWidth;
        int i;
        for (i = 0; i < rowCount; i++)
        {
            if (!locateRecord(currentRow))
            {
                break;
            }
            // Each row starts as blankRow so columns without fields keep blank values.
            System.arraycopy(blankRow, 0, b, offset + i * descriptor.rowWidth, descriptor.rowWidth);
            if (recordLength > 0)
            {
                delegate.seek(recordOffset);
                delegate.read(lineBuffer.ensureBuffer(recordLength), 0, recordLength);
                fieldPositions.clear();
                quotedFields.clear();
                if (scanQuotedFields(fieldPositions, quotedFields, format.separator, format.quote, false, lineBuffer.ensureBuffer(recordLength), 0, recordLength))
                {
                    throw SQLState.SQLException("Inner error when read data from " + recordOffset + " to " + (recordOffset + recordLength), 393216);
                }
                fillRecordBytes(b, offset + i * descriptor.rowWidth);
            }
            currentRow++;
        }
        return i * descriptor.rowWidth;
    }

    /**
     * Writes each parsed field into its column slot of the row at offset; empty fields leave the
     * blankRow content in place.
     */
    private void fillRecordBytes(byte[] b, int offset) throws SQLException
    {
        int l;
        if (descriptor.columns.length <= fieldPositions.size())
        {
            l = descriptor.columns.length;
        }
        else
        {
            l = fieldPositions.size();
        }
        for (int c = 0; c < l; ++c)
        {
            //value[0]: start(zero based)
            //value[1]: end(zero based)
            int[] value = fieldPositions.get(c);
            int[] quoted = quotedFields.get(c);
            int length = value[1] - value[0] + 1;
            if (quoted == null)
            {
                if (length >= 1)
                {
                    writeField(b, offset, descriptor.columns[c], lineBuffer.ensureBuffer(0), value[0], length, format.trimValues);
                }
            }
            else
            {
                fieldBuffer.reset();
                copyFieldSegments(fieldBuffer, lineBuffer.ensureBuffer(0), value, quoted);
                if (fieldBuffer.size() > 0)
                {
                    // With trimValues, a quoted field whose unescaped size is exactly two less
                    // than its span held only the enclosing quotes, so its inner bytes are taken
                    // straight from the record text and long values may become file references.
                    // Example: "abc" spans 5 bytes and unescapes to 3.
                    if (format.trimValues && fieldBuffer.size() == length - 2)
                    {
                        writeField(b, offset, descriptor.columns[c], lineBuffer.ensureBuffer(0), value[0] + 1, length - 2, true);
                    }
                    else
                    {
                        writeField(b, offset, descriptor.columns[c], fieldBuffer.ensureBuffer(0), 0, fieldBuffer.size(), false);
                    }
                }
            }
        }
    }

    /**
     * Encodes one field at the column's byteLength offset. Long columns store a tag byte: 0 for
     * empty, 1 to 19 as an inline length followed by the bytes, -1 followed by an 8-byte file
     * offset and 3-byte length when quotedTrim allows referencing the data file, otherwise 20
     * followed by a 4-byte valueStore position. Other types are copied padded to the column width
     * or parsed and written with writeObject.
     */
    private void writeField(byte[] row, int offset, ColumnValue info, byte[] data, int start, int length, boolean quotedTrim) throws SQLException
    {
        offset += info.byteLength;
        // With skipEmpty, character text that fails the XML check is stored as empty.
        if (format.skipEmpty)
        {
            switch (info.getSqlType())
            {
                case Types.CLOB:
                case Types.LONGVARCHAR:
                case Types.VARCHAR:
                case Types.CHAR:
                    if (checkXmlChars(StringUtil.decode(data, start, length, charset), info))
                    {
                        length = 0;
                    }
                    break;
            }
        }
        if (info.longType)
        {
            if (length == 0)
            {
                row[offset] = 0;
            }
            else if (length < 20)
            {
                row[offset] = (byte) length;
                ArrayUtils.copy(data, start, row, offset + 1, length);
            }
            else if (quotedTrim)
            {
                row[offset] = -1;
                // recordOffset + start is an absolute file offset because lineBuffer holds the
                // record exactly as read from recordOffset; readRaw fetches it back later.
                ByteUtil.writeLong(recordOffset + start, row, offset + 1, 8);
                ByteUtil.writeInt(length, row, offset + 9, 3);
            }
            else
            {
                int pos = valueStore.writeAt(info.getSqlType(), data, start, length, false, 10000);
                row[offset] = 20;
                ByteUtil.writeInt(pos, row, offset + 1, 4);
            }
        }

        else
        {
            Object value;
            switch (info.getSqlType())
            {
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.CHAR:
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.VARCHAR:
                    // These types keep the field text as bytes, padded to the column width.
                    ColumnValue.copyPadded(row, offset, info.getWidth(), info, data, start, length);
                    break;
                default:
                    try
                    {
                        switch (info.getSqlType())
                        {
                            case Types.BIGINT:
                                value = Charsets.toLong((ArrayUtils.copyOfRange(data, start, length)), null);
                                break;
                            case Types.INTEGER:
                                value = Charsets.toInt((ArrayUtils.copyOfRange(data, start, length)), null);
                                break;
                            case Types.REAL:
                                value = Charsets.toFloat((ArrayUtils.copyOfRange(data, start, length)), null);
                                break;
                            case Types.DOUBLE:
                                value = Charsets.toDouble((ArrayUtils.copyOfRange(data, start, length)), null);
                                break;
                            default:
                                value = ColumnValue.decodeValue(data, start, length, info, 0, null);
                                break;
                        }
                    }
                    catch (SQLException e)
                    {
                        // As in parseValue, unparseable text becomes null with a warning only
                        // under format.quoted.
                        if (format.quoted)
                        {
                            addWarning(SQLState.SQLWarning("Value " + StringUtil.decode(data, start, length, null) + "(row " + currentRow + ", column " + info.getTypeName() + ") is not " + SqlTypes.getSqlTypeName(info.getSqlType(), false) + " type", 786694));
                            value = null;
                        }
                        else
                        {
                            throw e;
                        }
                    }
                    ColumnValue.writeObject(row, offset, info.getWidth(), info, value, null);
                    break;
            }
        }
    }


    /**
     * Writes each rowWidth-sized row from b as a record at currentRow, advancing currentRow each
     * time. Passing blankRow itself deletes the last located record by overwriting it with
     * terminator bytes. Otherwise the row is formatted into lineBuffer and rewritten in place when
     * the old span holds the text plus a CRLF, grown when it is the final record, or blanked and
     * appended at the end; past the last record it is simply appended.
     */
    public void write(byte[] b, int offset, int length) throws SQLException
    {
        int rowCount = length / descriptor.rowWidth;
        for (int i = 0; i < rowCount; i++)
        {
            boolean alreadySeeked = false;
            boolean changed = false;
            if (b == blankRow)
            {
                changed = true;
                // Deletion keeps the record's byte span: its text bytes join the terminator count
                // and are overwritten with CR LF pairs, using the offset and lengths from the
                // latest locateRecord, such as the one in seek.
                recordTerminatorLength = recordLength + recordTerminatorLength;
                recordLength = 0;
            }
            else
            //Non-blank record: encode it as CSV text first
            {
                formatRecord(b, offset + i * descriptor.rowWidth);

                //Existing record: rewrite it in place
                if (locateRecord(currentRow))
                {
                    changed = true;
                    // Room left for terminators is the old span minus the new text. Example: old
                    // text 10 plus 2 terminator bytes with new text 8 leaves 4, written as two
                    // CRLFs; new text 11 leaves only 1.
                    recordTerminatorLength = recordLength + recordTerminatorLength - lineBuffer.size();
                    recordLength = lineBuffer.size();
                    if (recordTerminatorLength < 2)
                    {
                        //no room left for a CRLF terminator
                        if (currentRow == indexedRows && scanOffset >= length())
                        {
                            scanOffset += (2 - recordTerminatorLength);
                            recordTerminatorLength = 2;
                        }
                        else
                        {
                            //blank the old place and append the record at the end
                            recordTerminatorLength = recordLength + recordTerminatorLength;
                            recordLength = 0;
                            alreadySeeked = true;
                            // Records not yet indexed are indexed before the append. Indexing
                            // reuses lineBuffer, so the text is built again.
                            indexUpTo(Integer.MAX_VALUE);
                            formatRecord(b, offset + i * descriptor.rowWidth);
                        }
                    }
                }
                else
                //New record: append
                {
                    alreadySeeked = true;
                }
            }

            if (changed)
            {
                // Text and terminators are written back to back over the old span; an odd count
                // ends with a lone CR.
                delegate.seek(recordOffset);
                if (recordLength > 0)
                {
                    delegate.write(lineBuffer.ensureBuffer(recordLength), 0, recordLength);
                }
                for (int eolLength = recordTerminatorLength / 2; eolLength > 0; eolLength--)
                {
                    delegate.write(CRLF, 0, 2);
                }
                if (recordTerminatorLength % 2 != 0)
                {
                    delegate.write(CRLF, 0, 1);
                }
                // Only the index entry is capped, since its terminator field is one byte; the file
                // still receives every terminator byte.
                if (recordTerminatorLength > 255)
                {
                    recordTerminatorLength = 255;
                }
                writeIndexEntry(currentRow, recordOffset, recordLength, recordTerminatorLength);
            }

            if (alreadySeeked)
            {
                // A last record stored without a terminator (its entry's final byte is 0) first
                // gets a CRLF at the end of the file so the new record starts on its own line; its
                // entry and scanOffset are patched to match.
                if (indexedRows > 0)
                {
                    indexFile.read(indexFile.length() - 1, indexEntry, 0, 1);
                    if (indexEntry[0] == 0)
                    {
                        delegate.seek(length());
                        delegate.write(CRLF, 0, 2);
                        indexEntry[0] = 2;
                        indexFile.write(indexFile.length() - 1, indexEntry, 0, 1);
                        scanOffset += 2;
                    }
                }

                // The appended record goes at indexedRows + 1, so writeIndexEntry also advances
                // indexedRows and scanOffset past the new text and its CRLF.
                recordOffset = length();
                recordLength = lineBuffer.size();
                recordTerminatorLength = 0;
                delegate.seek(recordOffset);
                delegate.write(lineBuffer.ensureBuffer(recordLength), 0, recordLength);
                delegate.seek(length());
                delegate.write(CRLF, 0, 2);
                recordTerminatorLength = 2;
                writeIndexEntry(indexedRows + 1, recordOffset, recordLength, recordTerminatorLength);
            }
            currentRow++;
        }
    }

    /**
     * Builds one line for the row at offset in lineBuffer, with separators between columns but not
     * after the last, so a blank middle column yields an empty field as in a,,c.
     */
    private void formatRecord(byte[] data, int offset) throws SQLException
    {
        lineBuffer.reset();
        for (int i = 0; i < descriptor.columns.length; i++)
        {
            ColumnValue column = descriptor.columns[i];
            writeColumnValue(data, offset + column.byteLength, column.getWidth(), column);
            if (i < descriptor.columns.length - 1)
            {
                lineBuffer.writeByte(format.separator);
            }
        }
    }

    /**
     * Reads length bytes of the data file at offset; used for long values stored as file
     * references.
     */
    protected byte[] readRaw(long offset, int length) throws SQLException
    {
        byte[] b = new byte[length];
        delegate.readAt(offset, b);
        return b;
    }

    /**
     * Appends one column's text to lineBuffer, decoding the long-value tags that writeField
     * produces; blank values append nothing.
     */
    private void writeColumnValue(byte[] data, int offset, int length, ColumnValue info) throws SQLException
    {
        if (ColumnValue.isBlank(data, offset, length, info))
        {
            return;
        }
        byte[] lobBuffer;
        if (info.longType)
        {
            byte type = data[offset];
            // Tags 1 to 19 are inline lengths, negative tags are file references, and any other
            // tag is read as a valueStore position.
            if (type < 20 && type > 0)
            {
                lobBuffer = ArrayUtils.copyOfRange(data, offset + 1, data[offset]);
            }
            else if (type < 0)
            {
                lobBuffer = readRaw(ByteUtil.readLong(data, offset + 1, 8), ByteUtil.readInt(data, offset + 9, 3));
            }
            else
            {
                int pos = ByteUtil.readInt(data, offset + 1, 4);
                lobBuffer = valueStore.read(pos);
            }
            if (lobBuffer != null)
            {
                writeCsvValue(lobBuffer, 0, lobBuffer.length);
            }
            return;
        }
        else
        {
            Object decodedValue;
            switch (info.getSqlType())
            {
                case Types.VARBINARY:
                case Types.VARCHAR:
                    // Trailing pad bytes are trimmed, spaces for VARCHAR and zeros for VARBINARY;
                    // example: ab stored as ab followed by three spaces writes back as ab.
                    byte padByte = (byte) (info.getSqlType() == Types.VARCHAR ? ' ' : 0);
                    for (int i = length - 1; i >= 0; i--)
                    {
                        if (data[offset + i] != padByte)
                        {
                            length = i + 1;
                            break;
                        }
                    }
                    break;
                // These types are written with their full stored bytes, padding included.
                case Types.BINARY:
                case Types.CHAR:
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    break;
                default:
                    // Remaining types are decoded to an object and converted to bytes, numbers via
                    // toString; if asBytes returns null the field is empty.
                    decodedValue = ColumnValue.decodeValue(data, offset, length, info, 0, null);
                    if (decodedValue != null)
                    {
                        switch (info.getSqlType())
                        {
                            case Types.BIGINT:
                            case Types.INTEGER:
                            case Types.REAL:
                            case Types.DOUBLE:

                                decodedValue = decodedValue.toString();
                                break;
                        }
                    }
                    data = Charsets.asBytes(decodedValue, null);
                    offset = 0;
                    length = (data == null) ? 0 : data.length;
                    break;
            }
            writeCsvValue(data, offset, length);
        }
    }

    /**
     * Appends one value to lineBuffer, doubling each quote character and wrapping the value in
     * quotes when it contains a quote, CR, LF or the separator. Example with quote " and separator
     * comma: a,b becomes "a,b" and say "hi" becomes "say ""hi""". A value that needs quoting when
     * no quote character is configured is an error.
     */
    private void writeCsvValue(byte[] data, int offset, int length) throws SQLException
    {
        boolean isQuoted = false;
        byte b;
        fieldBuffer.reset();
        for (int i = 0; i < length; i++)
        {
            b = data[offset + i];
            if (format.quote != null && b == format.quote.byteValue())
            {
                fieldBuffer.writeByte(b);
                isQuoted = true;
            }
            else if (b == 13 || b == 10 || b == format.separator)
            {
                isQuoted = true;
            }
            fieldBuffer.writeByte(b);
        }

        if (isQuoted)
        {
            if (format.quote == null)
            {
                throw SQLState.SQLException("Hasn't defined quote character, but has a value need to be quoted", 139264);
            }
            lineBuffer.writeByte(format.quote.byteValue());
        }
        lineBuffer.write(fieldBuffer.ensureBuffer(0), 0, fieldBuffer.size());
        if (isQuoted)
        {
            lineBuffer.writeByte(format.quote.byteValue());
        }
    }

    /**
     * Appends a field to the target buffer, leaving out the bytes at the quote positions.
     *
     * @param target   the buffer to append to
     * @param input    the buffer to copy data from
     * @param offsets  offset pair (start, end)
     * @param quoteSep positions of quote characters to skip (zero-based)
     */
    private static void copyFieldSegments(ByteBuffer target, byte[] input, int[] offsets, int[] quoteSep)
    {
        // Example: for "a""b" spanning 0..5 with quote marks at 0, 2 and 5, the copied segments
        // are a and "b, giving a"b.
        int start = offsets[0];
        for (int i = 0; i < quoteSep.length; i++)
        {
            target.write(input, start, quoteSep[i] - start);
            start = quoteSep[i] + 1;
        }
        target.write(input, start, offsets[1] - start + 1);
    }

    /**
     * Reads one logical record from offset into lineBuffer and parses its fields, returning the
     * bytes consumed including terminators; lineBuffer excludes the final terminator. When a line
     * ends inside a quoted field, that line's terminator bytes are appended as field content and
     * the next physical line is read as a continuation. Returns 0 at end of data, where an open
     * quote raises an error.
     */
    private int measureRecord(long offset) throws SQLException
    {
        lineBuffer.reset();
        fieldPositions.clear();
        quotedFields.clear();
        boolean quoteBegined = false;
        int entLen = 0;
        int prevOffset;
        int readLen;
        do
        {
            prevOffset = lineBuffer.size();
            delegate.seek((offset));
            readLen = scanLine(delegate, offset, lineBuffer, 0, (byte) 0);
            offset += readLen;
            entLen += readLen;
            if (readLen == 0)
            {
                if (quoteBegined)
                {
                    throw SQLState.SQLException("quote character " + (char) (format.quote.byteValue() & 0xff) + " doesn't end while data is begined with quote character.", 28678);
                }
                else
                {
                    return entLen;
                }
            }
            // Terminator bytes consumed but not copied into lineBuffer; example: readLen 7 with 5
            // bytes added gives 2.
            int unscanedLen = readLen - (lineBuffer.size() - prevOffset);

            quoteBegined = scanQuotedFields(fieldPositions, quotedFields, format.separator, format.quote, quoteBegined, lineBuffer.ensureBuffer(readLen), prevOffset, readLen - unscanedLen);
            if (quoteBegined)
            {
                // The terminator bytes are reread from the file so the embedded line break stays
                // part of the quoted value.
                delegate.seek(offset - unscanedLen);
                byte[] eol = new byte[unscanedLen];
                delegate.read(eol, 0, unscanedLen);
                lineBuffer.write(eol, 0, unscanedLen);
            }
        }
        while (quoteBegined);
        return entLen;
    }

    // continuing: the data continues the last field, whose quote is still open
    private static boolean scanQuotedFields(FieldPositions fieldPositions, QuoteFlags quotedFields, byte separator, Byte quote, boolean continuing, byte[] data, int offset, int len) throws SQLException
    {
        boolean inQuote = continuing;
        if (len == 0)
        {
            return inQuote;
        }

        int segmentOffset = offset;
        int i;
        byte b;
        for (i = 0; i < len; i++)
        {
            b = data[offset + i];
            if (b == separator)
            {
                if (!inQuote)
                {
                    if (continuing)
                    {
                        // In continuation, the first field boundary closes the field started in
                        // earlier data instead of adding a new one.
                        fieldPositions.get(fieldPositions.size() - 1)[1] = offset + i - 1;
                        continuing = false;
                    }
                    else
                    {
                        fieldPositions.add(segmentOffset, offset + i - 1);
                    }
                    segmentOffset = offset + i + 1;
                }
            }
            else if (quote != null && b == quote.byteValue())
            {
                // Opening and closing quotes and the first of each doubled pair are marked; the
                // second of a pair is skipped by advancing i, so it stays as data. Example:
                // "a""b",c gives fields 0..5 and 7..7 with marks at 0, 2 and 5.
                quotedFields.mark(fieldPositions.size(), offset + i);
                if (inQuote)
                {
                    if (++i < len)
                    {
                        b = data[offset + i];
                        if (b != quote.byteValue())
                        {
                            if (b != separator)
                            {
                                throw SQLState.SQLException("character " + (char) (b & 0xff) + " can't follow quote character " + (char) quote.byteValue() + " while data is begined with quote character.", 28678);
                            }
                            if (continuing)
                            {
                                fieldPositions.get(fieldPositions.size() - 1)[1] = offset + i - 1;
                                continuing = false;
                            }
                            else
                            {
                                fieldPositions.add(segmentOffset, offset + i - 1);
                            }
                            segmentOffset = offset + i + 1;
                            inQuote = false;
                        }
                    }
                    else
                    {
                        if (continuing)
                        {
                            fieldPositions.get(fieldPositions.size() - 1)[1] = offset + i - 1;
                            continuing = false;
                        }
                        else
                        {
                            fieldPositions.add(segmentOffset, offset + i - 1);
                        }
                        // A closing quote at the very end ends the field at the quote;
                        // segmentOffset moves past the data so no further field is added.
                        segmentOffset = offset + i;
                        inQuote = false;
                    }
                }
                else
                {
                    if (segmentOffset != offset + i)
                    {
                        throw SQLState.SQLException("quote character " + (char) (quote.byteValue() & 0xff) + " can't exist in data, which doesn't begined with quote character.", 28678);
                    }
                    inQuote = true;
                }
            }
        }
        // Bytes left after the last separator form the final field.
        if (segmentOffset < offset + len)
        {
            if (continuing)
            {
                fieldPositions.get(fieldPositions.size() - 1)[1] = offset + i - 1;
            }
            else
            {
                fieldPositions.add(segmentOffset, offset + len - 1);
            }
        }

        return inQuote;
    }

    /**
     * Reads one physical line from position into buffer in 256-byte blocks, copying the text but
     * not its terminator, and returns all bytes consumed. Any run of CR and LF bytes, up to 255,
     * counts as one terminator, so blank lines are absorbed into the preceding line's terminator.
     * b carries the previous byte and count the terminator bytes seen, so a recursive call
     * continues the same line. Example: ab CR LF c consumes 4 and copies ab.
     */
    private static int scanLine(AbstractStorage stream, long position, ByteBuffer buffer, int count, byte b) throws SQLException
    {
        int bufSize = buffer.size();
        int addedLen = 256;
        byte[] area = buffer.ensureBuffer(bufSize + addedLen);
        stream.seek(position);
        int len = stream.read(area, bufSize, addedLen);
        if (len < 0)
        {
            return 0;
        }
        int i = bufSize;
        int lastIndex = bufSize + len - 1;
        int orgCount = count;
        for (; i <= lastIndex; i++)
        {
            if ((b == 13) || (b == 10))
            {
                if ((area[i] == 13) || (area[i] == 10))
                {
                    count++;
                    if (count >= 255)
                    {
                        break;
                    }
                }
                else
                {
                    // The first non-terminator byte after a terminator begins the next line, so
                    // stepping i back leaves it unconsumed.
                    i--;
                    break;
                }
            }
            else if ((area[i] == 13) || (area[i] == 10))
            {
                count++;
                if (count >= 255)
                {
                    break;
                }
            }
            b = area[i];
        }
        // When the loop runs off the block, i is one past lastIndex, so one is subtracted to count
        // exactly the bytes read.
        int consumed = i + 1 - bufSize;
        if (i > lastIndex)
        {
            consumed--;
        }
        // Only the text part is kept; terminator bytes counted in this block are dropped.
        buffer.write(area, bufSize, consumed - (count - orgCount));
        if (i > lastIndex && len == addedLen)
        {
            //the line goes on past this block
            consumed += scanLine(stream, position + len, buffer, count, b);
        }
        return consumed;
    }

    /**
     * Head of the chain of conversion and XML warnings; setNextWarning adds later ones to its end.
     */
    private SQLWarning warning = null;

    protected SQLWarning currentWarning()
    {
        return warning;
    }

    private void addWarning(SQLWarning w)
    {
        if (warning == null)
        {
            warning = w;
        }
        else
        {
            warning.setNextWarning(w);
        }
    }

    protected void resetWarnings()
    {
        warning = null;
    }

}
