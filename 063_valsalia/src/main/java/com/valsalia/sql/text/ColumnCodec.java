/*
 * Converts column values between Java objects and fixed-width byte fields, one codec per column,
 * with the layout chosen by the column's SQL type. The constructor fixes the field width and, for
 * date and time columns, the format pattern, then pre-encodes the default value so later writes
 * can copy it. writeValue, copyPadded and writeValueAt put values into a caller's byte array, and
 * readValue and isBlank read them back. convertValues and detectType narrow a list of candidate
 * SQL types from sample text and pick one, and resetForType then retypes an existing codec to that
 * choice. The static helpers take the codec as an argument and read its type, length, date format
 * and parse position, so this date state is shared by every call made with the same codec.
 */
package com.valsalia.sql.text;

import com.valsalia.global.SQLState;
import com.valsalia.global.ObjectUtils;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.NumberCodec;
import com.valsalia.sql.ColumnDesc;
import com.valsalia.util.ByteStrings;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

class ColumnCodec extends com.valsalia.sql.common.BaseColumn {
    String columnName = null;
    /**
     * Set to true by toBytes as a side effect whenever a LONGVARBINARY or LONGVARCHAR value is
     * encoded.
     */
    boolean isLob;
    /**
     * True for the LOB-like types listed in isLongType. resetForType clears it when the column is
     * retyped to a number or a date type.
     */
    boolean isLong;
    int length;
    int precision;
    /**
     * Raw default from the column description. It may be an expression, in which case defaultBytes
     * stays null and the value is evaluated per row.
     */
    Object defaultValue;
    /**
     * Pre-encoded default field. Null means defaultValue is an expression, and writeValueAt
     * evaluates it on each call instead of copying these bytes.
     */
    byte[] defaultBytes;

    /**
     * Built from the column's pattern and used by toBytes to format dates and times. readValue
     * also uses it while parsePosition is non-null.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Reused across readValue calls, so its index is reset before each parse. resetForType sets it
     * to null, which switches readValue to the generic date parser.
     */
    private ParsePosition parsePosition;
    int pendingIndex = -1;

    public String getColumnName() {
        return columnName;
    }

    /**
     * Types outside the switch are rejected with a SQLException, so only the listed types ever get
     * a codec. The default is encoded last because toBytes needs the length and dateFormat that
     * the switch sets.
     */
    protected ColumnCodec(ColumnDesc cdesc, String encoding)
            throws SQLException {
        init(cdesc);
        columnName = cdesc.name;
        // Computed before the switch. The LOB branch sets the flag again, which gives the same
        // result for those types.
        isLong = isLongType(getSqlType());
        switch (getSqlType()) {
        case Types.BIT:
        case Types.BOOLEAN:
            setLength(1);
            break;
        case Types.BIGINT:
            setLength(8);

            break;
        case Types.LONGVARBINARY:
        case Types.LONGVARCHAR:
        case Types.JAVA_OBJECT:
        case Types.BLOB:
        case Types.CLOB:

            // LOB-like columns get a fixed 20-byte field, whatever length the description gave.
            setLength(20);
            isLong = true;

            break;
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.CHAR:
        case Types.VARCHAR:
            // Binary and character types keep the length already set by init from the description.
            break;
        case Types.NUMERIC:
        case Types.DECIMAL:
            // A zero length would give formatDecimal no room, so NUMERIC and DECIMAL fall back to
            // 10 bytes.
            if (getLength() == 0) {
                setLength(10);
            }

            break;
        case Types.INTEGER:
            setLength(4);

            break;
        case Types.FLOAT:
            setLength(4);

            break;
        case Types.DOUBLE:
            setLength(8);

            break;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            // An explicit pattern from the description wins. Otherwise a default pattern is picked
            // per type.
            String pattern = cdesc.dateFormat;
            if (pattern == null) {
                switch (getSqlType()) {
                case Types.DATE:
                    pattern = "yyyy-MM-dd";

                    break;
                case Types.TIME:
                    pattern = "HH:mm:ss";

                    break;
                case Types.TIMESTAMP:
                    pattern = "yyyy-MM-dd HH:mm:ss";

                    break;
                }
            }

            // Field width equals the pattern's byte length. For example, "yyyy-MM-dd" gives 10
            // bytes, "HH:mm:ss" gives 8 and "yyyy-MM-dd HH:mm:ss" gives 19. This matches the
            // formatted output only for patterns whose output is as wide as the pattern itself.
            setLength(pattern.getBytes().length);

            try {
                // Locale.US keeps month and day names and digits independent of the platform
                // locale. A malformed pattern raises IllegalArgumentException, which is rethrown
                // as SQLException.
                dateFormat = new SimpleDateFormat(pattern, Locale.US);
            } catch (IllegalArgumentException binary_lexc) {
                throw SQLState.SQLException(null, binary_lexc, 270337);
            }

            parsePosition = new ParsePosition(0);

            break;

        default:
            throw SQLState.SQLException(columnName
                    + " has an unsupported SQL type.", 139264);
        }

        defaultValue = cdesc.defaultValue;

        // Three cases: no default gives a blank field, a literal is encoded once here, and an
        // expression leaves defaultBytes null for evaluation per row.
        if (defaultValue == null) {
            defaultBytes = ColumnCodec.createBlankValue(this);
        } else if (!com.valsalia.expr.ExpressionUtil.isExpression(defaultValue)) {
            defaultBytes = ColumnCodec.toBytes(this, defaultValue, encoding);
        }
    }

