/*
 * Describes one table column: where it sits in a row (size, scale, fixed or variable placement,
 * column number), its constraint and property flags, and the long-value maps tied to it. setObject
 * and setRawValue turn incoming values into the column's SQL type, either by literal translation
 * or by ValueCoercer. setObject hands the result to the base class, while setRawValue keeps it in
 * the value field. copyFrom carries the layout fields over from another definition, and
 * getStorageSize gives the byte width used for each type.
 */
package com.valsalia.sql.access;

import com.valsalia.sql.LiteralConverter;

import java.sql.SQLException;
import java.sql.Types;

class ColumnDef extends com.dorlafen.sql.AbstractColumn {
	
    int size;

    byte scale;

    int offset;

    boolean fixedLength;

    int fixedOffset;

    int varIndex;

    byte flags;

    boolean required = false;

    boolean nullable = true;

    boolean unique = false;

    boolean primaryKey = false;

    boolean indexed = false;

    ColumnMeta memoInfo;

    UsageMappedPage longValueUsageMap;

    Object value;

    LargeMapPage longValueFreeMap;

    int ordinal;

    // the Access type byte, the column number that rows index their null mask and offsets by, and
    // where a fixed column sits among the fixed ones
    byte accessType;
    int columnNumber;
    int fixedIndex;
    boolean compressedUnicode;
    boolean appendOnly;
    // column properties read from the table's property blob
    boolean allowZeroLength;
    boolean referencesColumn;
    ColumnMeta autoNumberInfo;

    public int getColumnNumber() {
        return columnNumber;
    }

    public void setColumnNumber(int columnNumber) {
        this.columnNumber = columnNumber;
    }

    /** Memo and OLE values are kept on long-value pages outside the row. */
    boolean isLongValue() {
        return getType() == Types.LONGVARCHAR || getType() == 1114;
    }

    /** 3 for text that is stored with unicode compression, 0 otherwise. */
    int getLevel() {
        return compressedUnicode ? 3 : 0;
    }

	// values that cannot be converted are ignored
	public void setObject(Object val) {
		try {
			if (val instanceof String) {
				val = AccessDatabaseFile.translateLiteral((String) val,
						'\0', false);
				if (!com.valsalia.data.DataTypes.isStringType(getType())) {
					// After literal translation, a string meant for a non-string column is
					// converted again by LiteralConverter; string columns keep the translated
					// text.
					val = LiteralConverter.convert(6, (String) val, 7, null);
				}
			} else {
				val = com.valsalia.data.ValueCoercer.coerce(getType(), val, 7, null);
			}
			// A null arriving for a BIT column is dropped, so the column keeps its earlier value;
			// a null for any other type is passed on.
			if (val != null || getType() != Types.BIT) {
				super.setObject(val);
			}
		} catch (SQLException e) {
		}
	}

	public void setRawValue(Object val) {
		try {
			if (val instanceof String) {
				val = AccessDatabaseFile.translateLiteral((String) val,
						'\0', false);
				if (!com.valsalia.data.DataTypes.isStringType(getType())) {
					val = LiteralConverter.convert(6, (String) val, 7, null);
				}
			} else {
				val = com.valsalia.data.ValueCoercer.coerce(getType(), val, 7, null);
			}
			// Same rule as setObject, but the result goes into the value field rather than to the
			// base class.
			if (val != null || getType() != Types.BIT) {
				value = val;
			}

		} 	catch (SQLException e) {
		}
	}

	protected ColumnDef() {
	}
	
    /**
     * Base-class state is copied first; the layout fields follow only when the source is also a
     * ColumnDef. The constraint flags, property fields, value and long-value maps are not copied.
     */
    public void copyFrom(com.dorlafen.sql.AbstractColumn column) {
    	super.copyFrom(column);
		if(column instanceof ColumnDef) {
			ColumnDef other = (ColumnDef) column;
			this.size = other.size;
			this.scale = other.scale;
			this.offset = other.offset;
			this.fixedLength = other.fixedLength;
			this.fixedOffset = other.fixedOffset;
			this.varIndex = other.varIndex;
			this.flags = other.flags;
			this.ordinal = other.ordinal;
			this.columnNumber = other.columnNumber;
			this.fixedIndex = other.fixedIndex;
			this.accessType = other.accessType;
			this.compressedUnicode = other.compressedUnicode;
		}
    }
    
	/**
	 * VARCHAR takes its declared length and every other listed type has a fixed width. Type 1114
	 * throws a message that it cannot be an index column, and any unlisted type throws an
	 * unknown-type error.
	 */
	protected int getStorageSize() throws SQLException {
		switch (getType()) {
		case Types.BIT:
		case Types.BOOLEAN:
			return 1;
		case Types.BIGINT:
			return 8;
		case Types.VARBINARY:
		case Types.BINARY:
			return 9;
		case Types.LONGVARCHAR:
		case Types.CHAR:
			return 255;
		case Types.NUMERIC:
		case Types.DECIMAL:
			return 17;
		case Types.INTEGER:
		case 1118:
			return 4;
		case Types.SMALLINT:
			return 2;
		case Types.REAL:
			return 4;
		case Types.DOUBLE:
			return 8;
		case Types.VARCHAR:
			return getLength();
		case Types.TIMESTAMP:
			return 8;
		case 1112:
			return 8;
		case 1114:
			throw com.dorlafen.global.ErrorUtil.create("Quillbase Driver doesn't support use "
					+ getTypeName() + " as index column", 139264);
		case 1116:
			return 1;
		case 1117:
			return 18;
		default:
			throw com.dorlafen.global.ErrorUtil.create("Unknown data type: "
					+ getType(), 139264);
		}
	}


}
