package com.valsalia.sql.text;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.Encodings;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.SqlErrors;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DataAccessFilter;
import com.valsalia.concurrent.LobStore;
import com.valsalia.concurrent.RecordFile;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.LongList;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.RowBatch;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A delimited text file seen as a file of fixed-length records, the way TextTable reads its
 * tables. Record n (from 1) is the n-th row after the leading comment lines and the header, at
 * blockSize + (n - 1) * offset. In a record, a column of text is its value padded to the
 * column's length, and a long column (LONGVARCHAR, the type of columns no scan typed) holds a
 * reference to the field in the file: a first byte of -128, the field's position in 8 bytes and
 * its length in 3. The last byte is a space, or '*' for an empty line, which reads as a deleted
 * row.
 *
 * <p>When the layout has no columns yet, the reader takes them from the file: the header names
 * them (or they are column1, column2, ...), their count is the most fields among the first
 * maxScanRows4ColumnCount rows, and when maxScanRows is 0 or more the values of that many rows
 * (all for 0) type them.
 */
class CsvFileReader extends DataAccessFilter implements QuoteListener {
    private static final int[] CANDIDATE_TYPES = {Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DATE,
        Types.TIME, Types.TIMESTAMP, Types.BIT};

    private final VirtualFile tableFile;
    private final CsvTableInfo layout;
    private final CsvOptions options;
    private final LobStore lobFile;
    private final byte delimiter;
    private final byte quote;
    private final boolean anyLineEnd;
    private final byte[] lineEnd;
    /** Where each row found so far starts, and where the last one found ends. */
    private final LongList rowStarts = new LongList(100);
    private long scanned;
    private boolean scanDone;
    private int rowNumber = 1;
    private SQLWarning warnings;

    /** The number a rewritten row moved to; rows here never move, so it stays 0. */
    int lastRowNumber;
    /** The charset a byte order mark at the start of the file names, or null. */
    String encodingName;

    CsvFileReader(RecordFile file, VirtualFile tableFile, CsvTableInfo layout, LobStore lobFile, int mode,
            int lockType, ConnectionConfig config, boolean define) throws SQLException {
        super(file);
        this.tableFile = tableFile;
        this.layout = layout;
        this.options = layout.options;
        this.lobFile = lobFile;
        String charset = config == null ? null : config.charset;
        long start = 0;
        byte[] head = new byte[4];
        int n = base.readAt(0L, head, 0, 4);
        int bom = n > 0 ? Encodings.detectBom(n == 4 ? head : Arrays.copyOf(head, n)) : -1;
        if (bom >= 0) {
            start = Encodings.getBomBytes(bom).length;
            encodingName = Encodings.getBomCharset(bom);
            charset = encodingName;
        }
        delimiter = options.quoter == null || options.quoter.length() == 0 ? (byte) ','
                : ObjectUtil.toBytes(options.quoter, charset)[0];
        quote = options.separator == null || options.separator.length() == 0 ? 0
                : ObjectUtil.toBytes(options.separator, charset)[0];
        String eol = options.comment == null ? "\n" : options.comment;
        anyLineEnd = eol.equals("\n") || eol.equals("\r\n") || eol.equals("\r");
        lineEnd = ObjectUtil.toBytes(eol, charset);
        // leading comment lines
        for (int i = 0; i < options.columnCount; i++) {
            long next = lineAfter(start);
            if (next < 0) {
                throw SqlErrors.create("Failed to find predefined comment in " + tableFile, 139264);
            }
            start = next;
        }
        List<byte[]> header = null;
        if (options.hasHeader) {
            header = fields(start);
            long next = lineAfter(start);
            start = next < 0 ? base.fileLength() : next;
        }
        layout.blockSize = (int) start;
        scanned = start;
        if (layout.columns == null) {
            defineColumns(header, charset);
        } else if (define && header != null) {
            checkHeader(header, charset);
        }
        placeColumns();
    }

    // ---------------------------------------------------------------- scanning

    /** The position after the line that starts at position, or -1 at the end of the file. */
    private long lineAfter(long position) throws SQLException {
        long[] end = new long[1];
        return readRow(position, null, end) ? end[0] : -1;
    }

    private List<byte[]> fields(long position) throws SQLException {
        List<byte[]> fields = new ArrayList<>();
        return readRow(position, fields, new long[1]) ? fields : null;
    }

