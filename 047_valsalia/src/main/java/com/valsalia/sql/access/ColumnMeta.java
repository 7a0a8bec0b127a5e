/*
 * Translates between Access column type codes (the byte constants below) and JDBC type codes in
 * both directions, and wraps an AccessColumn as column metadata. readColumnDef decodes a stored
 * column definition into an AccessColumn, walking a byte cursor whose field layout depends on
 * whether the version is zero. writeColumnDef goes the other way: it rewrites a ColumnDefinition's
 * JDBC type, size, precision and scale to values Access can store, sets the Access code and flags
 * on the target, checks the size limit and then copies everything into the target.
 */
package com.valsalia.sql.access;

import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.RowSource;
import com.valsalia.sql.LobRequest;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Column instances.
 */
final class ColumnMeta extends LobRequest {

    /**
     * Column.
     */
    transient AccessColumn column;

    /**
     * Column flags.
     */
    protected int columnFlags;

    /**
     * Constructor.
     *
     * @param source Row source
     * @param position Column field position
     * @param descriptor Descriptor
     * @param column Describing column
     * @param name Column name
     */
    protected ColumnMeta(RowSource source, int position, com.valsalia.sql.common.QualifiedName descriptor,
            AccessColumn column, String name) {
        super(source, position, descriptor, column.precision, column.getName(name), column, name);
        // Kept so display size and copyFrom can defer to the wrapped column's values.
        this.column = column;
    }

    @Override
    public int getDisplaySize() {
        // MEMO is 12, the same value as Types.VARCHAR, so this branch applies to VARCHAR columns
        // with nonzero flags and halves their byte size into characters, e.g. 510 becomes 255,
        // undoing the doubling in writeColumnDef.
        if (getJdbcType() == MEMO && AccessPage.isNonZero(this.columnFlags))
            return getColumnSize() / 2;
        else if (this.column == null)
            return super.getDisplaySize();
        return this.column.getDisplaySize();
    }

    protected boolean isTextType() {
        // Compares with the JDBC VARCHAR code, not the Access VARCHAR code 10.
        return getJdbcType() == Types.VARCHAR;
    }

    /**
     * Save the information in a second column.
     * @param second Second column
     */
    @Override
    public void copyFrom(LobRequest second) {
        super.copyFrom(second);
        // The wrapped column is taken over only when the source is also a ColumnMeta; other
        // LobRequest sources leave it unchanged.
        if (second instanceof ColumnMeta)
            this.column = ((ColumnMeta)second).column;
    }

    /**
     * Access type to JDBC type.
     *
     * @param s Access type
     * @return JDBC type
     */
    protected static final int toJdbcType(byte s) {
        // Several Access binary codes collapse to VARBINARY, so this mapping cannot be reversed
        // exactly by fromJdbcType.
        switch (s) {
        case BIT:      return Types.BIT;
        case CURRENCY: return 1116;
        case SMALLINT: return Types.SMALLINT;
        case INTEGER:  return Types.INTEGER;
        case DATETIME: return 1112;
        case REAL:     return Types.REAL;
        case DOUBLE:   return Types.DOUBLE;
        case TIMESTAMP:
            return Types.TIMESTAMP;
        case VARBINARY: case BINARY_FIXED:
        case BINARY_VAR: case BINARY_LARGE:
        case BINARY_EXTRA: case BINARY_OTHER:
            return Types.VARBINARY;
        case VARCHAR:
            return Types.VARCHAR;
        case OLE_OBJECT: case LONG_BINARY:
            return 1114;
        case MEMO:
            return Types.LONGVARCHAR;
        case GUID:
            return 1117;
        case NUMERIC:
            return Types.NUMERIC;
        case DATETIME_SHORT:
            return 1118;
        case BIGINT:
            return Types.BIGINT;
        default:
            // Any code not listed, including 0 and values above 22, yields this sentinel rather
            // than an exception.
            return -80298029;
        }
    }

