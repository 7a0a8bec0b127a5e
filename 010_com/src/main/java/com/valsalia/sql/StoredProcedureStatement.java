/*
 * Implements CallableStatement on top of the prepared-statement base class by reading output
 * values from the parameter value array and by running nested procedure calls through child
 * statements. The constructor walks the parsed parameters and, for each ArrayTypeRef, looks the
 * procedure up through the connection, checks its parameter count and stores a CallableHolder in
 * statementData.bindings keyed by that reference. invokeProcedure later fetches that holder,
 * copies the parent's current row into the child, runs it and writes the results back into the
 * parent row. Every typed getter goes through getColumnValue, which records the raw value in
 * currentValue so that wasNull can report on the most recent read. Methods taking a parameter name
 * resolve it with findParameterIndex and call the index-based overload, and SQLType overloads pass
 * the type's vendor number to the int-typed versions.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectUtil;
import com.valsalia.sql.common.ValueConverter;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Index-based setters and execution come from the base class; this class adds reading output
 * values, resolving names and running nested procedure calls.
 */
public class StoredProcedureStatement extends PreparedStatementImpl implements CallableStatement {

    /**
     * Holds the raw value of the most recent getColumnValue call. wasNull reads it and close
     * resets it, and since it starts as null, wasNull is true before any value is read.
     */
    private Object currentValue = null;

    /**
     * Passes null as the last argument to the base constructor, then builds the child holders. Any
     * failure in registerProcedureParams, such as a parameter count mismatch, propagates out of
     * the constructor, so no statement is returned.
     */
    public StoredProcedureStatement(AbstractConnection connection, String sql,
                                    int resultSetType, int resultSetConcurrency,
                                    int resultSetHoldability) throws SQLException {
        super(connection, sql, resultSetType, resultSetConcurrency, resultSetHoldability, null);

        // Registration runs only when the bindings map is missing or empty. A statementData whose
        // map already has entries is used as it is, so no procedure lookup is repeated for it.
        if (statementData.bindings == null ||
            statementData.bindings.size() == 0) {

            // The map is created here with an initial size of 32 before any put, because
            // registerProcedureParams writes into it directly.
            if (statementData.bindings == null)
                statementData.bindings = new com.dorlafen.global.EncodingMap(32, true);

            // Only ArrayTypeRef entries get a handle; every other parameter entry is skipped.
            for (int i = 0; i < statementData.params.length; i++) {
                // Each ArrayTypeRef triggers one describeProcedure call on the connection, so a
                // statement with three such entries makes three lookups during construction.
                if (statementData.params[i] instanceof ArrayTypeRef) {
                    registerProcedureParams( (ArrayTypeRef)statementData.params[i]);
                }
            }
        }
    }

    /**
     * Resolves a parameter name to the index used by all index-based setters and getters. Every
     * name-based overload here goes through this method, so name matching follows
     * statementData.getParamIndex.
     */
    public int findParameterIndex(String parameterName) throws SQLException {
        return statementData.getParamIndex(parameterName);
    }

    /**
     * 查询存储过程参数的类型
     * details stored into  statementData.bindings is a EncodingMap
     */
    private void registerProcedureParams(ArrayTypeRef stored) throws SQLException {

        // The lookup combines the connection's current catalog and schema with the reference's
        // text, so the description found depends on those connection settings at construction
        // time.
        ProcedureDescriber rst = this.connection.describeProcedure(this.connection.getCatalog(),
                                     this.connection.getSchema(), stored.text);

        // The counts must match exactly. A reference with 2 types against a procedure reporting 3
        // parameters throws code 270337, and nothing is stored for it.
        if (rst.getParameterCount() != stored.getTypeCount())
            throw com.dorlafen.global.ErrorFactory.create("Call Stored procedure with wrong parameter count.", 270337);
        // The child holder is built from the SQL text returned by the description, with this
        // statement as its parent, so the child runs that text and not the caller's SQL.
        CallableHolder det = new CallableHolder(this.connection, this, rst.sql);

        // The key is the ArrayTypeRef object itself, and invokeProcedure looks it up with the same
        // object.
        statementData.bindings.put(stored, det);
    }

