package com.valsalia.sql.access;

import com.valsalia.concurrent.RowSink;
import com.valsalia.e.ValueUtil;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.Convert;
import com.valsalia.global.SQLState;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.UUID;

/**
 * A data page: a header with the free space, the owning table's page and the row count, a table
 * of row offsets, and the rows packed from the page's end. An offset with bit 0x8000 marks a
 * deleted row (or a row an overflow pointer leads to), one with 0x4000 a row that holds only a
 * pointer to where its data went.
 */
class AccessPage extends AccessBase {
    static final int DELETED = 0x8000;
    static final int OVERFLOW = 0x4000;
    static final int OFFSET_MASK = 0x1fff;
    private static final LocalDateTime DAY_ZERO = LocalDateTime.of(1899, 12, 30, 0, 0);

    int rowCount;
    int freeSpace;

    AccessPage(AccessBase header, int pageNumber, byte[] data) {
        super(header, pageNumber, data);
        this.freeSpace = ByteArrays.readInt(data, 2, 2);
        this.rowCount = data[0] == 1 ? ByteArrays.readInt(data, rowCountOffset(), 2) : 0;
    }

    private int rowCountOffset() {
        return isJet3(format) ? 8 : 12;
    }

    private int header() {
        return rowCountOffset() + 2;
    }

    private int raw(int row) {
        return ByteArrays.readInt(data, header() + 2 * row, 2);
    }

    private int rowStart(int row) {
        return raw(row) & OFFSET_MASK;
    }

    private int rowEnd(int row) {
        return row == 0 ? pageSize : raw(row - 1) & OFFSET_MASK;
    }

    protected boolean isLive(int row) {
        return row >= 0 && row < rowCount && (raw(row) & DELETED) == 0;
    }

    protected int countLiveRows() {
        return liveRowsUpTo(rowCount - 1);
    }

    /**
     * The live rows among rows 0 to row.
     */
    protected int liveRowsUpTo(int row) {
        int n = 0;
        for (int i = 0; i <= row && i < rowCount; i++) {
            if (isLive(i)) {
                n++;
            }
        }
        return n;
    }

    protected int recordLength(int row) {
        return rowEnd(row) - rowStart(row);
    }

    /**
     * A copy of the bytes of row, whatever its flags; null for a row the page hasn't.
     */
    byte[] recordBytes(int row) {
        if (row < 0 || row >= rowCount) {
            return null;
        }
        return Arrays.copyOfRange(data, rowStart(row), rowEnd(row));
    }

    /**
     * Writes bytes over row in place; they must have the row's length.
     */
    void overwriteRecord(int row, byte[] bytes, RowSink session) throws SQLException {
        int start = rowStart(row);
        if (bytes.length != rowEnd(row) - start) {
            throw SQLState.SQLException("Inner error: record length differs at page " + pageNumber, 0x22000);
        }
        System.arraycopy(bytes, 0, data, start, bytes.length);
        session.writeRange((long) pageNumber * pageSize + start, data, start, bytes.length);
    }

    /**
     * {page, row} of the data an overflow row points at; null for other rows.
     */
    protected int[] overflowLocation(int row) {
        if (row < 0 || row >= rowCount || (raw(row) & OVERFLOW) == 0 || (raw(row) & DELETED) != 0) {
            return null;
        }
        int start = rowStart(row);
        return new int[] {ByteArrays.readInt(data, start + 1, 3), data[start] & 0xff};
    }

    /**
     * Reads row into rd; false for a deleted row. An overflow row is read where it points.
     */
    protected boolean readRow(RowData rd, int row, AccessTable table, RowSink session) throws SQLException {
        if (!isLive(row)) {
            return false;
        }
        AccessPage page = this;
        int r = row;
        int[] to = overflowLocation(row);
        for (int hops = 0; to != null && hops < 8; hops++) {
            page = AccessDatabase.load(to[0], table, table.database, session);
            r = to[1];
            if (r >= page.rowCount) {
                throw SQLState.SQLException("An invalid overflow row at page " + to[0], 0x22000);
            }
            to = (page.raw(r) & OVERFLOW) != 0 ? new int[] {ByteArrays.readInt(page.data, page.rowStart(r) + 1, 3),
                                                             page.data[page.rowStart(r)] & 0xff} : null;
        }
        page.parseRow(rd, page.rowStart(r), page.rowEnd(r), table);
        return true;
    }