    /**
     * Translate JDBC type to Access.
     *
     * @param version MDB version
     * @param type JDBC type
     * @return Access type
     */
    protected static byte fromJdbcType(int version, int type) throws SQLException {
        // Unlike toJdbcType, an unsupported type throws here, so every accepted JDBC type gets a
        // storable Access code.
        switch (type) {
        case Types.BIT: case Types.BOOLEAN:
            return BIT;
        case Types.TINYINT: case Types.SMALLINT:
            return SMALLINT;
        case Types.BIGINT:
            // Before version 5 BIGINT has no native Access code and breaks out to the DOUBLE
            // return below; e.g. version 4 gives DOUBLE, version 5 gives BIGINT.
            if (version >= 5)
                return BIGINT;
            break;
        case Types.LONGVARBINARY: case 1114:
        case Types.JAVA_OBJECT: case Types.BLOB:
            return OLE_OBJECT;
        case Types.VARBINARY: case Types.BINARY:
            return VARBINARY;
        case Types.LONGVARCHAR: case 1132: case 1133:
        case Types.ARRAY: case Types.CLOB: case Types.SQLXML:
            return MEMO;
        case Types.CHAR: case Types.VARCHAR:
            return VARCHAR;
        case Types.NUMERIC: case Types.DECIMAL:
            // NUMERIC and DECIMAL always fall out of the switch to DOUBLE here, whatever the
            // version.
            break;
        case Types.INTEGER:
            return INTEGER;
        case Types.FLOAT: case Types.DOUBLE:
            return DOUBLE;
        case Types.REAL:
            return REAL;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            return TIMESTAMP;
        case 1112:
            return DATETIME;
        case 1117:
            return GUID;
        case 1118:
            return DATETIME_SHORT;
        default:
            throw com.valsalia.global.ConversionErrors.newException("kkd has an unsupported SQL " +
                "type:" + com.valsalia.sql.common.TypeUtil.typeName(type), 139264);
        }
        // Numeric types, and BIGINT before version 5, are stored as doubles
        return DOUBLE;
    }

    /**
     * Get whether a JDBC type contains long but variable length data.
     *
     * @param type JDBC type
     * @return Boolean whether the type contains long but variable
     *         length data.
     */
    protected static final boolean isLongType(int type) {
        return type == Types.LONGVARCHAR || type == 1114 || type == Types.LONGVARBINARY
            || type == 1132 || type == 1133 || type == Types.SQLXML || type == Types.ARRAY;
    }

    /**
     * Access storage codes as read from the first byte of a column definition in readColumnDef.
     */
    static final byte BIT = 1;
    static final byte CURRENCY = 2;
    static final byte SMALLINT = 3;
    static final byte INTEGER = 4;
    static final byte DATETIME = 5;
    static final byte REAL = 6;
    static final byte DOUBLE = 7;
    static final byte TIMESTAMP = 8;
    static final byte VARBINARY = 9;
    static final byte VARCHAR = 10;
    static final byte OLE_OBJECT = 11;
    static final byte MEMO = 12;
    static final byte BINARY_FIXED = 13;
    static final byte BINARY_VAR = 14;
    static final byte GUID = 15;
    static final byte NUMERIC = 16;
    static final byte LONG_BINARY = 17;
    static final byte DATETIME_SHORT = 18;
    static final byte BIGINT = 19;
    static final byte BINARY_LARGE = 20;
    static final byte BINARY_EXTRA = 21;
    static final byte BINARY_OTHER = 22;

