package com.valsalia.sql.text;

import com.valsalia.d.ValueUtil;
import com.valsalia.global.ByteDecoder;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnType;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A column of a text table file as the table's layout holds it: its name, position (index) and
 * byte offset within a record, whether it is of variable width or a large object, and its default
 * (stored bytes or an expression, unless skipDefault). As the definition of a text record set it
 * also gives that set's column count and types.
 */
class TableDef extends ColumnType {
    String name;
    int index;
    int offset;
    boolean variable;
    boolean isLob;
    byte[] defaultBytes;
    Object defaultExpr;
    boolean skipDefault;
    int columnCount;
    ColumnType[] columnTypes;

    /**
     * The column as a table definition gives it: its name, SQL type, size and scale; a set value
     * becomes its default, an expression kept as it is, any other value as its stored bytes. As
     * a record set's definition it is that set's one column.
     */
    TableDef(com.valsalia.sql.ColumnDeclaration column, String encoding) throws SQLException {
        copyFrom(column);
        name = column.getColumnName();
        isLob = isLobType(getType());
        if (column.valueSet) {
            if (column.value instanceof com.valsalia.d.Expr) {
                defaultExpr = column.value;
            } else {
                defaultBytes = new byte[getSize()];
                writeValue(defaultBytes, 0, getSize(), this, column.value, encoding);
            }
        }
        columnCount = 1;
        columnTypes = new ColumnType[] {this};
    }