    /**
     * Retypes a codec after type guessing; any type other than the six listed leaves the codec
     * unchanged. defaultBytes is rebuilt because the type and length change, but defaultValue is
     * not touched.
     */
    protected static final void resetForType(ColumnCodec codec, int type)
            throws SQLException {
        switch (type) {
        case Types.BIGINT:
        case Types.INTEGER:
        case Types.DOUBLE:
            codec.isLong = false;
            codec.setSqlType(type);
            // INTEGER takes 4 bytes, while BIGINT and DOUBLE take 8.
            codec.setLength((type == Types.INTEGER) ? 4 : 8);
            codec.defaultBytes = ColumnCodec.createBlankValue(codec);

            break;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            codec.isLong = false;
            codec.setSqlType(type);

            String pattern;

            switch (type) {
            case Types.DATE:
                pattern = "yyyy-MM-dd";

                break;
            case Types.TIME:
                pattern = "HH:mm:ss";

                break;
            default:
                pattern = "yyyy-MM-dd HH:mm:ss";

                break;
            }

            // The pattern here is always one of the three defaults, so widths are 10, 8 or 19
            // bytes.
            codec.setLength(pattern.getBytes().length);

            try {
                codec.dateFormat = new SimpleDateFormat(pattern, Locale.US);
            } catch (IllegalArgumentException binary_lexc) {
                throw SQLState.SQLException(null, binary_lexc, 270337);
            }

            // A null parsePosition makes readValue parse with ObjectUtils.parseDateTime instead of
            // this fixed format.
            codec.parsePosition = null;
            codec.defaultBytes = ColumnCodec.createBlankValue(codec);

            break;
        default:
            break;
        }
    }

    /**
     * Picks one type from the candidates that survived convertValues. A single candidate is
     * returned as is, even if it is not in the priority list below. Otherwise the order is
     * INTEGER, BIGINT, DOUBLE, DATE, TIME, TIMESTAMP, and LONGVARCHAR covers everything else,
     * including an empty list. For example, {DOUBLE, BIGINT} gives BIGINT.
     */
    protected static int detectType(IntArrayList sameDot) {
        if (sameDot.size() == 1) {
            return sameDot.get(0);
            // This order might influence accuracy of guessing.
        } else if (sameDot.contains(Types.INTEGER)) {
            return Types.INTEGER;
        } else if (sameDot.contains(Types.BIGINT)) {
            return Types.BIGINT;
        } else if (sameDot.contains(Types.DOUBLE)) {
            return Types.DOUBLE;
        } else if (sameDot.contains(Types.DATE)) {
            return Types.DATE;
        } else if (sameDot.contains(Types.TIME)) {
            return Types.TIME;
        } else if (sameDot.contains(Types.TIMESTAMP)) {
            return Types.TIMESTAMP;
        } else {
            return Types.LONGVARCHAR;
        }
    }

