/*
 * Describes one column of a DBF table: a one-byte field type code, plus length, decimal and flag
 * fields, alongside the SQL type data inherited from DbValue. mapDbfTypeToSql turns a stored type
 * code back into a java.sql.Types value or one of the driver's own codes such as 1112 or 1132.
 * defineColumn goes the other way: it normalises a requested DataType in place, chooses the type
 * code and storage width, then copies the result and the encoded column name into the column.
 * copyFrom carries values from one column description to another.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;
import com.dorlafen.sql.DbValue;
import com.valsalia.sql.DataType;

import java.sql.SQLException;
import java.sql.Types;

class DbfColumn extends DbValue {
    /**
     * Encoded text of the column's expression; while it is null, writeValue does not register the
     * column under an expression name.
     */
    byte[] expressionBytes = null;
    int fieldOffset;
    int fieldIndex;

    byte typeCode;
    long fieldLength;
    short decimalCount;
    boolean nullable;
    boolean unsigned;
    boolean numericFlag;

    /**
     * After the inherited write, also puts this column into the map under its decoded expression,
     * so the entry can be found by that name; skipped when there are no expression bytes.
     */
    public void writeValue(ObjectHashMap set, String encoding) {
        super.writeValue(set, encoding);
        if (expressionBytes != null)
            set.put(getExpression(encoding), this);
    }

    public String getExpression(String encoding) {
        if (expressionBytes != null)
            return StringUtil.newString(expressionBytes, encoding);
        return null;
    }

    public boolean isReadOnly() {
        return nullable;
    }

    /**
     * Passes the first argument to setCachedHash and keeps the second as fieldIndex; no type code,
     * length or flag is set here.
     */
    protected DbfColumn(int precision, int type) {
        this.setCachedHash(precision);
        this.fieldIndex = type;
    }

    /**
     * Copies the inherited values, then the DBF-specific fields only when the source is itself a
     * DbfColumn. fieldOffset and fieldIndex are never copied, and expressionBytes ends up
     * referring to the same array as the source's.
     */
    public void copyFrom(DbValue info) {
        super.copyFrom(info);

        if (info instanceof DbfColumn) {
            this.expressionBytes = ((DbfColumn) info).expressionBytes;
            this.typeCode = ((DbfColumn) info).typeCode;
            this.fieldLength = ((DbfColumn) info).fieldLength;
            this.decimalCount = ((DbfColumn) info).decimalCount;
            this.nullable = ((DbfColumn) info).nullable;
            this.unsigned = ((DbfColumn) info).unsigned;
            this.numericFlag = ((DbfColumn) info).numericFlag;
        }
    }

    /**
     * count() holds the SQL type. Numeric and decimal columns report one extra character, so
     * precision 10 gives a size of 11; every other type returns its precision unchanged.
     */
    public int getColumnSize() {
        switch (this.count()) {
            case Types.NUMERIC:
            case Types.DECIMAL:
                return this.getPrecision() + 1;
            default:
                return this.getPrecision();
        }
    }

    /**
     * Maps a stored DBF type code to an SQL type; where both cases of a letter are listed they
     * share a result. nullable and languageDriver only affect 'B', 'C' and 'V'.
     */
    protected static final int mapDbfTypeToSql(byte typeCode, boolean nullable, short languageDriver) {
        switch (typeCode) {
            case '+':
            case 'I':
                return Types.INTEGER;
            case '0':
                return Types.LONGVARBINARY;
            case '1':
                return Types.VARBINARY;
            case '2':
                return Types.BINARY;
            case '@':
            case 'T':
                return Types.TIMESTAMP;
            case 'A':
                return Types.ARRAY;
            case 'B':
                // 'B' reads as a double only when nullable is false and languageDriver is not 139;
                // otherwise it is treated as long binary data.
                return !nullable && languageDriver != 139 ? Types.DOUBLE : Types.LONGVARBINARY;
            case 'C':
            case 'c':
                switch (languageDriver) {
                    case 0x32:
                        return Types.CHAR;
                    default:
                        return Types.VARCHAR;
                }
            case 'D':
            case 'd':
                return Types.DATE;
            case 'F':
            case 'N':
            case 'f':
            case 'n':
                return Types.NUMERIC;
            case 'G':
                return Types.JAVA_OBJECT;
            case 'J':
                return 1132;
            case 'L':
            case 'l':
                return Types.BIT;
            case 'M':
                return Types.LONGVARCHAR;
            case 'O':
                return Types.DOUBLE;
            case 'P':
                return 1113;
            case 'Q':
                return Types.VARBINARY;
            case 'V':
                switch (languageDriver) {
                    case 0x32:
                        return Types.VARCHAR;
                    default:
                        return Types.LONGVARCHAR;
                }
            case 'W':
                return Types.BLOB;
            case 'X':
                return Types.SQLXML;
            case 'Y':
                return 1112;
            case 'j':
                return 1133;
        }
        // Unknown type code
        return -80298029;
    }

    /**
     * Rewrites source in place, so callers see the adjusted type, precision, scale and radix
     * afterwards. The OTHER and NUMERIC checks and the first switch reduce the requested type to
     * one the second switch handles, and the second switch then fixes the stored width and type
     * code. An unmatched type, or an OTHER type whose raw name is neither Currency nor Graphics,
     * raises an SQLException with code 139264.
     */
    protected static void defineColumn(DbfColumn column, DataType source, boolean fd, boolean useSmallField,
                                       boolean toggleMemo, boolean preserveName, String encoding)
            throws SQLException {
        if (source.count() == Types.OTHER) {
            if ("Currency".equalsIgnoreCase(source.getRawTypeName()))
                source.setType(1112);
            else if ("Graphics".equalsIgnoreCase(source.getRawTypeName()))
                source.setType(1113);
            else
                throw SqlErrors.createSqlException(
                        "DBF driver don't know the SQL type " + source.getRawTypeName() + " of "
                                + source.getColumnLabel(),
                        139264);
        }
        // A numeric type without a size is stored as a double
        else if (source.count() == Types.NUMERIC || source.count() == Types.DECIMAL) {
            // Only a non-positive scale triggers this. For example, DECIMAL with scale 0 becomes
            // DOUBLE and later ends up as an 8-byte 'B' field, or as 'O' with fd.
            if (source.getScale() <= 0) {
                source.setType(Types.DOUBLE);
            }
        }
        // First pass: widens types the DBF format has no field for. Small integers fall through on
        // purpose, so they get the same handling as INTEGER.
        switch (source.count()) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case 1115:
            case 1116:
                source.setType(Types.INTEGER);
                // falls through
            case Types.INTEGER:
                // Without fd but with toggleMemo, integers become an 11-wide numeric field instead
                // of a 4-byte 'I' field. Radix is left as it was, so with a radix of 0 the second
                // switch gives width 11.
                if(!fd && toggleMemo) {
                    source.setType(Types.NUMERIC);
                    source.setPrecision(11);
                    source.setScale(11);
                }
                break;
            case Types.BIGINT:
                // BIGINT becomes a 20-wide numeric, which is the largest width the NUMERIC case
                // keeps.
                source.setType(Types.NUMERIC);
                source.setPrecision(20);
                source.setScale(20);
                break;
            case Types.TIME:
                source.setType(Types.TIMESTAMP);
                break;
            case 1114:
            case 1117:
            case 1118:
                source.setType(Types.BLOB);
                break;
        }
        // Second pass: works on the type produced above, so the two switches must run in this
        // order. Each case sets the width through setPrecision and picks the type code.
        // numericFlag is set for every code except 'L', 'C', 'N', 'F', 'D' and the fd double
        // stored as 'O'.
        switch (source.count()) {
            case Types.BIT:
            case Types.BOOLEAN:
                source.setPrecision(1);
                column.typeCode = 'L';
                break;
            case Types.LONGVARBINARY: {
                // Memo-style fields get a width of 4 when useSmallField is set and 10 otherwise;
                // the same rule repeats for text memos, pictures and general objects.
                if (useSmallField)
                    source.setPrecision(4);
                else
                    source.setPrecision(10);
                if (fd)
                    column.typeCode = 'B';
                else
                    column.typeCode = '0';
                column.numericFlag = true;
                break;
            }
            case Types.VARBINARY: {
                if (source.getPrecision() > 255)
                    source.setPrecision(255);
                column.typeCode = '1';
                column.numericFlag = true;
                break;
            }
            case Types.BINARY: {
                if (source.getPrecision() > 255)
                    source.setPrecision(255);
                column.typeCode = '2';
                column.numericFlag = true;
                break;
            }
            case Types.LONGVARCHAR:
            case Types.CLOB: {
                if (useSmallField)
                    source.setPrecision(4);
                else
                    source.setPrecision(10);
                column.typeCode = 'M';
                column.numericFlag = true;
                break;
            }
            case Types.CHAR:
            case Types.VARCHAR: {
                // Text longer than 255 is cut to 255, or to 1024 when toggleMemo is set. A
                // VARCHAR(2000) becomes 1024 wide with toggleMemo and 255 without, and anything up
                // to 255 is left alone.
                if (source.getPrecision() > 255) {
                    if (toggleMemo) {
                        if (source.getPrecision() > 1024)
                            source.setPrecision(1024);
                    } else
                        source.setPrecision(255);
                }
                column.typeCode = 'C';
                break;
            }
            case Types.NUMERIC:
            case Types.DECIMAL: {
                // Scale supplies the width and radix the decimal count. With no decimals the width
                // is the scale itself. Otherwise radix is clamped to scale and one character is
                // added for the point, so scale 10 with radix 2 gives width 11.
                if (source.getRadix() <= 0) {
                    source.setRadix(0);
                    source.setPrecision(source.getScale());
                } else {
                    if (source.getRadix() > source.getScale())
                        source.setRadix(source.getScale());
                    // +1 is for the decimal point.
                    source.setPrecision(source.getScale() + 1);
                }
                // Widths above 20 are capped: scale becomes 20 without decimals or 19 with them,
                // and radix is clamped again. Scale 25 with radix 3 gives width 26, which is then
                // cut to width 20, scale 19, radix 3.
                if (source.getPrecision() > 20) {
                    source.setPrecision(20);
                    if (source.getRadix() == 0)
                        source.setScale(20);
                    else
                        source.setScale(19);
                    if (source.getRadix() > source.getScale())
                        source.setRadix(source.getScale());
                }
                column.typeCode = (source.count() == Types.NUMERIC) ? (byte) 'N' : (byte) 'F';
                break;
            }
            case Types.INTEGER: {
                source.setPrecision(4);
                column.typeCode = 'I';
                column.numericFlag = true;
                break;
            }
            // With fd, a double keeps 8 bytes as 'O'. Without fd it falls through FLOAT into REAL
            // and ends as an 8-byte 'B' field.
            case Types.DOUBLE:
                if (fd) {
                    source.setPrecision(8);
                    column.typeCode = 'O';
                    break;
                }
                // falls through
            case Types.FLOAT:
                // With fd, a float is stored as numeric 'F' with width 10, scale 9 and 3 decimals
                // instead of as a binary field.
                if (fd) {
                    source.setType(Types.NUMERIC);
                    column.typeCode = 'F';
                    source.setPrecision(10);
                    source.setScale(9);
                    source.setRadix(3);
                    break;
                }
                // falls through
            case Types.REAL:
                source.setPrecision(8);
                if (fd)
                    column.typeCode = 'O';
                else
                    column.typeCode = 'B';
                column.numericFlag = true;
                // Only radix values from 0 to 18 are copied onto the column itself; any other
                // value leaves the column's radix untouched.
                if (source.getRadix() >= 0 && source.getRadix() <= 18)
                    column.setRadix(source.getRadix());
                break;
            case Types.DATE: {
                source.setPrecision(8);
                column.typeCode = 'D';
                break;
            }
            case Types.TIMESTAMP: {
                source.setPrecision(8);
                if (fd)
                    column.typeCode = '@';
                else
                    column.typeCode = 'T';
                column.numericFlag = true;
                break;
            }
            case 1112: {
                source.setPrecision(8);
                source.setRadix(4);
                column.typeCode = 'Y';
                column.numericFlag = true;
                break;
            }
            case 1113: {
                if (useSmallField)
                    source.setPrecision(4);
                else
                    source.setPrecision(10);
                column.typeCode = 'P';
                column.numericFlag = true;
                break;
            }
            case 1132:
            case 1133:
            case 1134: {
                source.setPrecision(4);
                // Only 1133 maps to the lower-case 'j'; 1132 and 1134 share 'J'.
                column.typeCode = (source.count() == 1133) ? (byte) 'j' : (byte) 'J';
                column.numericFlag = true;
                break;
            }
            case Types.JAVA_OBJECT:
            case Types.BLOB: {
                if (useSmallField)
                    source.setPrecision(4);
                else
                    source.setPrecision(10);
                column.typeCode = 'G';
                column.numericFlag = true;
                break;
            }
            case Types.ARRAY: {
                source.setPrecision(4);
                column.typeCode = 'A';
                column.numericFlag = true;
                break;
            }
            case Types.SQLXML: {
                source.setPrecision(4);
                column.typeCode = 'X';
                column.numericFlag = true;
                break;
            }
            default: // Unsupported types that a dbf can't handle
                throw SqlErrors.createSqlException(source.getColumnLabel() + " has an unsupported SQL type:"
                        + source.getTypeDeclaration(), 139264);
        }

        // Runs after the type code and flags are chosen and copies the adjusted type, width, scale
        // and radix across.
        column.copyFrom(source);

        String label = source.getColumnLabel();
        // Names are upper-cased unless preserveName is set, then encoded with the given charset
        // and stored as the column's value.
        if (!preserveName)
            label = label.toUpperCase();

        column.setValue(StringUtil.getBytes(label,encoding));

    }
}