    /** Whether values of the SQL type are large objects: LONGVARBINARY, LONGVARCHAR, JAVA_OBJECT, BLOB, CLOB. */
    static boolean isLobType(int sqlType) {
        switch (sqlType) {
            case java.sql.Types.LONGVARBINARY:
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.JAVA_OBJECT:
            case java.sql.Types.BLOB:
            case java.sql.Types.CLOB:
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether a column's slot of len bytes at offset holds no value: a large object's when its first
     * byte is 0; an INTEGER, BIGINT, REAL or DOUBLE one when it is -128 then zeros; a text, DECIMAL,
     * NUMERIC, DATE, TIME, BIT or BOOLEAN one when all spaces; a TIMESTAMP or binary one when all
     * zeros. Other types are never blank.
     */
    static boolean isBlank(byte[] buffer, int offset, int len, TableDef column) {
        byte pad = 0;
        switch (column.getType()) {
            case java.sql.Types.VARCHAR:
            case java.sql.Types.CHAR:
            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:
            case java.sql.Types.DATE:
            case java.sql.Types.TIME:
            case java.sql.Types.BIT:
            case java.sql.Types.BOOLEAN:
                pad = 32;
                break;
            case java.sql.Types.REAL:
            case java.sql.Types.DOUBLE:
            case java.sql.Types.BIGINT:
            case java.sql.Types.INTEGER:
                if (buffer[offset] != -128)
                    return false;
                for (int i = 1; i < len; i++)
                    if (buffer[offset + i] != 0)
                        return false;
                return true;
            case java.sql.Types.JAVA_OBJECT:
            case java.sql.Types.BLOB:
            case java.sql.Types.CLOB:
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.LONGVARBINARY:
                return buffer[offset] == 0;
            case java.sql.Types.TIMESTAMP:
            case java.sql.Types.BINARY:
            case java.sql.Types.VARBINARY:
                break;
            default:
                return false;
        }
        for (int i = 0; i < len; i++)
            if (buffer[offset + i] != pad)
                return false;
        return true;
    }

    /**
     * The value of a column's slot of len bytes at offset, as the family's text column codec
     * stores it: CHAR and BINARY as their bytes; a blank slot null; BIT and BOOLEAN true for
     * T/Y/t/y; BIGINT, INTEGER, DOUBLE and REAL as big-endian binary numbers whose minimum is null;
     * DECIMAL, NUMERIC, DATE, TIME and TIMESTAMP as text; VARCHAR as text without its trailing
     * spaces (its bytes when flags has bit 1); VARBINARY as its bytes without trailing zeros.
     */
    static Object readValue(byte[] buffer, int offset, int len, TableDef column, int flags,
            String encoding) throws SQLException {
        int type = column.getType();
        if (type == Types.CHAR || type == Types.BINARY)
            return copy(buffer, offset, len);
        if (isBlank(buffer, offset, len, column))
            return null;
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
                byte b = buffer[offset];
                if (b == ' ')
                    return null;
                return Boolean.valueOf(b == 'T' || b == 'Y' || b == 't' || b == 'y');
            case Types.BIGINT:
            case Types.DOUBLE:
            case Types.INTEGER:
            case Types.REAL:
                long l = 0;
                for (int i = 0; i < len; i++)
                    l = (l << 8) | (buffer[offset + i] & 0xFF);
                if (len == 4) {
                    if ((int) l == Integer.MIN_VALUE)
                        return null;
                    return type == Types.REAL ? (Object) Float.valueOf(Float.intBitsToFloat((int) l))
                            : (Object) Integer.valueOf((int) l);
                }
                if (l == Long.MIN_VALUE)
                    return null;
                return type == Types.DOUBLE ? (Object) Double.valueOf(Double.longBitsToDouble(l))
                        : (Object) Long.valueOf(l);
            case Types.VARCHAR:
                if ((flags & 1) != 0)
                    return copy(buffer, offset, len);
                return ByteDecoder.decode(buffer, offset, trimmed(buffer, offset, len, (byte) ' '), encoding);
            case Types.VARBINARY:
                return copy(buffer, offset, trimmed(buffer, offset, len, (byte) 0));
            default:
                String text = ByteDecoder.decode(buffer, offset, len, encoding).trim();
                try {
                    switch (type) {
                        case Types.NUMERIC:
                        case Types.DECIMAL:
                            return new BigDecimal(text);
                        case Types.DATE:
                            return java.sql.Date.valueOf(text);
                        case Types.TIME:
                            return java.sql.Time.valueOf(text);
                        case Types.TIMESTAMP:
                            return java.sql.Timestamp.valueOf(text.replace('T', ' '));
                    }
                } catch (IllegalArgumentException e) {
                    throw SQLState.SQLException("Invalid value " + text + " of column " + column.name, 139264);
                }
                throw SQLState.SQLException(column.name + " has an unsupported SQL type.", 139264);
        }
    }

    /**
     * Writes value into a column's slot as readValue reads it: null as a blank slot, a byte[] as
     * it is; a shorter value is padded with spaces (text types) or zeros, a longer one cut.
     */
    static void writeValue(byte[] dest, int offset, int len, TableDef column, Object value,
            String encoding) throws SQLException {
        int type = column.getType();
        byte[] bytes;
        if (value == null) {
            bytes = new byte[len];
            if (type == Types.BIGINT || type == Types.INTEGER || type == Types.DOUBLE || type == Types.REAL)
                bytes[0] = -128;
            else
                java.util.Arrays.fill(bytes, padOf(type));
        } else if (value instanceof byte[]) {
            bytes = (byte[]) value;
        } else {
            switch (type) {
                case Types.BIGINT:
                    bytes = bigEndian(number(value, column).longValue(), 8);
                    break;
                case Types.INTEGER:
                    bytes = bigEndian(number(value, column).intValue(), 4);
                    break;
                case Types.DOUBLE:
                    bytes = bigEndian(Double.doubleToLongBits(number(value, column).doubleValue() + 0.0), 8);
                    break;
                case Types.REAL:
                    bytes = bigEndian(Float.floatToIntBits(number(value, column).floatValue() + 0.0f), 4);
                    break;
                case Types.BIT:
                case Types.BOOLEAN:
                    boolean t = value instanceof Boolean ? ((Boolean) value).booleanValue()
                            : value instanceof Number ? ((Number) value).intValue() != 0
                            : "TtYy1".indexOf(value.toString().trim().isEmpty() ? 'F' : value.toString().trim().charAt(0)) >= 0;
                    bytes = new byte[] {(byte) (t ? 'T' : 'F')};
                    break;
                case Types.NUMERIC:
                case Types.DECIMAL:
                    BigDecimal d = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(number(value, column).toString());
                    bytes = d.setScale(column.getScale(), java.math.RoundingMode.HALF_UP).toPlainString().getBytes();
                    if (bytes.length > len)
                        throw SQLState.SQLException("Overflow Error: Can't set " + column.name + " with " + value + "!", 139264);
                    break;
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    bytes = (value instanceof java.util.Date ? dateText((java.util.Date) value, type)
                            : value.toString().trim()).getBytes();
                    break;
                default:
                    bytes = ByteDecoder.encode(value.toString(), encoding);
            }
        }
        int n = Math.min(len, bytes.length);
        System.arraycopy(bytes, 0, dest, offset, n);
        java.util.Arrays.fill(dest, offset + n, offset + len, padOf(type));
    }

    /**
     * Writes a column's default: its stored bytes, or the value of its default expression at the
     * record flags names.
     */
    static void writeValue(byte[] dest, int offset, int len, TableDef column, int flags,
            String encoding) throws SQLException {
        if (column.defaultExpr == null) {
            if (column.defaultBytes != null)
                System.arraycopy(column.defaultBytes, 0, dest, offset, len);
        } else {
            writeValue(dest, offset, len, column, ValueUtil.evaluate(column.defaultExpr, flags, encoding), encoding);
        }
    }

    private static byte padOf(int type) {
        switch (type) {
            case Types.VARCHAR:
            case Types.CHAR:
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

    private static Number number(Object value, TableDef column) throws SQLException {
        if (value instanceof Number)
            return (Number) value;
        if (value instanceof Boolean)
            return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            throw SQLState.SQLException("Can't set " + column.name + " with " + value + "!", 139264);
        }
    }

    private static String dateText(java.util.Date date, int type) {
        switch (type) {
            case Types.DATE:
                return new java.sql.Date(date.getTime()).toString();
            case Types.TIME:
                return new java.sql.Time(date.getTime()).toString();
            default:
                return date instanceof java.sql.Timestamp ? date.toString() : new java.sql.Timestamp(date.getTime()).toString();
        }
    }

    private static byte[] bigEndian(long v, int len) {
        byte[] b = new byte[len];
        for (int i = len - 1; i >= 0; i--, v >>>= 8)
            b[i] = (byte) v;
        return b;
    }

    private static byte[] copy(byte[] buffer, int offset, int len) {
        byte[] b = new byte[len];
        System.arraycopy(buffer, offset, b, 0, len);
        return b;
    }

    private static int trimmed(byte[] buffer, int offset, int len, byte pad) {
        while (len > 0 && buffer[offset + len - 1] == pad)
            len--;
        return len;
    }
}