    /**
     * Removes from sameDot each candidate type the trimmed text cannot be read as, so repeated
     * calls over sample values keep only the types that fit all of them. Types not handled in the
     * switch are never removed.
     */
    protected static void convertValues(IntArrayList sameDot, String text,
            String encoding) {
        String text_ = text.trim();

        // Walks backwards so that removeAt(i) only shifts entries already visited.
        for (int i = sameDot.size() - 1; i >= 0; i--) {
            try {
                switch (sameDot.get(i)) {
                case Types.BIGINT:
                    // Text with a decimal point or exponent is rejected before parsing. For
                    // example, "1e3" is dropped here even though it is numeric.
                    if (text_.indexOf(".") >= 0 || text_.indexOf("e") >= 0
                            || text_.indexOf("E") >= 0) {
                        sameDot.removeAt(i);
                    } else {
                        try {
                            Long.parseLong(text_);
                        } catch (NumberFormatException long_lexc) {
                            sameDot.removeAt(i);
                        }
                    }

                    break;

                case Types.INTEGER:
                    if (text_.indexOf(".") >= 0 || text_.indexOf("e") >= 0
                            || text_.indexOf("E") >= 0) {
                        sameDot.removeAt(i);
                    } else {
                        try {
                            // "3000000000" passes Long.parseLong but fails here, so it keeps
                            // BIGINT and loses INTEGER.
                            Integer.parseInt(text_);
                        } catch (NumberFormatException int_lexc) {
                            sameDot.removeAt(i);
                        }
                    }

                    break;

                case Types.DOUBLE:
                    // The result is ignored. A SQLException from the parse is what removes DOUBLE,
                    // in the outer catch.
                    ObjectUtils.parseDouble(text_, encoding);

                    break;

                case Types.DATE:
                    // A colon or space points to a time or timestamp, so DATE is dropped without
                    // parsing.
                    if (text_.indexOf(":") >= 0 || text_.indexOf(" ") >= 0) {
                        sameDot.removeAt(i);
                    } else {
                        ObjectUtils.parseDate(text_, encoding);
                    }

                    break;

                case Types.TIME:
                    // A dash, slash or space points to a date or timestamp, so TIME is dropped
                    // without parsing.
                    if (text_.indexOf("-") >= 0 || text_.indexOf("/") >= 0
                            || text_.indexOf(" ") >= 0) {
                        sameDot.removeAt(i);
                    } else {
                        ObjectUtils.parseTime(text_, encoding);
                    }

                    break;

                case Types.TIMESTAMP:
                    ObjectUtils.parseTimestamp(text_, encoding);

                    break;

                default:
                    break;
                }
            } catch (SQLException parse_lexc) {
                // The text can't be parsed as this type, so drop the candidate.
                sameDot.removeAt(i);
            }
        }
    }

    protected static final boolean isLongType(int sqlType) {
        return ((sqlType == Types.LONGVARCHAR) || (sqlType == Types.LONGVARBINARY)
                || (sqlType == Types.BLOB) || (sqlType == Types.CLOB)
                || (sqlType == Types.JAVA_OBJECT));
    }

    /**
     * Builds the stored form of an empty field at the codec's current length. Text-like and
     * DATE/TIME types get spaces, numeric types get 0x80 in the first byte followed by zeros, and
     * binary, LOB and TIMESTAMP fields stay all zero. Other types raise a SQLException.
     */
    protected static final byte[] createBlankValue(ColumnCodec codec)

