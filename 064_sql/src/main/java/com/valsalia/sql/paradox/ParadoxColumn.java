/*
 * Translates between Paradox field type codes and JDBC SQL types for table columns. toSqlType and
 * setColumnType turn a field type read from a table into SQL type, precision, scale, LOB and
 * nullability settings on a ParadoxField. mapSqlColumn goes the other way: it normalizes a
 * requested ColumnDefinition to a supported SQL type and size, then copies it into the field along
 * with the encoded column name. Each column keeps its ParadoxField in `table`, and clone and
 * copyColumn carry that reference across.
 */
package com.valsalia.sql.paradox;

import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.common.NamedTable;
import com.valsalia.sql.common.TypeNames;
import com.valsalia.util.SqlErrors;
import com.valsalia.util.StringCodec;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Paradox column descriptor.
 */
final class ParadoxColumn extends ColumnInfo {

    /**
     * save a reference to the field descriptor
     */
    transient ParadoxField table;

    /**
     * Field type codes held in ParadoxField.type; toSqlType and mapSqlColumn translate them to and
     * from SQL types.
     */
    static final byte TYPE_ALPHA = 1;

    static final byte TYPE_DATE = 2;

    static final byte TYPE_SHORT = 3;

    static final byte TYPE_LONG = 4;

    static final byte TYPE_CURRENCY = 5;

    static final byte TYPE_NUMBER = 6;

    static final byte TYPE_LOGICAL = 9;

    static final byte TYPE_MEMO = 12;

    static final byte TYPE_BLOB = 13;

    static final byte TYPE_FORMATTED_MEMO = 14;

    static final byte TYPE_OLE = 15;

    static final byte TYPE_GRAPHIC = 16;

    static final byte TYPE_TIME = 20;

    static final byte TYPE_TIMESTAMP = 21;

    static final byte TYPE_AUTOINC = 22;

    static final byte TYPE_BCD = 23;

    static final byte TYPE_BYTES = 24;

    /**
     * Constructor used by field descriptor
     * @param tableMeta
     * @param colno
     * @param s
     * @param table
     * @param encoding
     */
    protected ParadoxColumn(NamedTable tableMeta, int colno, NamedTable s,
                            ParadoxField table, String encoding) {
        // The column size comes from the field, and the label is the field's raw name bytes
        // decoded with the given encoding.
        super(tableMeta, colno, s, // ColumnBase
              table.getSize(),
              StringCodec.decode(table.name, encoding), // label
              table, // reader
              encoding);
        this.table = table;
    }

    private ParadoxColumn() {}

    public Object clone() {
        // The clone shares the same ParadoxField object through copyColumn.
        ParadoxColumn clone = new ParadoxColumn();
        clone.copyColumn(this);
        return clone;
    }

    public void copyColumn(ColumnInfo copy) {
        super.copyColumn(copy);
        // Throws ClassCastException when `copy` is not a ParadoxColumn.
        table = ((ParadoxColumn) copy).table;
    }

    /**
     * The same five types make setColumnType set f.blob.
     */
    protected final static boolean isLobType(byte type) {
        return (type == TYPE_MEMO || type == TYPE_FORMATTED_MEMO
                || type == TYPE_BLOB || type == TYPE_OLE
                || type == TYPE_GRAPHIC);
    }

    /**
     * Whether an SQL type holds characters, whose index keys fold case.
     */
    protected final static boolean isCharacterType(int sqlType) {
        return sqlType == Types.CHAR || sqlType == Types.VARCHAR;
    }

