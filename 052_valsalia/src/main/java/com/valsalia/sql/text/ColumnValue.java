package com.valsalia.sql.text;

import com.valsalia.global.Charsets;
import com.valsalia.global.IntList;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.sql.ColumnInfo;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * A column of a text table and the codec of its values, written from its callers. In the
 * fixed-width row a column takes getWidth() bytes at byteLength. A value is held there as its text,
 * padded with spaces (zero bytes for binary types); an all-pad field is null. Long types (long
 * text, long binary, CLOB, BLOB) hold a tag and a reference instead, as CsvTable writes them.
 */
class ColumnValue extends ColumnInfo {
    /** valueBytes of a column that has no terminator. */
    static final byte[] emptyBytes = new byte[0];

    /** Held behind a tag in the row rather than as padded text. */
    boolean longType;

    /** A CLOB or BLOB, held in the table's LOB file. */
    boolean lobValue;

    /** Computed from an expression rather than stored. */
    boolean computed;

    /** The column's default value as stored bytes, null for none. */
    byte[] defaultBytes;

    /** Bytes that end the column's value in a variable-length record; emptyBytes for none. */
    byte[] valueBytes = emptyBytes;

    /** Start of the column in the fixed-width row. */
    int byteLength;

    /** The column's field number in a record. */
    int rawLength;

    /** The longest value seen in the file while its width was measured. */
    int cursor;

    /** The charset of the column's text. */
    String charsetName;

    ColumnValue(ColumnInfo info, String charsetName) {
        super(info.getTypeName(), info.getSqlType(), info.getScale(), info.getDisplaySize(),
                info.getLength(), info.remarks);
        this.charsetName = charsetName;
        this.longType = isLongType(info.getSqlType());
        this.lobValue = isLob(info.getSqlType());
    }

    private static boolean isLob(int sqlType) {
        return sqlType == Types.CLOB || sqlType == Types.BLOB;
    }

    /** Bytes the column takes in the fixed-width row. */
    int getWidth() {
        return getScale();
    }

    static boolean isLongType(int sqlType) {
        switch (sqlType) {
        case Types.LONGVARCHAR:
        case Types.LONGVARBINARY:
        case Types.CLOB:
        case Types.BLOB:
            return true;
        default:
            return false;
        }
    }

    private static boolean isBinary(int sqlType) {
        return sqlType == Types.BINARY || sqlType == Types.VARBINARY;
    }

    private static byte padOf(ColumnValue info) {
        return (byte) (isBinary(info.getSqlType()) ? 0 : ' ');
    }

    /** The width of a column that holds values of the type as text. */
    private static int widthOf(int sqlType) {
        switch (sqlType) {
        case Types.BIT:
        case Types.BOOLEAN:
            return 5;
        case Types.INTEGER:
            return 11;
        case Types.BIGINT:
            return 20;
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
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

    /** Gives the column the type and the width its values take as text. */
    static void initForType(ColumnValue col, int sqlType) {
        col.setSqlType(sqlType);
        col.setScale(widthOf(sqlType));
        col.longType = isLongType(sqlType);
        col.lobValue = isLob(sqlType);
    }

    /** The first type left in the candidates, which lists the narrowest types first. */
    static int detectType(IntList candidates) {
        return candidates.get(0);
    }

    /** Removes from the candidates the types that the text can't be read as. */
    static void narrowCandidates(IntList candidates, String text, String charset) {
        IntList kept = new IntList(candidates.size());
        for (int i = 0; i < candidates.size(); i++) {
            if (parse(candidates.get(i), text.trim()) != null) {
                kept.add(candidates.get(i));
            }
        }
        candidates.copyFrom(kept);
    }

    /** The text as a value of the type, or null when it isn't one. */
    private static Object parse(int sqlType, String t) {
        try {
            switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return t.equalsIgnoreCase("true") ? Boolean.TRUE : t.equalsIgnoreCase("false") ? Boolean.FALSE : null;
            case Types.INTEGER:
                return Integer.valueOf(t);
            case Types.BIGINT:
                return Long.valueOf(t);
            case Types.REAL:
                return Float.valueOf(t);
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.valueOf(t);
            case Types.NUMERIC:
            case Types.DECIMAL:
                return new BigDecimal(t);
            case Types.DATE:
                return Date.valueOf(t);
            case Types.TIME:
                return Time.valueOf(t);
            case Types.TIMESTAMP:
                return Timestamp.valueOf(t);
            default:
                return t;
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The value that length bytes of text at start hold for the column: null for blank text, the
     * bytes themselves (at most limit of them when limit is positive) for text and binary types.
     * Text that isn't a value of the type throws.
     */
    static Object decodeValue(byte[] data, int start, int length, ColumnValue info, int limit, String charset) throws SQLException {
        if (isBlank(data, start, length, info)) {
            return null;
        }
        int type = info.getSqlType();
        switch (type) {
        case Types.BIT:
        case Types.BOOLEAN:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            String t = StringUtil.decode(data, start, length, charset).trim();
            Object v = parse(type, t);
            if (v == null) {
                throw SQLState.transferValueException(t, info.getTypeName());
            }
            return v;
        default:
            int n = limit > 0 && limit < length ? limit : length;
            byte[] b = new byte[n];
            System.arraycopy(data, start, b, 0, n);
            return b;
        }
    }

    /** Whether the field holds only pad bytes, the form of null. */
    static boolean isBlank(byte[] data, int offset, int length, ColumnValue info) {
        byte pad = padOf(info);
        for (int i = 0; i < length; i++) {
            if (data[offset + i] != pad && data[offset + i] != 0) {
                return false;
            }
        }
        return true;
    }

    /** Copies the bytes into the field, cut or padded to its width. */
    static void copyPadded(byte[] row, int offset, int width, ColumnValue info, byte[] data, int start, int length) {
        int n = Math.min(length, width);
        System.arraycopy(data, start, row, offset, n);
        java.util.Arrays.fill(row, offset + n, offset + width, padOf(info));
    }

    /** Writes the value's text into the field; null leaves the field blank. */
    static void writeObject(byte[] row, int offset, int width, ColumnValue info, Object value, String charset) throws SQLException {
        byte[] text = value == null ? emptyBytes : Charsets.asBytes(value, charset);
        if (text.length > width) {
            throw SQLState.SQLException("Value " + value + " is too long for column " + info.getTypeName()
                    + " (" + width + " bytes)", 139264);
        }
        copyPadded(row, offset, width, info, text, 0, text.length);
    }
}