            throws SQLException {
        int length = codec.getLength();
        byte[] value = new byte[length];

        switch (codec.getSqlType()) {
        case Types.BIT:
        case Types.CHAR:
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.VARCHAR:
        case Types.BOOLEAN:
        case Types.DATE:
        case Types.TIME:

            for (int i = 0; i < length; i++) {
                value[i] = (byte) ' '; // Blank value stored for an empty field.
            }

            break;

        case Types.BIGINT:
        case Types.INTEGER:
        case Types.FLOAT:
        case Types.DOUBLE:
            value[0] = (byte) 0x80;

            break;

        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.LONGVARCHAR:
        case Types.TIMESTAMP:
        case Types.JAVA_OBJECT:
        case Types.BLOB:
        case Types.CLOB:
            break;

        default:
            throw SQLState.SQLException(codec.columnName
                    + " has an unsupported SQL type.", 139264);
        }
        return value;
    }

    protected static final void writeValue(byte[] dest, int index, int length,
            ColumnCodec codec, Object value, String encoding)

            throws SQLException {
        // Encodes the value first, then fits it to the field width.
        byte[] bytes = ColumnCodec.toBytes(codec, value, encoding);
        copyPadded(dest, index, length, codec, bytes, 0, bytes.length);
    }

    /**
     * Copies srcLength bytes into a field of destLength bytes. Longer input is cut to destLength.
     * Shorter input is padded with spaces for text-like and DATE/TIME types and with zeros
     * otherwise. For example, a CHAR(5) field given "ab" becomes "ab" plus three spaces.
     */
    protected static final void copyPadded(byte[] dest, int destStart,
            int destLength, ColumnCodec codec, byte[] bytes, int srcStart,
            int srcLength)

            throws SQLException {
        if (srcLength >= destLength) {
            System.arraycopy(bytes, srcStart, dest, destStart, destLength);
        } else {
            System.arraycopy(bytes, srcStart, dest, destStart, srcLength);

            int padByte = 0x00;

            // LOB types have a fixed 20-byte slot and are never padded; a short value for them is
            // reported as an internal error.
            switch (codec.getSqlType()) {
            case Types.BIT:
            case Types.CHAR:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.VARCHAR:
            case Types.BOOLEAN:
            case Types.DATE:
            case Types.TIME:
                padByte = (byte) ' ';

                break;

            case Types.LONGVARBINARY:
            case Types.LONGVARCHAR:
            case Types.JAVA_OBJECT:
            case Types.BLOB:
            case Types.CLOB:
                throw SQLState.SQLException("Inner error for lob column",
                        139264);

            default:
                break;
            }

            for (int i = srcLength; i < destLength; ++i) {
                dest[destStart + i] = (byte) padByte;
            }
        }
    }

    /**
     * Fills a field with the column default for row number loopCount. defaultBytes is truncated or
     * padded to length as copyPadded does.
     */
    protected static final void writeValueAt(byte[] dest, int index,
            int length, ColumnCodec codec, int loopCount, String encoding)

            throws SQLException {

        // A null defaultBytes marks an expression default, which is evaluated with the row number,
        // so each row can get a different value.
        if (codec.defaultBytes == null) {
            Object value = com.valsalia.expr.ExpressionUtil.evaluate(codec.defaultValue, loopCount, encoding);
            writeValue(dest, index, length, codec, value, encoding);
        } else {

            copyPadded(dest, index, length, codec, codec.defaultBytes, 0,
                    codec.defaultBytes.length);
        }
    }

    /**
     * Value-to-bytes conversion shared by the constructor and writeValue. The result can be
     * shorter or longer than the field; copyPadded fits it afterwards.
     */
    private static final byte[] toBytes(ColumnCodec codec, Object value,
            String encoding)