    private void parseRow(RowData rd, int start, int end, AccessTable table) throws SQLException {
        boolean jet3 = isJet3(format);
        int columnCount = jet3 ? data[start] & 0xff : ByteArrays.readInt(data, start, 2);
        int maskSize = (columnCount + 7) / 8;
        int maskStart = end - maskSize;
        int[] varOffsets = variableOffsets(start, end, maskStart, jet3);
        int fixedStart = start + (jet3 ? 1 : 2);
        rd.bytes = data;
        for (int i = 0; i < table.columns.length; i++) {
            ResultColumn c = table.columns[i];
            int n = c.columnIndex;
            boolean present = n < columnCount && (data[maskStart + n / 8] & (1 << (n % 8))) != 0;
            rd.nulls[i] = !present;
            rd.offsets[i] = 0;
            rd.lengths[i] = 0;
            if (!present || c.getDataType() == Types.BIT) {
                continue;
            }
            if (c.writable) {
                rd.offsets[i] = fixedStart + c.octetLength;
                rd.lengths[i] = c.getLength();
            } else if (c.radix + 1 < varOffsets.length) {
                rd.offsets[i] = start + varOffsets[c.radix];
                rd.lengths[i] = varOffsets[c.radix + 1] - varOffsets[c.radix];
                if (rd.lengths[i] < 0 || rd.offsets[i] + rd.lengths[i] > end) {
                    throw SQLState.SQLException("An invalid row at page " + pageNumber, 0x22000);
                }
            } else {
                rd.nulls[i] = true;
            }
        }
    }

    /**
     * The offsets, from the row start, where the variable columns begin, and after them where the
     * variable data ends.
     */
    private int[] variableOffsets(int start, int end, int maskStart, boolean jet3) {
        if (!jet3) {
            int count = ByteArrays.readInt(data, maskStart - 2, 2);
            int[] offsets = new int[count + 1];
            for (int j = 0; j <= count; j++) {
                offsets[j] = ByteArrays.readInt(data, maskStart - 4 - 2 * j, 2);
            }
            return offsets;
        }
        int count = data[maskStart - 1] & 0xff;
        int jumps = (end - start - 1) / 256;
        int pointer = maskStart - 1 - jumps - 1;
        if (jumps > 0 && (pointer - start - count) / 256 < jumps) {
            jumps--;
        }
        int[] offsets = new int[count + 1];
        int used = 0;
        for (int j = 0; j <= count; j++) {
            while (used < jumps && j == (data[maskStart - 2 - used] & 0xff)) {
                used++;
            }
            offsets[j] = (data[pointer - j] & 0xff) + used * 256;
        }
        return offsets;
    }

    /**
     * Adds row to the page and writes the page; hidden marks it as the target of an overflow
     * pointer, which scans skip. The result is the row's position, or null when the page has no
     * room.
     */
    protected byte[] insertRecord(byte[] row, boolean hidden, AccessDatabase db, RowSink session) throws SQLException {
        int top = rowCount == 0 ? pageSize : rowStart(rowCount - 1);
        int start = top - row.length;
        int tableEnd = header() + 2 * (rowCount + 1);
        if (start < tableEnd || rowCount >= 0xff) {
            return null;
        }
        System.arraycopy(row, 0, data, start, row.length);
        ByteArrays.writeInt(start | (hidden ? DELETED : 0), data, header() + 2 * rowCount, 2);
        rowCount++;
        freeSpace = start - tableEnd;
        ByteArrays.writeInt(rowCount, data, rowCountOffset(), 2);
        ByteArrays.writeInt(freeSpace, data, 2, 2);
        session.write((long) pageNumber * pageSize, data);
        return AccessTable.encodePageRef(pageNumber, rowCount - 1);
    }