    /**
     * Reads the row at position: its fields, unquoted, go to fields when given, and end[0] is set
     * to where the next row starts. False at the end of the file. Line ends inside quotes belong
     * to the field.
     */
    private boolean readRow(long position, List<byte[]> fields, long[] end) throws SQLException {
        byte[] chunk = new byte[8192];
        ByteArrayOutputStream field = new ByteArrayOutputStream();
        boolean inQuotes = false;
        boolean any = false;
        long p = position;
        int n = 0;
        int i = 0;
        while (true) {
            if (i >= n) {
                n = base.readAt(p, chunk, 0, chunk.length);
                i = 0;
                if (n <= 0) {
                    if (!any) {
                        return false;
                    }
                    if (fields != null) {
                        fields.add(field.toByteArray());
                    }
                    end[0] = p;
                    return true;
                }
            }
            byte b = chunk[i++];
            p++;
            any = true;
            if (inQuotes) {
                if (b == quote) {
                    byte[] next = new byte[1];
                    boolean doubled = i < n ? chunk[i] == quote : base.readAt(p, next, 0, 1) == 1 && next[0] == quote;
                    if (doubled) {
                        field.write(quote);
                        if (i < n) {
                            i++;
                        } else {
                            n = 0;
                        }
                        p++;
                    } else {
                        inQuotes = false;
                    }
                } else {
                    field.write(b);
                }
            } else if (quote != 0 && b == quote) {
                inQuotes = true;
            } else if (b == delimiter) {
                if (fields != null) {
                    fields.add(field.toByteArray());
                }
                field.reset();
            } else if (isLineEnd(b, chunk, i, n, p)) {
                long after = p;
                if (b == '\r' && anyLineEnd) {
                    byte[] next = new byte[1];
                    if (i < n ? chunk[i] == '\n' : base.readAt(p, next, 0, 1) == 1 && next[0] == '\n') {
                        after++;
                    }
                } else if (!anyLineEnd) {
                    after = p - 1 + lineEnd.length;
                }
                if (fields != null && (field.size() > 0 || fields.size() > 0 || p - 1 > position)) {
                    fields.add(field.toByteArray());
                }
                end[0] = after;
                return true;
            } else {
                field.write(b);
            }
        }
    }

    private boolean isLineEnd(byte b, byte[] chunk, int i, int n, long p) throws SQLException {
        if (anyLineEnd) {
            return b == '\n' || b == '\r';
        }
        if (b != lineEnd[0]) {
            return false;
        }
        for (int k = 1; k < lineEnd.length; k++) {
            byte[] next = new byte[1];
            byte c = i + k - 1 < n ? chunk[i + k - 1] : base.readAt(p + k - 1, next, 0, 1) == 1 ? next[0] : 0;
            if (c != lineEnd[k]) {
                return false;
            }
        }
        return true;
    }

    /** Finds rows until there are count of them, or the file ends. */
    private synchronized void scanTo(int count) throws SQLException {
        long[] end = new long[1];
        while (!scanDone && rowStarts.size() < count) {
            if (!readRow(scanned, null, end)) {
                scanDone = true;
                break;
            }
            rowStarts.add(scanned);
            scanned = end[0];
        }
    }

    private int rowCount() throws SQLException {
        scanTo(Integer.MAX_VALUE);
        return rowStarts.size();
    }

    // ---------------------------------------------------------------- columns

    private void defineColumns(List<byte[]> header, String charset) throws SQLException {
        int count = 0;
        int sampleRows = options.decimals;
        if (sampleRows < 0) {
            count = -sampleRows;
        } else {
            scanTo(sampleRows == 0 ? Integer.MAX_VALUE : sampleRows);
            for (int r = 0; r < rowStarts.size() && (sampleRows == 0 || r < sampleRows); r++) {
                List<byte[]> f = fields(rowStarts.get(r));
                if (f != null && f.size() > count) {
                    count = f.size();
                }
            }
            if (header != null && header.size() > count) {
                count = header.size();
            }
        }
        if (count == 0) {
            count = options.defaultWidth;
            options.hasHeader = false;
        }
        ColumnInfo[] columns = new ColumnInfo[count];
        for (int i = 0; i < count; i++) {
            String name = null;
            if (header != null && i < header.size()) {
                name = ObjectUtil.asString(header.get(i), charset).trim();
            }
            if (name == null || name.length() == 0) {
                name = "column" + (i + 1);
            }
            columns[i] = new ColumnInfo(new ColumnDefinition(Types.LONGVARCHAR, 0, 0, name), layout, charset);
            columns[i].setIndex(i);
            if ("_StuffedColumn".equalsIgnoreCase(name)) {
                columns[i].setName("_StuffedColumn");
            }
        }
        layout.columns = columns;
        layout.quotedValues = true;
        if (!options.enabled && options.scanRows >= 0) {
            typeColumns(charset);
        }
    }

