/*
 * Implements the JDBC CallableStatement interface on top of the prepared statement. At
 * construction, each ProcedureParameter among the parsed statements is paired with a nested
 * CallableStatementHolder, built from the procedure's stored SQL and kept in the shared
 * parameterMap. executeProcedure copies the current row's input values into the nested statement's
 * first buffer row, runs it, copies the extra slots back and stores the result in the
 * out-parameter slot. Getters read the current row through getColumnValue, which also records the
 * value for wasNull, and convert it with KeyEquality or ValueConverter. Named forms resolve the
 * name to an index and delegate to the indexed form.
 */
package com.valsalia.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.KeyEquality;
import com.valsalia.global.ObjectHashtable;
import com.valsalia.sql.common.ValueConverter;

public class CallableStatementImpl extends PreparedStatementImpl implements CallableStatement {
    /**
     * Last value read by getColumnValue. wasNull reports on it and close clears it. Only
     * getColumnValue and close assign it, so setters and execution leave it unchanged.
     */
    private Object currentValue = null;

    public CallableStatementImpl(BaseConnection baseconnection, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        super(baseconnection, sql, resultSetType, resultSetConcurrency, resultSetHoldability, null);
        // Registration runs only when the shared state has no parameter map or an empty one. State
        // that already carries entries is left as it is, so each procedure is looked up and its
        // holder built only once per state.
        if (super.state.parameterMap == null || super.state.parameterMap.size() == 0) {
            if (super.state.parameterMap == null)
                super.state.parameterMap = new ObjectHashtable(32, true);
            // Only statements that are ProcedureParameter instances get a holder. Others in the
            // parsed list are skipped.
            for (int ski = 0; ski < super.state.statements.length; ski++)
                if (super.state.statements[ski] instanceof ProcedureParameter)
                    registerProcedure((ProcedureParameter) super.state.statements[ski]);
        }
    }

    /**
     * Every by-name setter, getter and registerOutParameter depends on this lookup in the shared
     * state. Whatever findParameter does with an unknown name applies to all of them.
     */
    protected int findParameterIndex(String s) throws SQLException {
        return super.state.findParameter(s);
    }

    /**
     * Fetches the procedure's declared columns for the current catalog and connection id. A call
     * with a different argument count fails with 0x42001 before any holder is created. For
     * example, a procedure declaring 3 parameters called with 2 is rejected. On success, the
     * holder wraps a nested statement over the procedure's own SQL.
     */
    private void registerProcedure(ProcedureParameter param) throws SQLException {
        ProcedureColumns columns = connection.getStoredProcedure(connection.getCatalog(), connection.getConnectionId(), param.procedureName);
        if (columns.getParameterCount() != param.getCount())
            throw ErrorFactory.newSQLException("Call Stored procedure with wrong parameter count.", 0x42001);
        CallableStatementHolder holder = new CallableStatementHolder(connection, this, columns.sql);
        super.state.parameterMap.put(param, holder);
    }

    /**
     * param must have been registered by the constructor, because the holder comes straight from
     * parameterMap and is used without a null check. The value returned is the nested statement's
     * execution result, which is also written into the out-parameter slot when there is one.
     */
    protected Object executeProcedure(ProcedureParameter param, int i) throws SQLException {
        CallableStatementHolder holder = (CallableStatementHolder) super.state.parameterMap.get(param);
        Object obj = null;
        if (param.inParams != null) {
            // The inputs are taken as one contiguous run of the outer row that starts at the first
            // input parameter's index.
            int i1 = param.inParams[0].getIndex();
            holder.statement.setObject(1, null);
            // Copies as many slots as the nested first data row holds, moving data and extra
            // alike. For example, with i1 = 2 and a nested row of 3, outer slots 2, 3 and 4 go to
            // nested slots 0, 1 and 2.
            for (int i11 = 0; i11 < holder.statement.state.buffer.data[0].length; i11++) {
                holder.statement.state.buffer.data[0][i11] = super.state.buffer.data[super.state.buffer.currentRow][i1 + i11];
                holder.statement.state.buffer.extra[0][i11] = super.state.buffer.extra[super.state.buffer.currentRow][i1 + i11];
            }

        }
        // The nested statement runs against its own state with a fresh BindParams, and the
        // caller's i is passed through unchanged.
        obj = connection.executeSingle(holder.statement, i, holder.statement.state, new BindParams());
        // Only the extra array is copied back, to the same outer offsets, so whatever the nested
        // run left there shows on the outer row. The data values are not copied back.
        if (param.inParams != null) {
            int j1 = param.inParams[0].getIndex();
            for (int j11 = 0; j11 < holder.statement.state.buffer.data[0].length; j11++)
                super.state.buffer.extra[super.state.buffer.currentRow][j1 + j11] = holder.statement.state.buffer.extra[0][j11];

        }
        if (param.outParam != null) {
            int k1 = param.outParam.getIndex();
            // The result lands in the extra array at the out parameter's index, not in the data
            // array.
            super.state.buffer.extra[super.state.buffer.currentRow][k1] = obj;
        }
        return obj;
    }

