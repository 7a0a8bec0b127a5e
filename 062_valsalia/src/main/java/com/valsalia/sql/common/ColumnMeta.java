package com.valsalia.sql.common;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.Sized;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * <p>represents the specification of a column. <br>
 *
 */
public abstract class ColumnMeta implements Sized {
    /* the static Meta data */
    /**
     * sql type of the column. <br>
     */
    private transient int sqlType;
    /**
     * size of the column in characters. <br>
     */
    private transient int precision;
    /**
     * digits right of the decimal point, etc. <br>
     */
    private transient int scale;
    /**
     * available altered decimal system. <br>
     */
    private transient int radix = -1;
    /**
     * whether the column can contain null values. defaults to columnNullableUnknown. <br>
     */
    private transient int nullable = ResultSetMetaData.columnNullableUnknown;
    /**
     * whether the column is auto incrementing. <br>
     */
    private transient boolean autoIncrement;
    /**
     * indicates whether data value set. <br>
     */
    private transient boolean valueSet = false;
    /**
     * data value set, if set. <br>
     */
    private transient Object value;
    /**
     * whether the column is write protected. <br>
     */
    private transient boolean readOnly = false;
    /**
     * whether the column def value is signed. <br>
     */
    private transient boolean signed = false;
    /*
     * Specifies the value that this field rs returned as a column name:
     * Could be different with the original name.
     */
    private transient String label;
    /*
     * used for displaying SQL DataType of an array column:
     * int[] dims = { element sqlType, precision, radix, ...dims }
     */
    private transient int[] dimensions;

    /**
     * The column's comment, as a column definition's COMMENT gives it: its REMARKS in the column
     * metadata, and the remarks INFORMATION_PARSER lists.
     */
    public transient String remarks;
    /**
     * override toString() method to have self-description. <br>
     */
    public String toString() {
        return describe();
    }

    abstract public String describe();

    public String describeAs(String label) {
        return describe();
    }

    /**
     * gets the sql type of this column.
     *
     * @see java.sql.Types
     */
    public final int size() {
        // Returns the SQL type code from java.sql.Types, not a length; getDisplaySize and
        // getTypeName both switch on it.
        return sqlType;
    }

    /**
     * set the sql type for this column. <br>
     *
     * @param sqlType Sql Type in java.sql.Types (int)
     * see java.sql.Types
     */
    public final void setSqlType(int sqlType) {
        this.sqlType = sqlType;
    }

    /**
     * gets the precision of this column. <br>
     * @return the maximum number of digits of <i>scalar derivation</i>.<br>
     */
    public int getPrecision() {
        return precision;
	}

    public final void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * Gives a display width in characters. Types mapped to 0 are long or object values with no
     * fixed width. Any type not listed falls back to getPrecision(), which is not final, so
     * subclasses may change the fallback.
     */
    public int getDisplaySize() {
        // codes from 1112 up are driver-specific types
        switch (size()) {
            case Types.BIT:
            case Types.BOOLEAN:
                return 5;
            case Types.TINYINT:
            case 1116:
                return 4;
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.DOUBLE:
                return 20;

            case Types.LONGVARBINARY:
            case Types.LONGVARCHAR:
            case 1113:
            case 1114:
            case 1117:
            case 1118:
            case 1132:
            case 1133:
            case Types.JAVA_OBJECT:
            case Types.BLOB:
            case Types.CLOB:
                return 0;

            // A positive scale adds room for the sign and the point: precision 10, scale 2 gives 12. A
            // scale of 0 or less breaks out of the switch and the precision is used instead.
            case Types.NUMERIC:
            case Types.DECIMAL:
                if (scale > 0) {
                    return getPrecision() + 2;
                }
                break;

            case Types.INTEGER:
                return 11;
            case Types.SMALLINT:
                return 6;

            case Types.DATE:
                return 10;
            case Types.TIME:
                return 12;
            case Types.TIMESTAMP:
                return 20;
            case 1112:
                return 21;

            default:
                break;
        }
        return getPrecision();
    }

    /**
     * gets the scale of this column.<br>
     * @return the maximum number of digits after decimal separate if any.<br>
     */
    public final int getScale() {
        return scale;
    }

    public final void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * gets the altered decimal radix for altered decimal point number. <br>
     * @return the radix, or -1 if not set.<br>
     */
    public final int getRadix() {
        return radix;
    }

    public final void setRadix(int radix) {
        this.radix = radix;
    }

    /**
     * Gets whether data may be null for this column.
     * Specified as one of columnNoNulls, columnNullable, columnNullableUnknown
     * @return the nullability of this column.
     * @see java.sql.ResultSetMetaData#columnNoNulls
     * @see java.sql.ResultSetMetaData#columnNullable
     * @see java.sql.ResultSetMetaData#columnNullableUnknown
     */
    public final int getNullable() {
        return nullable;
    }

    public final void setNullable(int nullable) {
        this.nullable = nullable;
    }

