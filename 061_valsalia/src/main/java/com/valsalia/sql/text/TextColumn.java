package com.valsalia.sql.text;

import com.valsalia.expr.Operand;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.global.ValueUtils;
import com.valsalia.sql.ColumnInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A column of a text table (in no file), written from the text tables that build and read it: its
 * place in the table's fixed-width row image (index, offset, width) and the image of its values.
 * INTEGER and REAL are held in 4 binary bytes, BIGINT and DOUBLE in 8, where -128 and then zeros
 * is null; long and object types in a 20-byte slot whose first byte 0 is null; the other types as
 * their text padded with spaces (binary ones with zeros), where a blank slot is null. Its static
 * members detect a column's type from the values of a file and convert values to and from the
 * image.
 */
public class TextColumn extends ColumnInfo {

    /** The delimiter of a variable-length column that is held as a length byte and its bytes. */
    static final byte[] PASCAL_MARKER = new byte[1];

    /** The candidate types a value is tried as, in the order resolveType prefers them. */
    private static final int[] CANDIDATES = { Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DATE,
            Types.TIME, Types.TIMESTAMP, Types.BIT };

    String name;
    int index;
    int offset;
    boolean isLob;
    boolean computed;
    boolean variable;
    byte[] delimiter;
    /** The widest value seen in the file, or -1 while it is not known. */
    int displayWidth = -1;
    /**
     * The image a new row gets: the blank or constant default as bytes, or the default expression
     * itself when it is worked out for each row (encode does that).
     */
    Object defaultValue;
    private int width;

    TextColumn(ColumnInfo info, TableInfo table, String charset) throws SQLException {
        super(info.getSqlType(), info.getPrecision(), info.getScale(), info.getColumnName());
        copyFrom(info);
        setTableName(info.getTableName());
        name = info.getColumnName();
        isLob = isLobType(getSqlType());
        switch (getSqlType()) {
            case Types.FLOAT:
                // FLOAT is held as DOUBLE
                setSqlType(Types.DOUBLE);
                width = 8;
                break;
            case Types.BIGINT:
            case Types.DOUBLE:
                width = 8;
                break;
            case Types.INTEGER:
            case Types.REAL:
                width = 4;
                break;
            case Types.BIT:
            case Types.BOOLEAN:
                width = 1;
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                // A positive scale adds a byte for the point: precision 10, scale 2 gives 11. A
                // delimited file's row image, which is never stored, keeps one more for the sign; a
                // fixed-length or binary file keeps its field width.
                if (getPrecision() <= 0) {
                    setPrecision(10);
                }
                if (getScale() > getPrecision()) {
                    setScale(getPrecision());
                }
                width = getScale() <= 0 ? getPrecision() : getPrecision() + 1;
                if (table != null && table.format != null && table.format.separator != null) {
                    width++;
                }
                break;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.BINARY:
            case Types.VARBINARY:
                width = getPrecision();
                break;
            case Types.DATE:
                width = 10;
                break;
            case Types.TIME:
                width = 8;
                break;
            case Types.TIMESTAMP:
                width = 19;
                break;
            default:
                if (!isLob) {
                    throw SQLState.SQLException(name + " has an unsupported SQL type.", 139264);
                }
                width = 20;
        }
        Object d = getDefaultValue();
        if (d instanceof Operand) {
            defaultValue = d;
        } else {
            byte[] image = blankBytes(this);
            if (d != null) {
                byte[] bytes = isLob ? ValueUtils.toBytes(d, charset) : toBytes(this, d, charset);
                if (!isLob) {
                    writeBytes(image, 0, image.length, this, bytes, 0, bytes.length);
                } else if (bytes.length > 0 && bytes.length < 20) {
                    // a short long value is held in the slot: its length, then its bytes
                    image[0] = (byte) bytes.length;
                    System.arraycopy(bytes, 0, image, 1, bytes.length);
                }
            }
            defaultValue = image;
        }
    }

    public String getName() {
        return name;
    }

    /** The width of the column's slot in the row image. */
    public int getWidth() {
        return variable ? 20 : width;
    }

    /** The default the column was declared with: a value or an expression. */
    public Object getDefaultExpression() {
        return getDefaultValue();
    }

    /** LONGVARBINARY for binary columns, whose padding is 0, else LONGVARCHAR, padded with spaces. */
    public int getPadType() {
        switch (getSqlType()) {
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return Types.LONGVARBINARY;
            default:
                return Types.LONGVARCHAR;
        }
    }