    /** Types the columns from the values of the first maxScanRows rows, as inferType tells. */
    private void typeColumns(String charset) throws SQLException {
        int rowLimit = options.scanRows == 0 ? 32767 : options.scanRows;
        IntList[] candidates = IntList.createArray(layout.columns.length, CANDIDATE_TYPES.length);
        for (int i = 0; i < candidates.length; i++) {
            candidates[i].addAll(CANDIDATE_TYPES);
        }
        int[][] sizes = options.scanRows == 0 ? new int[layout.columns.length][2] : null;
        scanTo(rowLimit);
        for (int r = 0; r < rowStarts.size() && r < rowLimit; r++) {
            List<byte[]> f = fields(rowStarts.get(r));
            if (f == null) {
                continue;
            }
            for (int i = 0; i < layout.columns.length && i < f.size(); i++) {
                String value = ObjectUtil.asString(f.get(i), charset);
                if (sizes == null) {
                    ColumnInfo.inferType(candidates[i], value, charset, layout);
                } else {
                    ColumnInfo.inferTypeAndSize(candidates[i], sizes[i], f.get(i).length, value, charset, layout);
                }
            }
        }
        for (int i = 0; i < layout.columns.length; i++) {
            ColumnInfo column = layout.columns[i];
            if (candidates[i].size() > 0 && candidates[i].size() < CANDIDATE_TYPES.length) {
                ColumnInfo.applyType(column, ColumnInfo.resolveType(candidates[i]), sizes == null ? null : sizes[i],
                        layout);
            } else if (sizes != null) {
                ColumnInfo.applyType(column, Types.VARCHAR, sizes[i], layout);
            }
        }
    }

    /** Warns when the header names other columns than the layout defines. */
    private void checkHeader(List<byte[]> header, String charset) {
        int n = Math.min(header.size(), layout.columns.length);
        for (int i = 0; i < n; i++) {
            String name = ObjectUtil.asString(header.get(i), charset).trim();
            if (!name.equalsIgnoreCase(layout.columns[i].getName())) {
                addWarning("Column " + (i + 1) + " of " + tableFile + " is " + name + " in the file's header, not "
                        + layout.columns[i].getName());
            }
        }
    }

    /** Lays the columns out one after another, with the deleted flag last. */
    private void placeColumns() {
        int offset = 0;
        for (int i = 0; i < layout.columns.length; i++) {
            layout.columns[i].offset = offset;
            offset += layout.columns[i].getLength();
        }
        layout.commentsAllowed = true;
        layout.offset = offset + 1;
        layout.pageIndex = layout.columns.length;
    }

    private void addWarning(String message) {
        if (options.stuffed) {
            return;
        }
        SQLWarning w = SqlErrors.warning(message, 139264);
        if (warnings == null) {
            warnings = w;
        } else {
            warnings.setNextWarning(w);
        }
    }

    SQLWarning getSqlWarnings() {
        return warnings;
    }

    void clearSqlWarnings() {
        warnings = null;
    }

    // ---------------------------------------------------------------- the record view

    private int rowOf(long position) {
        return (int) ((position - layout.blockSize) / layout.offset + 1);
    }

    public void seek(long position) throws SQLException {
        rowNumber = rowOf(position);
    }

    /** Whether the record is one of the file's rows. */
    boolean isValid(int recordNumber, ReaderState state) throws SQLException {
        scanTo(recordNumber);
        return recordNumber >= 1 && recordNumber <= rowStarts.size();
    }

    /** The size of the file in the record view: blockSize plus a record for each row. */
    public long getDataLength() throws SQLException {
        return layout.blockSize + (long) rowCount() * layout.offset;
    }

    /** Fills whole records from the current row on; gives the bytes filled, -1 past the last row. */
    public int read(byte[] b, int offset, int length) throws SQLException {
        int records = length / layout.offset;
        int done = 0;
        for (; done < records; done++, rowNumber++) {
            scanTo(rowNumber);
            if (rowNumber > rowStarts.size()) {
                break;
            }
            fillRecord(rowStarts.get(rowNumber - 1), b, offset + done * layout.offset);
        }
        return done == 0 && records > 0 ? -1 : done * layout.offset;
    }

