package com.valsalia.sql;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectHashtable;
import com.dorlafen.global.TextCodec;

/**
 * A column holds its name or value as a String or byte array, along with JDBC metadata. The hash
 * code is the identity, which stays Integer.MIN_VALUE until setIdentity is called.
 */
public class Column implements com.dorlafen.core.Value, Cloneable {
    public static final Column[] EMPTY = new Column[0];

    public static final int FLAG_SEQUENCE = 17;

    public static final int FLAG_CHAR = 65;

    public static final int FLAG_FIRST = 1;

    public static final int FLAG_SECOND = 2;

    public static final int FLAG_THIRD = 4;

    /** The identity. */
    private transient int identity = Integer.MIN_VALUE;

    /** The value. */
    private Object value = null;

    /** The sql type. */
    private transient int sqlType;

    /** The length. */
    private transient int length;

    /** The precision. */
    private transient int precision;

    /** The index. */
    private transient int index = -1;

    /** The nullable. */
    private transient int nullable = DatabaseMetaData.columnNullableUnknown;

    /** The auto increment. */
    private transient boolean autoIncrement;

    /** The value set. */
    private transient boolean valueSet = false;

    /** The default value. */
    private transient Object defaultValue;

    /** The primary key. */
    private transient boolean primaryKey = false;
    private transient boolean unique = false;

    /** The read only. */
    private transient boolean readOnly = false;

    /** The hidden. */
    private transient boolean hidden = false;

    /** The unsigned. */
    private transient boolean unsigned = false;

    /** The case sensitive. */
    private boolean caseSensitive;

    /** The remarks. */
    private transient String remarks;

    /** The type detail. */
    private transient int[] typeDetail;

    /**
     * Returns this column itself.
     * 
     * @return this column
     */
    public Column unwrap() {
        return this;
    } // unwrap

    /**
     * True only when precision is at least FLAG_SEQUENCE (17), the column is not in the lob
     * category, and its text equals "_LobNoSQL_" ignoring case. The literal is the receiver, so a
     * null text gives false instead of an exception.
     */
    public boolean isNoSqlLob() {
        return getPrecision() >= FLAG_SEQUENCE && !isLob()
                && "_LobNoSQL_".equalsIgnoreCase(getStringValue());
    }

    /**
     * Gets the category.
     * 
     * @return the category
     */
    public int getCategory() {
        // Hidden is tested before the type, so a hidden column of a lob type reports 4 and isLob
        // returns false for it.
        if (isHidden())
            return 4;

        // Category 2 covers the lob-like types, including the extra codes 1113, 1114, 1132 and
        // 1133, and isLob and isNoSqlLob depend on this list. Every other type is 1.
        switch (getSqlType()) {
        case Types.LONGVARBINARY:
        case Types.LONGVARCHAR:
        case 1113: // GRAPHICS
        case 1114: // OLE
        case 1132: // JSON
        case 1133: // JSONB
        case Types.JAVA_OBJECT:
        case Types.ARRAY:
        case Types.BLOB:
        case Types.CLOB:
        case Types.SQLXML:
            return 2;
        default:
            return 1;
        }
    } // getCategory

    /**
     * Checks if is lob.
     * 
     * @return true, if is lob
     */
    public boolean isLob() {
        return getCategory() == 2;
    } // isLob

    /**
     * Gets the identity.
     * 
     * @return the identity
     */
    public int getIdentity() {
        return identity;
    } // getIdentity

    /**
     * Sets the identity.
     * 
     * @param identity
     *            the identity to set
     */
    public void setIdentity(int identity) {
        this.identity = identity;
    } // setIdentity

    /**
     * The hash code is the identity, so changing the identity of a column already held in a
     * hash-based collection moves it to another bucket.
     */
    public int hashCode() {
        return identity;
    } // hashCode

    /** ******************** PROPERTY VALUE ************************* */

    /**
     * Gets the string value.
     * 
     * @return the string value
     */
    public final String getStringValue() {
        return getStringValueWith(null);
    }