            throws SQLException {
        byte[] bytes = null;

        if (value == null) {
            // Null becomes the blank field of the current type and length.
            bytes = ColumnCodec.createBlankValue(codec);

            switch (codec.getSqlType()) {
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.FLOAT:
            case Types.DOUBLE:
                bytes[0] = 0x50;

                break;

            default:
                break;
            }

        } else if (value instanceof byte[]) {
            // A byte array is stored unchanged, whatever the column type.
            bytes = (byte[]) value;
        } else {

            switch (codec.getSqlType()) {

            case Types.BIT:
            case Types.BOOLEAN:
                bytes = new byte[1];
                // Booleans take one byte, 'T' or 'F'. readValue also accepts 'Y', 't' and 'y' as
                // true.
                bytes[0] = ObjectUtils.toBoolean(value) ? (byte) 'T' : (byte) 'F';

                break;

            case Types.BIGINT:
                long longData = ObjectUtils.toLong(value, encoding);
                bytes = NumberCodec.encodeLong(longData);

                break;

            case Types.LONGVARBINARY:
            case Types.LONGVARCHAR:
                codec.isLob = true;
                bytes = ObjectUtils.getBytes(value, encoding);

                break;

            case Types.VARBINARY:
            case Types.BINARY:
            case Types.CHAR:
            case Types.VARCHAR:
                bytes = ObjectUtils.getBytes(value, encoding);

                break;

            case Types.NUMERIC:
            case Types.DECIMAL:
                // formatDecimal returns null when the value does not fit the field length, and
                // that is reported as an overflow.
                bytes = ByteStrings.formatDecimal(ObjectUtils.toDecimal(value,
                        codec.getScale(), encoding), codec.getLength());

                if (bytes == null) {
                    throw SQLState.SQLException("Overflow Error: Can't set "
                            + codec.columnName + " with " + value + "!",
                            139264);
                }

                break;

            case Types.INTEGER:

                int intData = ObjectUtils.toInt(value, encoding);
                bytes = NumberCodec.encodeInt(intData);

                break;

            case Types.FLOAT:

                float floatData = ObjectUtils.toFloat(value, encoding);
                // A float is stored through its IEEE bit pattern, which readValue turns back with
                // Float.intBitsToFloat.
                bytes = NumberCodec.encodeInt(Float.floatToIntBits(floatData));

                break;

            case Types.DOUBLE:

                bytes = NumberCodec.encodeDouble(ObjectUtils.toDouble(value, encoding));

                break;

            case Types.DATE:
                Date date = ObjectUtils.toDate(value, encoding);
                // Dates are written with the column's own pattern, so the text width follows the
                // length set from that pattern.
                bytes = codec.dateFormat.format(date).getBytes();

                break;

            case Types.TIME:
                Time rt = ObjectUtils.toTime(value, encoding);
                bytes = codec.dateFormat.format(rt).getBytes();

                break;

            case Types.TIMESTAMP:
                Timestamp timestamp = ObjectUtils.toTimestamp(value,
                        encoding);
                bytes = codec.dateFormat.format(timestamp).getBytes();

                break;

            default:
                throw SQLState.SQLException(codec.columnName
                        + " has an unsupported SQL type.", 139264);
            }
        }

        return bytes;
    }

    /**
     * Reports whether count bytes at start hold an empty field for the codec's type. LOB types
     * look only at the first byte, and text-like types need every byte to be a space.
     */
    protected static final boolean isBlank(byte[] bytes, int start, int count,
            ColumnCodec codec) {
        boolean checkAllBytesEqualToOne = true;
        int blankByte = 0;

        switch (codec.getSqlType()) {
        case Types.BIT:
        case Types.CHAR:
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.VARCHAR:
        case Types.BOOLEAN:
        case Types.DATE:
        case Types.TIME:
            blankByte = ' ';

            break;

        case Types.BIGINT:
        case Types.INTEGER:
        case Types.FLOAT:
        case Types.DOUBLE:

            if (bytes[start] == (byte) 0x80) {
                for (int i = 0; i < count; i++) {
                    if (bytes[start + i] != blankByte) {
                        checkAllBytesEqualToOne = false;

                        break;
                    }
                }

                return checkAllBytesEqualToOne;
            }

            return false;

        case Types.LONGVARBINARY:
        case Types.LONGVARCHAR:
        case Types.JAVA_OBJECT:
        case Types.BLOB:
        case Types.CLOB:

            return bytes[start] == 0x00;

        case Types.VARBINARY:
        case Types.BINARY:
        // VARBINARY, BINARY and TIMESTAMP fall through to the loop below with blankByte 0, so only
        // an all-zero field counts as blank.
        case Types.TIMESTAMP:
            break;

        default:
            return false;
        }

        for (int i = 0; i < count; i++) {
            if (bytes[start + i] != blankByte) {
                checkAllBytesEqualToOne = false;

                break;
            }
        }

        return checkAllBytesEqualToOne;
    }