    static boolean isLobType(int sqlType) {
        return sqlType == Types.LONGVARCHAR || sqlType == Types.LONGVARBINARY || sqlType == Types.BLOB
                || sqlType == Types.CLOB || sqlType == Types.JAVA_OBJECT;
    }

    /**
     * Narrows a detected type with the sizes seen, where sizes[0] is the widest value and sizes[1]
     * the most digits after the point; VARCHAR needs them.
     */
    static void applyType(TextColumn column, int sqlType, int[] sizes, TableInfo table) throws SQLException {
        switch (sqlType) {
            case Types.DOUBLE:
                // A DOUBLE with fractional digits and room for them becomes NUMERIC: sizes {8, 2}
                // gives precision 7, scale 2, width 8.
                if (sizes != null && sizes[1] > 0 && sizes[0] > sizes[1] + 1) {
                    column.setType(Types.NUMERIC, sizes[0]);
                    column.setPrecision(sizes[0] - 1);
                    column.setScale(sizes[1]);
                    break;
                }
                column.setType(sqlType, 8);
                break;
            case Types.INTEGER:
                column.setType(sqlType, 4);
                break;
            case Types.BIGINT:
                column.setType(sqlType, 8);
                break;
            case Types.DATE:
                column.setType(sqlType, 10);
                break;
            case Types.TIME:
                column.setType(sqlType, 8);
                break;
            case Types.TIMESTAMP:
                column.setType(sqlType, 19);
                break;
            case Types.BIT:
            case Types.BOOLEAN:
                column.setType(sqlType, 1);
                break;
            case Types.VARCHAR:
                column.setType(sqlType, sizes[0]);
                column.setPrecision(sizes[0]);
                break;
            default:
                break;
        }
        if (sizes != null) {
            column.displayWidth = sizes[0];
        }
    }

    private void setType(int sqlType, int width) throws SQLException {
        isLob = false;
        setSqlType(sqlType);
        this.width = width;
        defaultValue = blankBytes(this);
    }

    /**
     * The one candidate left, else the first of INTEGER, BIGINT, DOUBLE, DATE, TIME, TIMESTAMP,
     * BIT that is left, else LONGVARCHAR.
     */
    static int resolveType(IntList candidates) {
        if (candidates.size() == 1) {
            return candidates.get(0);
        }
        for (int type : CANDIDATES) {
            if (candidates.contains(type)) {
                return type;
            }
        }
        return Types.LONGVARCHAR;
    }

    /**
     * Widens sizes with a value (never shrinks them) and drops the candidates the value can't be.
     */
    static void inferTypeAndWidth(IntList candidates, int[] sizes, int length, String text, String charset,
            TableInfo table) {
        if (sizes[0] < length) {
            sizes[0] = length;
        }
        inferType(candidates, text, charset, table);
        if (text != null && candidates.indexOf(Types.DOUBLE) >= 0) {
            // The digits after the point can raise the scale: "3.14159" with scale 2 gives 5.
            int point = text.lastIndexOf('.');
            if (point > 0 && text.length() - point - 1 > sizes[1]) {
                sizes[1] = text.length() - point - 1;
            }
        }
    }

    /**
     * Drops every candidate type that the text can't be read as. Null or blank text keeps them all.
     */
    static void inferType(IntList candidates, String text, String charset, TableInfo table) {
        if (text == null || (text = text.trim()).length() == 0) {
            return;
        }
        // Backwards, so that removeAt shifts no entry not yet tried.
        for (int i = candidates.size() - 1; i >= 0; i--) {
            int type = candidates.get(i);
            boolean drop;
            try {
                switch (type) {
                    case Types.DATE:
                        drop = text.indexOf(':') >= 0 || text.indexOf(' ') >= 0;
                        break;
                    case Types.TIME:
                        drop = text.indexOf('-') >= 0 || text.indexOf('/') >= 0 || text.indexOf(' ') >= 0;
                        break;
                    case Types.INTEGER:
                    case Types.BIGINT:
                        drop = text.indexOf('.') >= 0 || text.indexOf('e') >= 0 || text.indexOf('E') >= 0;
                        break;
                    default:
                        drop = false;
                }
                if (!drop) {
                    if (type == Types.DOUBLE && table != null && table.numberFormat != null) {
                        java.text.ParsePosition pos = new java.text.ParsePosition(0);
                        table.numberFormat.parse(text, pos);
                        if (pos.getIndex() != text.length()) {
                            throw new ParseException(text, pos.getIndex());
                        }
                    } else {
                        convert(text, type);
                    }
                }
            } catch (SQLException | ParseException e) {
                drop = true;
            }
            if (drop) {
                candidates.removeAt(i);
            }
        }
    }

