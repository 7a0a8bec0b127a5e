/*
 * Describes one SQL column. Its text is kept as either a String or a byte[] and converted with a
 * charset on demand. It also holds a JDBC type code with precision and scale, nullability, key and
 * index flags, and a default value. Width, kind, type names and the unknown-type check all switch
 * on sqlType. addDimension turns a column into an ARRAY whose element type and sizes live in
 * typeArgs, which getFullTypeName prints. Static helpers find columns in arrays by ordinal or by
 * name.
 */
package com.valsalia.sql;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;

import com.dorlafen.element.HandledElementName;
import com.dorlafen.element.TypedElement;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.StringCodec;

/**
 * 列基类
 */
public class Column implements TypedElement, Cloneable {

    public static final Column[] EMPTY = new Column[0];


    /**
     * 一般列
     */
    public static final int KIND_NORMAL = 1, KIND_SPECIAL = 2;

    /**
     * 虚拟列
     */
    public static final int KIND_VIRTUAL = 4;

    public static final int TYPE_LOB_MIN = 17;

    public static final int FLAG_EXTENDED = 65;

    /**
     * 本列的序号
     */
    private transient int ordinal = Integer.MIN_VALUE;
    /**
     * 本列的文本,为byte[]或String
     */
    private Object rawValue = null;

    /**
     * Only auxValue starts at -1; sqlType, precision and scale start at 0. addDimension copies
     * precision and scale into typeArgs.
     */
    private transient int sqlType, precision, scale, auxValue = -1;

    private transient int nullability = DatabaseMetaData.columnNullableUnknown;

    /**
     * When true, getFullTypeName appends " AUTO_INCREMENT" to the plain type name, but not to an
     * ARRAY name built from typeArgs.
     */
    private transient boolean autoIncrement;

    /**
     * Set by every setDefaultValue call, including one with null, so it tells an explicit null
     * default apart from no default at all; defaultValue alone cannot.
     */
    private transient boolean assigned = false;
    private transient Object defaultValue;
    private transient boolean primaryKey = false, unique = false, indexed = false, virtual = false, readOnly = false;

