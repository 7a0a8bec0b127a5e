/*
 * Translates between the one-byte column type codes of the database file and JDBC type codes. It
 * reads a column descriptor out of a raw record buffer, and normalizes a requested ColumnRef
 * before it is applied to a Column. Most layout and size choices branch on the file version
 * through AccessPage.isZero and isNonZero, while BIGINT support is gated on version 5 or higher.
 * readColumnDef and applyColumnDef both keep the type code in Column.precision, which toJdbcType
 * and toInternalType convert in either direction. As a ResultColumn, the class also reports
 * precision in characters rather than bytes for VARCHAR in non-zero versions.
 */
package com.valsalia.sql.access;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.SqlException;
import com.valsalia.expr.Operand;
import com.valsalia.sql.ColumnRef;
import com.valsalia.sql.ResultColumn;
import com.valsalia.sql.StatementResource;

import java.sql.SQLException;
import java.sql.Types;

final class AccessColumn extends ResultColumn
{

    /**
     * File version read by getPrecision; when AccessPage.isNonZero reports it as non-zero, a
     * VARCHAR size is taken as two bytes per character.
     */
    protected int fileVersion;

    /**
     * Type codes 1 to 22 as held in column descriptors; readColumnDef and applyColumnDef keep them
     * in Column.precision, and toJdbcType and toInternalType map them to and from JDBC types.
     */
    static final byte typeBoolean = 1;

    static final byte typeByte = 2;

    static final byte typeInt16 = 3;

    static final byte typeInt32 = 4;

    static final byte typeCurrency = 5;

    static final byte typeSingle = 6;

    static final byte typeDouble = 7;

    static final byte typeDateTime = 8;

    static final byte typeBinary = 9;

    static final byte typeText = 10;

    static final byte typeOle = 11;

    static final byte typeMemo = 12;

    static final byte typeRawBinary = 13;

    static final byte typeLongBinary = 14;

    static final byte typeGuid = 15;

    static final byte typeNumeric = 16;

    static final byte typeHyperlink = 17;

    static final byte typeMemoText = 18;

    static final byte typeBigInt = 19;

    static final byte typeVarBinaryExt = 20;

    static final byte typeSmallBinary = 21;

    static final byte typeTinyBinary = 22;

    protected AccessColumn(StatementResource statement, Operand table, int ordinal, ColumnRef columnRef, String alias) throws SQLException {
        // ResultColumn receives both the definition that columnRef.lookup resolves for the alias
        // and the columnRef itself.
        super(statement, table, ordinal, columnRef.lookup(alias), columnRef, alias);
    }

    public int getPrecision( ){
        // Type 12 is Types.VARCHAR; for a non-zero version its size counts bytes at two per
        // character, so a size of 510 reports a precision of 255. Other columns use the base
        // column's precision when there is one, else the ResultColumn default.
        if (getType() == 12 && AccessPage.isNonZero(fileVersion)){
            return getSize() / 2;
        }
        else{
            if (getBaseColumn()==null){
                return super.getPrecision();
            }
            else{
                return getBaseColumn().getPrecision();
            }
        }
    }

    protected boolean isVarchar(){
        return getType() == Types.VARCHAR;
    }

    /**
     * Translates a Jet internal type into a JDBC type
     * 
     * @param jetType
     *            Jet SQL Type
     * @return JDBC Type
     */
    protected static final int toJdbcType(byte jetType){
        // The mapping loses detail: six binary codes collapse to VARBINARY and OLE and hyperlink
        // share one code, so typeSmallBinary (21) goes to VARBINARY, which toInternalType turns
        // into typeBinary (9). Codes with no case, such as 0 or 23, return a fixed negative value
        // instead of throwing.
        switch (jetType){
            case AccessColumn.typeBoolean:
                return Types.BIT;
            case AccessColumn.typeByte:
                return 1116;
            case AccessColumn.typeInt16:
                return Types.SMALLINT;
            case AccessColumn.typeInt32:
                return Types.INTEGER;
            case AccessColumn.typeCurrency:
                return 1112;
            case AccessColumn.typeSingle:
                return Types.REAL;
            case AccessColumn.typeDouble:
                return Types.DOUBLE;
            case AccessColumn.typeDateTime:
                return Types.TIMESTAMP;
            case AccessColumn.typeBinary:
            case AccessColumn.typeRawBinary:
            case AccessColumn.typeLongBinary:
            case AccessColumn.typeVarBinaryExt:
            case AccessColumn.typeSmallBinary:
            case AccessColumn.typeTinyBinary:
                return Types.VARBINARY;
            case AccessColumn.typeText:
                return Types.VARCHAR;
            case AccessColumn.typeOle:
            case AccessColumn.typeHyperlink:
                return 1114;
            case AccessColumn.typeMemo:
                return Types.LONGVARCHAR;
            case AccessColumn.typeGuid:
                return 1117;
            case AccessColumn.typeNumeric:
                return Types.NUMERIC;
            case AccessColumn.typeMemoText:
                return 1118;
            case AccessColumn.typeBigInt:
                return Types.BIGINT;
            default:
                return -80298029;

        }
    }