    /**
     * Marks row deleted, with the row it overflowed to, writes the page and returns the row's
     * data; null for a row already deleted.
     */
    protected byte[] deleteRecord(int row, AccessTable table, RowSink session) throws SQLException {
        if (!isLive(row)) {
            return null;
        }
        byte[] removed;
        int[] to = overflowLocation(row);
        if (to != null) {
            AccessPage target = AccessDatabase.load(to[0], table, table.database, session);
            removed = target.recordBytes(to[1]);
        } else {
            removed = recordBytes(row);
        }
        ByteArrays.writeInt(raw(row) | DELETED, data, header() + 2 * row, 2);
        session.write((long) pageNumber * pageSize, data);
        return removed;
    }

    /**
     * Puts bytes in place of row, moving the other rows of the page to make room; hidden marks the
     * row as an overflow target, pointer as a pointer to one. 1 when done, 0 when the page has no
     * room, -1 when the row is gone.
     */
    protected int replaceRecord(int row, byte[] bytes, boolean hidden, boolean pointer, AccessDatabase db, RowSink session) throws SQLException {
        if (row < 0 || row >= rowCount || ((raw(row) & DELETED) != 0 && !hidden)) {
            return -1;
        }
        byte[][] rows = new byte[rowCount][];
        int[] flags = new int[rowCount];
        int total = 0;
        for (int i = 0; i < rowCount; i++) {
            rows[i] = i == row ? bytes : recordBytes(i);
            flags[i] = i == row ? (hidden ? DELETED : 0) | (pointer ? OVERFLOW : 0) : raw(i) & ~OFFSET_MASK;
            total += rows[i].length;
        }
        int tableEnd = header() + 2 * rowCount;
        if (pageSize - total < tableEnd) {
            return 0;
        }
        int top = pageSize;
        for (int i = 0; i < rowCount; i++) {
            top -= rows[i].length;
            System.arraycopy(rows[i], 0, data, top, rows[i].length);
            ByteArrays.writeInt(top | flags[i], data, header() + 2 * i, 2);
        }
        Arrays.fill(data, tableEnd, top, (byte) 0);
        freeSpace = top - tableEnd;
        ByteArrays.writeInt(freeSpace, data, 2, 2);
        session.write((long) pageNumber * pageSize, data);
        return 1;
    }

    /**
     * An empty data page of table, or with longValue an empty page of long values.
     */
    protected static byte[] buildBuffer(AccessTable table, boolean longValue) {
        byte[] page = new byte[table.pageSize];
        page[0] = 1;
        page[1] = 1;
        ByteArrays.writeInt(table.pageSize - (isJet3(table.format) ? 10 : 14), page, 2, 2);
        if (longValue) {
            System.arraycopy("LVAL".getBytes(StandardCharsets.US_ASCII), 0, page, 4, 4);
        } else {
            ByteArrays.writeInt(table.pageNumber, page, 4, 4);
        }
        return page;
    }

    /**
     * The value of column from length bytes at offset of a row: a Boolean for BIT (the null flag
     * is its value), null for a null value, else the column type's Java value. Long text and OLE
     * values are read from their own records.
     */
    protected static Object decodeValue(ResultColumn column, boolean isNull, byte[] bytes, int offset, int length,
                                        AccessBase base, AccessTable table, RowSink session) throws SQLException {
        int type = column.getDataType();
        if (type == Types.BIT) {
            return Boolean.valueOf(!isNull);
        }
        if (isNull) {
            return null;
        }
        String charset = table.database == null ? null : table.database.charsetName();
        switch (type) {
            case 1116:
                return Short.valueOf((short) (bytes[offset] & 0xff));
            case Types.SMALLINT:
                return Short.valueOf((short) ByteArrays.readInt(bytes, offset, 2));
            case Types.INTEGER:
            case 1118:
                return Integer.valueOf(ByteArrays.readInt(bytes, offset, 4));
            case 1112:
                return BigDecimal.valueOf(ByteArrays.readLong(bytes, offset, 8), 4);
            case Types.REAL:
                return Float.intBitsToFloat(ByteArrays.readInt(bytes, offset, 4));
            case Types.DOUBLE:
                return Double.longBitsToDouble(ByteArrays.readLong(bytes, offset, 8));
            case Types.TIMESTAMP:
                return toTimestamp(Double.longBitsToDouble(ByteArrays.readLong(bytes, offset, 8)));
            case 1117:
                return guid(bytes, offset);
            case Types.NUMERIC:
            case Types.DECIMAL:
                return numeric(bytes, offset, column.scale);
            case Types.VARCHAR:
                return decodeText(bytes, offset, length, base.format, charset);
            case Types.LONGVARCHAR: {
                byte[] text = longValue(bytes, offset, length, table, session);
                return isJet3(base.format) ? new String(text, Convert.charset(charset)) : readValue(text, 0, text.length, true);
            }
            case 1114:
                return longValue(bytes, offset, length, table, session);
            default:
                return Arrays.copyOfRange(bytes, offset, offset + length);
        }
    }