    protected final static int toSqlType(byte fieldType) {
        switch (fieldType) {
        case ParadoxColumn.TYPE_ALPHA:
            return Types.VARCHAR;

        case ParadoxColumn.TYPE_LOGICAL:
            return Types.BIT;
            
        case ParadoxColumn.TYPE_SHORT:
            return Types.SMALLINT;

        case ParadoxColumn.TYPE_CURRENCY:
            return 1112; // currency

        case ParadoxColumn.TYPE_NUMBER:
            return Types.DOUBLE;

        case ParadoxColumn.TYPE_AUTOINC:
        case ParadoxColumn.TYPE_LONG:
            return Types.INTEGER;

        case ParadoxColumn.TYPE_DATE:
            return Types.DATE;

        case ParadoxColumn.TYPE_TIME:
            return Types.TIME;

        case ParadoxColumn.TYPE_TIMESTAMP:
            return Types.TIMESTAMP;

        case ParadoxColumn.TYPE_BCD:
            return Types.NUMERIC;

        case ParadoxColumn.TYPE_FORMATTED_MEMO:
        case ParadoxColumn.TYPE_MEMO:
            return Types.LONGVARCHAR;
            
        case ParadoxColumn.TYPE_BLOB:
            return Types.LONGVARBINARY;

        case ParadoxColumn.TYPE_GRAPHIC:
            return 1113; // graphics

        case ParadoxColumn.TYPE_OLE:
            return 1114; // OLE

        case ParadoxColumn.TYPE_BYTES:
            return Types.VARBINARY;
        default:
            // Any code without a case gets this fixed value, which none of the SQL type cases in
            // this class match.
            return -80298029;
        }
    }