    private void fillRecord(long rowStart, byte[] b, int at) throws SQLException {
        List<byte[]> fields = new ArrayList<>();
        List<long[]> places = new ArrayList<>();
        readPlaces(rowStart, fields, places);
        Arrays.fill(b, at, at + layout.offset, (byte) ' ');
        boolean empty = fields.size() <= 1 && (fields.size() == 0 || fields.get(0).length == 0);
        if (fields.size() > layout.columns.length) {
            addWarning("Row at " + rowStart + " of " + tableFile + " has " + fields.size() + " fields, "
                    + layout.columns.length + " columns are read");
        }
        for (int i = 0; i < layout.columns.length; i++) {
            ColumnInfo c = layout.columns[i];
            byte[] value = i < fields.size() ? fields.get(i) : null;
            int pos = at + c.offset;
            if (c.isStuffed()) {
                if (value == null) {
                    b[pos] = 0;
                    b[pos + 1] = 0;
                } else if (value.length == 0) {
                    b[pos] = 0;
                    b[pos + 1] = 0x20;
                } else if (value.length < 0x14) {
                    b[pos] = (byte) value.length;
                    System.arraycopy(value, 0, b, pos + 1, value.length);
                } else {
                    long[] place = places.get(i);
                    b[pos] = (byte) 0x80;
                    ByteUtil.writeLong(place[0], b, pos + 1, 8);
                    ByteUtil.writeInt((int) place[1], b, pos + 9, 3);
                }
            } else if (value != null) {
                if (value.length > c.getLength()) {
                    addWarning("Value of " + c.getName() + " at " + rowStart + " of " + tableFile
                            + " is cut to its " + c.getLength() + " bytes");
                }
                ColumnInfo.writeValue(b, pos, c.getLength(), c, value, 0, value.length);
            }
        }
        b[at + layout.offset - 1] = empty ? (byte) '*' : (byte) ' ';
    }

    /** Reads the row's fields and where each lies in the file: {position, length} of its bytes. */
    private void readPlaces(long rowStart, List<byte[]> fields, List<long[]> places) throws SQLException {
        readRow(rowStart, fields, new long[1]);
        long p = rowStart;
        byte[] one = new byte[1];
        for (int i = 0; i < fields.size(); i++) {
            long fieldStart = p;
            boolean inQuotes = false;
            while (base.readAt(p, one, 0, 1) == 1) {
                byte c = one[0];
                if (quote != 0 && c == quote) {
                    inQuotes = !inQuotes;
                } else if (!inQuotes && (c == delimiter || c == '\n' || c == '\r' || (!anyLineEnd && c == lineEnd[0]))) {
                    break;
                }
                p++;
            }
            places.add(new long[] {fieldStart, p - fieldStart});
            p++;
        }
    }

