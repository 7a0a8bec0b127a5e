/*
 * Exposes a delimited text file as a table by indexing the memory-mapped file instead of parsing
 * every value up front. The constructor settles the line separator, skips any BOM and leading
 * lines, then infers or takes the column list. loadAllRows walks the rows with findNextRow and
 * appends to a temporary store each row's start and each field's end, padded or trimmed to
 * columns.length+1 offsets per row. Value reads slice bytes between two offsets from the shared
 * buffer and decode them. The reading flag lets row counts, widths and type detection wait until
 * loading ends.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.OpenContext;
import com.valsalia.concurrent.ConcurrentTable;
import com.valsalia.concurrent.FileSource;
import com.valsalia.concurrent.ObjectPool;
import com.valsalia.concurrent.TempFile;
import com.valsalia.datetime.IntPairMap;
import com.valsalia.global.ByteDecoder;
import com.valsalia.global.NumberBytes;
import com.valsalia.global.SQLState;
import com.valsalia.global.TypeCandidates;
import com.valsalia.global.NameIndexMap;
import com.valsalia.sql.RecordSet;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.CursorContext;
import com.valsalia.sql.ValueSource;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Thread safety : This class will dive deep into many threads.
 */
class TextFileTable extends ConcurrentTable implements Runnable, ColumnWidthProvider {
    protected CsvContext schema = null;
    /**
     * Any byte of this array ends a row; the constructor widens newline forms to CRLF so that both
     * '\r' and '\n' count.
     */
    private byte[] lineSeparator;
    /**
     * Each occurrence ends one field inside a row; set from owner.delimiterByte.
     */
    private byte rowEndByte;
    protected String charset;

    protected RandomAccessFile file;
    /**
     * Row scanning and value reads both move this one shared position, which is why findNextRow,
     * readValue and readString synchronize on the table.
     */
    protected MappedByteBuffer buffer = null;
    /**
     * True while loadAllRows runs; waitWhileReading and detectColumnTypes poll it.
     */
    private boolean reading = false;
    /**
     * Offset store of 8-byte entries: per row the start position, then the position just after
     * each field's terminator, with -1 standing for fields the row lacks.
     */
    private TempFile stream;
    /**
     * Scratch space for one offset, also used as the lock that keeps concurrent offset reads and
     * writes from sharing it.
     */
    private byte[] longBuf = new byte[8];
    /**
     * Grown by readString to the longest value read so far and never shrunk.
     */
    private byte[] lineBuf = new byte[1024];
    private int bufferSize;
    /**
     * Candidate types every column starts with during type detection; a column whose candidates
     * stay all seven keeps its type.
     */
    private static final int[] sqlTypes = {Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.BIT};
    private volatile NameIndexMap columnIndex = null;
    /**
     * Maps column ordinal to visible field position, filled only for columns that are not
     * "_StuffedColumn".
     */
    private IntPairMap columnPositions = null;
    /**
     * Negative when detectEncoding found no BOM; otherwise it also makes field reads use the
     * detected charset.
     */
    private int bomIndex;

    protected ObjectPool getDefaults() {
        return TextTableStore.tableCache();
    }

    protected void seekTo(long pos) throws SQLException {
        // The cast to int is why openTable maps only files of at most Integer.MAX_VALUE/2 bytes
        // here.
        buffer.position((int) pos);
    }

    protected long getPosition() {
        return buffer.position();
    }

    /**
     * Closes the file and offset store before returning, chaining any close failure onto the
     * returned exception.
     */
    protected SQLException toSQLException(IOException ex) {
        SQLException rc = SQLState.SQLException(ex.toString(), 393216);
        try {
            closeResources();
        } catch (SQLException ex1) {
            rc.setNextException(ex1);
        }
        return rc;
    }

