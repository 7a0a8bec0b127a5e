package com.valsalia.sql.common;

import com.dorlafen.global.ArrayOps;

import java.sql.SQLException;

/**
 * This class contains column and value metadata. It contains methods for cloning
 * and copying itself.
 */
public abstract
class ColumnDescriptor implements com.valsalia.global.SerialHook, Cloneable {

    /** 数据类型. */
    private transient int type;

    /** 字段长度. */
    private transient int length;

    /** 字段精度. */
    private transient int precision;

    /** 小数点后位数. */
    private transient int scale = -1;

    /** 是否可以为null. */
    private transient int nullable = 2;

    /** 是否是标识位. */
    private transient boolean autoIncrement;

    /** Values are column post modification values. */
    private transient boolean valueSet = false;

    /** The value of the field, when valueSet is true. */
    private transient Object value;

    /** 是否已被修改. */
    private transient boolean modified = false;

    /** 是否被cached. */
    private transient boolean cached = false;

    /** 字段是否只读. */
    private boolean readOnly;

    /** 字段对应的表名. */
    private transient String tableName;

    /** 字段当是数组时的数组维数信息. */
    private transient int[] dimensions;

    /**
     * The descriptor prints as its type name, the same name that equals() matches String arguments
     * against.
     */
    @Override
    public String toString() {
        return getTypeName();
    }


    /**
     * 获取字段的类型名称.
     * @return 字段的类型名称
     */
    public abstract String getTypeName();

    public String toDisplayString(String dateFormat) {
        return getTypeName();
    }

    @Override
    public final int getType() {
        return type;
    }

    public final void setType(int t) {
        type = t;
    }

    /**
     * 获取字段的字节长度. 常用于数字,数组等类型
     * @return 字段字节长度
     */
    public int getLength() {
        return length;
    }

    public final void setLength(int l) {
        length = l;
    }

    /**
     * 获取字段在结果集中的显示长度(格式化后).
     * @return 字段在结果集中的显示长度
     */
    public int getDisplaySize() {
        // Codes not listed fall through to getLength(). So do the two precision-based codes when
        // precision is 0 or less.
        switch(getType()) {
        case -7:
        case 16:
            return 5;

        case -6:
        case 1116:
            return 4;

        case -5:
        case 6:
        case 8:
            return 20;

        // These codes report a display size of 0 rather than a width.
        case -4:
        case -1:
        case 1113:
        case 1114:
        case 1117:
        case 1118:
        case 1132:
        case 1133:
        case 2000:
        case 2004:
        case 2005:
            return 0;

        // These two codes use precision as the width only when it is positive; otherwise the break
        // leads to getLength().
        case 2:
        case 3:
            if (precision > 0)
                return precision;
            break;

        case 4:
            return 11;

        case 5:
            return 6;

        case 91:
            return 10;

        case 92:
            return 12;

        case 93:
            return 20;

        case 1112:
            return 21;
        }

        return getLength();
    }

    /**
     * 获取字段的精度,用于小数点的表示.
     * @return 字段的精度
     */
    public final int getPrecision() {
        return precision;
    }

    public final void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * 获取字段的位数. 小数点后位数
     * @return 字段的位数
     */
    public final int getScale() {
        return scale;
    }

    public final void setScale(int s) {
        scale = s;
    }

    /**
     * 判断字段是否可以为空.
     * @return 字段是否可以为空的int表示.
     */
    public final int getNullable() {
        return nullable;
    }

    public final void setNullable(int n) {
        nullable = n;
    }

    /**
     * 判断字段是否为自增字段.
     * @return true: 是</br>
     * false: 否
     */
    public final boolean isAutoIncrement() {
        return autoIncrement;
    }

    public final void setAutoIncrement(boolean a) {
        autoIncrement = a;
    }

    /**
     * 判定字段是否已经被赋值.
     * @return true：是</br>
     * false：否
     */
    public boolean isValueSet() {
        return valueSet;
    }

    /**
     * 获取字段的实际数据.
     * @return 实际数据的object类型表示形式
     */
    public Object getValue() {
        return value;
    }

    /**
     * 给字段重新赋值.
     * @param value 字段赋值
     */
    public void setValue(Object value) {
        // The flag is set even for a null value, so isValueSet() tells "set to null" apart from
        // "never set".
        valueSet = true;
        this.value = value;

        // A null value sets nullable to code 1; a non-null value never changes nullable back.
        if (value == null)
            setNullable(1);
    }

    /**
     * 字段是否已被修改的状态表示.
     * @return true: 字段已被修改</br>
     * false: 字段没有被修改
     */
    public final boolean isModified() {
        return modified;
    }

    public final void setModified(boolean m) {
        modified = m;
    }

