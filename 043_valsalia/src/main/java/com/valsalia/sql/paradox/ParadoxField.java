/*
 * Describes one column of a Paradox table and converts between the native type byte kept in a
 * ParadoxColumn and java.sql.Types codes. initColumn fills in a column read from a file: toSqlType
 * sets its SQL type and isLobType sets its nullable flag. setupColumn works the other way for a
 * column being defined: it picks the native kind from the SQL type and fixes the stored size. The
 * codes 1112, 1113 and 1114 are used in both directions for the Currency, Graphics and OLE kinds.
 * A ParadoxField wraps the resulting column and keeps the same column reference when it is cloned.
 */
package com.valsalia.sql.paradox;

import com.valsalia.global.SQLState;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.FieldDescriptor;
import com.valsalia.sql.Table;
import com.valsalia.sql.TableField;
import com.valsalia.sql.common.Identifier;

import java.sql.SQLException;

final class ParadoxField extends TableField {
    /**
     * Shared with copies made by clone and copyFrom, not duplicated.
     */
    transient ParadoxColumn column;
    /**
     * Numeric representatives of specific field types used in paradox.
     */
    static final byte TYPE_ALPHA = 0x01, TYPE_DATE = 0x02, TYPE_SHORT = 0x03, TYPE_LONG = 0x04,

    TYPE_CURRENCY = 0x05, TYPE_NUMBER = 0x06, TYPE_LOGICAL = 0x09, TYPE_MEMO = 0x0C,

    TYPE_BINARY = 0x0D, TYPE_FORMATTED_MEMO = 0x0E, TYPE_OLE = 0x0F, TYPE_GRAPHIC = 0x10,

    TYPE_TIME = 0x14, TYPE_TIMESTAMP = 0x15, TYPE_AUTOINC = 0x16, TYPE_BCD = 0x17,

    TYPE_BYTES = 0x18;

    /**
     * Construct a description of a field.
     *
     * @param table
     *            The table this field belongs to.
     * @param index
     *            Index of field.
     * @param ident
     *            The identifier of this field in this table.
     * @param column
     *            The column description from the native file
     * @param encoding
     *            The encoding used for the field name
     */
    protected ParadoxField(Table table, int index, Identifier ident, ParadoxColumn column, String encoding) {
        // The column's data bytes are decoded with the given encoding before they are handed to
        // the superclass.
        super(table, index, ident, column.length, com.valsalia.global.TextCodec.decode(column.data, encoding), column, encoding);
        this.column = column;
    }

    private ParadoxField() {
    }

    /**
     * Uses the private no-argument constructor and then copyFrom, so the clone shares this field's
     * column object.
     */
    protected Object clone() {
        ParadoxField result = new ParadoxField();
        result.copyFrom(this);
        return result;
    }

    /**
     * The cast requires sourceField to be a ParadoxField; any other FieldDescriptor throws
     * ClassCastException.
     */
    public void copyFrom(FieldDescriptor sourceField) {
        super.copyFrom(sourceField);
        column = ((ParadoxField) sourceField).column;
    }

    /**
     * True only for the five kinds that setupColumn and initColumn mark as nullable.
     */
    protected static final boolean isLobType(byte paradoxType) {
        return (paradoxType == TYPE_MEMO || paradoxType == TYPE_FORMATTED_MEMO || paradoxType == TYPE_BINARY
                || paradoxType == TYPE_OLE || paradoxType == TYPE_GRAPHIC);
    }

    /**
     * Text kinds, whose keys sort by character.
     */
    protected static final boolean isCharacterType(int sqlType) {
        return sqlType == java.sql.Types.CHAR || sqlType == java.sql.Types.VARCHAR
                || sqlType == java.sql.Types.LONGVARCHAR;
    }

    /**
     * Both TYPE_LONG and TYPE_AUTOINC map to INTEGER, so the SQL type alone cannot tell them
     * apart; initColumn sets the auto-increment flag from the kind. A byte with no case returns
     * -80298029, which no case in setupColumn accepts.
     */
    protected static final int toSqlType(byte paradoxType) {
        switch (paradoxType) {
        case (byte) TYPE_ALPHA:
            return java.sql.Types.VARCHAR;
        case (byte) TYPE_DATE:
            return java.sql.Types.DATE;
        case (byte) TYPE_SHORT:
            return java.sql.Types.SMALLINT;
        case (byte) TYPE_LONG:
        case (byte) TYPE_AUTOINC:
            return java.sql.Types.INTEGER;
        case (byte) TYPE_CURRENCY:
            // driver specific Currency type
            return 1112;
        case (byte) TYPE_NUMBER:
            return java.sql.Types.DOUBLE;
        case (byte) TYPE_LOGICAL:
            return java.sql.Types.BIT;
        case (byte) TYPE_MEMO:
        case (byte) TYPE_FORMATTED_MEMO:
            return java.sql.Types.LONGVARCHAR;
        case (byte) TYPE_BINARY:
            return java.sql.Types.LONGVARBINARY;
        case (byte) TYPE_OLE:
            // driver specific OLE type
            return 1114;
        case (byte) TYPE_GRAPHIC:
            // driver specific Graphics type
            return 1113;
        case (byte) TYPE_TIME:
            return java.sql.Types.TIME;
        case (byte) TYPE_TIMESTAMP:
            return java.sql.Types.TIMESTAMP;
        case (byte) TYPE_BCD:
            return java.sql.Types.NUMERIC;
        case (byte) TYPE_BYTES:
            return java.sql.Types.VARBINARY;
        }
        // unsupported type
        return -80298029;
    }