    /**
     * Checks whether this column is an auto-increment value.<br>
     */
    public final boolean isAutoIncrement() {
        return autoIncrement;
    }

    public final void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    /**
     * checks whether this column's data value set yet. <br>
     *
     * @return <tt>true</tt> if set.
     */
    public boolean hasValue() {
		return valueSet;
	}

    public Object getValue() {
        return value;
    }

    /**
     * The value is marked as set even when it is null, so hasValue() tells "set to null" apart
     * from "never set". A null value also marks the column nullable, and a later non-null value
     * does not reset that.
     */
    public void setValue(Object value) {
        valueSet = true;
        this.value = value;
        if (value==null) setNullable(ResultSetMetaData.columnNullable);
    }

    /**
     * checks whether this column is read only one.<br>
     * @return <tt>true</tt> if so.
     */
    public final boolean isReadOnly() {
        return readOnly;
    }

    public final void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * checks whether this column def value is signed. <br>
     * @return <tt>true</tt> if signed.
     */
    public final boolean isSigned() {
        return signed;
    }

    public final void setSigned(boolean sign) {
        this.signed = sign;
    }

    /**
     * Copies all properties of another column into this one.
     */
    public void copyFrom(ColumnMeta src) {
        // Every field, including the value-set flag, is copied by plain assignment. The value
        // object and the dimensions array are therefore shared with src, not duplicated.
        this.sqlType = src.sqlType;
        this.nullable = src.nullable;
        this.precision = src.precision;
        this.scale = src.scale;
        this.radix = src.radix;
        this.autoIncrement = src.autoIncrement;
        this.readOnly = src.readOnly;
        this.signed = src.signed;
        this.valueSet=src.valueSet;
        this.value=src.value;
        this.label = src.label;
        this.dimensions = src.dimensions;
        this.remarks = src.remarks;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setComment(String comment) {
        remarks = comment;
    }

    /**
     * Every code not listed, unknown ones included, counts as a string type.
     */
    public static final boolean isStringType(int type) {
        switch (type) {
            case Types.BIT:
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.NULL:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case 1112:
            case 1116:
                return false;
            default:
                return true;
        }
    }

    /**
     * An ARRAY column with dimensions is named as element type, then (precision) for VARCHAR or
     * (precision,radix) for NUMERIC/DECIMAL, then one bracket pair per dimension. A dimension of 0 or
     * less prints as []. For example, {NUMERIC, 10, 2, 3, 0} gives the NUMERIC name followed by
     * (10,2)[3][]. AUTO_INCREMENT is appended only on the non-array path.
     */
    public final String getTypeName() throws SQLException {
        switch (size()) {
            case Types.ARRAY:
                if (dimensions != null) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(TypeNames.nameOf(dimensions[0]));
                    switch (dimensions[0]) {
                        case Types.VARCHAR:
                            sb.append('(').append(dimensions[1]).append(')');
                            break;
                        case Types.NUMERIC:
                        case Types.DECIMAL:
                            sb.append('(').append(dimensions[1]).append(',').append(dimensions[2]).append(')');
                            break;
                    }
                    for (int i = 3; i < dimensions.length; i++) {
                        sb.append('[');
                        if (dimensions[i] > 0)
                            sb.append(dimensions[i]);
                        sb.append(']');
                    }
                    return sb.toString();
                }
                // An ARRAY column without dimensions falls through to the plain type name.
                break;
        }
        String sqlTypeName = TypeNames.nameOf(size());
        if (isAutoIncrement()) {
            sqlTypeName += " AUTO_INCREMENT";
        }

        return sqlTypeName;
    }

    /**
     * Gets the field label, i.e. the alias name in the ANSI SQL syntax.
     * @return label, the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * SQL indicates a column's label by line <code>SELECT colName AS label FROM xxx</code>;
     * @param s, the label
     */
    public final void setLabel(String s) {
        label = s;
    }

    public int[] getDimensions() {
        return dimensions;
    }

    public void setDimensions(int[] dims) {
        this.dimensions = dims;
    }
    /**
     * add one array dimension; the first call turns this column into an ARRAY column.
     * @param dim int value
     */
    public final void addDimension(int dim) {
        // The first call must capture sqlType, precision and radix as the element description before
        // sqlType is overwritten with ARRAY. Swapping the two steps would record ARRAY as the
        // element type. For example, an INTEGER column after addDimension(5) and addDimension(0)
        // holds {INTEGER, precision, radix, 5, 0} and is named INTEGER[5][].
        if (dimensions == null) { // element sqlType, precision, radix, dim1 [,...] when size() == Types.ARRAY
            dimensions = new int[] { sqlType, precision, radix, dim };
            sqlType = Types.ARRAY;
        } else {
            // Later calls only append a dimension, because sqlType is already ARRAY.
            dimensions = ArrayUtil.append(dimensions, dim);
        }
    }
}
