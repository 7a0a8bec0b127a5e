package com.valsalia.sql.access;

import com.valsalia.collect.RowList;
import com.valsalia.concurrent.RowSink;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ConstantExpression;
import com.valsalia.sql.Expression;
import com.valsalia.sql.ParameterExpression;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * The tree of one index, rooted at the index's root page: its entries, a key and a row position
 * each, in key order, built from the table's rows; lookups go through them and rebuilding the
 * index writes them as the tree's pages.
 * <p>
 * A key is one part per column: a flag byte (0x7F a value, 0x00 null; inverted for a descending
 * column) and the value's bytes ordered as the values are. Text keys are the upper-case text, two
 * bytes a character and two zero bytes after it; Access's own sort-order codes aren't used, so
 * Access rebuilds such an index (Compact) before relying on it.
 */
class IndexTree extends AccessBase {
    /** One entry: the key parts, the values they were made from, and the row position. */
    static final class Entry {
        final byte[][] parts;
        final Object[] values;
        final byte[] position;
        final byte[] key;

        Entry(byte[][] parts, Object[] values, byte[] position) {
            this.parts = parts;
            this.values = values;
            this.position = position;
            int n = 0;
            for (byte[] p : parts) {
                n += p.length;
            }
            key = new byte[n];
            n = 0;
            for (byte[] p : parts) {
                System.arraycopy(p, 0, key, n, p.length);
                n += p.length;
            }
        }
    }

    static final Comparator<Entry> ORDER = (a, b) -> {
        int c = Arrays.compareUnsigned(a.key, b.key);
        return c != 0 ? c : Arrays.compareUnsigned(a.position, b.position);
    };

    private ArrayList<Entry> entries;

    IndexTree(AccessTable table, int rootPage, byte[] root) {
        super(table, rootPage, root);
    }

    /**
     * The key part of value in column, inverted for a descending one.
     */
    static byte[] keyPart(ResultColumn column, Object value, boolean descending) {
        byte[] part;
        if (value == null) {
            part = new byte[] {0};
        } else {
            byte[] v = valueBytes(column.getDataType(), value);
            part = new byte[v.length + 1];
            part[0] = 0x7f;
            System.arraycopy(v, 0, part, 1, v.length);
        }
        if (descending) {
            for (int i = 0; i < part.length; i++) {
                part[i] = (byte) ~part[i];
            }
        }
        return part;
    }