    /**
     * 字段是否已被cached的状态表示.
     * @return true: 字段已被cached</br>
     * false: 字段没有被cached
     */
    public final boolean isCached() {
        return cached;
    }

    public final void setCached(boolean b) {
        cached = b;
    }

    /**
     * 是否为只读
     * @return true:只读
     * false:可更新
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * 设置字段为只读
     * @param value boolean
     */
    public final void setReadOnly(boolean value) {
        readOnly = value;
    }

    /**
     * Make a new object of this class and set its values equal to this object,
     * so caller can safely modify members of the new column descriptor without
     * affecting this class.
     *
     * @return A clone of this class.
     */
    @Override
    public Object clone() {
        // super.clone() copies field by field, so the clone shares the value object and the
        // dimensions array with this descriptor.
        com.valsalia.sql.common.ColumnDescriptor cd = null;

        try {
            cd = (com.valsalia.sql.common.ColumnDescriptor)super.clone();
        }
        catch(CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable; if it did, null would be
            // returned.
            e.printStackTrace(); // Never gets here
        }

        return cd;
    }

    /**
     * Sets all the non-final members of this object from another object of type
     * ColumnDescriptor.
     *
     * @param cd Copy this object into the class that called copyFrom.
     */
    public void copyFrom(com.valsalia.sql.common.ColumnDescriptor cd) {
        // References are copied, not their contents, so value and dimensions end up shared with
        // cd.
        type = cd.type;
        nullable = cd.nullable;
        length = cd.length;
        precision = cd.precision;
        scale = cd.scale;
        autoIncrement = cd.autoIncrement;
        modified = cd.modified;
        cached = cd.cached;
        valueSet = cd.valueSet;
        value = cd.value;
        tableName = cd.tableName;
        dimensions = cd.dimensions;
        readOnly = cd.readOnly;
    }

    public static final boolean isCaseSensitiveType(int type) {
        // Only the listed codes are case-insensitive; any other code, unknown ones included,
        // reports true.
        switch(type) {
        case -7:
        case -6:
        case -5:
        case 0:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 91:
        case 92:
        case 93:
        case 1112:
        case 1116:
            return false;
        }

        return true;
    }

    /**
     * Returns the SQL type name of the column, including the element type and
     * the dimensions when the column is an array.
     */
    public final String getSqlTypeName() throws SQLException {
        switch(getType()) {
        // addDimension lays dimensions out as {element type, precision, scale, size1, size2, ...}.
        // For {3, 10, 2, 5, 0} the result is the name of code 3 followed by "(10,2)[5][]".
        case 2003: // array
            if (dimensions != null) {
                StringBuffer buf = new StringBuffer();
                buf.append(SqlTypes.getTypeName(dimensions[0]));

                switch(dimensions[0]) {
                case 2:
                case 3:
                    buf.append('(');
                    buf.append(dimensions[1]); // Append precision
                    buf.append(',');
                    buf.append(dimensions[2]); // Append scale
                    buf.append(')');
                    break;
                case 12:
                    buf.append('(');
                    buf.append(dimensions[1]); // Append length
                    buf.append(')');
                    break;
                }

                // Sizes start at index 3; a size of 0 or less prints as empty brackets.
                for (int i = 3; i < dimensions.length; i++) {
                    buf.append('[');

                    if (dimensions[i] > 0)
                        buf.append(dimensions[i]);

                    buf.append(']');
                }

                return buf.toString();
            }
        }

        // An array type whose dimensions is null also ends up here. Only this path adds the
        // AUTO_INCREMENT suffix.
        String result = SqlTypes.getTypeName(getType());
        if (isAutoIncrement()) {
            result += " AUTO_INCREMENT";
        }

        return result;
    }

    /**
     * 获取字段的所属表名称(别名).
     * @return 字段的所属表名称
     */
    public String getTableName() {
        return tableName;
    }

    public final void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int[] getDimensions() {
        return dimensions;
    }

    public void setDimensions(int[] dimensions) {
        this.dimensions = dimensions;
    }

    public final void addDimension(int l) {
        if (dimensions == null) {
            // Element type, precision and scale must be saved before type is overwritten. Later
            // calls only append sizes, and the array name is built from slot 0.
            dimensions = new int[] {type, precision, scale, l};
            type = 2003; // array
        } else {
            dimensions = ArrayOps.append(dimensions, l);
        }
    }

    @Override
    public boolean equals(Object o) {
        // A String argument is matched case-insensitively against getTypeName(). Any other
        // argument, and any IdentityMarker descriptor, compares by identity only.
        if (this instanceof com.valsalia.global.IdentityMarker || !(o instanceof String)) {
            return this == o;
        }
        return ((String) o).equalsIgnoreCase(getTypeName());
    }
}