    /**
     * Read a column definition from table definition data.
     */
    protected static void readColumnDef(int version, AccessColumn column, byte[] data,
            int pos) throws SQLException {
        // pos is a local cursor; each field read advances it by that field's byte width, so the
        // order of reads below must match the stored layout exactly.
        column.sqlType = data[pos++];
        column.setJdbcType(toJdbcType(column.sqlType));

        // Nonzero versions carry four extra bytes before the length that are skipped unread.
        if (AccessPage.isNonZero(version))
            pos += 4;
        // Only one byte is read as the length, then the cursor moves past two.
        column.length = com.valsalia.global.BigEndianWriter.toUnsigned(data[pos]);
        pos += 2;
        column.decimalDigits = com.valsalia.global.BigEndianWriter.readInt(data, pos, 2);
        pos += 2;

        // Column numbers and field positions
        column.ordinal = com.valsalia.global.BigEndianWriter.readInt(data, pos, 2);
        pos += 2;

        // The version-zero layout differs in the precision/scale block: two leading bytes are
        // skipped and six bytes are consumed in all, against four bytes for other versions.
        if (AccessPage.isZero(version)) {
            pos += 2;
            if (column.getJdbcType() == Types.NUMERIC) {
                column.setColumnSize(17);
                column.setScale(com.valsalia.global.BigEndianWriter.toUnsigned(
                    data[pos]));
                column.setColumnSize(com.valsalia.global.BigEndianWriter.toUnsigned(
                    data[pos + 1]));
            }
            pos += 2;
            pos += 2;
        } else {
            if (column.getJdbcType() == Types.NUMERIC) {
                column.setColumnSize(17);
                column.setPrecision(com.valsalia.global.BigEndianWriter.toUnsigned(
                    data[pos]));
                column.setScale(com.valsalia.global.BigEndianWriter.toUnsigned(
                    data[pos + 1]));
            }
            pos += 4;
        }

        // Column flags
        column.byteSize = data[pos];
        column.autoIncrement = (column.byteSize & 0x01) != 0;
        if (column.getJdbcType() == Types.INTEGER || column.getJdbcType() == 1118)
            column.setAutoGenerated((column.byteSize & 0x04) != 0);
        else if (column.getJdbcType() == 1117)
            column.setAutoGenerated((column.byteSize & 0x40) != 0);
        pos++;

        // Only nonzero versions store this extra flags byte plus four further bytes.
        if (AccessPage.isNonZero(version)) {
            column.readOnly = (data[pos] & 0x1) != 0;
            column.unique = (data[pos] & 0x20) != 0;
            pos += 1;
            pos += 4;
        }

        column.radix = com.valsalia.global.BigEndianWriter.readInt(data, pos, 2);
        pos += 2;

        // BIT columns report size 0 whatever the stored value, but the two size bytes are still
        // skipped so the cursor stays aligned.
        if (column.getJdbcType() == Types.BIT)
            column.setColumnSize(0);
        else
            column.setColumnSize(com.valsalia.global.BigEndianWriter.readInt(data,
                pos, 2));
        pos += 2;
        column.setNullability(1);
        // Long variable types (see isLongType) are marked nullable; all others are not.
        column.nullable = isLongType(column.getJdbcType());
    }