    public void close() throws SQLException {
        // The superclass closes first; the last read value is dropped afterwards.
        super.close();
        currentValue = null;
    }

    /**
     * i is 1-based. A missing current row shows up as a NullPointerException and becomes the "move
     * the cursor" error 0x22000. An index outside the row becomes 0x22023; for example, i = 0
     * reads row[-1]. currentValue is assigned only after a successful read.
     */
    protected Object getColumnValue(int i) throws SQLException {
        try {
            Object row[] = getCurrentRow();
            currentValue = row[i - 1];
            return currentValue;
        } catch (NullPointerException nullpointererror) {
            throw ErrorFactory.newSQLException("Please move the cursor to a data row first!", 0x22000);
        } catch (ArrayIndexOutOfBoundsException arrayindexoutofboundserror) {
            throw ErrorFactory.newSQLException((new StringBuffer()).append("Invalid column index: ").append(i).toString(), 0x22023);
        }
    }

    /**
     * sqlType is not stored here; only the index is marked as an out parameter. The value's type
     * is decided by whichever getter reads it.
     */
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        markOutParameter(parameterIndex);
    }

    /**
     * The scale is dropped and the call behaves like the two-argument form.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        registerOutParameter(parameterIndex, sqlType);
    }

    /**
     * True before any getter has run, because currentValue starts as null. After that it reflects
     * only the most recent getColumnValue call, whichever getter made it.
     */
    public boolean wasNull() throws SQLException {
        return currentValue == null;
    }

    public String getString(int parameterIndex) throws SQLException {
        // Each typed getter reads through getColumnValue, so index errors, cursor errors and
        // wasNull behave the same across all of them. The current SQL text goes to the converter
        // together with the value.
        return KeyEquality.asString(getColumnValue(parameterIndex), getCurrentSql());
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {
        return KeyEquality.toBoolean(getColumnValue(parameterIndex), getCurrentSql());
    }

    public byte getByte(int parameterIndex) throws SQLException {
        return KeyEquality.toByte(getColumnValue(parameterIndex), getCurrentSql());
    }

    public short getShort(int parameterIndex) throws SQLException {
        return KeyEquality.toShort(getColumnValue(parameterIndex), getCurrentSql());
    }

    public int getInt(int parameterIndex) throws SQLException {
        return KeyEquality.toInt(getColumnValue(parameterIndex), getCurrentSql());
    }

    public long getLong(int parameterIndex) throws SQLException {
        return KeyEquality.toLong(getColumnValue(parameterIndex), getCurrentSql());
    }

    public float getFloat(int parameterIndex) throws SQLException {
        return KeyEquality.toFloat(getColumnValue(parameterIndex), getCurrentSql());
    }

    public double getDouble(int parameterIndex) throws SQLException {
        return KeyEquality.toDouble(getColumnValue(parameterIndex), getCurrentSql(), null);
    }

    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        // The caller's scale goes to the converter; this is the only getter that takes one.
        return KeyEquality.toScaledBigDecimal(getColumnValue(parameterIndex), scale, getCurrentSql());
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        return KeyEquality.toBytes(getColumnValue(parameterIndex), getCurrentSql());
    }

    public Date getDate(int parameterIndex) throws SQLException {
        // The no-calendar date, time and timestamp getters pass getCalendar(), so both forms share
        // one conversion path.
        return getDate(parameterIndex, getCalendar());
    }

    public Time getTime(int parameterIndex) throws SQLException {
        return getTime(parameterIndex, getCalendar());
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        return getTimestamp(parameterIndex, getCalendar());
    }

    public Object getObject(int parameterIndex) throws SQLException {
        return getColumnValue(parameterIndex);
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        return KeyEquality.toTimestamp(getColumnValue(parameterIndex), cal, getCurrentSql(), null, true);
    }

    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        return KeyEquality.toDate(getColumnValue(parameterIndex), cal, getCurrentSql(), null, true);
    }

    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        return KeyEquality.toTime(getColumnValue(parameterIndex), cal, getCurrentSql(), null, true);
    }

    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        markOutParameter(parameterIndex);
    }

    public Array getArray(int parameterIndex) throws SQLException {
        // A null value returns null, and wasNull then reports true.
        Object obj = getColumnValue(parameterIndex);
        if (obj == null)
            return null;
        // No conversion is attempted: only a value that already is an Array is returned. Anything
        // else fails with 0x22000, and the message names its class and value.
        if (obj instanceof Array)
            return (Array) obj;
        throw ErrorFactory.newSQLException((new StringBuffer()).append("Failed to get a java.sql.Array object from ").append(obj.getClass().getName()).append(": ").append(obj).toString(), 0x22000);
    }

    public Clob getClob(int parameterIndex) throws SQLException {
        return ValueConverter.toClob(getColumnValue(parameterIndex), getCurrentSql());
    }

    public Blob getBlob(int parameterIndex) throws SQLException {
        return ValueConverter.toBlob(getColumnValue(parameterIndex), getCurrentSql());
    }

    public Ref getRef(int parameterIndex) throws SQLException {
        // Same rule as getArray: null passes through, a Ref is returned as is, and any other value
        // fails with 0x22000.
        Object obj = getColumnValue(parameterIndex);
        if (obj == null)
            return null;
        if (obj instanceof Ref)
            return (Ref) obj;
        throw ErrorFactory.newSQLException((new StringBuffer()).append("Failed to get a java.sql.Ref value  from ").append(obj.getClass().getName()).append(": ").append(obj).toString(), 0x22000);
    }

    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
        // The type map is not consulted; the raw value is returned as getObject(int) would return
        // it.
        return getColumnValue(parameterIndex);
    }

    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        return KeyEquality.toBigDecimal(getColumnValue(parameterIndex), getCurrentSql());
    }

    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        // The named registerOutParameter forms resolve the name and then reach markOutParameter
        // through the indexed forms, so sqlType, scale and typeName are ignored here as well.
        registerOutParameter(findParameterIndex(parameterName), sqlType);
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        registerOutParameter(findParameterIndex(parameterName), sqlType, scale);
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        registerOutParameter(findParameterIndex(parameterName), sqlType, typeName);
    }

    public URL getURL(int parameterIndex) throws SQLException {
        return ValueConverter.toURL(getColumnValue(parameterIndex), getCurrentSql());
    }

    public void setURL(String parameterName, URL val) throws SQLException {
        // The named setters resolve the parameter name and hand the value unchanged to the indexed
        // setter of the superclass.
        setURL(findParameterIndex(parameterName), val);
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

    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        setBigDecimal(findParameterIndex(parameterName), x);
    }

    public void setString(String parameterName, String x) throws SQLException {
        setString(findParameterIndex(parameterName), x);
    }

    public void setBytes(String parameterName, byte x[]) throws SQLException {
        setBytes(findParameterIndex(parameterName), x);
    }

    public void setDate(String parameterName, Date x) throws SQLException {
        // Delegates to the named calendar overload with getCalendar(), which does the name lookup,
        // so the name is resolved only once.
        setDate(parameterName, x, getCalendar());
    }

    public void setTime(String parameterName, Time x) throws SQLException {
        setTime(parameterName, x, getCalendar());
    }

    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        setTimestamp(parameterName, x, getCalendar());
    }

    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        setAsciiStream(findParameterIndex(parameterName), x, length);
    }

    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        setBinaryStream(findParameterIndex(parameterName), x, length);
    }

    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        setObject(findParameterIndex(parameterName), x, targetSqlType, scale);
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        setObject(findParameterIndex(parameterName), x, targetSqlType);
    }

    public void setObject(String parameterName, Object x) throws SQLException {
        setObject(findParameterIndex(parameterName), x);
    }

    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader, length);
    }

    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        setDate(findParameterIndex(parameterName), x, cal);
    }

    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        setTime(findParameterIndex(parameterName), x, cal);
    }

    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        setTimestamp(findParameterIndex(parameterName), x, cal);
    }

    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        setNull(findParameterIndex(parameterName), sqlType, typeName);
    }

    public String getString(String parameterName) throws SQLException {
        // The named getters resolve the name and call the indexed getter. Conversion, error codes
        // and the wasNull tracking are the same as for the indexed form.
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

    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        return getObject(findParameterIndex(parameterName), map);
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

    public java.sql.Array getArray(String parameterName) throws SQLException {
        return getArray(findParameterIndex(parameterName));
    }

    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        return getDate(findParameterIndex(parameterName), cal);
    }

    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        return getTime(findParameterIndex(parameterName), cal);
    }

    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        return getTimestamp(findParameterIndex(parameterName), cal);
    }

    public URL getURL(String parameterName) throws SQLException {
        return getURL(findParameterIndex(parameterName));
    }

    // The methods JDBC 4 added to CallableStatement. A parameter's value reads as a character
    // stream or as the object of a class it already is; the types this driver holds no values of
    // (RowId, NClob, SQLXML) are not supported. Named forms go through findParameterIndex.

    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        // The raw value is turned into a Reader by ValueConverter with the current SQL text.
        // Reading it still sets the value wasNull reports on.
        return com.valsalia.sql.common.ValueConverter.toCharacterStream(getColumnValue(parameterIndex), getCurrentSql());
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        // The national-character forms return the same result as their plain counterparts; no
        // separate national handling is done.
        return getCharacterStream(parameterIndex);
    }

    public String getNString(int parameterIndex) throws SQLException {
        return getString(parameterIndex);
    }

    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        // A null value passes through type.cast as null. Otherwise the value is returned only if
        // it already is an instance of type; for example, an Integer value asked for as Long fails
        // with 0x22000. No conversion is tried.
        Object obj = getObject(parameterIndex);
        if (obj == null || type.isInstance(obj))
            return type.cast(obj);
        throw ErrorFactory.newSQLException("Can't get parameter " + parameterIndex + " as " + type.getName(), 0x22000);
    }

    public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
        // Throws without reading the parameter, so the value wasNull reports on stays as it was.
        // The same holds for getNClob and getSQLXML.
        throw new java.sql.SQLFeatureNotSupportedException("RowId is not supported");
    }

    public java.sql.NClob getNClob(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("NClob is not supported");
    }

    public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("SQLXML is not supported");
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        return getCharacterStream(findParameterIndex(parameterName));
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException {
        return getNCharacterStream(findParameterIndex(parameterName));
    }

    public String getNString(String parameterName) throws SQLException {
        return getNString(findParameterIndex(parameterName));
    }

    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return getObject(findParameterIndex(parameterName), type);
    }

    public java.sql.RowId getRowId(String parameterName) throws SQLException {
        // The name is resolved before the indexed call throws. Any error from resolving the name
        // therefore surfaces ahead of the not-supported exception.
        return getRowId(findParameterIndex(parameterName));
    }

    public java.sql.NClob getNClob(String parameterName) throws SQLException {
        return getNClob(findParameterIndex(parameterName));
    }

    public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException {
        return getSQLXML(findParameterIndex(parameterName));
    }

    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        // The JDBC 4 named setters follow the same pattern: resolve the name, then call the
        // indexed setter inherited from the prepared statement with the arguments unchanged.
        setAsciiStream(findParameterIndex(parameterName), x);
    }

    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        setAsciiStream(findParameterIndex(parameterName), x, length);
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        setBinaryStream(findParameterIndex(parameterName), x);
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        setBinaryStream(findParameterIndex(parameterName), x, length);
    }

    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader);
    }

    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader, length);
    }

    public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
        setNCharacterStream(findParameterIndex(parameterName), value);
    }

    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
        setNCharacterStream(findParameterIndex(parameterName), value, length);
    }

    public void setBlob(String parameterName, Blob x) throws SQLException {
        setBlob(findParameterIndex(parameterName), x);
    }

    public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
        setBlob(findParameterIndex(parameterName), inputStream);
    }

    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
        setBlob(findParameterIndex(parameterName), inputStream, length);
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        setClob(findParameterIndex(parameterName), x);
    }

    public void setClob(String parameterName, Reader reader) throws SQLException {
        setClob(findParameterIndex(parameterName), reader);
    }

    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        setClob(findParameterIndex(parameterName), reader, length);
    }

    public void setNClob(String parameterName, java.sql.NClob value) throws SQLException {
        setNClob(findParameterIndex(parameterName), value);
    }

    public void setNClob(String parameterName, Reader reader) throws SQLException {
        setNClob(findParameterIndex(parameterName), reader);
    }

    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        setNClob(findParameterIndex(parameterName), reader, length);
    }

    public void setNString(String parameterName, String value) throws SQLException {
        setNString(findParameterIndex(parameterName), value);
    }

    public void setRowId(String parameterName, java.sql.RowId x) throws SQLException {
        // Whether RowId and SQLXML values are accepted depends entirely on the inherited indexed
        // setters.
        setRowId(findParameterIndex(parameterName), x);
    }

    public void setSQLXML(String parameterName, java.sql.SQLXML xmlObject) throws SQLException {
        setSQLXML(findParameterIndex(parameterName), xmlObject);
    }
}
