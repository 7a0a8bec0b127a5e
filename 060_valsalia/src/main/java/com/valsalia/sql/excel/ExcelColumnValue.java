/*
 * Column descriptor for Excel-backed data built on FieldDescriptor. One constructor makes a
 * JAVA_OBJECT column of length 4. Another copies an existing value and clones its date format so
 * the two never share parser state. The third derives settings from a ColumnInfo: it fixes the
 * length by java.sql.Types code, normalizes numeric scale, and for date and time types builds a
 * SimpleDateFormat from a pattern. rawValue holds the name as a String or byte[], and describe
 * turns it into text.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.CharsetUtil;
import com.valsalia.global.ObjectUtil;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ColumnInfo;

import java.sql.SQLException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

class ExcelColumnValue extends com.valsalia.sql.common.FieldDescriptor
{
    /**
     * Either a String or a byte[]; setIndexName converts char[] to String and rejects anything
     * else.
     */
    private Object rawValue = null;
    int sqlType2;
    Object cachedObject;
    private SimpleDateFormat dateFormat;
    private ParsePosition parsePosition;

    public String toSqlString()
    {
        return describe((String)null);
    }

    public String describe(String encoding)
    {
        // A String is returned unchanged; a byte[] is decoded with the given encoding, which
        // toSqlString passes as null.
        if ((this.rawValue instanceof String)) {
            return (String)this.rawValue;
        }
        return CharsetUtil.decodeBytes((byte[])this.rawValue, encoding);
    }

    public void setIndexName(Object indexName)
            throws SQLException
    {
        if (((indexName instanceof String)) || ((indexName instanceof byte[])))
        {
            this.rawValue = indexName;
        }
        else {
            if ((indexName instanceof char[]))
                this.rawValue = ObjectUtil.charsToString((char[])indexName);
            else {
                throw SQLState.SQLException(new StringBuffer().append("Inner error: unexpected index name object type ").append(ObjectUtil.typeName(indexName, null)).toString(), 139264);
            }
        }
    }

    protected ExcelColumnValue(Object value, int sqlType2)
    {
        // Type 2000 is JAVA_OBJECT in java.sql.Types.
        setSqlType(2000);
        setFetchDirection(1);
        setLength(4);
        this.rawValue = value; this.sqlType2 = sqlType2;
    }

    protected ExcelColumnValue(ExcelColumnValue source)
    {
        copyFrom(source);
        this.rawValue = source.rawValue;
        this.sqlType2 = source.sqlType2;
        this.cachedObject = source.cachedObject;

        // SimpleDateFormat keeps mutable parse state, so the copy gets its own clone and a fresh
        // ParsePosition.
        if (source.dateFormat != null)
        {
            this.dateFormat = ((SimpleDateFormat)source.dateFormat.clone());
            this.parsePosition = new ParsePosition(0);
        }
    }

    protected ExcelColumnValue(ColumnInfo columnInfo) throws SQLException
    {
        copyFrom(columnInfo);
        // The name comes from the ColumnInfo's SQL string form.
        this.rawValue = columnInfo.toSqlString();
        switch (getSqlType())
        {
            case -7:
            case 16:
                setLength(1);
                break;
            case -5:
                setLength(8);
                break;
            case -4:
            case -1:
            case 2000:
            case 2004:
            case 2005:
                setLength(4);
                break;
            case -3:
            case -2:
            // Character and binary types keep the length copied from the ColumnInfo.
            case 1:
            case 12:
                break;
            case 2:
            case 3:
                // NUMERIC and DECIMAL: a non-positive scale becomes 10. Radix 0 then gives length
                // 11. Radix 4 gives length 12, and radix 15 is clamped to 10, also giving 12.
                if (getScale() <= 0) {
                    setScale(10);
                }
                if (getRadix() <= 0) {
                    setRadix(0);
                    setLength(getScale() + 1);
                } else {
                    if (getRadix() > getScale())
                        setRadix(getScale());
                    setLength(getScale() + 2);
                }break;
            case 4:
                setLength(4);
                break;
            case 6:
                // FLOAT is stored as DOUBLE
                setSqlType(8);
            // Reached by DOUBLE and by FLOAT after it was retyped above.
            case 8:
                setLength(8);
                break;
            case 7:
                setLength(4);
                break;
            case 91:
            case 92:
            case 93:
                // The column's table name doubles as the date pattern; when it is null each type
                // gets its default pattern.
                String str = columnInfo.getTableName();
                if (str == null)
                    switch (getSqlType())
                {
                    case 91:
                        str = "yyyy-MM-dd";
                        break;
                    case 92:
                        str = "HH:mm:ss";
                        break;
                    case 93:
                        str = "yyyy-MM-dd HH:mm:ss";
                }
                // The length is the pattern's byte length, so "yyyy-MM-dd" gives 10.
                setLength(str.getBytes().length);
                try
                {
                    this.dateFormat = new SimpleDateFormat(str, Locale.US);
                }
                catch (IllegalArgumentException e) {
                    // An invalid pattern is reported as an SQLException rather than an
                    // IllegalArgumentException.
                    throw SQLState.SQLException(null, e, 270337);
                }
                this.parsePosition = new ParsePosition(0);
                break;
            default:
                // Any SQL type not listed above is rejected.
                throw SQLState.SQLException(new StringBuffer().append(this.rawValue).append(" has an unsupported SQL type.").toString(), 139264);
        }
    }
}
