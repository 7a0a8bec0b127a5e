package com.valsalia.sql.access;

import com.valsalia.global.ByteArrays;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ColumnDefinition;

import java.sql.SQLException;
import java.sql.Types;

/**
 * One index of a table as a rowset reads through it, and the column definitions of a table
 * definition: the Jet type codes and their SQL types, and the bytes of a column's entry.
 */
class Index {
    /** SQL type of each Jet type code; Types.OTHER for codes this release doesn't read. */
    private static final int[] SQL_TYPES = new int[256];

    static {
        java.util.Arrays.fill(SQL_TYPES, Types.OTHER);
        SQL_TYPES[1] = Types.BIT;
        SQL_TYPES[2] = 1116;
        SQL_TYPES[3] = Types.SMALLINT;
        SQL_TYPES[4] = Types.INTEGER;
        SQL_TYPES[5] = 1112;
        SQL_TYPES[6] = Types.REAL;
        SQL_TYPES[7] = Types.DOUBLE;
        SQL_TYPES[8] = Types.TIMESTAMP;
        SQL_TYPES[9] = Types.VARBINARY;
        SQL_TYPES[10] = Types.VARCHAR;
        SQL_TYPES[11] = 1114;
        SQL_TYPES[12] = Types.LONGVARCHAR;
        SQL_TYPES[15] = 1117;
        SQL_TYPES[16] = Types.NUMERIC;
        SQL_TYPES[18] = 1118;
    }

    static int sqlType(int jetType) {
        return SQL_TYPES[jetType & 0xff];
    }

    /**
     * The Jet type code of an SQL type.
     */
    static int jetType(int sqlType) throws SQLException {
        switch (sqlType) {
            case Types.BOOLEAN:
                return 1;
            case Types.TINYINT:
                return 2;
            case Types.BIGINT:
                return 4;
            case Types.FLOAT:
                return 7;
            case Types.DATE:
            case Types.TIME:
                return 8;
            case Types.BINARY:
                return 9;
            case Types.CHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
                return 10;
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return 11;
            case Types.CLOB:
            case Types.NCLOB:
            case Types.LONGNVARCHAR:
                return 12;
            case Types.DECIMAL:
                return 16;
            default:
                for (int t = 1; t < SQL_TYPES.length; t++) {
                    if (SQL_TYPES[t] == sqlType) {
                        return t;
                    }
                }
                throw SQLState.SQLException("Acme Access doesn't support SQL type " + sqlType, 0x22000);
        }
    }

    /**
     * Reads the column entry at offset into column: 18 bytes for Jet 3, 25 for Jet 4.
     */
    static void readColumnDef(int format, ResultColumn column, byte[] data, int offset) {
        boolean jet3 = AccessBase.isJet3(format);
        int type = data[offset] & 0xff;
        column.nullable = (byte) type;
        column.setDataType(sqlType(type));
        int p = offset + (jet3 ? 1 : 5);
        column.columnIndex = ByteArrays.readInt(data, p, 2);
        column.radix = ByteArrays.readInt(data, p + 2, 2);
        column.sqlType = ByteArrays.readInt(data, p + 4, 2);
        p += 6;
        if (jet3) {
            p += 2;
        }
        if (type == 16) {
            column.precision = data[p] & 0xff;
            column.scale = data[p + 1] & 0xff;
        }
        p += 4;
        int flags = data[p] & 0xff;
        column.columnFlags = (byte) flags;
        column.writable = (flags & 0x01) != 0;
        column.setSerial((flags & 0x04) != 0);
        if (jet3) {
            p += 1;
        } else {
            int extra = data[p + 1] & 0xff;
            column.autoIncrement = (extra & 0x01) != 0;
            column.flagBit5 = (extra & 0x20) != 0;
            p += 6;
        }
        column.octetLength = ByteArrays.readInt(data, p, 2);
        column.setLength(ByteArrays.readInt(data, p + 2, 2));
        column.signed = type == 11 || type == 12;
    }

    /**
     * Makes rc the column a CREATE or ALTER TABLE declares, with the storage it takes in format.
     */
    static void defineColumn(int format, ResultColumn rc, ColumnDefinition def, String charset) throws SQLException {
        int type = jetType(def.sqlType);
        rc.setColumnName(def.getName());
        rc.nullable = (byte) type;
        rc.setDataType(sqlType(type));
        int length;
        switch (type) {
            case 1:
                length = 0;
                break;
            case 2:
                length = 1;
                break;
            case 3:
                length = 2;
                break;
            case 4:
            case 6:
            case 18:
                length = 4;
                break;
            case 5:
            case 7:
            case 8:
                length = 8;
                break;
            case 15:
                length = 16;
                break;
            case 16:
                length = 17;
                break;
            case 9:
            case 10: {
                int chars = def.length > 0 ? Math.min(def.length, 255) : 255;
                length = type == 10 && AccessBase.isJet4(format) ? chars * 2 : chars;
                break;
            }
            default:
                length = 0;
                break;
        }
        rc.setLength(length);
        rc.writable = type != 9 && type != 10 && type != 11 && type != 12;
        rc.signed = type == 11 || type == 12;
        rc.precision = type == 16 ? (def.precision > 0 ? def.precision : 18) : 0;
        rc.scale = type == 16 ? def.scale : 0;
        rc.setSerial(def.autoIncrement && type == 4);
        rc.setNullableFlag(def.nullable ? 1 : 0);
        rc.autoIncrement = type == 10 || type == 12;
        if (def.defaultValue != null) {
            rc.setDefault(def.defaultValue);
        }
    }
}