    /** The blank image of a column, which isBlank reads as null. */
    static byte[] blankBytes(TextColumn column) throws SQLException {
        byte[] bytes = new byte[column.getWidth()];
        if (isNumber(column.getSqlType())) {
            bytes[0] = -128;
        } else if (!column.isLob) {
            java.util.Arrays.fill(bytes, padOf(column.getSqlType()));
        }
        return bytes;
    }

    /** Spaces pad the text types, zeros the binary ones and TIMESTAMP. */
    private static byte padOf(int sqlType) {
        switch (sqlType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.DATE:
            case Types.TIME:
            case Types.BIT:
            case Types.BOOLEAN:
                return ' ';
            default:
                return 0;
        }
    }

    /** Writes a value into a column's slot. */
    static void writeObject(byte[] dest, int offset, int len, TextColumn column, Object value, String charset)
            throws SQLException {
        byte[] bytes = toBytes(column, value, charset);
        writeBytes(dest, offset, len, column, bytes, 0, bytes.length);
    }

    /**
     * Writes the column's default into its slot, working out a default expression for the row.
     */
    static void encode(byte[] dest, int offset, int len, TextColumn column, int row, String charset)
            throws SQLException {
        if (column.defaultValue instanceof Operand) {
            writeObject(dest, offset, len, column, ((Operand) column.defaultValue).evaluate(row, charset), charset);
        } else {
            System.arraycopy(column.defaultValue, 0, dest, offset, len);
        }
    }

    /**
     * Copies bytes into a slot: a longer source is cut to len, a shorter one padded with spaces for
     * text types and zeros for the others. Long columns don't take bytes this way.
     */
    static void writeBytes(byte[] dest, int offset, int len, TextColumn column, byte[] src, int srcOffset,
            int srcLen) throws SQLException {
        if (srcLen >= len) {
            System.arraycopy(src, srcOffset, dest, offset, len);
            return;
        }
        if (column.isLob) {
            throw SQLState.SQLException("Inner error for lob column", 139264);
        }
        System.arraycopy(src, srcOffset, dest, offset, srcLen);
        java.util.Arrays.fill(dest, offset + srcLen, offset + len, padOf(column.getSqlType()));
    }

    private static boolean isNumber(int sqlType) {
        return sqlType == Types.INTEGER || sqlType == Types.BIGINT || sqlType == Types.DOUBLE || sqlType == Types.REAL;
    }

    /** The image of a value: null gives the blank one. */
    private static byte[] toBytes(TextColumn column, Object value, String charset) throws SQLException {
        if (value == null) {
            return blankBytes(column);
        }
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        int type = column.getSqlType();
        switch (type) {
            case Types.BIGINT:
                return ByteUtil.longToBytes((Long) convert(value, type));
            case Types.INTEGER:
                return ByteUtil.intToBytes((Integer) convert(value, type));
            case Types.DOUBLE:
                // adding 0.0 turns -0.0, whose bits are the null marker, into 0.0
                return ByteUtil.longToBytes(Double.doubleToLongBits((Double) convert(value, type) + 0.0));
            case Types.REAL:
                return ByteUtil.intToBytes(Float.floatToIntBits((Float) convert(value, type) + 0.0f));
            case Types.BIT:
            case Types.BOOLEAN:
                // held as the single character T or F
                return new byte[] { (byte) (((Boolean) convert(value, type)) ? 'T' : 'F') };
            case Types.NUMERIC:
            case Types.DECIMAL: {
                // right-aligned in the slot
                String text = ((BigDecimal) convert(value, type)).setScale(Math.max(column.getScale(), 0),
                        RoundingMode.HALF_UP).toPlainString();
                if (text.length() > column.getWidth()) {
                    throw SQLState.SQLException("Overflow Error: Can't set " + column.name + " with " + value + "!",
                            139264);
                }
                StringBuilder sb = new StringBuilder();
                while (sb.length() + text.length() < column.getWidth()) {
                    sb.append(' ');
                }
                return sb.append(text).toString().getBytes();
            }
            case Types.DATE:
            case Types.TIME:
                return convert(value, type).toString().getBytes();
            case Types.TIMESTAMP:
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(convert(value, type)).getBytes();
            default:
                return ValueUtils.toBytes(value, charset);
        }
    }