    /**
     * Runs the child handle registered for one ArrayTypeRef against the parent's current row. The
     * steps are: copy the arguments in, run, copy values back, then store the return value. The
     * handle must already be in callableMap, which the constructor ensures for every ArrayTypeRef in
     * paramArray.
     */
    protected Object invokeProcedure(ArrayTypeRef stored, int rows) throws SQLException {
        // The holder is fetched with the same reference object used as the key at registration; a
        // reference that was never registered yields no holder.
        CallableHolder p = (CallableHolder)statementData.bindings.get(stored);
        // 父statement 此时使用的参数交给子statement使用

        if (stored.columnTypes != null) {
            // Only the first entry of columnTypes gives the starting column. The block copied
            // below is one contiguous run of columns beginning there.
            int index = stored.columnTypes[0].getIndex();
            // The child's first parameter is cleared before its row 0 is filled from the parent.
            p.call.setObject(1, null);
            // The width of the child's row sets how many parent columns are copied. Example: index
            // 3 and a child row of length 2 copy parent columns 3 and 4 of the current row into
            // child positions 0 and 1, in both the byte rows and the object rows.
            for (int i = 0; i < p.call.statementData.resultCache.byteRows[0].length; i++) {
                p.call.statementData.resultCache.byteRows[0][i] = statementData.resultCache.byteRows[statementData.resultCache.rowIndex][index + i];
                p.call.statementData.resultCache.objectRows[0][i] = statementData.resultCache.objectRows[statementData.resultCache.rowIndex][index + i];
            }
        }

        // The child gets its own fresh ResultHolder, while the rows count is passed through
        // unchanged.
        Object ret = connection.runSingle(p.call, rows, p.call.statementData, new ResultHolder());
        // After the call, only object values are copied back; the parent's byte rows keep what
        // they held before. The same start index and width as the inbound copy are used, so each
        // value returns to the column it came from.
        if (stored.columnTypes != null) {
            int index = stored.columnTypes[0].getIndex();
            for (int i = 0; i < p.call.statementData.resultCache.byteRows[0].length; i++)
                statementData.resultCache.objectRows[statementData.resultCache.rowIndex][index + i] = p.call.statementData.resultCache.objectRows[0][i];
        }
        // When the reference names a result column, the procedure's return value is also written
        // into the parent's current row at that column, in addition to being returned to the
        // caller.
        if (stored.column != null) {
            int index = stored.column.getIndex();
            statementData.resultCache.objectRows[statementData.resultCache.rowIndex][index] = ret;
        }
        return ret;
    }

    /**
     * Clears the cached value after the base close, so wasNull reports true afterward.
     */
    public void close() throws SQLException {
        super.close();
        currentValue = null;
    }

    /**
     * 调用返回参数的方法
     * @param index int
     * @throws SQLException
     * @return Object
     */
    public Object getColumnValue(int index) throws SQLException {
        try {
            // Indexes are 1-based as in JDBC, so index 1 reads array slot 0. currentValue is
            // assigned only when the read succeeds, so after an exception wasNull still reflects
            // the previous read.
            currentValue = getParameterValues()[index - 1];
        }
        catch (NullPointerException ex) {
            // A NullPointerException here means getParameterValues gave no array, which is
            // reported as a cursor position error with code 139264.
            throw com.dorlafen.global.ErrorFactory.create("Please move the cursor to a data row first!",
                                           139264);
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            // Index 0 or any index past the array length lands here. For example, index 0 reads
            // slot -1 and is reported with code 139299.
            throw com.dorlafen.global.ErrorFactory.create("Invalid column index: " + index,
                                  139299);
        }

        return currentValue;
    }

    /**
     * Only marks the index as set; the SQL type is not stored. The value read back later is
     * whatever the parameter value array holds, converted by the getter that is used.
     */
    public void registerOutParameter(int parameterIndex, int sqlType) throws
        SQLException {
        markParameterSet(parameterIndex);
    }