    protected static void mapSqlColumn(ParadoxField f, ColumnDefinition column,
                                       String encoding) throws
            SQLException {
        // OTHER is resolved by its declared type name, ignoring case, and an unknown name throws
        // before the switch.
        if (column.getSqlType() == Types.OTHER) {
            // map OTHER by its declared type name
            if ("Currency".equalsIgnoreCase(column.getDeclaredTypeName())) {
                column.setSqlType(1112);
            } else if ("Graphics".equalsIgnoreCase(column.getDeclaredTypeName())) {
                column.setSqlType(1113);
            } else if ("OLE".equalsIgnoreCase(column.getDeclaredTypeName())) {
                column.setSqlType(1114);
            } else {
                throw SqlErrors.create("Paradox driver don't know the SQL type " +
                                                   column.getDeclaredTypeName() +
                                                   " of " + column.getName(),
                            139264);
            }
        } else if ( (column.getSqlType() == Types.NUMERIC ||
                     column.getSqlType() == Types.DECIMAL) &&
                   column.getLength() <= 0) {
            // no length: store as double
            column.setSqlType(Types.DOUBLE);
        }
        switch (column.getSqlType()) {
        case Types.BIT:
        case Types.BOOLEAN: {
            column.setPrecision(1);
            f.type = ParadoxColumn.TYPE_LOGICAL;
            break;
        }

        // These types are rewritten to SMALLINT and fall through, so they are stored as 2-byte
        // shorts.
        case Types.TINYINT:
        case 1115:
        case 1116:
            column.setSqlType(Types.SMALLINT);
        case Types.SMALLINT: {
            column.setPrecision(2);
            f.type = ParadoxColumn.TYPE_SHORT;
            break;
        }

        // BIGINT becomes NUMERIC and falls through to BCD storage.
        case Types.BIGINT:
            column.setSqlType(Types.NUMERIC);
        case Types.NUMERIC:
        case Types.DECIMAL:
            column.setPrecision(17);
            column.setLength(32 + 2);
            // Scale is clamped to the range 0 to 34, e.g. -1 becomes 0 and 40 becomes 34.
            if (column.getScale() < 0)
                column.setScale(0);
            else if (column.getScale() > column.getLength())
                column.setScale(column.getLength());
            f.type = ParadoxColumn.TYPE_BCD;
            break;

        case Types.LONGVARBINARY:
        case Types.JAVA_OBJECT:
        case Types.BLOB: {
            // LOB columns add 10 to the requested precision and are capped at 250, e.g. 100 gives
            // 110 and 300 gives 250.
            column.setPrecision(column.getPrecision() + 10);
            if (column.getPrecision() > 250)
                column.setPrecision(250);
            f.type = ParadoxColumn.TYPE_BLOB;
            f.blob = true;
            break;
        }

        case Types.VARBINARY:
        case Types.BINARY: {
            f.type = ParadoxColumn.TYPE_BYTES;
            break;
        }

        case Types.LONGVARCHAR:
        case Types.CLOB: {
            // A memo requested with precision 0 gives 10, which is then raised to 11.
            column.setPrecision(column.getPrecision() + 10);
            if (column.getPrecision() > 250)
                column.setPrecision(250);
            else if (column.getPrecision() == 10)
                column.setPrecision(11);
            f.type = ParadoxColumn.TYPE_MEMO;
            f.blob = true;
            break;
        }

        case Types.CHAR:
        case Types.VARCHAR: {
            f.type = ParadoxColumn.TYPE_ALPHA;
            break;
        }

        case Types.INTEGER: { // INT
            column.setPrecision(4);
            // The binary flag selects auto-increment, the same flag setColumnType sets when it
            // reads TYPE_AUTOINC.
            f.type = column.isBinary() ? ParadoxColumn.TYPE_AUTOINC :
                          ParadoxColumn.TYPE_LONG;
            break;
        }

        case Types.REAL:
            // REAL becomes FLOAT and falls through to 8-byte number storage.
            column.setSqlType(Types.FLOAT);
        case Types.FLOAT:
        case Types.DOUBLE:
            column.setPrecision(8);
            f.type = ParadoxColumn.TYPE_NUMBER;
            break;

        case Types.DATE:
            column.setPrecision(4);
            f.type = ParadoxColumn.TYPE_DATE;
            break;

        case Types.TIME:
            column.setPrecision(4);
            f.type = ParadoxColumn.TYPE_TIME;
            break;

        case Types.TIMESTAMP:
            column.setPrecision(8);
            f.type = ParadoxColumn.TYPE_TIMESTAMP;
            break;

        case Types.OTHER:
        case 1117:
        case 1118:
            // These codes are rewritten to OLE and fall through to the OLE case.
            column.setSqlType(1114);
        case 1114: { // OLE
            column.setPrecision(column.getPrecision() + 10);
            if (column.getPrecision() > 250)
                column.setPrecision(250);
            f.type = ParadoxColumn.TYPE_OLE;
            f.blob = true;
            break;
        }

        case 1112: { // currency
            column.setPrecision(8);
            f.type = ParadoxColumn.TYPE_CURRENCY;
            break;
        }

        case 1113: { // graphics
            column.setPrecision(column.getPrecision() + 10);
            if (column.getPrecision() > 250)
                column.setPrecision(250);
            f.type = ParadoxColumn.TYPE_GRAPHIC;
            f.blob = true;
            break;
        }

        default:
            throw SqlErrors.create(column.getName() +
                                   " has an unsupported SQL type:" +
                                   TypeNames.typeName(column.getSqlType(), false),
                                   139264);
        }
        // Only CHAR, VARCHAR, BINARY and VARBINARY keep the caller's precision unchanged, so those
        // are the cases this check can reject.
        if (column.getPrecision() > 255) {
            throw SqlErrors.create(column.getName() +
                                               " has a too long column size " +
                                               column.getPrecision() + "."
                                               , 139264);
        }
        // The field takes the normalized metadata first, then the column name encoded back to
        // bytes.
        f.copyFrom(column);
        f.name = StringCodec.
                encode(column.getName(), encoding);
    }

    /**
     * Change a column's type and metadata according to its field type
     * @param f
     * @param fieldType
     * @param size
     * @param lengthOfLength
     */
    protected static void setColumnType(ParadoxField f, byte fieldType,
                                        int size, int lengthOfLength) {

        f.type = fieldType;
        f.setSqlType(toSqlType(f.type));
        // Auto-increment fields are marked binary, which mapSqlColumn reads back to choose
        // TYPE_AUTOINC.
        if (f.type == TYPE_AUTOINC) {
          f.setBinary(true);
        }
        // For BCD, `size` is taken as the scale, with fixed precision 17 and length 34, e.g. size
        // 2 gives scale 2; other types take size as precision and use scale 0.
        if (f.type == ParadoxColumn.TYPE_BCD) {
            f.setPrecision(17);
            f.setLength(32 + 2);
            f.setScale(size);
        } else {
            f.setPrecision(size);
            f.setScale(0);
        }
        f.length2 = lengthOfLength;
        f.blob = isLobType(f.type);
        // Every column read this way is reported as nullable.
        f.setNullable(ResultSetMetaData.columnNullable);
    }

}