    /** The field at position of length bytes, its quotes taken off. */
    byte[] readLob(long position, int length) throws SQLException {
        byte[] raw = new byte[length];
        int n = base.readAt(position, raw, 0, length);
        if (n < length) {
            throw SqlErrors.create("Failed to read a value at " + position + " of " + tableFile, 393216);
        }
        if (quote == 0 || length == 0 || raw[0] != quote) {
            return raw;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(length);
        boolean inQuotes = false;
        for (int i = 0; i < length; i++) {
            if (raw[i] == quote) {
                if (inQuotes && i + 1 < length && raw[i + 1] == quote) {
                    out.write(quote);
                    i++;
                } else {
                    inQuotes = !inQuotes;
                }
            } else {
                out.write(raw[i]);
            }
        }
        return out.toByteArray();
    }

    /** Reads length records from index on into the batch; gives how many were read. */
    int fetch(int index, int length, RowBatch cache, ColumnInfo[] columns, int flags, Object context)
            throws SQLException {
        int k = 0;
        for (; k < length; k++) {
            scanTo(index + k);
            if (index + k > rowStarts.size()) {
                break;
            }
            fillRecord(rowStarts.get(index + k - 1), cache.rows[k].getBytes(), 0);
        }
        return k;
    }

    /** The widest value the column has in the rows, in bytes; 20 when it has none. */
    public int computeWidth(ColumnInfo column) {
        if (column.cachedWidth < 0) {
            int width = 0;
            try {
                int rows = rowCount();
                for (int r = 0; r < rows; r++) {
                    List<byte[]> f = fields(rowStarts.get(r));
                    if (f != null && column.index() < f.size() && f.get(column.index()).length > width) {
                        width = f.get(column.index()).length;
                    }
                }
            } catch (SQLException e) {
                return 20;
            }
            column.cachedWidth = width;
        }
        return column.cachedWidth == 0 ? 20 : column.cachedWidth;
    }

    // ---------------------------------------------------------------- writing

    /**
     * Writes whole records from the current row on. A record past the last row becomes a new
     * row at the end of the file; one of an existing row replaces the row's line, a deleted one
     * by an empty line.
     */
    public void write(byte[] b, int offset, int length) throws SQLException {
        int records = length / layout.offset;
        for (int k = 0; k < records; k++, rowNumber++) {
            byte[] line = toLine(b, offset + k * layout.offset);
            int rows = rowCount();
            if (rowNumber > rows) {
                long end = base.fileLength();
                if (end > layout.blockSize && !endsWithLineEnd(end)) {
                    base.writeAt(end, lineEnd, 0, lineEnd.length);
                    end += lineEnd.length;
                }
                base.writeAt(end, line, 0, line.length);
                base.writeAt(end + line.length, lineEnd, 0, lineEnd.length);
                rowStarts.add(end);
                scanned = end + line.length + lineEnd.length;
            } else {
                replaceRow(rowNumber, line);
            }
        }
    }

    private boolean endsWithLineEnd(long end) throws SQLException {
        byte[] last = new byte[1];
        return base.readAt(end - 1, last, 0, 1) == 1 && (last[0] == '\n' || last[0] == '\r'
                || last[0] == lineEnd[lineEnd.length - 1]);
    }

    /** Rewrites the file from the row on, with the row's line replaced. */
    private void replaceRow(int row, byte[] line) throws SQLException {
        long start = rowStarts.get(row - 1);
        long next = row < rowStarts.size() ? rowStarts.get(row) : scanned;
        long fileEnd = base.fileLength();
        byte[] rest = new byte[(int) (fileEnd - next)];
        if (rest.length > 0) {
            base.readAt(next, rest, 0, rest.length);
        }
        base.truncate(start);
        base.writeAt(start, line, 0, line.length);
        base.writeAt(start + line.length, lineEnd, 0, lineEnd.length);
        base.writeAt(start + line.length + lineEnd.length, rest, 0, rest.length);
        long shift = line.length + lineEnd.length - (next - start);
        if (shift != 0) {
            for (int r = row; r < rowStarts.size(); r++) {
                rowStarts.set(r, rowStarts.get(r) + shift);
            }
            scanned += shift;
        }
    }

    /** The line of a record: its fields, quoted where they hold a delimiter, quote or line end. */
    private byte[] toLine(byte[] b, int at) throws SQLException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (b[at + layout.offset - 1] == '*') {
            return new byte[0];
        }
        for (int i = 0; i < layout.columns.length; i++) {
            ColumnInfo c = layout.columns[i];
            int pos = at + c.offset;
            byte[] value;
            if (c.isStuffed()) {
                byte flag = b[pos];
                if (flag == 0) {
                    value = new byte[0];
                } else if (flag > 0 && flag < 0x14) {
                    value = Arrays.copyOfRange(b, pos + 1, pos + 1 + flag);
                } else if (flag < 0) {
                    value = readLob(ByteUtil.readLong(b, pos + 1, 8), ByteUtil.readInt(b, pos + 9, 3));
                } else {
                    value = lobFile.readLob(ByteUtil.readInt(b, pos + 1, 4));
                }
            } else {
                int end = pos + c.getLength();
                while (end > pos && (b[end - 1] == ' ' || b[end - 1] == 0)) {
                    end--;
                }
                value = Arrays.copyOfRange(b, pos, end);
            }
            if (i > 0) {
                out.write(delimiter);
            }
            writeField(out, value);
        }
        return out.toByteArray();
    }

    private void writeField(ByteArrayOutputStream out, byte[] value) {
        boolean needsQuotes = false;
        for (byte v : value) {
            if (v == delimiter || v == '\n' || v == '\r' || (quote != 0 && v == quote)) {
                needsQuotes = true;
                break;
            }
        }
        if (!needsQuotes || quote == 0) {
            out.write(value, 0, value.length);
            return;
        }
        out.write(quote);
        for (byte v : value) {
            if (v == quote) {
                out.write(quote);
            }
            out.write(v);
        }
        out.write(quote);
    }
}