    /**
     * The bytes of a long value from its 12-byte reference: stored inline after it (flag 0x80),
     * in one record (0x40), or in a chain of records, each starting with the position of the next.
     */
    private static byte[] longValue(byte[] bytes, int offset, int length, AccessTable table, RowSink session) throws SQLException {
        if (length < 12) {
            throw SQLState.SQLException("An invalid long value reference", 0x22000);
        }
        int head = ByteArrays.readInt(bytes, offset, 4);
        int size = head & 0x3fffffff;
        if ((head & 0x80000000) != 0) {
            return Arrays.copyOfRange(bytes, offset + 12, offset + 12 + Math.min(size, length - 12));
        }
        int row = bytes[offset + 4] & 0xff;
        int page = ByteArrays.readInt(bytes, offset + 5, 3);
        if ((head & 0x40000000) != 0) {
            byte[] record = AccessDatabase.load(page, table, table.database, session).recordBytes(row);
            if (record == null) {
                throw SQLState.SQLException("An invalid long value at page " + page, 0x22000);
            }
            return record.length > size ? Arrays.copyOf(record, size) : record;
        }
        byte[] value = new byte[size];
        int filled = 0;
        for (int hops = 0; page != 0 && filled < size; hops++) {
            byte[] record = AccessDatabase.load(page, table, table.database, session).recordBytes(row);
            if (record == null || record.length < 4 || hops > size) {
                throw SQLState.SQLException("An invalid long value chain at page " + page, 0x22000);
            }
            int n = Math.min(record.length - 4, size - filled);
            System.arraycopy(record, 4, value, filled, n);
            filled += n;
            row = record[0] & 0xff;
            page = ByteArrays.readInt(record, 1, 3);
        }
        return filled == size ? value : Arrays.copyOf(value, filled);
    }

    /**
     * An Access date: days since 1899-12-30, the fraction the time of day (also for days before).
     */
    static Timestamp toTimestamp(double value) {
        long days = (long) value;
        double fraction = Math.abs(value - days);
        return Timestamp.valueOf(DAY_ZERO.plusDays(days).plusNanos(Math.round(fraction * 86400000.0) * 1000000L));
    }

    static double fromTimestamp(Timestamp t) {
        LocalDateTime time = t.toLocalDateTime();
        long days = java.time.temporal.ChronoUnit.DAYS.between(DAY_ZERO.toLocalDate(), time.toLocalDate());
        double fraction = Duration.between(time.toLocalDate().atStartOfDay(), time).toMillis() / 86400000.0;
        return days >= 0 ? days + fraction : days - fraction;
    }

    private static String guid(byte[] b, int o) {
        return String.format("{%08X-%04X-%04X-%02X%02X-%02X%02X%02X%02X%02X%02X}", ByteArrays.readInt(b, o, 4),
                             ByteArrays.readInt(b, o + 4, 2), ByteArrays.readInt(b, o + 6, 2), b[o + 8], b[o + 9], b[o + 10],
                             b[o + 11], b[o + 12], b[o + 13], b[o + 14], b[o + 15]);
    }

    /**
     * A decimal: a sign byte, then the unscaled value in four 4-byte groups, most significant group
     * first, each group little-endian.
     */
    private static BigDecimal numeric(byte[] b, int o, int scale) {
        byte[] magnitude = new byte[16];
        for (int g = 0; g < 4; g++) {
            for (int i = 0; i < 4; i++) {
                magnitude[g * 4 + i] = b[o + 1 + g * 4 + 3 - i];
            }
        }
        BigInteger v = new BigInteger(1, magnitude);
        return new BigDecimal(b[o] != 0 ? v.negate() : v, scale);
    }