    /**
     * Translates a JDBC type into a Jet internal type
     * 
     * @param jdbcType
     *            JDBC type
     * @return Jet SQL type
     */
    protected static byte toInternalType(int fileVersion, int jdbcType) throws SQLException
    {
        // TINYINT widens to Int16, FLOAT joins DOUBLE, and all three date/time types share
        // DateTime. BIGINT gets its own code only when fileVersion is 5 or more; otherwise it
        // breaks out of the switch, as NUMERIC and DECIMAL always do, and falls back to typeDouble
        // below. A JDBC type with no case throws SqlException.
        switch (jdbcType)
        {
        case Types.BIT:
        case Types.BOOLEAN:
            return typeBoolean;
        case Types.TINYINT:
        case Types.SMALLINT:
            return typeInt16;
        case Types.BIGINT:
            if (fileVersion >= 5)
            {
                return typeBigInt;
            }
            break;
        case Types.LONGVARBINARY:
        case 1114:
        case Types.JAVA_OBJECT:
        case Types.BLOB:
            return typeOle;
        case Types.VARBINARY:
        case Types.BINARY:
            return typeBinary;
        case Types.LONGVARCHAR:
        case 1132:
        case 1133:
        case Types.ARRAY:
        case Types.CLOB:
        case 2009:
            return typeMemo;
        case Types.CHAR:
        case Types.VARCHAR:
            return typeText;
        case Types.NUMERIC:
        case Types.DECIMAL:
            break;
        case Types.INTEGER:
            return typeInt32;
        case Types.FLOAT:
        case Types.DOUBLE:
            return typeDouble;
        case Types.REAL:
            return typeSingle;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            return typeDateTime;
        case 1112:
            return typeCurrency;
        case 1117:
            return typeGuid;
        case 1118:
            return typeMemoText;
        default:
            throw SqlException.create("kkd has an unsupported SQL type:" + ColumnRef.sqlTypeName(jdbcType), 139264);
        }
        // Reached only by BIGINT with fileVersion below 5 and by NUMERIC or DECIMAL.
        return typeDouble;
    }