    /**
     * Fills column from meta for a column being defined. It throws for an OTHER type name it does
     * not know, for an SQL type with no case, or when the final size is over 255.
     */
    protected static void setupColumn(ParadoxColumn column, ColumnDefinition meta, String encoding) throws SQLException {
        // OTHER is first resolved by type name, so "currency" in any letter case becomes 1112 and
        // then follows the 1112 case below.
        if (meta.getSqlType() == java.sql.Types.OTHER) {
            if ("Currency".equalsIgnoreCase(meta.typeName))
                meta.setSqlType(1112);
            else if ("Graphics".equalsIgnoreCase(meta.typeName))
                meta.setSqlType(1113);
            else if ("OLE".equalsIgnoreCase(meta.typeName))
                meta.setSqlType(1114);
            else
                throw SQLState.SQLException("Paradox driver don't know the " + "SQL type " + meta.typeName + " of "
                        + meta.columnName, 139264);
        }
        switch (meta.getSqlType()) {
        case java.sql.Types.BIT:
        case java.sql.Types.BOOLEAN:
            meta.setSize(1);
            column.kind = TYPE_LOGICAL;
            break;
        // TINYINT is stored as SMALLINT and falls through. BIGINT, REAL and the other rewritten
        // cases below work the same way.
        case java.sql.Types.TINYINT:
            meta.setSqlType(java.sql.Types.SMALLINT);
        case java.sql.Types.SMALLINT:
            meta.setSize(2);
            column.kind = TYPE_SHORT;
            break;
        case java.sql.Types.BIGINT:
            meta.setSqlType(java.sql.Types.NUMERIC);
        case java.sql.Types.NUMERIC:
        case java.sql.Types.DECIMAL:
            meta.setSize(17);
            column.kind = TYPE_BCD;
            break;
        case java.sql.Types.LONGVARBINARY:
        case java.sql.Types.JAVA_OBJECT:
        case java.sql.Types.BLOB:
            // Each LOB kind adds 10 to the declared size and caps it at 250, so 300 becomes 250
            // and 5 becomes 15.
            meta.setSize(meta.getSize() + 10);
            if (meta.getSize() > 250)
                meta.setSize(250);
            column.kind = TYPE_BINARY;
            column.nullable = true;
            break;
        case java.sql.Types.VARBINARY:
        case java.sql.Types.BINARY:
            column.kind = TYPE_BYTES;
            break;
        case java.sql.Types.LONGVARCHAR:
        case java.sql.Types.CLOB:
            // A memo column declared with size 0 would get size 10; it is raised to 11 instead.
            meta.setSize(meta.getSize() + 10);
            if (meta.getSize() > 250)
                meta.setSize(250);
            else if (meta.getSize() == 10)
                meta.setSize(11);
            column.kind = TYPE_MEMO;
            column.nullable = true;
            break;
        case java.sql.Types.CHAR:
        case java.sql.Types.VARCHAR:
            column.kind = TYPE_ALPHA;
            break;
        case java.sql.Types.INTEGER:
            meta.setSize(4);
            column.kind = (meta.isAutoIncrement()) ? TYPE_AUTOINC : TYPE_LONG;
            break;
        case java.sql.Types.REAL:
            meta.setSqlType(java.sql.Types.FLOAT);
        case java.sql.Types.FLOAT:
        case java.sql.Types.DOUBLE:
            meta.setSize(8);
            column.kind = TYPE_NUMBER;
            break;
        case java.sql.Types.DATE:
            meta.setSize(4);
            column.kind = TYPE_DATE;
            break;
        case java.sql.Types.TIME:
            meta.setSize(4);
            column.kind = TYPE_TIME;
            break;
        case java.sql.Types.TIMESTAMP:
            meta.setSize(8);
            column.kind = TYPE_TIMESTAMP;
            break;
        case 1112:
            meta.setSize(8);
            column.kind = TYPE_CURRENCY;
            break;
        case 1113:
            meta.setSize(meta.getSize() + 10);
            if (meta.getSize() > 250)
                meta.setSize(250);
            column.kind = TYPE_GRAPHIC;
            column.nullable = true;
            break;
        case 1114:
            meta.setSize(meta.getSize() + 10);
            if (meta.getSize() > 250)
                meta.setSize(250);
            column.kind = TYPE_OLE;
            column.nullable = true;
            break;
        default:
            throw SQLState.SQLException(meta.columnName + " has an unsupported SQL" + " type.", 139264);
        }
        // Every other case sets a size of 250 or less, so only CHAR, VARCHAR, BINARY and
        // VARBINARY, which keep their declared size, can fail here, for example with 300.
        if (meta.getSize() > 255)
            throw SQLState.SQLException(meta.columnName + " has a too long column size " + meta.getSize() + ".",
                    139264);
        // meta's column name is stored in data encoded with the given encoding, the same encoding
        // the constructor uses to decode it.
        column.assign(meta);
        column.data = com.valsalia.global.TextCodec.encode(meta.columnName, encoding);
    }

    /**
     * width becomes the size; for BCD columns it becomes the scale instead, so a width of 2 gives
     * size 17, precision 34 and scale 2.
     */
    protected static void initColumn(ParadoxColumn column, byte paradoxType, int width, int spec) {
        column.kind = paradoxType;
        column.setSqlType(toSqlType(column.kind));
        if (column.kind == TYPE_AUTOINC)
            column.setAutoIncrement(true);
        if (column.kind == TYPE_BCD) {
            // BCD precise fixed to 17
            column.setSize(17);
            column.setPrecision(34);
            column.setScale(width);
        } else {
            column.setSize(width);
            column.setScale(0);
        }
        column.position = spec;
        // The nullable flag is set only for LOB kinds, while the nullability reported through
        // metadata is columnNullable for every kind.
        column.nullable = isLobType(column.kind);
        column.setNullability(java.sql.DatabaseMetaData.columnNullable);
    }
}