    /**
     * The scale is dropped, so this overload behaves exactly like the two-argument one.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws
        SQLException {
        registerOutParameter(parameterIndex, sqlType);
    }

    /**
     * Reflects only the most recent getColumnValue call, which every typed getter makes, so it
     * must be called after the getter whose result it describes.
     */
    public boolean wasNull() throws SQLException {
        return currentValue == null;
    }

    public String getString(int parameterIndex) throws SQLException {
        // Each typed getter takes the raw value from getColumnValue and converts it using the
        // statement's catalog name; the conversion rules and failures come from ObjectUtil.
        return ObjectUtil.toStringValue(getColumnValue(parameterIndex), getCatalogName());
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {
        return ObjectUtil.toBoolean(getColumnValue(parameterIndex), getCatalogName());
    }

    public byte getByte(int parameterIndex) throws SQLException {
        return ObjectUtil.toByte(getColumnValue(parameterIndex), getCatalogName());
    }

    public short getShort(int parameterIndex) throws SQLException {
        return ObjectUtil.toShort(getColumnValue(parameterIndex), getCatalogName());
    }

    public int getInt(int parameterIndex) throws SQLException {
        return ObjectUtil.toInt(getColumnValue(parameterIndex), getCatalogName());
    }

    public long getLong(int parameterIndex) throws SQLException {
        return ObjectUtil.toLong(getColumnValue(parameterIndex), getCatalogName());
    }

    public float getFloat(int parameterIndex) throws SQLException {
        return ObjectUtil.toFloat(getColumnValue(parameterIndex), getCatalogName());
    }

    public double getDouble(int parameterIndex) throws SQLException {
        return ObjectUtil.toDouble(getColumnValue(parameterIndex), getCatalogName(),
                                   null);
    }

    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws
        SQLException {
        // This deprecated JDBC form forwards the caller's scale to the conversion, while the
        // one-argument getBigDecimal further down leaves the scale out.
        return ObjectUtil.toBigDecimal(getColumnValue(parameterIndex),
                                       scale, getCatalogName());
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        return ObjectUtil.toBytes(getColumnValue(parameterIndex), getCatalogName());
    }

    public Date getDate(int parameterIndex) throws SQLException {
        // Calendar-less date and time getters pass the statement's getCalendar() result, so they
        // return the same as the calendar overloads given that calendar.
        return getDate(parameterIndex, getCalendar());
    }

    public Time getTime(int parameterIndex) throws SQLException {
        return getTime(parameterIndex, getCalendar());
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        return getTimestamp(parameterIndex, getCalendar());
    }

    /**
     * Returns the raw value with no conversion, and still updates currentValue as the typed
     * getters do.
     */
    public Object getObject(int parameterIndex) throws SQLException {
        return getColumnValue(parameterIndex);
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws
        SQLException {
        return ObjectUtil.toTimestamp(getColumnValue(parameterIndex),
                                      cal, getCatalogName(), null, true);
    }

    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        return ObjectUtil.toDate(getColumnValue(parameterIndex), cal,
                                 getCatalogName(), null, true);
    }

    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        return ObjectUtil.toTime(getColumnValue(parameterIndex), cal,
                                 getCatalogName(), null, true);
    }