    /**
     * Gets the string value.
     * 
     * @param cs
     *            the cs
     * @return the string value
     */
    public final String getStringValueWith(String cs) {
        // A String value is returned as is and cs is ignored. Only byte arrays are decoded with
        // cs, and getStringValue passes a null charset.
        if (value instanceof String) {
            return (String) value;
        } else {
            return TextCodec.decode((byte[]) value, cs);
        }
    }

    /**
     * Gets the bytes.
     * 
     * @param charset
     *            the charset
     * @return the bytes
     */
    public final byte[] getBytes(String charset) {
        // A byte array value is returned itself, not a copy, so writing into the result changes
        // this column. A String is encoded with charset on each call.
        if (value instanceof byte[]) {
            return (byte[]) value;
        } else {
            return TextCodec.encode((String) value, charset);
        }
    }

    /**
     * Sets the value.
     * 
     * @param value
     *            the new value
     */
    public void setValue(Object value) {
        // Strings and byte arrays are kept as given. Char arrays go through Equality.fromChars and
        // anything else becomes its text through Equality.toStringValue. If that conversion
        // throws, the exception is dropped and the previous value stays.
        if (!(value instanceof String)
                && !(value instanceof byte[])) {
            if (value instanceof char[]) {
                this.value = Equality.fromChars((char[]) value);
            } else {
                try {
                    this.value = Equality.toStringValue(value, null);
                } catch (SQLException e) {
                }
            }
        } else
            this.value = value;
    } // setValue

    /**
     * Same text as getStringValue, so a String value is returned unchanged.
     */
    public String toString() {
        return getStringValue();
    }

    /** ******************** JDBC ATTRIBUTES ************************* */

    /**
     * Gets the sql type.
     * 
     * @return the sql type
     */
    public final int getSqlType() {
        return sqlType;
    }

    /**
     * Sets the sql type.
     * 
     * @param sqlType
     *            the new sql type
     */
    public final void setSqlType(int sqlType) {
        this.sqlType = sqlType;
    } // setSqlType

    /**
     * Gets the precision.
     * 
     * @return the precision
     */
    public int getPrecision() {
        return precision;
    }

    /**
     * Sets the precision.
     * 
     * @param precision
     *            the new precision
     */
    public final void setPrecision(int precision) {
        this.precision = precision;
    } // setPrecision

    /**
     * Gets the display size.
     * 
     * @return the display size
     */
    public int getDisplaySize() {
        // Fixed widths are the text length of the widest value, such as 6 for "-32768" and 10 for
        // "yyyy-mm-dd". Lob-like types and the listed extra codes report 0, and unlisted types
        // fall back to precision.
        switch (getSqlType()) {
        case Types.BIT:
        case Types.BOOLEAN:
            return 5; // "false".length()

        // 4 fits "-128". Code 1116 is given the same width.
        case Types.TINYINT:
        case 1116:
            return 4;

        case Types.BIGINT:
        case Types.FLOAT:
        case Types.DOUBLE:
            return 20;

        case Types.LONGVARBINARY:
        case Types.LONGVARCHAR:
        case 1113: // GRAPHICS
        case 1114: // OLE
        case 1117: // GUID
        case 1118:
        case 1132: // JSON
        case 1133: // JSONB
        case Types.JAVA_OBJECT:
        case Types.BLOB:
        case Types.CLOB:
            return 0;

        case Types.NUMERIC:
        case Types.DECIMAL:
            // A positive length takes priority over precision for exact numerics. A length of 0 or
            // less falls back to precision.
            if (length > 0)
                return length;
            else
                return getPrecision();

        case Types.INTEGER:
            return 11; // "-2147483647".length()

        case Types.SMALLINT:
            return 6;

        case Types.DATE:
            return 10;

        case Types.TIME:
            return 12;

        case Types.TIMESTAMP:
            return 20;

        case 1112: // CURRENCY
            return 21;

        default:
            return getPrecision();
        }
    } // getDisplaySize