    protected static void readColumnDef(int version, Column column, byte[] recordBuffer, int offset) throws SQLException{

        // The descriptor opens with the type code, kept raw in column.precision and mapped to a
        // JDBC type at once so later steps can branch on getSqlType. The offset is local and not
        // returned: a zero version consumes 18 bytes and a non-zero version 25, which callers have
        // to step over themselves.
        column.precision = recordBuffer[offset];
        offset++;
        column.setSqlType(toJdbcType(column.precision));
        if (AccessPage.isNonZero(version))
        {
            offset += 4;
        }
        // The column number is one unsigned byte inside a two-byte slot.
        column.setColumnNumber(ByteUtil.toUnsigned(recordBuffer[offset]));
        offset += 2;

        column.varIndex = ByteUtil.toInt(recordBuffer, offset, 2);
        offset += 2;
        column.position = ByteUtil.toInt(recordBuffer, offset, 2);
        offset += 2;
        if (AccessPage.isZero(version))
        {
            // In zero versions, after two skipped bytes, NUMERIC stores scale first and precision
            // second, the reverse of the non-zero layout; four more bytes follow.
            offset += 2;
            if (column.getSqlType() == Types.NUMERIC)
            {
                column.setLength(17);
                column.setScale(ByteUtil.toUnsigned(recordBuffer[offset]));
                column.setNumericPrecision(ByteUtil.toUnsigned(recordBuffer[offset+1]));
            }
            offset += 2;
            offset += 2;
        }
        else // JET4
        {
            // Non-zero versions hold NUMERIC precision then scale in a four-byte block, which
            // other types skip unread.
            if (column.getSqlType() == Types.NUMERIC)
            {
                column.setLength(17);
                column.setNumericPrecision(ByteUtil.toUnsigned(recordBuffer[offset]));
                column.setScale(ByteUtil.toUnsigned(recordBuffer[offset+1]));
            }
            offset += 4;
        }
        // Bit 0x01 marks a fixed-width column. The auto-increment bit depends on type: 0x04 for
        // INTEGER and code 1118, 0x40 for code 1117; other types leave auto-increment as it was.
        column.flags = recordBuffer[offset];
        column.fixedWidth = (column.flags & 0x01) != 0;
        if (column.getSqlType() != Types.INTEGER && column.getSqlType() != 1118)
        {
            if (column.getSqlType() == 1117)
                column.setAutoIncrement((column.flags & 0x40) != 0);
        }
        else
        {
            column.setAutoIncrement((column.flags & 0x4) != 0);
        }
        offset++;

        if (AccessPage.isNonZero(version))
        {
            // Non-zero versions add a second flags byte, bit 0x01 for read-only and bit 0x20 for
            // deleted, followed by four skipped bytes.
            column.readOnly = (recordBuffer[offset] & 1) != 0;
            column.deleted = (recordBuffer[offset] & 0x20) != 0;
            offset++;
            offset += 4;
        }
        column.fixedOffset= ByteUtil.toInt ( recordBuffer, offset, 2 );
        offset += 2;

        // BIT columns get length 0 whatever the stored value, though its two bytes are still
        // consumed.
        if (column.getSqlType() == Types.BIT)
            column.setLength(0);
        else
            column.setLength( ByteUtil.toInt(recordBuffer, offset, 2));
        offset += 2;
        // Every column read here is reported nullable (1), regardless of its flags.
        column.setNullable(1);
    }