    /**
     * A plain column stands for itself; equals and the ordinal lookups call getColumn on
     * HandledElement instances to reach the column they compare.
     */
    public Column getColumn() {
        return this;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    /**
     * The hash is the ordinal alone, so a column kept in a hash-based collection must not have
     * setOrdinal called while it is there.
     */
    public int hashCode() {
        return ordinal;
    }

    public final String getText() {
        return getTextWithCharset(null);
    }

    /**
     * A String text is returned as stored and the charset is ignored; otherwise rawValue is cast
     * to byte[], so a null rawValue reaches StringCodec.decode as a null array.
     */
    public final String getTextWithCharset(String charset) {
        if (rawValue instanceof String) {
            return (String) rawValue;
        } else {
            return StringCodec.decode((byte[]) rawValue, charset);
        }
    }

    /**
     * Stored bytes are returned as the very array held in rawValue, so writing into the result
     * changes this column's text.
     */
    public final byte[] getBytes(String charset) {
        if (rawValue instanceof byte[]) {
            return (byte[]) rawValue;
        } else {
            return StringCodec.encode((String) rawValue, charset);
        }
    }

    /** The column's text as it was set: a String or a byte[]. */
    public Object getRawValue() {
        return rawValue;
    }

    /**
     * String and byte[] are kept as given, char[] becomes a String, and any other object goes
     * through ObjectUtil.valueToString; if that throws SQLException, rawValue keeps its previous
     * value.
     */
    public void setRawValue(Object o) {
        if (o instanceof String || o instanceof byte[]) {
            rawValue = o;
        } else if (o instanceof char[]) {
            rawValue = ObjectUtil.charsToString((char[]) o);
        } else {
            try {
                rawValue = ObjectUtil.valueToString(o, null);
            } catch (SQLException e) {
            }
        }
    }

    public String toString() {
        return getText();
    }

    @Override
    public final int getSqlType() {
        return sqlType;
    }

    public final void setSqlType(int sqlType) {
        this.sqlType = sqlType;
    }

    public int getPrecision() {
        return precision;
    }

    public final void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * 按类型返回列宽,定长类型取固定值,大对象类型为0,其余取精度
     *
     * @return
     */
    public int getJdbcCategory() {
        // Examples: INTEGER gives 11 whatever its precision; DECIMAL with precision 10 and scale 2
        // gives 12; DECIMAL with scale 0 and VARCHAR with precision 50 fall to the final return
        // and give 10 and 50.
        switch (getSqlType()) {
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
            case Types.NUMERIC:
            case Types.DECIMAL:
                // NUMERIC and DECIMAL with a positive scale add room for the sign and the decimal
                // point. A scale of 0 or less falls through to the precision.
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
        }
        return getPrecision();
    }

    public final int getScale() {
        return scale;
    }

    public final void setScale(int scale) {
        this.scale = scale;
    }

    public final int getAuxValue() {
        return auxValue;
    }

    public final void setAuxValue(int auxValue) {
        this.auxValue = auxValue;
    }

    public final int getNullability() {
        return nullability;
    }

    public final void setNullability(int nullability) {
        this.nullability = nullability;
    }

    public final boolean isAutoIncrement() {
        return autoIncrement;
    }

    public final void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public boolean isAssigned() {
        return assigned;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * A null default also makes the column nullable, while a non-null one leaves nullability as it
     * was.
     */
    public void setDefaultValue(Object defaultValue) {
        assigned = true;
        this.defaultValue = defaultValue;
        if (defaultValue == null) {
            setNullability(DatabaseMetaData.columnNullable);
        }
    }

    public final boolean isPrimaryKey() {
        return primaryKey;
    }

    public final void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public final boolean isUnique() {
        return unique;
    }

    public final void setUnique(boolean unique) {
        this.unique = unique;
    }

    public final void setIndexed(boolean indexed) {
        this.indexed = indexed;
    }

    public final boolean isVirtual() {
        return virtual;
    }

    public final void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    protected boolean isOrdered() {
        return false;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    private boolean required;

    public boolean isRequired() {
        return required;
    }

    public final void setRequired(boolean required) {
        this.required = required;
    }


    /**
     * Object.clone makes a shallow copy, so the clone shares the typeArgs array, a byte[] rawValue
     * and the defaultValue object with this column.
     */
    public Object clone() {
        Column r = null;
        try {
            r = (Column) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * 从另一个实例复制全部属性
     *
     * @param another 另一个实例
     */

    public void copyFrom(Column another) {
        // Plain field assignment: typeArgs, a byte[] rawValue and defaultValue are shared with
        // another rather than duplicated, and fields declared by subclasses are left untouched.
        this.rawValue = another.rawValue;
        this.ordinal = another.ordinal;

        this.sqlType = another.sqlType;
        this.nullability = another.nullability;
        this.precision = another.precision;
        this.scale = another.scale;
        this.auxValue = another.auxValue;

        this.autoIncrement = another.autoIncrement;
        this.primaryKey = another.primaryKey;

        this.unique = another.unique;
        this.indexed = another.indexed;
        this.virtual = another.virtual;
        this.readOnly = another.readOnly;

        this.assigned = another.assigned;
        this.defaultValue = another.defaultValue;
        this.remarks = another.remarks;

        this.typeArgs = another.typeArgs;
        this.required = another.required;
    }

    /**
     * Only the listed numeric, temporal, bit and null codes plus 1112 and 1116 count as known; any
     * other code, such as Types.VARCHAR or Types.BLOB, returns true, while Types.INTEGER returns
     * false.
     */
    public static final boolean isUnknownType(int sqlType) {
        switch (sqlType) {
            case Types.NULL:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.BIT:
            case Types.TINYINT:
            case 1112:
            case 1116:
                return false;
            default:
                return true;
        }
    }

    /**
     * An ARRAY with typeArgs prints the element type, then precision and scale in parentheses for
     * DECIMAL or NUMERIC, or precision alone for VARCHAR, then one bracket pair per dimension. Any
     * other column, including an ARRAY without typeArgs, gets typeName plus the auto-increment
     * suffix.
     */
    public final String getFullTypeName() throws SQLException {
        switch (sqlType) {
            case Types.ARRAY:
                if (null != typeArgs) {
                    StringBuffer buf = new StringBuffer();
                    buf.append(Column.typeName(typeArgs[0]));
                    switch (typeArgs[0]) {
                        case Types.DECIMAL:
                        case Types.NUMERIC:
                            buf.append('(').append(typeArgs[1]).append(',').append(typeArgs[2]).append(')');
                            break;
                        case Types.VARCHAR:
                            buf.append('(').append(typeArgs[1]).append(')');
                            break;

                    }
                    // Dimension sizes start at index 3; a size of 0 or less prints empty brackets,
                    // so {DECIMAL, 10, 2, 3, 0} gives "DECIMAL(10,2)[3][]".
                    for (int i = 3; i < typeArgs.length; ++i) {
                        buf.append('[');
                        if (typeArgs[i] > 0) {
                            buf.append(typeArgs[i]);
                        }
                        buf.append(']');
                    }
                    return buf.toString();
                }
        }
        String type = Column.typeName(sqlType);
        if (isAutoIncrement()) {
            type += " AUTO_INCREMENT";
        }
        return type;
    }

    private transient String remarks;

    public String getRemarks() {
        return remarks;
    }

    public final void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Layout: index 0 is the element's sqlType, 1 its precision, 2 its scale, and 3 onward one
     * size per dimension; getFullTypeName reads it only when sqlType is ARRAY.
     */
    private transient int[] typeArgs;

    /**
     * Needs precision of at least TYPE_LOB_MIN, a kind other than special, and text equal to the
     * marker ignoring case. getKind checks virtual first, so a virtual column passes the kind test
     * whatever its type. Example: VARCHAR with precision 17 and text "_lobnosql_" gives true; the
     * same as BLOB gives false.
     */
    public boolean isLobNoSql() {
        return this.getPrecision() >= Column.TYPE_LOB_MIN && !this.isSpecialKind()
                && "_LobNoSQL_".equalsIgnoreCase(this.getText());
    }

    /**
     * The virtual flag wins over the type, so a virtual BLOB is KIND_VIRTUAL, not KIND_SPECIAL;
     * types not listed, such as VARCHAR and INTEGER, are KIND_NORMAL.
     */
    public int getKind() {
        if (isVirtual()) return KIND_VIRTUAL;
        switch (getSqlType()) {

            case Types.ARRAY:
            case Types.LONGVARBINARY:
            case Types.LONGVARCHAR:
            case Types.CLOB:
            case Types.BLOB:
            case 1113:
            case 1114:
            case Types.JAVA_OBJECT:
            case 2009: // XML
            case 1132://json
            case 1133://jsonb
                return KIND_SPECIAL;
        }
        return KIND_NORMAL;
    }

    public boolean isSpecialKind() {
        return getKind() == KIND_SPECIAL;
    }

    public int[] getTypeArgs() {
        return typeArgs;
    }

    public void setTypeArgs(int[] oa) {
        typeArgs = oa;
    }

    /**
     * The first call wraps the current type into typeArgs and turns the column into ARRAY; later
     * calls append one more dimension. For example, INTEGER with precision 0 and scale 0, after
     * addDimension(5), gives {INTEGER, 0, 0, 5}, printed as "INTEGER[5]".
     */
    public final void addDimension(int i) {
        if (null == typeArgs) {
            typeArgs = new int[4];
            typeArgs[0] = sqlType;
            typeArgs[1] = precision;
            typeArgs[2] = scale;
            typeArgs[3] = i;
            // From here on getKind reports KIND_SPECIAL and getFullTypeName takes its array
            // branch, while precision and scale keep their old values.
            sqlType = Types.ARRAY;
        } else {
            // Only the list of sizes grows; sqlType and the first three entries are left as they
            // are.
            typeArgs = ArrayUtil.append(typeArgs, i);
        }
    }

    /**
     * A HandledElement never equals another HandledElement or a HandledElementName, and otherwise
     * compares its underlying column with o; a HandledElement passed as o is unwrapped the same
     * way. For other columns, a String matches its text ignoring case, and anything else matches
     * only by identity.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (this instanceof HandledElement) {
            if (o instanceof HandledElement || o instanceof HandledElementName) {
                return false;
            }
            return ((HandledElement) this).getColumn().equals(o);
        } else if (o instanceof HandledElement) {
            return this.equals(((HandledElement) o).getColumn());
        }
        if (this instanceof HandledElementName) {
        } else if (o instanceof String) {
            return ((String) o).equalsIgnoreCase(getText());
        }
        return this == o;
    }

    /**
     * 返回JDBC类型对应的类型名
     *
     * @param sqlType
     * @return
     * @throws SQLException
     */
    public final static String typeName(int sqlType) throws SQLException {
        // Several codes share one name: BIT and BOOLEAN both give "BOOLEAN", 1116 gives "SMALLINT"
        // and 1118 gives "JAVA_OBJECT"; unlisted codes throw.
        switch (sqlType) {
            case Types.BOOLEAN:
            case Types.BIT:
                return "BOOLEAN";
            case Types.TINYINT:
                return "TINYINT";
            case Types.SMALLINT:
            case 1116:
                return "SMALLINT";
            case Types.INTEGER:
                return "INTEGER";
            case Types.BIGINT:
                return "BIGINT";
            case Types.FLOAT:
                return "FLOAT";
            case Types.REAL:
                return "REAL";
            case Types.DOUBLE:
                return "DOUBLE";
            case Types.NUMERIC:
                return "NUMERIC";
            case Types.DECIMAL:
                return "DECIMAL";
            case Types.CHAR:
                return "CHAR";
            case Types.VARCHAR:
                return "VARCHAR";
            case Types.LONGVARCHAR:
                return "LONGVARCHAR";
            case Types.DATE:
                return "DATE";
            case Types.TIME:
                return "TIME";
            case Types.TIMESTAMP:
                return "TIMESTAMP";
            case Types.BINARY:
                return "BINARY";
            case Types.VARBINARY:
                return "VARBINARY";
            case Types.LONGVARBINARY:
                return "LONGVARBINARY";
            case Types.NULL:
                return "NULL";
            case Types.OTHER:
                return "OTHER";
            case 1118:
            case Types.JAVA_OBJECT:
                return "JAVA_OBJECT";
            case Types.DISTINCT:
                return "DISTINCT";
            case Types.STRUCT:
                return "STRUCT";
            case Types.ARRAY:
                return "ARRAY";
            case Types.BLOB:
                return "BLOB";
            case Types.CLOB:
                return "CLOB";
            case Types.REF:
                return "REF";
            case 1117:
                return "GUID";
            case 1112:
                return "CURRENCY";
            case 1113:
                return "GRAPHICS";
            case 1114:
                return "OLE";
            case 1115:
                return "CHARACTER";
            case 1133:
                return "JSONB";
            case 1132:
                return "JSON";
            case 2009:
                return "XML";
            default:
                throw ErrorFactory.createException("unkownType" + sqlType, 139264);
        }
    }

    /**
     * When the text is stored as bytes, the key is that text decoded with the given encoding; a
     * String text is used as it is.
     */
    public void writeTo(EncodingMap map, String encoding) {
        map.put(getTextWithCharset(encoding), this);
    }

    public boolean isPlaceholder() {
        return false;
    }

    /**
     * 按ordinal从前往后查找列在数组中的位置
     *
     * @param from 数组
     * @param sub  要查找的列
     * @return sub的索引,找不到时为-1
     */

    public static int indexOf(Column[] from, Column sub) {
        // Matches by ordinal, not by identity, so a different column object with the same ordinal
        // is found; sub must not be null.
        return indexOfOrdinal(from, sub.ordinal);
    }

    /**
     * Returns the first match; HandledElement entries are unwrapped and entries must not be null.
     * Example: ordinals {3, 7, 7} searched for 7 give 1 here and 2 from lastIndexOfOrdinal.
     */
    public static int indexOfOrdinal(Column[] from, int ordinal) {
        for (int i = 0; i < from.length; ++i) {
            Column at = from[i];
            if (at instanceof HandledElement) {
                at = ((HandledElement) at).getColumn();
            }

            if (at.getOrdinal() == ordinal) return i;
        }
        return -1;
    }

    /**
     * 按ordinal从后往前查找列在数组中的位置
     *
     * @param from 数组
     * @param sub  要查找的列
     * @return sub的索引,找不到时为-1
     */
    public static int lastIndexOf(Column[] from, Column sub) {
        return lastIndexOfOrdinal(from, sub.ordinal);
    }

    public static int lastIndexOfOrdinal(Column[] from, int ordinal) {
        for (int i = from.length - 1; i >= 0; --i) {
            Column at = from[i];
            if (at instanceof HandledElement) {
                at = ((HandledElement) at).getColumn();
            }

            if (at.getOrdinal() == ordinal) return i;
        }
        return -1;
    }

    /**
     * Compares each entry's own getText ignoring case; unlike the ordinal searches, HandledElement
     * entries are not unwrapped. The first match wins.
     */
    public static int indexOfName(Column[] from, final String name) {
        for (int i = 0; i < from.length; ++i) {
            if (from[i].getText().equalsIgnoreCase(name)) return i;
        }
        return -1;
    }

    public static int[] getOrdinals(Column[] columns) {
        int[] r = new int[columns.length];
        for (int i = 0; i < r.length; ++i) {
            r[i] = columns[i].ordinal;
        }
        return r;
    }

    /**
     * Picks by array position, not ordinal: each entry of reservals must be a valid index into
     * from, and repeated indices give repeated references. Example: from {a, b, c} with {2, 0}
     * gives {c, a}.
     */
    public static Column[] selectColumns(Column[] from, int[] reservals) {
        Column[] r = new Column[reservals.length];
        for (int i = 0; i < reservals.length; ++i) {
            r[i] = from[reservals[i]];
        }
        return r;
    }
}