    /**
     * Gets the length.
     * 
     * @return the length
     */
    public final int getLength() {
        return length;
    }

    /**
     * Sets the length.
     * 
     * @param length
     *            the new length
     */
    public final void setLength(int length) {
        this.length = length;
    } // setLength

    /**
     * Gets the index.
     * 
     * @return the index
     */
    public final int getIndex() {
        return index;
    }

    /**
     * Sets the index.
     * 
     * @param index
     *            the new index
     */
    public final void setIndex(int index) {
        this.index = index;
    } // setIndex

    /**
     * Gets the nullable.
     * 
     * @return the nullable
     */
    public final int getNullable() {
        return nullable;
    }

    /**
     * Sets the nullable.
     * 
     * @param nullable
     *            the new nullable
     */
    public final void setNullable(int nullable) {
        this.nullable = nullable;
    } // setNullable

    /**
     * Checks if is auto increment.
     * 
     * @return true, if is auto increment
     */
    public final boolean isAutoIncrement() {
        return autoIncrement;
    }

    /**
     * Sets the auto increment.
     * 
     * @param autoIncrement
     *            the new auto increment
     */
    public final void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    /**
     * Checks if is value set.
     * 
     * @return true, if is value set
     */
    public boolean isValueSet() {
        return valueSet;
    } // isValueSet

    /**
     * Gets the default value.
     * 
     * @return the default value
     */
    public Object getDefaultValue() {
        return defaultValue;
    } // getDefaultValue

    /**
     * Sets the default value.
     * 
     * @param defaultValue
     *            the new default value
     */
    public void setDefaultValue(Object defaultValue) {
        // valueSet becomes true even for a null default. A null default also marks the column
        // columnNullable, while a non-null default leaves nullability as it was.
        valueSet = true;
        this.defaultValue = defaultValue;
        if (defaultValue == null)
            this.setNullable(DatabaseMetaData.columnNullable);
    } // setDefaultValue

    /**
     * Checks if is primary key.
     * 
     * @return true, if is primary key
     */
    public final boolean isPrimaryKey() {
        return primaryKey;
    }

    /**
     * Sets the primary key.
     * 
     * @param primaryKey
     *            the new primary key
     */
    public final void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    /** Whether the column's values are unique, as its definition says (a UNIQUE column). */
    public final boolean isUnique() {
        return unique;
    }

    public final void setUnique(boolean unique) {
        this.unique = unique;
    }

    /**
     * Checks if is read only.
     * 
     * @return true, if is read only
     */
    public final boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Sets the read only.
     * 
     * @param readOnly
     *            the new read only
     */
    public final void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Checks if is hidden.
     * 
     * @return true, if is hidden
     */
    public final boolean isHidden() {
        return hidden;
    }