    private static byte[] valueBytes(int type, Object value) {
        switch (type) {
            case Types.BIT:
                return new byte[] {(byte) (Boolean.TRUE.equals(value) ? 0xff : 0)};
            case 1116:
                return new byte[] {(byte) ((Number) value).intValue()};
            case Types.SMALLINT:
                return bigEndian(((Number) value).intValue() ^ 0x8000, 2);
            case Types.INTEGER:
            case 1118:
                return bigEndian(((Number) value).intValue() ^ 0x80000000, 4);
            case 1112:
                return bigEndian(((java.math.BigDecimal) value).movePointRight(4).longValue() ^ Long.MIN_VALUE, 8);
            case Types.REAL:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return orderedDouble(((Number) value).doubleValue());
            case Types.TIMESTAMP:
                return orderedDouble(AccessPage.fromTimestamp((Timestamp) value));
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case 1117: {
                String t = value.toString().toUpperCase(Locale.ROOT);
                byte[] b = new byte[t.length() * 2 + 2];
                for (int i = 0; i < t.length(); i++) {
                    b[2 * i] = (byte) (t.charAt(i) >> 8);
                    b[2 * i + 1] = (byte) t.charAt(i);
                }
                return b;
            }
            default:
                return value instanceof byte[] ? (byte[]) value : value.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * The low width bytes of v, most significant first.
     */
    static byte[] bigEndian(long v, int width) {
        byte[] b = new byte[width];
        for (int i = 0; i < width; i++) {
            b[i] = (byte) (v >>> (8 * (width - 1 - i)));
        }
        return b;
    }

    private static byte[] orderedDouble(double d) {
        long bits = Double.doubleToLongBits(d);
        bits = bits < 0 ? ~bits : bits ^ Long.MIN_VALUE;
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (bits >>> (56 - 8 * i));
        }
        return b;
    }

    /**
     * Builds the entries from the table's live rows; scratch holds each row's position as it is
     * read.
     */
    protected void build(PageBuffer scratch, AccessIndex index, AccessTable table, RowSink session) throws SQLException {
        ArrayList<Entry> built = new ArrayList<>();
        RowData rd = new RowData(table.columns.length);
        int page = 0;
        while ((page = table.pageMap.next(page, table.database, session)) != AccessTable.INVALID_PAGE) {
            AccessPage p = table.loadPage(page, session);
            if (p.getPageType() != 1) {
                continue;
            }
            for (int r = 0; r < p.rowCount; r++) {
                if (!p.readRow(rd, r, table, session)) {
                    continue;
                }
                Object[] values = new Object[index.columnIds.length];
                byte[][] parts = new byte[values.length][];
                for (int k = 0; k < values.length; k++) {
                    int c = index.columnIds[k];
                    ResultColumn column = table.columns[c];
                    values[k] = AccessPage.decodeValue(column, rd.nulls[c], rd.bytes, rd.offsets[c], rd.lengths[c], table, table, session);
                    parts[k] = keyPart(column, values[k], index.nullFlags[k]);
                }
                scratch.pageNumber = page;
                scratch.flags = r;
                scratch.buffer = new byte[4];
                scratch.offset = 0;
                ByteArrays.writeInt(page, scratch.buffer, 0, 3);
                scratch.buffer[3] = (byte) r;
                built.add(new Entry(parts, values, scratch.decodeBytes()));
            }
        }
        built.sort(ORDER);
        entries = built;
    }

    ArrayList<Entry> entries(AccessIndex index, AccessTable table, RowSink session) throws SQLException {
        if (entries == null) {
            build(new PageBuffer(index.columnIds.length), index, table, session);
        }
        return entries;
    }

    /**
     * Writes the root page as it is now.
     */
    protected void write(RowSink session) throws SQLException {
        session.write((long) pageNumber * pageSize, data);
    }

    /**
     * Forgets the entries, so the next use builds them again.
     */
    protected void reset() {
        entries = null;
    }

    /**
     * Adds to rows the positions of the rows whose key columns all meet the query's operator with
     * its values, in key order.
     */
    protected void collect(RowList rows, ParameterExpression query, PageBuffer scratch, AccessIndex index,
                           AccessTable table, RowSink session) throws SQLException {
        for (Entry e : entries(index, table, session)) {
            boolean meets = true;
            for (int j = 0; j < query.keyColumns.length && meets; j++) {
                meets = Expression.meets(e.values[query.keyColumns[j]], query.operator,
                                         query.operator == Expression.IS_NULL ? null : query.values[j]);
            }
            if (meets) {
                rows.add(e.position);
            }
        }
    }

    /**
     * Adds to rows the positions of the rows whose key parts each meet their operator with the
     * key part of the query's value, in key order.
     */
    protected void collect(RowList rows, ConstantExpression query, RowAccumulator parts, AccessIndex index,
                           AccessTable table, RowSink session) throws SQLException {
        byte[][] given = new byte[query.keyColumns.length][];
        for (int j = 0; j < given.length; j++) {
            int k = query.keyColumns[j];
            given[j] = keyPart(table.columns[index.columnIds[k]], query.values[j], index.nullFlags[k]);
        }
        for (Entry e : entries(index, table, session)) {
            boolean meets = true;
            for (int j = 0; j < given.length && meets; j++) {
                parts.parts[j] = e.parts[query.keyColumns[j]];
                if (query.operators[j] == Expression.IS_NULL) {
                    meets = e.values[query.keyColumns[j]] == null;
                } else {
                    int c = index.nullFlags[query.keyColumns[j]] ? Arrays.compareUnsigned(given[j], parts.parts[j])
                                                                 : Arrays.compareUnsigned(parts.parts[j], given[j]);
                    meets = e.values[query.keyColumns[j]] != null && test(c, query.operators[j]);
                }
            }
            if (meets) {
                rows.add(e.position);
            }
        }
    }

    private static boolean test(int c, int operator) {
        switch (operator) {
            case Expression.EQUAL:
                return c == 0;
            case Expression.NOT_EQUAL:
                return c != 0;
            case Expression.LESS:
                return c < 0;
            case Expression.LESS_EQUAL:
                return c <= 0;
            case Expression.GREATER:
                return c > 0;
            case Expression.GREATER_EQUAL:
                return c >= 0;
            default:
                return false;
        }
    }

    /**
     * Throws when two entries of a unique index have the same key with no null part.
     */
    void checkUnique(AccessIndex index, String name) throws SQLException {
        for (int i = 1; i < entries.size(); i++) {
            Entry a = entries.get(i - 1);
            Entry b = entries.get(i);
            if (Arrays.equals(a.key, b.key) && !Arrays.asList(a.values).contains(null)) {
                throw SQLState.SQLException("Duplicate key in unique index " + name + ": " + Arrays.toString(a.values), 0x23000);
            }
        }
    }
}
