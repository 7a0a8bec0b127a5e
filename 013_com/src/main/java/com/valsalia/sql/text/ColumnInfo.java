package com.valsalia.sql.text;

import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.SqlErrors;
import com.valsalia.expr.Expressions;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.value.ValueConverter;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * A column of a text table with its place in a record. A record holds each column at offset:
 * ordinary columns as their text, left-aligned and padded with spaces; long values (LOB types
 * and variable-length columns) as a reference, a first byte of 1 to 19 giving the length of the
 * bytes that follow inline.
 */
class ColumnInfo extends ColumnDefinition {
    private static final long serialVersionUID = 1L;

    /** The delimiter of a Pascal string column: its length byte comes first and no delimiter after. */
    static final byte[] PASCAL_EMPTY = {0};

    /** The bytes a long value's reference takes in a record. */
    static final int LOB_SLOT = 20;

    private static final Pattern INTEGER = Pattern.compile("[+-]?\\d+");
    private static final Pattern DECIMAL = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}");
    private static final Pattern TIME = Pattern.compile("\\d{1,2}:\\d{2}(:\\d{2})?");
    private static final Pattern TIMESTAMP = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}[ T]\\d{1,2}:\\d{2}(:\\d{2}(\\.\\d{1,9})?)?");

    /** Where the column starts in a record. */
    int offset;
    /** A variable-length column, delimited by defaultValue or a Pascal string. */
    boolean stuffed;
    /** Held in a record as a long value's reference. */
    private boolean lobStored;
    /** The bytes a new record holds here; for a variable-length column, its delimiter. */
    byte[] defaultValue;
    /** Widest value seen by a reader; -1 until one looked. */
    transient int cachedWidth = -1;
    /** Worked out from other columns, never stored. */
    boolean isGenerated;

    ColumnInfo(ColumnDefinition definition, CsvTableInfo table, String charset) throws SQLException {
        super(definition);
        if (definition instanceof ColumnInfo) {
            ColumnInfo c = (ColumnInfo) definition;
            stuffed = c.stuffed;
            lobStored = c.lobStored;
            defaultValue = c.defaultValue;
            isGenerated = c.isGenerated;
        }
        if (isQuoted() || stuffed) {
            setLength(LOB_SLOT);
        } else if (getLength() <= 0) {
            setLength(defaultWidth(getSqlType()));
        }
        Object source = definition.getValueSource();
        if (defaultValue == null && source != null && !(source instanceof com.valsalia.sql.Expression)) {
            defaultValue = new byte[getLength()];
            putValue(defaultValue, 0, getLength(), this, source, charset);
        }
    }

    private static int defaultWidth(int sqlType) {
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return 5;
            case Types.TINYINT:
                return 4;
            case Types.SMALLINT:
                return 6;
            case Types.INTEGER:
                return 11;
            case Types.BIGINT:
                return 20;
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return 24;
            case Types.DATE:
                return 10;
            case Types.TIME:
                return 8;
            case Types.TIMESTAMP:
                return 29;
            default:
                return 20;
        }
    }

    /** A type whose values are kept as long values. */
    boolean isQuoted() {
        switch (getSqlType()) {
            case Types.LONGVARBINARY:
            case Types.LONGVARCHAR:
            case Types.JAVA_OBJECT:
            case Types.ARRAY:
            case Types.BLOB:
            case Types.CLOB:
            case Types.SQLXML:
            case 1132:
            case 1133:
                return true;
            default:
                return false;
        }
    }

    boolean isStuffed() {
        return stuffed || lobStored || isQuoted();
    }

    void setStuffed(boolean lob) {
        lobStored = lob;
    }

    public boolean isLongValue() {
        return isStuffed();
    }

    boolean isVariableLength() {
        return stuffed;
    }

    Object getValueSourceOrDefault() {
        return valueSource != null ? valueSource : defaultValue;
    }

    public Object getValueSource() {
        return getValueSourceOrDefault();
    }

    public ColumnInfo clone() {
        return (ColumnInfo) super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof ColumnInfo && super.equals(o) && offset == ((ColumnInfo) o).offset
                && stuffed == ((ColumnInfo) o).stuffed;
    }

    public int hashCode() {
        return super.hashCode();
    }

    // ---------------------------------------------------------------- values in records

    /** Whether the column holds nothing in the record: spaces or zero bytes only. */
    static boolean isEmpty(byte[] b, int pos, int len, ColumnInfo column) {
        for (int i = pos; i < pos + len; i++) {
            if (b[i] != ' ' && b[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /** Copies the bytes of a value into the column's place, cut to width and padded with spaces. */
    static void writeValue(byte[] record, int pos, int width, ColumnInfo column, byte[] value, int offset,
            int length) {
        int n = Math.min(width, length);
        System.arraycopy(value, offset, record, pos, n);
        Arrays.fill(record, pos + n, pos + width, column.getSqlType() == Types.BINARY
                || column.getSqlType() == Types.VARBINARY ? (byte) 0 : (byte) ' ');
    }

    /** Writes the value the column's source works out for this record. */
    static void writeValue(byte[] record, int pos, int width, ColumnInfo column, int flags, String encoding)
            throws SQLException {
        putValue(record, pos, width, column, Expressions.evaluate(column.valueSource, flags, encoding), encoding);
    }

    /** Writes a value as the column's text; null leaves the place blank. */
    static void putValue(byte[] record, int pos, int width, ColumnInfo column, Object value, String encoding)
            throws SQLException {
        if (value == null) {
            Arrays.fill(record, pos, pos + width, column.getSqlType() == Types.BINARY
                    || column.getSqlType() == Types.VARBINARY ? (byte) 0 : (byte) ' ');
            return;
        }
        byte[] bytes = value instanceof byte[] ? (byte[]) value : ObjectUtil.toBytes(toText(value), encoding);
        if (bytes.length > width) {
            throw SqlErrors.create("Value " + value + " is too long for column " + column.getName() + " of "
                    + width + " bytes", 139264);
        }
        writeValue(record, pos, width, column, bytes, 0, bytes.length);
    }

    private static String toText(Object value) {
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    /** The value in the column's place, of the column's type; null for a blank place. */
    static Object toValue(byte[] record, int pos, int len, ColumnInfo column, int flags, String encoding)
            throws SQLException {
        int type = column.getSqlType();
        if (type == Types.BINARY || type == Types.VARBINARY) {
            int end = pos + len;
            while (end > pos && record[end - 1] == 0) {
                end--;
            }
            return end == pos ? null : Arrays.copyOfRange(record, pos, end);
        }
        int end = pos + len;
        while (end > pos && (record[end - 1] == ' ' || record[end - 1] == 0)) {
            end--;
        }
        if (end == pos) {
            return null;
        }
        return ValueConverter.convert(type, Arrays.copyOfRange(record, pos, end), flags, encoding);
    }

    private static java.sql.Timestamp timestamp(String t) {
        t = t.replace('T', ' ');
        if (DATE.matcher(t).matches()) {
            t = t + " 00:00:00";
        } else if (t.indexOf(':') == t.lastIndexOf(':')) {
            t = t + ":00";
        }
        return java.sql.Timestamp.valueOf(t);
    }

    // ---------------------------------------------------------------- type inference

    /** Drops from candidates the types the text can't be of; a blank value drops none. */
    static void inferType(IntList candidates, String value, String encoding, CsvTableInfo table) {
        if (value == null || value.trim().length() == 0) {
            return;
        }
        String t = value.trim();
        for (int i = candidates.size() - 1; i >= 0; i--) {
            if (!fits(t, candidates.get(i))) {
                candidates.removeAt(i);
            }
        }
    }

    /**
     * As inferType, and keeps in sizes the widest value in bytes (sizes[0]) and the most digits
     * after a decimal point (sizes[1]).
     */
    static void inferTypeAndSize(IntList candidates, int[] sizes, int byteLength, String value, String encoding,
            CsvTableInfo table) {
        inferType(candidates, value, encoding, table);
        if (value == null) {
            return;
        }
        if (byteLength > sizes[0]) {
            sizes[0] = byteLength;
        }
        String t = value.trim();
        int dot = t.indexOf('.');
        if (dot >= 0 && DECIMAL.matcher(t).matches()) {
            int e = t.toLowerCase().indexOf('e');
            int scale = (e < 0 ? t.length() : e) - dot - 1;
            if (scale > sizes[1]) {
                sizes[1] = scale;
            }
        }
    }

    private static boolean fits(String t, int type) {
        try {
            switch (type) {
                case Types.BIT:
                    return t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false");
                case Types.INTEGER:
                    if (!INTEGER.matcher(t).matches()) {
                        return false;
                    }
                    Integer.parseInt(t.startsWith("+") ? t.substring(1) : t);
                    return true;
                case Types.BIGINT:
                    if (!INTEGER.matcher(t).matches()) {
                        return false;
                    }
                    Long.parseLong(t.startsWith("+") ? t.substring(1) : t);
                    return true;
                case Types.DOUBLE:
                    return DECIMAL.matcher(t).matches();
                case Types.DATE:
                    if (!DATE.matcher(t).matches()) {
                        return false;
                    }
                    java.sql.Date.valueOf(t);
                    return true;
                case Types.TIME:
                    if (!TIME.matcher(t).matches()) {
                        return false;
                    }
                    java.sql.Time.valueOf(t.length() <= 5 ? t + ":00" : t);
                    return true;
                case Types.TIMESTAMP:
                    if (!TIMESTAMP.matcher(t).matches()) {
                        return false;
                    }
                    timestamp(t);
                    return true;
                default:
                    return false;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The narrowest type left among the candidates: BIT, INTEGER, BIGINT, DOUBLE, DATE, TIMESTAMP, TIME. */
    static int resolveType(IntList candidates) {
        int[] order = {Types.BIT, Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DATE, Types.TIMESTAMP, Types.TIME};
        for (int i = 0; i < order.length; i++) {
            if (candidates.contains(order[i])) {
                return order[i];
            }
        }
        return Types.VARCHAR;
    }

    /**
     * Gives the column its inferred type. With sizes, the widest value sets its length (a
     * VARCHAR at least 1) and the most decimals its scale; otherwise the type's own width is used.
     */
    static void applyType(ColumnInfo column, int type, int[] sizes, CsvTableInfo table) {
        column.setSqlType(type);
        int width = type == Types.VARCHAR ? 1 : defaultWidth(type);
        if (sizes != null) {
            width = Math.max(width, sizes[0]);
            if (type == Types.DOUBLE) {
                column.setScale(sizes[1]);
            }
        } else if (type == Types.VARCHAR) {
            width = Math.max(column.getLength(), column.cachedWidth > 0 ? column.cachedWidth : 20);
        }
        column.setLength(width);
    }
}