    /**
     * Sets the hidden.
     * 
     * @param hidden
     *            the new hidden
     */
    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    } // setHidden

    /**
     * Checks if is unsigned.
     * 
     * @return true, if is unsigned
     */
    public boolean isUnsigned() {
        return unsigned;
    } // isUnsigned

    /**
     * Sets the unsigned.
     * 
     * @param unsigned
     *            the new unsigned
     */
    public void setUnsigned(boolean unsigned) {
        this.unsigned = unsigned;
    } // setUnsigned

    /**
     * Checks if is case sensitive.
     * 
     * @return true, if is case sensitive
     */
    public boolean isCaseSensitive() {
        return caseSensitive;
    } // isCaseSensitive

    /**
     * Sets the case sensitive.
     * 
     * @param caseSensitive
     *            the new case sensitive
     */
    public final void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Object.clone is shallow, so the copy shares value, defaultValue and the typeDetail array
     * with this column. Column implements Cloneable, so the catch is not reached and null is not
     * returned for Column or its subclasses.
     */
    public Object clone() {
        Column p = null;
        try {
            p = (Column) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return p;
    }

    /**
     * Copy from.
     * 
     * @param c
     *            the column to copy from
     */
    public void copyFrom(Column c) {
        // Copies every field by reference, transient ones included. A field added to Column must
        // be added here too, or copies will keep stale state.
        this.value = c.value;
        this.identity = c.identity;
        this.sqlType = c.sqlType;
        this.nullable = c.nullable;
        this.precision = c.precision;
        this.length = c.length;
        this.index = c.index;
        this.autoIncrement = c.autoIncrement;
        this.primaryKey = c.primaryKey;
        this.unique = c.unique;
        this.readOnly = c.readOnly;
        this.hidden = c.hidden;
        this.unsigned = c.unsigned;
        this.valueSet = c.valueSet;
        this.defaultValue = c.defaultValue;
        this.remarks = c.remarks;
        this.typeDetail = c.typeDetail; // in order to support array
        this.caseSensitive = c.caseSensitive;
    } // copyFrom

    /**
     * Checks if is unknown type.
     * 
     * @param sqlType
     *            the sql type
     * @return true, if is unknown type
     */
    public static final boolean isUnknownType(int sqlType) {
        // Only numeric, null, date and time types and the codes 1112 and 1116 count as known.
        // Character, binary, lob and every other code return true.
        switch (sqlType) {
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
    } // isUnknownType

    /**
     * Gets the sql type name.
     * 
     * @return the sql type name
     * @throws SQLException
     *             the sQL exception
     */
    public final String getSqlTypeName() throws SQLException {
        // For an array with typeDetail, the name is built from the element type, its parameters,
        // and one bracket pair per dimension from slot 3 on. Slots 0 to 2 hold the element type,
        // length and index captured by addTypeDimension. Example: {DECIMAL, 10, 2, 5, 0} gives
        // "DECIMAL(10,2)[5][]", since a dimension of 0 or less prints empty brackets.
        switch (this.getSqlType()) {
        case Types.ARRAY:
            if ((typeDetail != null)) {
                StringBuffer sb = new StringBuffer();
                sb.append(Column.getTypeName(typeDetail[0]));
                switch (typeDetail[0]) {
                case Types.DECIMAL:
                case Types.NUMERIC:
                    sb.append('(');
                    sb.append(typeDetail[1]);
                    sb.append(',');
                    sb.append(typeDetail[2]);
                    sb.append(')');
                    break;

                case Types.VARCHAR:
                    sb.append('(');
                    sb.append(typeDetail[1]);
                    sb.append(')');
                    break;
                }
                for (int i = 3; i < typeDetail.length; i++) {
                    sb.append('[');
                    if (typeDetail[i] > 0)
                        sb.append(typeDetail[i]);
                    sb.append(']');
                }
                return sb.toString();
            }
            break;
        default: // ignore
            break;
        }

        // simple types
        String s = getTypeName(getSqlType());
        // Reached for non-arrays and for an array without typeDetail, which is named "ARRAY". Only
        // this path adds the AUTO_INCREMENT suffix, and getTypeName throws for codes it does not
        // list.
        if (isAutoIncrement())
            s = new StringBuffer().append(s).append(" AUTO_INCREMENT")
                    .toString();
        return s;
    } // getSqlTypeName

    /**
     * Gets the remarks.
     * 
     * @return the remarks
     */
    public String getRemarks() {
        return remarks;
    } // getRemarks

    /**
     * Sets the remarks.
     * 
     * @param remarks
     *            the new remarks
     */
    public final void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Gets the type detail.
     * 
     * @return the type detail
     */
    public int[] getTypeDetail() {
        return typeDetail;
    } // getTypeDetail

    /**
     * Sets the type detail.
     * 
     * @param typeDetail
     *            the new type detail
     */
    public void setTypeDetail(int[] typeDetail) {
        this.typeDetail = typeDetail;
    } // setTypeDetail

    /** ******************** SQL SCOPE ************************* */

    /**
     * Adds the type dimension.
     * 
     * @param length
     *            the length
     */
    public final void addTypeDimension(int length) {
        // The first dimension captures the current sqlType, length and index before sqlType is
        // switched to ARRAY, so these two lines must stay in this order. Later calls only append a
        // dimension. Example: a VARCHAR of length 20, after addTypeDimension(3) and then
        // addTypeDimension(0), holds {VARCHAR, 20, index, 3, 0} and is named "VARCHAR(20)[3][]".
        if (typeDetail == null) {
            typeDetail = new int[] { sqlType, this.length, this.index, length };
            this.sqlType = Types.ARRAY;
        } else {
            typeDetail = ByteArrayUtil.appendInt(typeDetail, length);
        }
    } // addTypeDimension

    /**
     * An ObjectColumn equals another ObjectColumn or a Nameable only when it is the same object;
     * against anything else it compares its unwrapped column. A plain column compared with a
     * String matches its text ignoring case, unless the column is itself Nameable, in which case
     * it only equals itself.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        else if (this instanceof ObjectColumn) {
            if (obj instanceof com.dorlafen.core.Nameable
                    || obj instanceof ObjectColumn) {
                return this == obj;
            } else {
                return ((ObjectColumn) this).unwrap().equals(obj);
            }
        } else if (obj instanceof ObjectColumn) {
            return this.equals(((ObjectColumn) obj).unwrap());
        } else if (this instanceof com.dorlafen.core.Nameable) {
            return this == obj;
        } else if (obj instanceof String) {
            return ((String) obj).equalsIgnoreCase(getStringValue());
        } else {
            return this == obj;
        }
    } // equals

    /**
     * Gets the type name.
     * 
     * @param sqlType
     *            the sql type
     * @return the type name
     * @throws SQLException
     *             the sQL exception
     */
    public static final String getTypeName(int sqlType) throws SQLException {
        // BIT and BOOLEAN both map to "BOOLEAN", 1116 shares "SMALLINT" and 1118 shares
        // "JAVA_OBJECT". Any unlisted code falls through to the SQLException below.
        switch (sqlType) {
        case Types.ARRAY:
            return "ARRAY";
        case Types.BIT:
            return "BOOLEAN";
        case Types.BIGINT:
            return "BIGINT";
        case Types.BLOB:
            return "BLOB";
        case Types.BINARY:
            return "BINARY";
        case Types.BOOLEAN:
            return "BOOLEAN";
        case Types.CHAR:
            return "CHAR";
        case Types.CLOB:
            return "CLOB";
        case 1115:
            return "CHARACTER";
        case Types.DATE:
            return "DATE";
        case Types.DECIMAL:
            return "DECIMAL";
        case Types.DISTINCT:
            return "DISTINCT";
        case Types.DOUBLE:
            return "DOUBLE";
        case Types.FLOAT:
            return "FLOAT";
        case Types.INTEGER:
            return "INTEGER";
        case Types.JAVA_OBJECT:
        case 1118:
            return "JAVA_OBJECT";
        case Types.LONGVARBINARY:
            return "LONGVARBINARY";
        case Types.LONGVARCHAR:
            return "LONGVARCHAR";
        case 1132:
            return "JSON";
        case Types.NULL:
            return "NULL";
        case Types.NUMERIC:
            return "NUMERIC";
        case Types.OTHER:
            return "OTHER";
        case Types.REAL:
            return "REAL";
        case Types.REF:
            return "REF";
        case Types.SMALLINT:
        case 1116:
            return "SMALLINT";
        case Types.STRUCT:
            return "STRUCT";
        case Types.TIME:
            return "TIME";
        case Types.TIMESTAMP:
            return "TIMESTAMP";
        case Types.TINYINT:
            return "TINYINT";
        case Types.VARBINARY:
            return "VARBINARY";
        case Types.VARCHAR:
            return "VARCHAR";
        case Types.SQLXML:
            return "XML";
        case 1112:
            return "CURRENCY";
        case 1113:
            return "GRAPHICS";
        case 1114:
            return "OLE";
        case 1133:
            return "JSONB";
        case 1117:
            return "GUID";

        default:
            break;
        }

        throw ErrorFactory.create("unkownType" + sqlType, 139264);
    } // getTypeName

    /**
     * Write to.
     * 
     * @param values
     *            the values
     * @param cs
     *            the cs
     */
    public void writeTo(ObjectHashtable values, String cs) {
        // The entry key is the text decoded with cs, so columns with equal text map to the same
        // key.
        values.put(getStringValueWith(cs), this);
    } // writeTo

    /**
     * Plain columns are never deferred.
     */
    public boolean isDeferred() {
        return false;
    }

    /** ******************* STATIC AUXIARY METHODS ******************** */

    /**
     * Index of.
     * 
     * @param columns
     *            the columns
     * @param c
     *            the c
     * @return the int
     */
    public static int indexOf(Column[] columns, Column c) {
        // Matching is by identity, not by reference or name, and c must not be null.
        return indexOfIdentity(columns, c.identity);
    } // indexOf

    /**
     * Index of identity.
     * 
     * @param columns
     *            the columns
     * @param i
     *            the i
     * @return the int
     */
    public static int indexOfIdentity(Column[] columns, int i) {
        // ObjectColumn entries are compared by the identity of their unwrapped column. Returns the
        // first match, or -1 when nothing matches or the array is empty.
        for (int j = 0; j < columns.length; j++) {
            Column k = columns[j];
            if (k instanceof ObjectColumn)
                k = ((ObjectColumn) k).unwrap();
            if (k.getIdentity() == i)
                return j;
        }
        return -1;
    } // indexOfIdentity

    /**
     * Last index of.
     * 
     * @param columns
     *            the columns
     * @param c
     *            the c
     * @return the int
     */
    public static int lastIndexOf(Column[] columns, Column c) {
        return lastIndexOfIdentity(columns, c.identity);
    } // lastIndexOf

    /**
     * Last index of identity.
     * 
     * @param columns
     *            the columns
     * @param i
     *            the i
     * @return the int
     */
    public static int lastIndexOfIdentity(Column[] columns, int i) {
        // Same matching as indexOfIdentity, but scanning from the end so the last match wins.
        for (int j = columns.length - 1; j >= 0; j--) {
            Column k = columns[j];
            if (k instanceof ObjectColumn)
                k = ((ObjectColumn) k).unwrap();
            if (k.getIdentity() == i)
                return j;
        }
        return -1;
    } // lastIndexOfIdentity

    /**
     * Index of name.
     * 
     * @param columns
     *            the columns
     * @param name
     *            the name
     * @return the int
     */
    public static int indexOfName(Column[] columns, String name) {
        // Names match ignoring case. A null name never matches, and a null array entry throws
        // NullPointerException.
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getStringValue().equalsIgnoreCase(name))
                return i;
        } // for
        return -1;
    } // indexOfName

    /**
     * Gets the identities.
     * 
     * @param columns
     *            the columns
     * @return the identities
     */
    public static int[] getIdentities(Column[] columns) {
        // Reads the identity field of each entry as given. ObjectColumn entries are not unwrapped
        // here, unlike in indexOfIdentity.
        int[] result = new int[columns.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = columns[i].identity;
        }
        return result;
    } // getIdentities

    /**
     * Select columns.
     * 
     * @param columns
     *            the columns
     * @param indexes
     *            the indexes
     * @return the column[]
     */
    public static Column[] selectColumns(Column[] columns, int[] indexes) {
        // The result holds the same Column objects, not copies, in the order of indexes. Example:
        // indexes {2, 0} gives {columns[2], columns[0]}. Indexes may repeat, and one out of range
        // throws ArrayIndexOutOfBoundsException.
        Column[] result = new Column[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            result[i] = columns[indexes[i]];
        } // for
        return result;
    } // selectColumns

} // class Column