    /**
     * As with the other registration overloads, the type name is ignored and only the set mark is
     * recorded.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws
        SQLException {
        markParameterSet(parameterIndex);
    }

    public Array getArray(int parameterIndex) throws SQLException {
        Object value = getColumnValue(parameterIndex);
        // A null value yields null instead of an error. A non-null value that is not already an
        // Array fails with code 139264, and no conversion is attempted.
        if (value == null) {
            return null;
        }
        if (value instanceof Array) {
            return (Array) value;
        }
        else {
            throw com.dorlafen.global.ErrorFactory.create("Failed to get a java.sql.Array object from " +
                                   value.getClass().getName() + ": " + value,
                                   139264);
        }
    }

    public Clob getClob(int parameterIndex) throws SQLException {
        // Clob, Blob, NClob, URL and Reader results convert through ValueConverter instead of
        // ObjectUtil, again using the catalog name.
        return ValueConverter.toClob(getColumnValue(parameterIndex),getCatalogName());
    }

    public Blob getBlob(int parameterIndex) throws SQLException {
        return ValueConverter.toBlob(getColumnValue(parameterIndex),getCatalogName());
    }

    public Ref getRef(int parameterIndex) throws SQLException {
        Object value = getColumnValue(parameterIndex);
        if (value == null) {
            return null;
        }
        // Same rule as getArray: null passes through, a Ref is returned as is, and anything else
        // is rejected with code 139264.
        if (value instanceof Ref) {
            return (Ref) value;
        }
        else {
            throw com.dorlafen.global.ErrorFactory.create("Failed to get a java.sql.Ref value  from " +
                                   value.getClass().getName() + ": " + value,
                                   139264);
        }
    }

    /**
     * The type map is ignored; the raw value is returned unchanged, the same as getObject(int).
     */
    public Object getObject(int parameterIndex, Map map) throws
        SQLException {
        return getColumnValue(parameterIndex);
    }

    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        return ObjectUtil.toBigDecimal(getColumnValue(parameterIndex),
                                       getCatalogName());
    }

    // --------------- By using parameter name -------------------

    public void registerOutParameter(String parameterName, int sqlType) throws
        SQLException {
        // Name-based overloads from here on resolve the name once and delegate to the matching
        // index-based method, so their validation and conversion match the index forms.
        registerOutParameter(findParameterIndex(parameterName), sqlType);
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        registerOutParameter(findParameterIndex(parameterName), sqlType, scale);
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        registerOutParameter(findParameterIndex(parameterName), sqlType, typeName);
    }

    public java.net.URL getURL(int parameterIndex) throws SQLException {
        return ValueConverter.toUrl(getColumnValue(parameterIndex),getCatalogName());
    }

    public void setURL(String parameterName, java.net.URL url) throws
        SQLException {
        setURL(findParameterIndex(parameterName), url);
    }

    public void setNull(String parameterName, int sqlType) throws SQLException {
        setNull(findParameterIndex(parameterName), sqlType);
    }

    public void setBoolean(String parameterName, boolean x) throws SQLException {
        setBoolean(findParameterIndex(parameterName), x);
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        setByte(findParameterIndex(parameterName), x);
    }

    public void setShort(String parameterName, short x) throws SQLException {
        setShort(findParameterIndex(parameterName), x);
    }

    public void setInt(String parameterName, int x) throws SQLException {
        setInt(findParameterIndex(parameterName), x);
    }

    public void setLong(String parameterName, long x) throws SQLException {
        setLong(findParameterIndex(parameterName), x);
    }

    public void setFloat(String parameterName, float x) throws SQLException {
        setFloat(findParameterIndex(parameterName), x);
    }

    public void setDouble(String parameterName, double x) throws SQLException {
        setDouble(findParameterIndex(parameterName), x);
    }

    public void setBigDecimal(String parameterName, BigDecimal x) throws
        SQLException {
        setBigDecimal(findParameterIndex(parameterName), x);
    }

    public void setString(String parameterName, String x) throws SQLException {
        setString(findParameterIndex(parameterName), x);
    }

    public void setBytes(String parameterName, byte[] x) throws
        SQLException {
        setBytes(findParameterIndex(parameterName), x);
    }

    public void setDate(String parameterName, java.sql.Date x) throws
        SQLException {
        // Delegates to the calendar form with getCalendar(). The name is resolved in that
        // overload, not here.
        setDate(parameterName, x, getCalendar());
    }

    public void setTime(String parameterName, java.sql.Time x) throws
        SQLException {
        setTime(parameterName, x, getCalendar());
    }

    public void setTimestamp(String parameterName, java.sql.Timestamp x) throws
        SQLException {
        setTimestamp(parameterName, x, getCalendar());
    }

    public void setAsciiStream(String parameterName, java.io.InputStream stream,
                               int length) throws SQLException {
        setAsciiStream(findParameterIndex(parameterName), stream,
                       length);
    }

    public void setBinaryStream(String parameterName, java.io.InputStream stream,
                                int length) throws SQLException {
        setBinaryStream(findParameterIndex(parameterName), stream,
                        length);
    }

    public void setObject(String parameterName, Object x, int targetSqlType,
                          int scale) throws SQLException {
        setObject(findParameterIndex(parameterName), x, targetSqlType,
                  scale);
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws
        SQLException {
        setObject(findParameterIndex(parameterName), x, targetSqlType);
    }

    public void setObject(String parameterName, Object x) throws SQLException {
        setObject(findParameterIndex(parameterName), x);
    }

    public void setCharacterStream(String parameterName, java.io.Reader reader,
                                   int length) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader,
                           length);
    }

    public void setDate(String parameterName, java.sql.Date x, Calendar cal) throws
        SQLException {
        setDate(findParameterIndex(parameterName), x, cal);
    }

    public void setTime(String parameterName, java.sql.Time x, Calendar cal) throws
        SQLException {
        setTime(findParameterIndex(parameterName), x, cal);
    }

    public void setTimestamp(String parameterName, java.sql.Timestamp x,
                             Calendar cal) throws SQLException {
        setTimestamp(findParameterIndex(parameterName), x,
                     cal);
    }

    public void setNull(String parameterName, int sqlType,
                        String typeName) throws SQLException {
        setNull(findParameterIndex(parameterName), sqlType, typeName);
    }

    public String getString(String parameterName) throws SQLException {
        return getString(findParameterIndex(parameterName));
    }

    public boolean getBoolean(String parameterName) throws SQLException {
        return getBoolean(findParameterIndex(parameterName));
    }

    public byte getByte(String parameterName) throws SQLException {
        return getByte(findParameterIndex(parameterName));
    }

    public short getShort(String parameterName) throws SQLException {
        return getShort(findParameterIndex(parameterName));
    }

    public int getInt(String parameterName) throws SQLException {
        return getInt(findParameterIndex(parameterName));
    }

    public long getLong(String parameterName) throws SQLException {
        return getLong(findParameterIndex(parameterName));
    }

    public float getFloat(String parameterName) throws SQLException {
        return getFloat(findParameterIndex(parameterName));
    }

    public double getDouble(String parameterName) throws SQLException {
        return getDouble(findParameterIndex(parameterName));
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        return getBytes(findParameterIndex(parameterName));
    }

    public Date getDate(String parameterName) throws SQLException {
        return getDate(findParameterIndex(parameterName));
    }

    public Time getTime(String parameterName) throws SQLException {
        return getTime(findParameterIndex(parameterName));
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        return getTimestamp(findParameterIndex(parameterName));
    }

    public Object getObject(String parameterName) throws SQLException {
        return getObject(findParameterIndex(parameterName));
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return getBigDecimal(findParameterIndex(parameterName));
    }

    public Object getObject(String parameterName,
                            Map map) throws SQLException {
        return getObject(findParameterIndex(parameterName),
                         map);
    }

    public Ref getRef(String parameterName) throws SQLException {
        return getRef(findParameterIndex(parameterName));
    }

    public Blob getBlob(String parameterName) throws SQLException {
        return getBlob(findParameterIndex(parameterName));
    }

    public Clob getClob(String parameterName) throws SQLException {
        return getClob(findParameterIndex(parameterName));
    }

    public Array getArray(String parameterName) throws SQLException {
        return getArray(findParameterIndex(parameterName));
    }

    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        return getDate(findParameterIndex(parameterName), cal);
    }

    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        return getTime(findParameterIndex(parameterName), cal);
    }

    public Timestamp getTimestamp(String parameterName, Calendar cal) throws
        SQLException {
        return getTimestamp(findParameterIndex(parameterName), cal);
    }

    public java.net.URL getURL(String parameterName) throws SQLException {
        return getURL(findParameterIndex(parameterName));
    }

    public RowId getRowId(int parameterIndex) throws SQLException {
        // Always throws code 40960; no row id value is read.
        throw com.dorlafen.global.ErrorFactory.create("CallableStatement.getRowId(int parameterIndex) isn't supported now.",
                               40960);
    }

    public RowId getRowId(String parameterName) throws SQLException {
        // The name is resolved before the call that throws, so any error findParameterIndex raises
        // for the name comes before the unsupported error.
        return getRowId(findParameterIndex(parameterName));
    }

    public void setRowId(String parameterName, RowId x) throws
        SQLException {
        setRowId(findParameterIndex(parameterName), x);
    }

    public void setNString(String parameterName, String value) throws
        SQLException {
        setNString(findParameterIndex(parameterName), value);
    }

    public void setNCharacterStream(String parameterName, Reader value,
                                    long length) throws SQLException {
        setNCharacterStream(findParameterIndex(parameterName), value,
                            length);
    }

    public void setNClob(String parameterName, NClob value) throws
        SQLException {
        setNClob(findParameterIndex(parameterName), value);
    }

    public void setClob(String parameterName, Reader reader, long length) throws
        SQLException {
        setClob(findParameterIndex(parameterName), reader, length);
    }

    public void setBlob(String parameterName, InputStream inputStream,
                        long length) throws SQLException {
        setBlob(findParameterIndex(parameterName), inputStream, length);
    }

    public void setNClob(String parameterName, Reader reader,
                         long length) throws SQLException {
        setNClob(findParameterIndex(parameterName), reader, length);
    }

    public NClob getNClob(int parameterIndex) throws SQLException {
        return ValueConverter.toNClob(getColumnValue(parameterIndex),getCatalogName());
    }

    public NClob getNClob(String parameterName) throws SQLException {
        return getNClob(findParameterIndex(parameterName));
    }

    public void setSQLXML(String parameterName, SQLXML xmlObject) throws
        SQLException {
        setSQLXML(findParameterIndex(parameterName), xmlObject);
    }

    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        // Always throws code 40960, as getRowId does.
        throw com.dorlafen.global.ErrorFactory.create("CallableStatement.getSQLXML( parameterIndex) isn't supported now.",
                               40960);
    }

    public SQLXML getSQLXML(String parameterName) throws SQLException {
        return getSQLXML(findParameterIndex(parameterName));
    }

    public String getNString(int parameterIndex) throws SQLException {
        // Reads the same way as getString(int); no separate national-character handling is applied
        // here.
        return ObjectUtil.toStringValue(getColumnValue(parameterIndex),getCatalogName());
    }

    public String getNString(String parameterName) throws SQLException {
        return getNString(findParameterIndex(parameterName));
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        // getNCharacterStream and getCharacterStream both use the same ValueConverter.toReader
        // call, so they return equivalent readers for the same value.
        return ValueConverter.toReader(getColumnValue(parameterIndex),getCatalogName());
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException {
        return getNCharacterStream(findParameterIndex(parameterName));
    }

    public Reader getCharacterStream(int parameterIndex) throws SQLException {
       return  ValueConverter.toReader(getColumnValue(parameterIndex),getCatalogName());
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        return getCharacterStream(findParameterIndex(parameterName));
    }

    public void setBlob(String parameterName, Blob x) throws
        SQLException {
        setBlob(findParameterIndex(parameterName), x);
    }

    public void setClob(String parameterName, Clob x) throws
        SQLException {
        setClob(findParameterIndex(parameterName), x);
    }

    public void setAsciiStream(String parameterName, InputStream stream,
                               long length) throws SQLException {
        setAsciiStream(findParameterIndex(parameterName), stream,
                       length);
    }

    public void setBinaryStream(String parameterName, InputStream stream,
                                long length) throws SQLException {
        setBinaryStream(findParameterIndex(parameterName), stream,
                        length);
    }

    public void setCharacterStream(String parameterName, Reader reader,
                                   long length) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader,
                           length);
    }

    public void setAsciiStream(String parameterName,
                               InputStream stream) throws
        SQLException {
        setAsciiStream(findParameterIndex(parameterName), stream);
    }

    public void setBinaryStream(String parameterName,
                                InputStream stream) throws
        SQLException {
        setBinaryStream(findParameterIndex(parameterName), stream);
    }

    public void setCharacterStream(String parameterName, Reader reader) throws
        SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader);
    }

    public void setNCharacterStream(String parameterName, Reader value) throws
        SQLException {
        setNCharacterStream(findParameterIndex(parameterName), value);
    }

    public void setClob(String parameterName, Reader reader) throws
        SQLException {
        setClob(findParameterIndex(parameterName), reader);
    }

    public void setBlob(String parameterName,
                        InputStream inputStream) throws SQLException {
        setBlob(findParameterIndex(parameterName), inputStream);
    }

    public void setNClob(String parameterName, Reader reader) throws
        SQLException {
        setNClob(findParameterIndex(parameterName), reader);
    }

    public <T> T getObject(int parameterIndex, Class<T> type) throws
        SQLException {
        Object val = getColumnValue(parameterIndex);
        try {
            // Class.cast returns null for a null value, so a null parameter comes back as null for
            // any type. A primitive class such as int.class rejects every non-null value, so
            // getObject(1, int.class) on an Integer fails with code 217353, while Integer.class
            // works.
            return type.cast(val);
        }catch(ClassCastException ex){
            throw com.dorlafen.global.ErrorFactory.create("Unable to cast to "+
                                         type.toString(),
                                         217353);
        }
    }

    public <T> T getObject(String parameterName, Class<T> type) throws
        SQLException {
        return getObject(findParameterIndex(parameterName),type);
    }

    public void setObject(String parameterName, Object x,
                          SQLType targetSqlType,
                          int scaleOrLength) throws SQLException {
        // The SQLType is reduced to its vendor type number. For a JDBCType this is the matching
        // java.sql.Types constant; for example, JDBCType.INTEGER gives 4.
        setObject(parameterName, x,
                  targetSqlType.getVendorTypeNumber().intValue(),
                  scaleOrLength);
    }

    public void setObject(String parameterName, Object x,
                          SQLType targetSqlType) throws SQLException {
        setObject(parameterName, x,
                  targetSqlType.getVendorTypeNumber().intValue());
    }

    public void registerOutParameter(int parameterIndex,
                                     SQLType sqlType) throws
        SQLException {
        // Reduces the SQLType to its vendor number and reuses the int overload, which only marks
        // the index as set.
        registerOutParameter(parameterIndex,
                             sqlType.getVendorTypeNumber().intValue());
    }

    public void registerOutParameter(int parameterIndex, SQLType sqlType,
                                     int scale) throws SQLException {
        registerOutParameter(parameterIndex,
                             sqlType.getVendorTypeNumber().intValue(),
                             scale);
    }

    public void registerOutParameter(int parameterIndex, SQLType sqlType,
                                     String typeName) throws SQLException {
        registerOutParameter(parameterIndex,
                             sqlType.getVendorTypeNumber().intValue(),
                             typeName);
    }

    public void registerOutParameter(String parameterName,
                                     SQLType sqlType) throws
        SQLException {
        // Goes through the name-based int overload, so the name is resolved to an index there
        // before the parameter is marked.
        registerOutParameter(parameterName,
                             sqlType.getVendorTypeNumber().intValue());
    }

    public void registerOutParameter(String parameterName,
                                     SQLType sqlType,
                                     int scale) throws SQLException {
        registerOutParameter(parameterName,
                             sqlType.getVendorTypeNumber().intValue(),
                             scale);
    }

    public void registerOutParameter(String parameterName,
                                     SQLType sqlType,
                                     String typeName) throws
        SQLException {
        registerOutParameter(parameterName,
                             sqlType.getVendorTypeNumber().intValue(),
                             typeName);
    }

}
