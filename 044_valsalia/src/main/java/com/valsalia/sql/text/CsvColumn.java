/*
 * Describes one column of a text table and converts its values between Java objects and
 * fixed-width byte fields. The constructor sets the field width through setScale, picks a date
 * pattern for date and time types, and precomputes the default field bytes. writeValue and
 * writeIntValue go through convertToBytes and copyBytes to fill a record buffer, padding short
 * values. readValue uses isEmptyField to map padding-only fields to null before decoding the rest.
 * The SQL type code is read from size() throughout, and each date column shares one
 * SimpleDateFormat and ParsePosition across all of its reads.
 */
package com.valsalia.sql.text;

import com.valsalia.codec.BytesCodec;
import com.valsalia.expr.ExprUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.BytesDecoder;
import com.valsalia.global.DateUtil;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ColumnDefinition;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

class CsvColumn
        extends com.valsalia.sql.common.ColumnBase {
   /**
    * Set from the definition's column name; it is used in every error message and returned as the
    * type declaration.
    */
   String typeName = null;
   /**
    * Set by convertToBytes when a LONGVARBINARY or LONGVARCHAR value is converted; nothing in this
    * class clears it again.
    */
   boolean hasLongData;
   boolean isLong;
   int width;
   int columnIndex;
   /**
    * Kept as given. defaultBytes stays null only when this value is an expression, and that null
    * is the signal writeIntValue uses to evaluate it on each write.
    */
   Object defaultValue;
   byte[] defaultBytes;
   /**
    * Created only for DATE, TIME and TIMESTAMP columns; for every other type it and parsePosition
    * stay null.
    */
   SimpleDateFormat dateFormat;
   ParsePosition parsePosition;

    public String getTypeDeclaration() {
        return typeName;
    }

    /**
     * Precondition: colSpec.size() yields a java.sql.Types code. Any code outside the listed cases
     * raises an SQLException before defaults are built.
     */
    protected CsvColumn(ColumnDefinition colSpec, String encoding) throws SQLException {
        copyFrom(colSpec);
        typeName = colSpec.columnName;
        isLong = isLongSqlType(size());
        switch (size()) {
            case Types.BIT:
            case Types.BOOLEAN:
                // The scale serves as the field width in bytes, so a boolean flag takes one byte.
                setScale(1);
                break;
            case Types.LONGVARBINARY:
            case Types.LONGVARCHAR:
            case Types.JAVA_OBJECT:
            case Types.BLOB:
            case Types.CLOB:
                // Long values get a 4-byte field, and isLong is forced true, as isLongSqlType
                // already reports.
                setScale(4);
                isLong = true;
                break;
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.CHAR:
            case Types.VARCHAR:
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                // A zero scale would give a zero-width field, so decimals without a scale default
                // to 10 bytes.
                if (getScale() == 0)
                    setScale(10);
                break;
            // Binary numbers are stored raw: 4 bytes for an int or a float's bits, and 8 for a
            // double.
            case Types.INTEGER:
                setScale(4);
                break;
            case Types.FLOAT:
                setScale(4);
                break;
            case Types.DOUBLE:
                setScale(8);
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                // The column comment, when present, carries a custom SimpleDateFormat pattern.
                String patten = colSpec.comment;
                if (patten == null)
                   switch (size()) {
                      case Types.DATE:
                         patten = "yyyy-MM-dd";
                         break;
                      case Types.TIME:
                         patten = "HH:mm:ss";
                         break;
                      case Types.TIMESTAMP:
                         patten = "yyyy-MM-dd HH:mm:ss";
                         break;
                   }
                // The width is the pattern's byte length in the platform charset, so the default
                // DATE pattern yyyy-MM-dd gives 10 bytes.
                setScale(patten.getBytes().length);
                dateFormat = new SimpleDateFormat(patten);
                parsePosition = new ParsePosition(0);
                break;
            default:
                throw SQLState.SQLException(typeName +
                                      " has an unsupported SQL type.", 139264);

        }

        // A null default becomes padding bytes, a literal is converted once here, and an
        // expression is left for writeIntValue to evaluate.
        defaultValue = colSpec.defaultValue;
        if (defaultValue == null)
            defaultBytes = createDefaultBytes(this);
        else if (!ExprUtil.isExpression(defaultValue))
            defaultBytes = convertToBytes(this, defaultValue, encoding);

    }

    /**
     * Matches the same five codes the constructor marks long, and it initializes isLong before
     * that switch runs.
     */
    protected final static boolean isLongSqlType(int sqlType) {
        return sqlType == Types.LONGVARCHAR ||
                sqlType == Types.LONGVARBINARY ||
                sqlType == Types.BLOB ||
                sqlType == Types.CLOB ||
                sqlType == Types.JAVA_OBJECT;

    }

    /**
     * Builds a field of getScale() bytes. It uses byte 32 for character-like, BIT, decimal, DATE
     * and TIME types, and zero bytes for binary, long, numeric and TIMESTAMP types. Example: a
     * DATE column with the default pattern yields ten bytes of 32, and an INTEGER column yields
     * four zero bytes.
     */
    private final static byte[] createDefaultBytes(CsvColumn column) throws
            SQLException {
        byte[] target = new byte[column.getScale()];
        byte b = 0;
        switch (column.size()) {
            case Types.BIT:
            case Types.CHAR:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.VARCHAR:
            case Types.BOOLEAN:
            case Types.DATE:
            case Types.TIME:
                b = 32;
                break;
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.INTEGER:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.TIMESTAMP:
            case Types.JAVA_OBJECT:
            case Types.BLOB:
            case Types.CLOB:
                break;
            default:
                throw SQLState.SQLException(column.typeName +
                                      " has an unsupported SQL type.", 139264);

        }
        // Zero fill needs no loop because a new array starts zeroed.
        if (b != 0) {
            for (int i = 0; i < target.length; i++)
                target[i] = b;
        }
        return target;
    }

    /**
     * Converts the object and offers all of its bytes; copyBytes then cuts or pads them to size.
     */
    protected final static void writeValue(byte[] target, int offset, int size, CsvColumn column, Object dataObject,
            String encoding) throws SQLException {
        byte[] dataBytes = convertToBytes(column, dataObject, encoding);
        copyBytes(target, offset, size, column, dataBytes, 0, dataBytes.length);
    }
    /*
    if the data is shorter than the column size then pad it
  */
    protected final static void copyBytes(byte[] target, int targetOffset,
                                          int targetSize, CsvColumn column,
                                          byte[] data,
                                          int dataOffset, int dataSize) throws
            SQLException {
        // Longer data is cut to targetSize. data must hold at least targetSize bytes after
        // dataOffset, or arraycopy throws.
        if (dataSize >= targetSize) {
            System.arraycopy(data, dataOffset, target, targetOffset,
                             targetSize);
        } else {
            System.arraycopy(data, dataOffset, target, targetOffset, dataSize);
            // The padding byte follows the same type split as createDefaultBytes, so padded fields
            // read back as empty or trimmed. Example: a VARCHAR field of 5 given 2 data bytes gets
            // 3 bytes of 32 appended, while a BINARY field gets zeros.
            byte b = 0;
            switch (column.size()) {
                case Types.BIT:
                case Types.CHAR:
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.VARCHAR:
                case Types.BOOLEAN:
                case Types.DATE:
                case Types.TIME:
                    b = 32;
                    break;
                default:
            }
            for (int i = dataSize; i < targetSize; i++)
                target[targetOffset + i] = b;
        }
    }

    /**
     * A null defaultBytes means the default is an expression, so it is evaluated with value and
     * written like any data. Otherwise the precomputed bytes are copied, which requires
     * defaultBytes to hold at least size bytes.
     */
    protected final static void writeIntValue(byte[] target, int offset, int size, CsvColumn column, int value,
            String encoding) throws SQLException {
        if (column.defaultBytes == null)
            CsvColumn.writeValue(target, offset, size, column,
                                 ExprUtil.evaluate(column.defaultValue, value, encoding),
                                 encoding);
        else
            System.arraycopy(column.defaultBytes, 0,
                             target, offset, size);
    }


    /**
     * Returns the field bytes for one value, not yet padded or cut to the field width.
     */
    private final static byte[] convertToBytes(CsvColumn column, Object dataObject, String encoding) throws
            SQLException {
        byte[] bytes = null;
        if (dataObject == null) {
            bytes = createDefaultBytes(column);
            // Null numbers get the marker byte 0x50 in front of zeros, which isEmptyField
            // recognizes, so a stored zero is never read back as null.
            switch (column.size()) {
                case Types.INTEGER:
                case Types.FLOAT:
                case Types.DOUBLE:
                    bytes[0] = 0x50;
            }
        } else if (dataObject instanceof byte[])
            bytes = (byte[]) dataObject;
        else {
            switch (column.size()) {
                case Types.BIT:
                case Types.BOOLEAN:
                    // A boolean becomes one byte, 0x54 for true and 0x46 for false.
                    bytes = new byte[1];
                    if (DateUtil.toBoolean(dataObject)) {
                        bytes[0] = 0x54;
                    }
                    else
                        bytes[0] = 0x46;
                    break;
                case Types.LONGVARBINARY:
                case Types.LONGVARCHAR:
                    // Records that this column has held long data.
                    column.hasLongData = true;
                    bytes = DateUtil.toBytes(dataObject, encoding);
                    break;
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.CHAR:
                case Types.VARCHAR:
                    bytes = DateUtil.toBytes(dataObject, encoding);
                    break;
                case Types.NUMERIC:
                case Types.DECIMAL:
                    bytes = BytesCodec.toBytes(DateUtil.toDecimal(dataObject, column.getPrecision(), encoding),
                                               column.getScale());
                    // A null result from BytesCodec.toBytes means the decimal does not fit in
                    // getScale() bytes.
                    if (bytes == null)
                        throw SQLState.SQLException("Overflow Error: Can't set " +
                                              column.typeName + " with " +
                                              dataObject + "!", 139264);
                    break;
                case Types.INTEGER:
                    bytes = ByteUtil.toBytes(DateUtil.toInt(dataObject, encoding));
                    break;
                case Types.FLOAT:
                    bytes = ByteUtil.toBytes(Float.floatToIntBits(DateUtil.toFloat(dataObject, encoding)));
                    break;
                case Types.DOUBLE:
                    bytes = ByteUtil.toBytes(DateUtil.toDouble(dataObject, encoding));
                    break;
                case Types.DATE:
                    Date day = DateUtil.toDate(dataObject);
                    // Formatting uses the column's pattern and the platform default charset, not
                    // the encoding argument.
                    bytes = column.dateFormat.format(day).getBytes();
                    break;
                case Types.TIME:
                    Time time = DateUtil.toTime(dataObject);
                    bytes = column.dateFormat.format(time).getBytes();
                    break;
                case Types.TIMESTAMP:
                    Timestamp timestamp = DateUtil.toTimestamp(dataObject);
                    bytes = column.dateFormat.format(timestamp).getBytes();
                    break;
                // JAVA_OBJECT, BLOB and CLOB pass the constructor but reach this throw unless the
                // value is null or a byte array.
                default:
                    throw SQLState.SQLException(column.typeName +
                                          " has an unsupported SQL type.", 139264);
            }
        }
        return bytes;
    }

    /**
     * Tests whether the field holds only padding bytes.
     */
    protected final static boolean isEmptyField(byte[] data, int offset, int len, CsvColumn colInfo) {
        byte emptyChar = 0;
        switch (colInfo.size()) {
            case Types.BIT:
            case Types.CHAR:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.VARCHAR:
            case Types.BOOLEAN:
            case Types.DATE:
            case Types.TIME:
                emptyChar = 32;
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
            case Types.INTEGER:
            case Types.FLOAT:
            case Types.DOUBLE:
                // A numeric field is empty only when it starts with 0x50 and the rest is zero. The
                // bytes 50 00 00 00 read as null, while 00 00 00 00 is a stored zero and stays a
                // value.
                if (data[offset] == (byte) 0x50) {
                    for (int i = 1; i < len; i++)
                        if (data[i + offset] != emptyChar) {
                            return false;
                        }
                    return true;
                } else
                    return false;
            // Types not listed are never treated as empty.
            default:
                return false;
        }
        for (int i = 0; i < len; i++)
            if (data[i + offset] != emptyChar)
                return false;
        return true;
    }

    protected final static Object readValue(byte[] data, int offset, int len, CsvColumn colInfo, int type,
            String encoding) throws SQLException {
        // BINARY and CHAR fields come back as raw byte copies before the emptiness check, so they
        // are never null and keep their padding.
        if (colInfo.size() == Types.BINARY ||
            colInfo.size() == Types.CHAR)
            return ArrayUtil.subArray(data, offset, len);
        // A field holding only padding means null, which matches what createDefaultBytes writes.
        if (isEmptyField(data, offset, len, colInfo))
            return null;

        Object obj = null;

        switch (colInfo.size()) {
            case Types.BIT:
            case Types.BOOLEAN:
                // A field holding byte 32 reads as null. Otherwise the value is true only for
                // bytes 84, 89, 116 or 121, and any other byte reads as false.
                obj = data[offset] == 32 ? null
                        : ExprUtil.valueOf(data[offset] == 84 || data[offset] == 89
                                           || data[offset] == 116 || data[offset] == 121);
                break;
            case Types.VARBINARY:
                // Trailing zero padding from copyBytes is removed, along with any trailing zeros
                // that belonged to the value.
                obj = ArrayUtil.trimTrailing(data, offset, len, (byte) 0);
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                // Decimals are stored as text in the given encoding and are parsed with the column
                // precision.
                obj = DateUtil.toDecimal(BytesDecoder.decode(data, offset, len, encoding),
                                         colInfo.getPrecision(), encoding);
                break;
            case Types.INTEGER:
                obj = DateUtil.toInteger(ByteUtil.readInt(data, offset, len));
                break;
            case Types.FLOAT:
                obj = new Float(Float.intBitsToFloat(ByteUtil.readInt(data, offset, len)));
                break;
            case Types.DOUBLE:
                obj = DateUtil.toDoubleObject(ByteUtil.readDouble(data, offset, len));
                break;
            case Types.VARCHAR:
                // bit 1 of type keeps the raw bytes untrimmed
                if ( (type & 1) != 0)
                    return ArrayUtil.subArray(data, offset, len);
                // Trailing bytes of 32 added by copyBytes are trimmed.
                obj = ArrayUtil.trimTrailing(data, offset, len, (byte) 32);
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                // The shared ParsePosition must be reset before each parse, or a read would start
                // where the previous one stopped. The parse returns a java.util.Date, or null when
                // the text does not match the pattern.
                colInfo.parsePosition.setIndex(0);
                obj = colInfo.dateFormat.parse(BytesDecoder.decode(data, offset, len, encoding),
                                               colInfo.parsePosition);
                break;
            // Long types whose field is not empty reach this throw.
            default:
                throw SQLState.SQLException(colInfo.typeName +
                                      " has an unsupported SQL type.", 139264);
        }
        return obj;
    }

}