    protected static void applyColumnDef(int version, Column column, ColumnRef dt, String columnName) throws SQLException
    {
        // Types.OTHER is resolved by type name, case-insensitively: Currency, OLE and GUID become
        // codes 1112, 1114 and 1117, and any other name throws. NUMERIC or DECIMAL with precision
        // zero or less is downgraded to DOUBLE first, so it gets an 8-byte double rather than a
        // 17-byte numeric.
        if (dt.getSqlType() == Types.OTHER)
        {
       if ("Currency".equalsIgnoreCase(dt.getTypeName()))
       {
                dt.setSqlType(1112);
            }
            else if ("OLE".equalsIgnoreCase(dt.getTypeName()))
            {
                dt.setSqlType(1114);
            }
            else if ("GUID".equalsIgnoreCase(dt.getTypeName()))
            {
                dt.setSqlType(1117);
            }
            else
            {
                throw SqlException.create("Access driver don't know the SQL type " + dt.getTypeName() + " of " + dt.getName(), 139264);
            }
        }
        else if ((dt.getSqlType() == Types.NUMERIC || dt.getSqlType() == Types.DECIMAL) && dt.getNumericPrecision() <= 0)
        {
            dt.setSqlType(Types.DOUBLE);
        }
        switch (dt.getSqlType())
        {
        case Types.BIT:
        case Types.BOOLEAN:
            dt.setLength(0);
            column.fixedWidth = false;
            column.precision = typeBoolean;
            break;
        case Types.TINYINT:
        case 1115:
        case 1116:
            // TINYINT and codes 1115 and 1116 are rewritten to SMALLINT and fall into its case, so
            // they become two-byte Int16.
            dt.setSqlType(Types.SMALLINT);
        case Types.SMALLINT:
            dt.setLength(2);
            column.precision = typeInt16;
            column.fixedWidth = true;
            break;
        case Types.BIGINT:
            // Versions 5 and up keep BIGINT as an 8-byte value; older versions rewrite it as
            // NUMERIC with precision 20 and fall into the NUMERIC case.
            if (version >= 5)
            {
                dt.setLength(8);
                column.precision = typeBigInt;
                column.fixedWidth = true;
                break;
            }
            dt.setSqlType(Types.NUMERIC);
            dt.setNumericPrecision(20);
        case Types.NUMERIC:
        case Types.DECIMAL:
            // Zero versions become 8-byte doubles here, including a rewritten BIGINT.
            if (AccessPage.isZero(version))
            {
                dt.setLength(8);
                column.precision = typeDouble;
                column.fixedWidth = true;
                break;
            }
            // Non-zero versions use 17 bytes, cap precision at 28 and clamp scale to 0 through
            // precision: precision 30 with scale 35 becomes 28 and 28, and scale -2 becomes 0.
            dt.setLength(17);
            if (dt.getNumericPrecision()>28)
                dt.setNumericPrecision(28);
            if (dt.getScale()<0)
                dt.setScale(0);
            else
                if (dt.getScale()>dt.getNumericPrecision())
                    dt.setScale(dt.getNumericPrecision());
            column.precision = typeNumeric;
            column.fixedWidth = true;
            break;
        case Types.OTHER:
        case 1113:
            // Code 1113 is rewritten to 1114 and falls into the OLE group, which has length 0.
            dt.setSqlType(1114);
        case Types.LONGVARBINARY:
        case 1114:
        case Types.JAVA_OBJECT:
        case Types.BLOB:
            dt.setLength(0);
            column.precision = typeOle;
            column.fixedWidth = false;
            break;
        case Types.VARBINARY:
        case Types.BINARY:
            // Binary columns keep the length dt already has; only the size limit below checks it.
            column.precision = typeBinary;
            column.fixedWidth = true;
            break;
        case Types.LONGVARCHAR:
        case 1132:
        case 1133:
        case Types.ARRAY:
        case Types.CLOB:
        case 2009:
            dt.setLength(0);
            column.precision = typeMemo;
            column.readOnly = true;
            column.fixedWidth = false;
            break;
        case Types.CHAR:
        case Types.VARCHAR:
            column.precision = typeText;
            column.fixedWidth = false;
            column.readOnly = true;
            // For a non-zero version the character length becomes a byte length capped at 510: 100
            // becomes 200, and 255 or 300 become 510. Zero versions keep the length, so text over
            // 255 is rejected below.
            if (AccessPage.isNonZero(version))
            {
                // Unicode text takes two bytes per character
                if (dt.getLength() > 255)
                {
                    dt.setLength(510);
                }
                else
                {
                    dt.setLength(dt.getLength() << 1);
                }
            }
            break;
        case Types.INTEGER:
            dt.setLength(4);
            column.precision = typeInt32;
            column.fixedWidth = true;
            break;
        case Types.FLOAT:
        case Types.DOUBLE:
            dt.setLength(8);
            column.precision = typeDouble;
            column.fixedWidth = true;
            break;
        case Types.REAL:
            dt.setLength(4);
            column.precision = typeSingle;
            column.fixedWidth = true;
            break;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            dt.setLength(8);
            column.precision = typeDateTime;
            column.fixedWidth = true;
            break;
        case 1112:
            dt.setLength(8);
            dt.setScale(4);
            column.precision = typeCurrency;
            column.fixedWidth = true;
            break;
        case 1117:
            dt.setLength(16);
            column.precision = typeGuid;
            column.fixedWidth = true;
            break;
        case 1118:
            dt.setLength(4);
            column.precision = typeMemoText;
            column.fixedWidth = true;
            break;
        default:
            throw SqlException.create(dt.getName() + " has an unsupported SQL type:" + dt.getSqlTypeName(), 139264);

        }
        // The limit runs after the switch so it covers every case: 255 bytes for a zero version,
        // 510 otherwise. A zero-version VARCHAR(300) or a non-zero VARBINARY(600) throws here,
        // after column.precision and fixedWidth have been set.
        int maxColumnSize = 255;
       if (AccessPage.isNonZero(version))
       	maxColumnSize = 510;
       if (dt.getLength() > maxColumnSize)
            throw SqlException.create(dt.getName() + " has a too long column size " + dt.getLength() + ".", 139264);
        // dt is applied to the column only once its length has passed the limit.
        column.apply(dt);
        column.setName(dt.getName());
    }

}