    /**
     * Decodes one field into a Java value, returning null for a blank field or the per-type null
     * marker. temporalFluctuation is a bit set, and only bit 1 is read here, for VARCHAR.
     */
    protected static final Object readValue(byte[] value, int offset,
            int length, ColumnCodec codec, int temporalFluctuation,
            String encoding)

            throws SQLException {
        Object returnValue = null;

        switch (codec.getSqlType()) {
        case Types.BINARY:
        // BINARY and CHAR return before the blank check, so an empty CHAR field comes back as its
        // padding bytes rather than null.
        case Types.CHAR:
            // Returned as a copied array without any blank check.
            returnValue = ArrayUtils.copyByteRange(value, offset, length);

            return returnValue;

        default:
            if (ColumnCodec.isBlank(value, offset, length, codec)) {
                return null;
            }
        }

        switch (codec.getSqlType()) {
        case Types.BIT:
        case Types.BOOLEAN:

            char boolChar = (char) value[offset];

            if (boolChar == ' ') {
                return null;
            } else {
                // Any other non-space byte reads as false.
                return com.valsalia.expr.ExpressionUtil.booleanOf(boolChar == 'T' || boolChar == 'Y'
                        || boolChar == 't' || boolChar == 'y');
            }

        case Types.BIGINT:

            long longData = NumberCodec.decodeLong(value, offset, length);

            // The minimum long is treated as SQL NULL, so that value cannot be read back as a
            // number. INTEGER, FLOAT and DOUBLE below follow the same rule.
            if (longData == Long.MIN_VALUE) {
                return null;
            }
            returnValue = ObjectUtils.longOf(longData);

            break;

        case Types.VARBINARY:
            // Trailing zero bytes are trimmed here, while VARCHAR below trims spaces.
            returnValue = ByteStrings.trimToString(value, offset, length, (byte) 0);

            break;

        case Types.NUMERIC:
        case Types.DECIMAL:

            returnValue = ObjectUtils.parseDecimal(StringCodec.decode(
                    value, offset, length, encoding), codec.getScale(), encoding);

            break;

        case Types.INTEGER:

            int intData = NumberCodec.decodeInt(value, offset, length);

            if (intData == Integer.MIN_VALUE) {
                return null;
            } else {
                returnValue = ObjectUtils.integerOf(intData);
            }

            break;

        case Types.FLOAT:

            int bits = NumberCodec.decodeInt(value, offset, length);

            if (bits == Integer.MIN_VALUE) {
                return null;
            } else {
                returnValue = new Float(Float.intBitsToFloat(bits));
            }

            break;

        case Types.DOUBLE:
            long longBits = NumberCodec.decodeLong(value, offset, length);

            if (longBits == Long.MIN_VALUE) {
                return null;
            } else {
                // doubleOf receives the raw long bits, not a numeric conversion.
                returnValue = ObjectUtils.doubleOf(longBits);
            }

            break;

        case Types.VARCHAR:
            // Flag bit 1 asks for the raw bytes instead of a string.
            if ((temporalFluctuation & 1) != 0) {
                returnValue = ArrayUtils.copyByteRange(value, offset, length);
            } else {
                returnValue = ByteStrings.trimToString(value, offset, length, (byte) ' ');
            }

            break;

        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            if (codec.parsePosition == null) {
                returnValue = ObjectUtils.parseDateTime(StringCodec.decode(
                        value, offset, length, encoding), encoding);
            } else {
                // The shared ParsePosition keeps the end index of the previous parse, so it must
                // be reset first. Otherwise parse starts mid-string. SimpleDateFormat.parse with a
                // ParsePosition returns null instead of throwing when the text does not match.
                codec.parsePosition.setIndex(0);
                returnValue = codec.dateFormat.parse(StringCodec.decode(
                        value, offset, length, encoding), codec.parsePosition);
            }

            break;

        default:
            throw SQLState.SQLException(codec.columnName
                    + " has an unsupported SQL type.", 139264);
        }

        return returnValue;
    }
}