    /**
     * The bytes a row stores for value in column; null stores nothing. BIT stores no bytes: true
     * gives an empty array (its null flag set), false gives null.
     */
    protected static byte[] encodeValue(ResultColumn column, Object value, AccessTable table, String charset) throws SQLException {
        int type = column.getDataType();
        Object v = ValueUtil.convert(type, value, 0, charset);
        if (v == null) {
            return null;
        }
        byte[] b;
        switch (type) {
            case Types.BIT:
                return ((Boolean) v) ? new byte[0] : null;
            case 1116:
                return new byte[] {(byte) ((Short) v).shortValue()};
            case Types.SMALLINT:
                b = new byte[2];
                ByteArrays.writeInt((Short) v, b, 0, 2);
                return b;
            case Types.INTEGER:
            case 1118:
                b = new byte[4];
                ByteArrays.writeInt((Integer) v, b, 0, 4);
                return b;
            case Types.REAL:
                b = new byte[4];
                ByteArrays.writeInt(Float.floatToIntBits((Float) v), b, 0, 4);
                return b;
            case Types.DOUBLE:
                b = new byte[8];
                ByteArrays.writeLong(Double.doubleToLongBits((Double) v), b, 0, 8);
                return b;
            case 1112:
                b = new byte[8];
                ByteArrays.writeLong(((BigDecimal) v).setScale(4, java.math.RoundingMode.HALF_EVEN).unscaledValue().longValueExact(), b, 0, 8);
                return b;
            case Types.TIMESTAMP:
                b = new byte[8];
                ByteArrays.writeLong(Double.doubleToLongBits(fromTimestamp((Timestamp) v)), b, 0, 8);
                return b;
            case 1117: {
                if (v instanceof byte[]) {
                    return (byte[]) v;
                }
                UUID u = UUID.fromString((String) v);
                b = new byte[16];
                long hi = u.getMostSignificantBits();
                ByteArrays.writeInt((int) (hi >>> 32), b, 0, 4);
                ByteArrays.writeInt((int) (hi >>> 16) & 0xffff, b, 4, 2);
                ByteArrays.writeInt((int) hi & 0xffff, b, 6, 2);
                long lo = u.getLeastSignificantBits();
                for (int i = 0; i < 8; i++) {
                    b[8 + i] = (byte) (lo >>> (56 - 8 * i));
                }
                return b;
            }
            case Types.NUMERIC:
            case Types.DECIMAL: {
                BigInteger unscaled = ((BigDecimal) v).setScale(column.scale, java.math.RoundingMode.HALF_EVEN).unscaledValue();
                byte[] m = unscaled.abs().toByteArray();
                if (m.length > 17 || (m.length == 17 && m[0] != 0)) {
                    throw SQLState.SQLException("Numeric value out of range for " + column.getLabel(), 0x22003);
                }
                byte[] magnitude = new byte[16];
                System.arraycopy(m, Math.max(0, m.length - 16), magnitude, 16 - Math.min(16, m.length), Math.min(16, m.length));
                b = new byte[17];
                b[0] = (byte) (unscaled.signum() < 0 ? 0x80 : 0);
                for (int g = 0; g < 4; g++) {
                    for (int i = 0; i < 4; i++) {
                        b[1 + g * 4 + 3 - i] = magnitude[g * 4 + i];
                    }
                }
                return b;
            }
            case Types.VARCHAR:
            case Types.LONGVARCHAR: {
                String text = (String) v;
                if (isJet3(table.format)) {
                    b = Convert.encodeString(text, charset);
                } else {
                    b = type == Types.LONGVARCHAR || column.autoIncrement ? compress(text) : null;
                    if (b == null) {
                        b = encodeName(text);
                    }
                }
                int stored = isJet3(table.format) ? b.length : text.length() * 2;
                if (type == Types.VARCHAR && stored > column.getLength()) {
                    throw SQLState.SQLException("String data, right truncated for " + column.getLabel(), 0x22001);
                }
                return b;
            }
            default:
                return (byte[]) v;
        }
    }
}