    private void waitWhileReading() {
        // Polls every 10 ms; an interrupt is swallowed and the wait continues.
        while (reading) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * With recentOnly it waits for loading to finish; otherwise it counts rows loaded so far, e.g.
     * 9 offsets with 2 columns give 9/3 = 3 rows.
     */
    protected int getRowCount(boolean recentOnly) {
        if (recentOnly) {
            waitWhileReading();
        }
        return getOffsetCount() / (schema.columns.length + 1);
    }

    /**
     * A negative stored width means unknown: the widest value of this column over all loaded rows
     * is measured once and cached in the column. For example, values "ab" and "hello" give 5, and
     * a column of only empty values reports 20.
     */
    public int getColumnWidth(int i) {
        int width = schema.columns[i].width;
        if (width < 0) {
            width = 0;
            waitWhileReading();
            // For column i, offset j ends the field and j-1 starts it in each row; stepping by
            // columns.length+1 moves to the same field in the next row, and -1 padding yields
            // negative lengths that never win.
            for (int j = i + 1; j < getOffsetCount();
                 j += schema.columns.length + 1) {
                int len = (int) (getOffset(j) - getOffset(j - 1) - 1);
                if (len > width) {
                    width = len;
                }
            }
            schema.columns[i].width = width;
        }
        if (width == 0) width = 20;
        return width;
    }

    private int getOffsetCount() {
        try {
            // Offsets are 8 bytes each, so the store's byte length divided by 8 is the entry
            // count.
            return (int) (stream.length() / 8);
        } catch (SQLException ex) {
            throw new Error(ex);
        }
    }

    private long getOffset(int i) {
        synchronized (longBuf) {
            try {
                stream.readAt(i * 8, longBuf, 0, 8);
                return NumberBytes.toLong(longBuf, 0, 8);
            } catch (SQLException ex) {
                throw new Error(ex);
            }
        }
    }

    /**
     * Always appends at the current end of the store.
     */
    private void writeOffset(long pos) throws SQLException {
        synchronized (longBuf) {
            NumberBytes.putLong(pos, longBuf, 0, 8);
            stream.writeAt(stream.length(), longBuf, 0, 8);
        }
    }

    private void truncateOffsets(long newRowCount) throws SQLException {
        // The argument counts offset entries, not rows.
        stream.truncateAt(newRowCount * 8);
    }

    /**
     * Scans one row from offset, appending its start and each field end to the store, and returns
     * the field count, or -1 at end of data. With ',' as rowEndByte, "a,b\n" at 10 writes 10, 12,
     * 14 and returns 2; readValue then takes 12-10-1 = 1 byte for "a".
     */
    private synchronized int findNextRow(long offset) throws SQLException {
        int rc = 0;
        seekTo(offset);
        writeOffset(getPosition());
        try {
            while (true) {
                byte c = buffer.get();
                if (c == rowEndByte) {
                    rc++;
                    writeOffset(getPosition());
                } else if (CsvFormat.containsByte(lineSeparator, c)) {
                    // A separator right at the row start means an empty line, such as the '\n'
                    // after a '\r': its start offset is dropped and scanning restarts after it, so
                    // blank lines never become rows.
                    if (rc == 0 && (getOffset(getOffsetCount() - 1) + 1 == getPosition())) {
                        truncateOffsets(getOffsetCount() - 1);
                        return findNextRow(getPosition());
                    }
                    rc++;
                    writeOffset(getPosition());
                    break;
                }
            }
        } catch (BufferUnderflowException ex) {
            // Nothing was read since the start offset, so there is no further row; the start entry
            // is removed.
            if (rc == 0 && (getOffset(getOffsetCount() - 1) == getPosition())) {
                truncateOffsets(getOffsetCount() - 1);
                return -1;
            }
            rc++;
            // The last row had no trailing separator, so one is assumed; the +1 keeps the
            // limit-min-1 length rule giving the full field, e.g. "a,b" ending at 13 writes 14.
            writeOffset(getPosition() + 1);
        }
        return rc;
    }

    /**
     * row is an offset-store index, not a row number; the field spans from its start to one byte
     * before the next entry.
     */
    private synchronized String readValue(int type, int row, String name) throws SQLException {
        long min = getOffset(row);
        long limit = getOffset(row + 1);
        return readString(type, min, limit, (int) (limit - min - 1), name);
    }

    private synchronized String readString(int type, long min, long limit, int len, String name)
            throws SQLException {
        // Missing fields have -1 offsets and give a negative length, which returns null; an empty
        // field returns "" only when type is -1.
        if (len <= 0) {
            return (limit > 0 && type == -1) ? "" : null;
        }
        if (len > lineBuf.length) {
            lineBuf = new byte[len];
        }
        seekTo(min);
        buffer.get(lineBuf, 0, len);
        // A null charset name decodes with the platform default.
        if (name == null) {
            return new String(lineBuf, 0, len);
        } else {
            try {
                return new String(lineBuf, 0, len, name);
            } catch (UnsupportedEncodingException ex2) {
                // Names that the JDK does not know are passed to ByteDecoder instead.
                return ByteDecoder.decode(lineBuf, 0, len, name);
            }
        }
    }

    /**
     * Builds the offset index and column metadata; by the end every row is indexed and column
     * types may be narrowed. It reads the file's first bytes directly and the rest through the
     * mapped buffer b.
     */
    protected TextFileTable(String catalog, FileSource source, CsvContext s, int select, OpenContext u, RandomAccessFile f,
                            MappedByteBuffer b, long fileSize)
            throws SQLException {
        super(catalog, source.getPath(), select, u.accessMode, u.lockMode);
        // A quarter of the cache size, at least 256 KiB, for the offset store.
        bufferSize = u.cacheSize / 4;
        if (bufferSize < 256 * 1024) bufferSize = 256 * 1024;
        file = f;
        buffer = b;
        schema = s;
        lineSeparator = schema.owner.delimiters;
        // Any one- or two-byte mix of '\r' and '\n', or the shared EOL array itself, is replaced
        // by CRLF so either byte ends a row.
        if (lineSeparator == SQLState.getEOL() ||
                ((lineSeparator[0] == '\r' || lineSeparator[0] == '\n') &&
                        (lineSeparator.length == 1 || lineSeparator[1] == '\r' || lineSeparator[1] == '\n'))) {
            lineSeparator = SQLState.CRLF;
        }
        charset = u.charset;
        schema.recordStart = 0;
        {
            // A recognised BOM is skipped by moving recordStart past it and overrides the charset;
            // read failures here leave the BOM undetected.
            byte[] tar = new byte[4];
            try {
                f.seek(0);
                f.read(tar);
                bomIndex = CsvFormat.detectEncoding(tar);
                if (bomIndex >= 0) {
                    byte[] bomBytes = CsvFormat.bomFor(bomIndex);
                    if (bomBytes != null) {
                        schema.recordStart += bomBytes.length;
                    }
                    charset = CsvFormat.encodingName(bomIndex);
                }
            } catch (IOException ioe) {
            }
        }
        // Skips owner.maxLength leading lines and starts records after them; running out of data
        // first is an error.
        if (schema.owner.maxLength > 0) {
            int found = 0;
            int pos = schema.recordStart;
            try {
                seekTo(pos);
                while (found < schema.owner.maxLength) {
                    byte b2 = buffer.get();
                    pos++;
                    if (b2 == lineSeparator[lineSeparator.length - 1]) {
                        found++;
                    } else if (b2 == lineSeparator[0]) {
                        found++;
                        if (buffer.get() == lineSeparator[0]) seekTo(pos);
                        else pos++;
                    }
                }
            } catch (BufferUnderflowException ex) {
            }
            if (found < schema.owner.maxLength) {
                throw SQLState.SQLException("Failed to find predefined comment", 139264);
            }
            schema.recordStart = pos;
        }
        stream = new TempFile(u.getTempDirectory(), bufferSize);
        rowEndByte = schema.owner.delimiterByte;
        // No column list was given, so the count comes from the first row, or from
        // owner.bufferSize with no header when the file has no rows.
        if (schema.columns == null) {
            ColumnInfo cols = new ColumnInfo(-1, 0, 0, null);
            int colCount = findNextRow(schema.recordStart);
            if (colCount <= 0) {
                colCount = schema.owner.bufferSize;
                schema.owner.hasHeader = false;
            } else {
                if (schema.owner.hasHeader) {
                    schema.recordStart = (int) getPosition();
                }
            }
            // A non-negative width limits how many rows are scanned for the widest field count (0
            // means all rows); a negative width fixes the count, e.g. -5 gives 5 columns.
            if (schema.owner.width >= 0) {
                int max = schema.owner.width;
                if (max == 0) max = Integer.MAX_VALUE;
                for (int i = 1; i < max; i++) {
                    int j = findNextRow(getPosition());
                    if (j < 0) {
                        break;
                    }
                    if (colCount < j) {
                        colCount = j;
                    }
                }
            } else {
                colCount = -schema.owner.width;
            }
            schema.columns = new TextColumn[colCount];
            for (int i = 0; i < schema.columns.length; i++) {
                cols.setName(null);
                // Header names come from the first row's offsets, which start at entry 0; columns
                // beyond the header, or all columns without one, are named "column1", "column2"
                // and so on.
                if (schema.owner.hasHeader && getOffsetCount() > i + 1) {
                    cols.setName(readValue(cols.getType(), i, charset));
                }
                if (cols.getName() == null) {
                    cols.setName("column" + (i + 1));
                }
                schema.columns[i] = new TextColumn(cols, schema, charset);
                // length holds the column's ordinal, which the offset arithmetic in value reads
                // and type detection depends on.
                schema.columns[i].length = i;
            }
        } else {
            // With given columns, a header row is only skipped.
            if (schema.owner.hasHeader) {
                findNextRow(schema.recordStart);
                schema.recordStart = (int) getPosition();
            }
        }

        // Columns named "_StuffedColumn" in any case are normalised and left out of the name index
        // and field count, so they are never reachable as fields.
        columnIndex = new NameIndexMap(schema.columns.length << 2, true);
        columnPositions = new IntPairMap(schema.columns.length);
        schema.fieldCount = 0;
        for (int i = 0; i < schema.columns.length; i++) {
            if ("_StuffedColumn".equalsIgnoreCase(schema.columns[i].typeName)) {
                schema.columns[i].typeName = "_StuffedColumn";
            } else {
                columnIndex.put(schema.columns[i].typeName, schema.columns[i].length);
                columnPositions.put(i, schema.fieldCount);
                schema.fieldCount++;
            }
        }

        // Either path indexes every row through loadAllRows before type detection, which reads the
        // offsets.
        if (schema.fieldCount > 0) {
            if (fileSize > 32768) {
                (new Thread(this)).run();
            } else {
                loadAllRows();
            }
            if (!schema.owner.useBom && schema.owner.scanRows >= 0) {
                detectColumnTypes(charset);
            }
        }
    }

    /**
     * Narrows each column's candidate types from sample values, then lays columns out end to end.
     * scanRows caps the rows examined, and 0 means up to 32767 rows with length-based precision
     * tracking.
     */
    private void detectColumnTypes(String encoding) throws SQLException {
        int n = schema.owner.scanRows;
        if (n == 0) n = 32767;
        TypeCandidates[] candidates = TypeCandidates.createArray(schema.columns.length, 6);
        for (int i = 0; i < candidates.length; i++) {
            for (int j = 0; j < sqlTypes.length; j++) {
                candidates[i].add(sqlTypes[j]);
            }
        }
        // While loading is still running, waits until more than n rows exist.
        while (reading && getOffsetCount() / (schema.columns.length + 1) <= n) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
        if (n > getOffsetCount() / (schema.columns.length + 1)) {
            n = getOffsetCount() / (schema.columns.length + 1);
        }
        int j = 0;
        int[][] precisions = (schema.owner.scanRows == 0) ? new int[schema.columns.length][2]
                : (int[][]) null;
        for (int i = 1; i <= n; i++) {
            int emptyCount = 0;
            for (j = 0; j < schema.columns.length; j++) {
                if (candidates[j].size() == 0) {
                    emptyCount++;
                } else {
                    // Row i's first offset is at (i-1)*(columns.length+1); adding the column
                    // ordinal selects that field's start.
                    int k = (i - 1) * (schema.columns.length + 1) + schema.columns[j].length;
                    if (precisions == null) {
                        String value = readValue(schema.columns[j].getSqlType(), k, encoding);
                        TextColumn.filterTypes(candidates[j], value, encoding);
                    } else {
                        long min = getOffset(k);
                        long limit = getOffset(k + 1);
                        int len = (int) (limit - min - 1);
                        String value = readString(schema.columns[j].getSqlType(), min, limit, len, encoding);
                        TextColumn.adjustPrecision(candidates[j], precisions[j], len, value, encoding);
                    }
                }
            }
            // Once every column has run out of candidates no further row can change the result.
            if (emptyCount == schema.columns.length) {
                break;
            }
        }
        // eolLength serves as a running byte offset: each column's precision becomes the sum of
        // earlier lengths, e.g. lengths 10 and 4 give 0 and 10, ending at 14.
        schema.eolLength = 0;
        for (int i = 0; i < schema.columns.length; i++) {
            TextColumn col = schema.columns[i];
            col.precision = schema.eolLength;
            // Only a candidate set narrowed to between one and six types sets a type; in full-scan
            // mode other columns become VARCHAR.
            if (candidates[i].size() > 0 && candidates[i].size() < sqlTypes.length) {
                TextColumn.setupType(col, TextColumn.pickSqlType(candidates[i]),
                        (precisions == null) ? (int[]) null : precisions[i], schema);
            } else if (precisions != null) {
                TextColumn.setupType(col, Types.VARCHAR, precisions[i], schema);
            }
            schema.eolLength += col.getLength();
        }
    }

    /**
     * SQLException cannot leave run(), so it is wrapped in an Error.
     */
    public void run() {
        try {
            loadAllRows();
        } catch (SQLException ex) {
            throw new Error(ex);
        }
    }

    // non-synchronized
    private void loadAllRows() throws SQLException {
        // The flag is cleared in finally so waiters resume even when loading fails.
        reading = true;
        try {
            // Discards offsets left by column inference so rows start at entry 0.
            truncateOffsets(0);
            long offset = schema.recordStart;
            int len = 0;
            while (true) {
                // Scanning and reading the end position must happen without value reads moving the
                // shared buffer in between.
                synchronized (this) {
                    len = findNextRow(offset);
                    if (len < 0) {
                        break;
                    } else {
                        offset = getPosition();
                    }
                }
                // Each row wrote len+1 offsets and needs columns.length+1: with 3 columns, a
                // 2-field row gets one -1 and a 5-field row loses its last two entries.
                int k = schema.columns.length - len;
                if (k > 0) {
                    for (int j = 0; j < k; j++) {
                        writeOffset(-1);
                    }
                } else if (k < 0) {
                    truncateOffsets(getOffsetCount() + k);
                }
            }
        } finally {
            reading = false;
        }
    }

    public void close() throws SQLException {
        closeResources();
    }

    /**
     * Each resource is nulled once closed, so a second call does nothing; errors closing the file
     * are ignored.
     */
    protected void closeResources() throws SQLException {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ex) {
            } finally {
                file = null;
            }
        }
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }

    protected int getColumnIndex(String name) throws SQLException {
        // Looks up the column ordinal by name, then converts it through columnPositions; a
        // negative result means no such field.
        int i = columnIndex.get(name);
        if (i >= 0) {
            i = columnPositions.getValue(i);
        }
        return i;
    }

    protected ValueSource getRowField(RecordSet cc, int idx, String tableName)
            throws SQLException {
        // Turns the visible field index back into a column ordinal before building the field.
        return newField(cc, idx, cc, columnPositions.getKey(idx), tableName);
    }

    protected TextField newField(CursorContext cc, int cursor, com.valsalia.sql.common.TableSpec tl, int idx, String tableName)
            throws SQLException {
        // A detected BOM charset replaces the passed name, which downstream is used as the
        // decoding charset.
        if (bomIndex >= 0) {
            tableName = charset;
        }
        TextField f = new TextField(this, cc, cursor, tl, schema.columns[idx], tableName);
        f.setAccessMode(1);
        return f;
    }

    protected Object readColumnValue(int cursor, TextColumn col, String tableName)
            throws SQLException {
        if (bomIndex >= 0) {
            tableName = charset;
        }
        // cursor is the 1-based row number; the offset index is that row's first entry plus the
        // column ordinal.
        return readValue(col.getSqlType(), (cursor - 1) * (schema.columns.length + 1) + col.length,
                tableName);
    }

    protected static TextFileTable openTable(String catalog, FileSource f, CsvContext s,
                                             int select, OpenContext u)
            throws SQLException {
        RandomAccessFile g = null;
        try {
            g = f.openRandomAccess("r");
            long size = f.length();
            // Larger files are handed to MappedFileReader instead of one mapped buffer.
            if (size <= Integer.MAX_VALUE / 2) {
                return new TextFileTable(catalog, f, s, select, u, g,
                        g.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, size), size);
            }
            return new MappedFileReader(catalog, f, s, select, u, g, size);
        } catch (IOException ex) {
            // The file is closed on every failure path so a failed open leaves no handle behind.
            closeQuietly(g);
            throw SQLState.SQLException(ex.toString(), 393216);
        } catch (SQLException | RuntimeException | Error ex) {
            closeQuietly(g);
            throw ex;
        }
    }

    private static void closeQuietly(RandomAccessFile g) {
        if (g != null) {
            try {
                g.close();
            } catch (IOException ex) {
            }
        }
    }
}