    /**
     * Fill an Access column definition from a column definition.
     */
    protected static void writeColumnDef(int version, AccessColumn target, ColumnDefinition column,
            String encoding) throws SQLException {
        // Types.OTHER is resolved by type name before the switch; an unknown name throws here
        // instead of reaching the OTHER case below.
        if (column.getJdbcType() == Types.OTHER) {
            if ("Currency".equalsIgnoreCase(column.getTypeName()))
                column.setJdbcType(1112);
            else if ("OLE".equalsIgnoreCase(column.getTypeName()))
                column.setJdbcType(1114);
            else if ("GUID".equalsIgnoreCase(column.getTypeName()))
                column.setJdbcType(1117);
            else
                throw com.valsalia.global.ConversionErrors.newException("Access driver don't know the " +
                        "SQL type " + column.getTypeName() + " of " + column.getName(),
                        139264);
        } else if (column.getJdbcType() == Types.NUMERIC ||
                column.getJdbcType() == Types.DECIMAL) {
            // A NUMERIC or DECIMAL without a positive precision is turned into DOUBLE first and so
            // takes the DOUBLE case, getting size 8.
            if (column.getPrecision() <= 0)
                column.setJdbcType(Types.DOUBLE);
        }
        switch (column.getJdbcType()) {
        case Types.BIT: case Types.BOOLEAN:
            column.setColumnSize(0);
            target.autoIncrement = false;
            target.sqlType = BIT;
            break;
        // Falls through into SMALLINT after rewriting the JDBC type, so these codes are stored as
        // two-byte SMALLINT.
        case Types.TINYINT: case 1115: case 1116:
            column.setJdbcType(Types.SMALLINT);
        case Types.SMALLINT:
            column.setColumnSize(2);
            target.sqlType = SMALLINT;
            target.autoIncrement = true;
            break;
        case Types.BIGINT:
            if (version >= 5) {
                column.setColumnSize(8);
                target.sqlType = BIGINT;
                target.autoIncrement = true;
                break;
            }
            // For versions below 5 BIGINT is rewritten to NUMERIC with precision 20 and falls
            // through; version 0 then stores it as DOUBLE, other versions as NUMERIC with size 17.
            column.setJdbcType(Types.NUMERIC);
            column.setPrecision(20);
        case Types.NUMERIC: case Types.DECIMAL:
            if (AccessPage.isZero(version)) {
                column.setColumnSize(8);
                target.sqlType = DOUBLE;
                target.autoIncrement = true;
                break;
            }

            // Precision is capped at 28 and scale clamped into 0..precision; e.g. precision 30 and
            // scale 35 become 28 and 28, and scale -1 becomes 0.
            column.setColumnSize(17);
            if (column.getPrecision() > 28)
                column.setPrecision(28);
            if (column.getScale() < 0)
                column.setScale(0);
            else if (column.getScale() > column.getPrecision())
                column.setScale(column.getPrecision());
            target.sqlType = NUMERIC;
            target.autoIncrement = true;
            break;
        // Rewritten to 1114 and falls through to the OLE_OBJECT storage below.
        case Types.OTHER: case 1113:
            column.setJdbcType(1114);
        case Types.LONGVARBINARY: case 1114:
        case Types.JAVA_OBJECT: case Types.BLOB:
            column.setColumnSize(0);
            target.sqlType = OLE_OBJECT;
            target.autoIncrement = false;
            target.nullable = true;
            break;
        case Types.VARBINARY: case Types.BINARY:
            target.sqlType = VARBINARY;
            target.autoIncrement = true;
            break;
        case Types.LONGVARCHAR: case 1132: case 1133:
        case Types.ARRAY: case Types.CLOB: case Types.SQLXML:
            column.setColumnSize(0);
            target.sqlType = MEMO;
            target.readOnly = true;
            target.autoIncrement = false;
            target.nullable = true;
            break;
        case Types.CHAR: case Types.VARCHAR:
            target.sqlType = VARCHAR;
            target.autoIncrement = false;
            target.readOnly = true;
            // For nonzero versions sizes are in bytes at two per character: 100 becomes 200, and
            // anything above 255, e.g. 300, becomes 510.
            if (AccessPage.isNonZero(version)) {
                // Unicode text takes two bytes per character
                if (column.getColumnSize() > 255) {
                    column.setColumnSize(510);
                    break;
                }
                column.setColumnSize(column.getColumnSize() << 1);
            }
            break;
        case Types.INTEGER:
            column.setColumnSize(4);
            target.sqlType = INTEGER;
            target.autoIncrement = true;
            break;
        case Types.FLOAT: case Types.DOUBLE:
            column.setColumnSize(8);
            target.sqlType = DOUBLE;
            target.autoIncrement = true;
            break;
        case Types.REAL:
            column.setColumnSize(4);
            target.sqlType = REAL;
            target.autoIncrement = true;
            break;
        case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
            column.setColumnSize(8);
            target.sqlType = TIMESTAMP;
            target.autoIncrement = true;
            break;
        case 1112:
            column.setColumnSize(8);
            column.setScale(4);
            target.sqlType = DATETIME;
            target.autoIncrement = true;
            break;
        case 1117:
            column.setColumnSize(16);
            target.sqlType = GUID;
            target.autoIncrement = true;
            break;
        case 1118:
            column.setColumnSize(4);
            target.sqlType = DATETIME_SHORT;
            target.autoIncrement = true;
            break;
        default:
            throw com.valsalia.global.ConversionErrors.newException(column.getName() + " " +
                    "has an unsupported SQL type:" + column.getTypeDescription(),
                    139264);
        }

        // Checked after the switch, so the normalised size is tested: a VARCHAR of 300 passes for
        // a nonzero version as 510, but for version 0 stays 300 and throws since it exceeds 255.
        int vchar_capacity = 255;
        if (AccessPage.isNonZero(version))
            vchar_capacity = 510;
        if (column.getColumnSize() > vchar_capacity) {
            throw com.valsalia.global.ConversionErrors.newException(column.getName() + " has a too long " +
                    "column size " + column.getColumnSize() + ".",
                    139264);
        }
        // Copying last lets the target receive the adjusted type, size, precision and scale; the
        // Object cast picks the setName overload taking Object at compile time.
        target.copyFrom(column);
        target.setName((Object) column.getName());
    }
}
