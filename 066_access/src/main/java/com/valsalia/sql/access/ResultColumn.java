/*
 * Column metadata for a result set or index. The name is kept as a String or byte[] and decoded on
 * demand with a given encoding; setValue and setDefault convert input to the column's data type
 * and quietly ignore conversion failures; copyFrom copies a fixed subset of fields; getColumnSize
 * gives a per-type byte count and rejects types it does not support as index columns.
 */
package com.valsalia.sql.access;

import com.valsalia.e.ValueUtil;
import com.valsalia.global.Convert;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.sql.LiteralParser;
import com.valsalia.sql.common.FieldBase;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Describes a column of a result set.
 */
class ResultColumn extends FieldBase
{
    /**
     * Holds the column name as a String or byte[], never a char[]; it is set only through
     * setColumnName or copyFrom.
     */
    private Object value=null;
    int precision;
    int scale;
    byte nullable;
    boolean signed;
    int displaySize;
    int sqlType;
    boolean writable;
    int octetLength;
    int radix;
    byte scaleType;
    boolean autoIncrement = false;
    boolean searchable = true;
    boolean enabled = false;
    boolean definitelyWritable = false;
    boolean readOnly = false;
    Relation table;
    PageMap pageMap;
    Object defaultValue;
    FreeSpaceMap freeSpaceMap;

    int columnIndex;

    // Read from the table definition and the column's properties
    int ordinal;
    byte columnFlags;
    boolean flagBit5;
    int index;
    boolean appendOnly;
    boolean allowZeroLength;
    boolean linked;


    /**
     * Returns the column name decoded with the default encoding.
     */
    @Override
    public String getLabel() {
        return getString((String)null);
    }

    /**
     * Decodes the column name
     * @param encoding String Decoding encoding.
     * @return String Column name
     */
    @Override
    public String getString(String encoding) {
        // A byte[] name is decoded again with the given encoding on each call; a String name is
        // returned as is.
        return
                (value instanceof String)?
                (String)value:
                StringUtil.decode((byte[]) value,encoding);
    }

    public void setColumnName(Object obj) throws SQLException {
        // char[] input is converted through Convert.fromChars; any other type, null included,
        // throws a SQLException.
        if ( (obj instanceof String) ||
             (obj instanceof byte[]))
        {
            this.value=obj;
        }
        else if(obj instanceof char[])
        {
            this.value=Convert.fromChars((char[])obj);
        }
        else
            throw SQLState.SQLException("Inner error: unexpected column name object type "+Convert.toDisplayString(obj,null), 139264);
    }

    @Override
    public void setValue(Object obj) {
        // A SQLException from quoting, parsing or conversion is caught and ignored, leaving the
        // stored value unchanged.
        try {
            // Strings are quoted and then, for non-character column types, parsed as a literal, so
            // a numeric column receives a parsed value rather than text; other objects are
            // converted to the column's data type directly.
            if (obj instanceof String) {
                obj = AccessDatabaseFile.quoteValue( (String) obj, (char) 0, false);
                if ( ! ValueUtil.isCharacterType(
                        getDataType())) {
                    obj = LiteralParser.parseValue(
                            6, (String) obj,
                            7,null);
                }
            }
            else {
                obj = ValueUtil.convert(
                    getDataType(), obj, 7,
                    null);
            }
            // A null result is stored for every type except BIT, so a BIT column keeps its earlier
            // value when conversion yields null.
            if (obj != null || getDataType() != Types.BIT) {
                super.setValue(obj);
            }
        } catch (SQLException ex) {
        }
    }

    /**
     * Same conversion as setValue, but the result goes to the defaultValue field instead of the
     * superclass value.
     */
    public void setDefault(Object defaultValue) {
        try {
            if (defaultValue instanceof String) {
                defaultValue = AccessDatabaseFile.quoteValue( (String) defaultValue, (char) 0, false);
                if ( ! ValueUtil.isCharacterType(
                        getDataType())) {
                    defaultValue = LiteralParser.parseValue(
                            6, (String) defaultValue,
                            7,null);
                }
            }
            else {
                defaultValue = ValueUtil.convert(
                    getDataType(), defaultValue, 7,
                    null);
            }
            if (defaultValue != null || getDataType() != Types.BIT) {
                this.defaultValue = defaultValue;
            }
        } catch (SQLException ex) {
        }
    }

    protected ResultColumn() {}

    protected ResultColumn(ResultColumn source) {
        copyFrom(source);
    }

    @Override
    public void copyFrom(FieldBase fieldBase) {
        // Superclass fields are copied first for any FieldBase source.
        super.copyFrom(fieldBase);
        // Only the fields listed are taken from a ResultColumn source. autoIncrement, searchable,
        // table, pageMap, defaultValue, freeSpaceMap and the other flags keep this instance's values.
        if (fieldBase instanceof ResultColumn) {
            ResultColumn source = (ResultColumn) fieldBase;
            this.value = source.value;
            this.precision = source.precision;
            this.scale = source.scale;
            this.nullable = source.nullable;
            this.signed = source.signed;
            this.displaySize = source.displaySize;
            this.sqlType = source.sqlType;
            this.writable = source.writable;
            this.octetLength = source.octetLength;
            this.radix = source.radix;
            this.scaleType = source.scaleType;
            this.columnIndex = source.columnIndex;
        }
    }


    /**
     * Byte counts per data type: fixed sizes for numeric, date and binary types, 255 for CHAR and
     * LONGVARCHAR, and the declared length for VARCHAR; for example SMALLINT gives 2 and DOUBLE 8.
     */
    protected int getColumnSize() throws SQLException {
        int byteCount = 0;
        switch (getDataType()) {
            case Types.BIT:
            case Types.BOOLEAN:
                byteCount = 1;
                break;
            case Types.VARBINARY:
            case Types.BINARY:
                byteCount = 9;
                break;
            case Types.LONGVARCHAR:
            case Types.CHAR:
                byteCount = 255;
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                byteCount = 17;
                break;
            case Types.INTEGER:
            case 1118:
                byteCount = 4;
                break;
            case Types.SMALLINT:
                byteCount = 2;
                break;
            case Types.REAL:
                byteCount = 4;
                break;
            case Types.DOUBLE:
                byteCount = 8;
                break;
            case Types.VARCHAR:
                // VARCHAR is the only type sized by getLength.
                byteCount = getLength();
                break;
            case Types.TIMESTAMP:
                byteCount = 8;
                break;
            case 1112:
                byteCount = 8;
                break;
            case 1114:
                // Type 1114 is rejected with a message naming its type name.
                throw SQLState.SQLException("Acme Access doesn't support use "+getTypeName()+" as index column", 139264);
            case 1116:
                byteCount = 1;
                break;
            case 1117:
                byteCount = 18;
                break;
            default:
                // Any type not listed above raises an "Unknown data type" SQLException.
                throw SQLState.SQLException("Unknown data type: " +
                                              getDataType(), 139264);
        }
        return byteCount;
    }

}