    /**
     * Numbers are blank as -128 and zeros, long values when their first byte is 0, text as spaces
     * and the others as zeros.
     */
    static boolean isBlank(byte[] buffer, int offset, int len, TextColumn column) {
        if (column.isLob) {
            return buffer[offset] == 0;
        }
        int start = 0;
        byte pad = padOf(column.getSqlType());
        if (isNumber(column.getSqlType())) {
            if (buffer[offset] != -128) {
                return false;
            }
            start = 1;
        }
        for (int i = start; i < len; i++) {
            if (buffer[offset + i] != pad) {
                return false;
            }
        }
        return true;
    }

    /**
     * The value of a slot, or of a text field of the column's type. CHAR and BINARY give their
     * bytes as they are, a blank slot null; flag 1 gives a VARCHAR's bytes untrimmed.
     */
    static Object parseValue(byte[] buffer, int offset, int len, TextColumn column, int flags, String charset)
            throws SQLException {
        int type = column.getSqlType();
        if (type == Types.CHAR || type == Types.BINARY) {
            return ArrayUtil.subArray(buffer, offset, len);
        }
        if (isBlank(buffer, offset, len, column)) {
            return null;
        }
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN: {
                byte b = buffer[offset];
                return b == 'T' || b == 't' || b == 'Y' || b == 'y' || b == '1';
            }
            case Types.BIGINT:
                return ByteUtil.readLong(buffer, offset, len);
            case Types.INTEGER:
                return ByteUtil.readInt(buffer, offset, len);
            case Types.DOUBLE:
                return Double.longBitsToDouble(ByteUtil.readLong(buffer, offset, len));
            case Types.REAL:
                return Float.intBitsToFloat(ByteUtil.readInt(buffer, offset, len));
            case Types.VARCHAR:
                if ((flags & 1) != 0) {
                    return ArrayUtil.subArray(buffer, offset, len);
                }
                return StringUtil.decode(ArrayUtil.subArray(buffer, offset, trimmed(buffer, offset, len, (byte) ' ')),
                        charset);
            case Types.VARBINARY:
                return ArrayUtil.subArray(buffer, offset, trimmed(buffer, offset, len, (byte) 0));
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return convert(StringUtil.decode(ArrayUtil.subArray(buffer, offset, len), charset), type);
            default:
                throw SQLState.SQLException(column.name + " has an unsupported SQL type.", 139264);
        }
    }

    private static int trimmed(byte[] buffer, int offset, int len, byte pad) {
        while (len > 0 && buffer[offset + len - 1] == pad) {
            len--;
        }
        return len;
    }

    /** A value, or its text, as the Java type that holds the SQL type. */
    private static Object convert(Object value, int type) throws SQLException {
        String text = value.toString().trim();
        try {
            switch (type) {
                case Types.BIGINT:
                    return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text);
                case Types.INTEGER:
                    return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text);
                case Types.DOUBLE:
                    return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text);
                case Types.REAL:
                    return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(text);
                case Types.NUMERIC:
                case Types.DECIMAL:
                    return value instanceof BigDecimal ? value : new BigDecimal(text);
                case Types.BIT:
                case Types.BOOLEAN:
                    if (value instanceof Boolean) {
                        return value;
                    }
                    if (value instanceof Number) {
                        return ((Number) value).doubleValue() != 0;
                    }
                    switch (text.toLowerCase(Locale.ROOT)) {
                        case "true": case "t": case "yes": case "y": case "1":
                            return Boolean.TRUE;
                        case "false": case "f": case "no": case "n": case "0":
                            return Boolean.FALSE;
                        default:
                            throw new IllegalArgumentException(text);
                    }
                case Types.DATE:
                    return value instanceof java.util.Date ? new Date(((java.util.Date) value).getTime()) : Date.valueOf(text);
                case Types.TIME:
                    return value instanceof java.util.Date ? new Time(((java.util.Date) value).getTime()) : Time.valueOf(text);
                case Types.TIMESTAMP:
                    if (value instanceof java.util.Date) {
                        return new Timestamp(((java.util.Date) value).getTime());
                    }
                    return text.indexOf(' ') < 0 ? new Timestamp(Date.valueOf(text).getTime()) : Timestamp.valueOf(text);
                default:
                    return value;
            }
        } catch (IllegalArgumentException e) {
            throw SQLState.SQLException("Value " + value + " is not " + type + " type", 139264);
        }
    }
}
