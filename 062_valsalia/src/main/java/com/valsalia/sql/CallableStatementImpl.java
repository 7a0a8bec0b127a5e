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
    private Object currentValue = null;

    public CallableStatementImpl(BaseConnection baseconnection, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        super(baseconnection, sql, resultSetType, resultSetConcurrency, resultSetHoldability, null);
        if (super.state.parameterMap == null || super.state.parameterMap.size() == 0) {
            if (super.state.parameterMap == null)
                super.state.parameterMap = new ObjectHashtable(32, true);
            for (int ski = 0; ski < super.state.statements.length; ski++)
                if (super.state.statements[ski] instanceof ProcedureParameter)
                    registerProcedure((ProcedureParameter) super.state.statements[ski]);
        }
    }

    protected int findParameterIndex(String s) throws SQLException {
        return super.state.findParameter(s);
    }

    private void registerProcedure(ProcedureParameter param) throws SQLException {
        ProcedureColumns columns = connection.getStoredProcedure(connection.getCatalog(), connection.getConnectionId(), param.procedureName);
        if (columns.getParameterCount() != param.getCount())
            throw ErrorFactory.newSQLException("Call Stored procedure with wrong parameter count.", 0x42001);
        CallableStatementHolder holder = new CallableStatementHolder(connection, this, columns.sql);
        super.state.parameterMap.put(param, holder);
    }

    protected Object executeProcedure(ProcedureParameter param, int i) throws SQLException {
        CallableStatementHolder holder = (CallableStatementHolder) super.state.parameterMap.get(param);
        Object obj = null;
        if (param.inParams != null) {
            int i1 = param.inParams[0].getIndex();
            holder.statement.setObject(1, null);
            for (int i11 = 0; i11 < holder.statement.state.buffer.data[0].length; i11++) {
                holder.statement.state.buffer.data[0][i11] = super.state.buffer.data[super.state.buffer.currentRow][i1 + i11];
                holder.statement.state.buffer.extra[0][i11] = super.state.buffer.extra[super.state.buffer.currentRow][i1 + i11];
            }

        }
        obj = connection.executeSingle(holder.statement, i, holder.statement.state, new BindParams());
        if (param.inParams != null) {
            int j1 = param.inParams[0].getIndex();
            for (int j11 = 0; j11 < holder.statement.state.buffer.data[0].length; j11++)
                super.state.buffer.extra[super.state.buffer.currentRow][j1 + j11] = holder.statement.state.buffer.extra[0][j11];

        }
        if (param.outParam != null) {
            int k1 = param.outParam.getIndex();
            super.state.buffer.extra[super.state.buffer.currentRow][k1] = obj;
        }
        return obj;
    }

    public void close() throws SQLException {
        super.close();
        currentValue = null;
    }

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

    public void registerOutParameter(int i, int j) throws SQLException {
        markOutParameter(i);
    }

    public void registerOutParameter(int i, int j, int k) throws SQLException {
        registerOutParameter(i, j);
    }

    public boolean wasNull() throws SQLException {
        return currentValue == null;
    }

    public String getString(int i) throws SQLException {
        return KeyEquality.asString(getColumnValue(i), getCurrentSql());
    }

    public boolean getBoolean(int i) throws SQLException {
        return KeyEquality.toBoolean(getColumnValue(i), getCurrentSql());
    }

    public byte getByte(int i) throws SQLException {
        return KeyEquality.toByte(getColumnValue(i), getCurrentSql());
    }

    public short getShort(int i) throws SQLException {
        return KeyEquality.toShort(getColumnValue(i), getCurrentSql());
    }

    public int getInt(int i) throws SQLException {
        return KeyEquality.toInt(getColumnValue(i), getCurrentSql());
    }

    public long getLong(int i) throws SQLException {
        return KeyEquality.toLong(getColumnValue(i), getCurrentSql());
    }

    public float getFloat(int i) throws SQLException {
        return KeyEquality.toFloat(getColumnValue(i), getCurrentSql());
    }

    public double getDouble(int i) throws SQLException {
        return KeyEquality.toDouble(getColumnValue(i), getCurrentSql(), null);
    }

    public BigDecimal getBigDecimal(int i, int j) throws SQLException {
        return KeyEquality.toScaledBigDecimal(getColumnValue(i), j, getCurrentSql());
    }

    public byte[] getBytes(int i) throws SQLException {
        return KeyEquality.toBytes(getColumnValue(i), getCurrentSql());
    }

    public Date getDate(int i) throws SQLException {
        return getDate(i, getCalendar());
    }

    public Time getTime(int i) throws SQLException {
        return getTime(i, getCalendar());
    }

    public Timestamp getTimestamp(int i) throws SQLException {
        return getTimestamp(i, getCalendar());
    }

    public Object getObject(int i) throws SQLException {
        return getColumnValue(i);
    }

    public Timestamp getTimestamp(int i, Calendar calendar) throws SQLException {
        return KeyEquality.toTimestamp(getColumnValue(i), calendar, getCurrentSql(), null, true);
    }

    public Date getDate(int i, Calendar calendar) throws SQLException {
        return KeyEquality.toDate(getColumnValue(i), calendar, getCurrentSql(), null, true);
    }

    public Time getTime(int i, Calendar calendar) throws SQLException {
        return KeyEquality.toTime(getColumnValue(i), calendar, getCurrentSql(), null, true);
    }

    public void registerOutParameter(int i, int j, String s) throws SQLException {
        markOutParameter(i);
    }

    public Array getArray(int i) throws SQLException {
        Object obj = getColumnValue(i);
        if (obj == null)
            return null;
        if (obj instanceof Array)
            return (Array) obj;
        throw ErrorFactory.newSQLException((new StringBuffer()).append("Failed to get a java.sql.Array object from ").append(obj.getClass().getName()).append(": ").append(obj).toString(), 0x22000);
    }

    public Clob getClob(int i) throws SQLException {
        return ValueConverter.toClob(getColumnValue(i), getCurrentSql());
    }

    public Blob getBlob(int i) throws SQLException {
        return ValueConverter.toBlob(getColumnValue(i), getCurrentSql());
    }

    public Ref getRef(int i) throws SQLException {
        Object obj = getColumnValue(i);
        if (obj == null)
            return null;
        if (obj instanceof Ref)
            return (Ref) obj;
        throw ErrorFactory.newSQLException((new StringBuffer()).append("Failed to get a java.sql.Ref value  from ").append(obj.getClass().getName()).append(": ").append(obj).toString(), 0x22000);
    }

    public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {
        return getColumnValue(i);
    }

    public BigDecimal getBigDecimal(int i) throws SQLException {
        return KeyEquality.toBigDecimal(getColumnValue(i), getCurrentSql());
    }

    public void registerOutParameter(String s, int i) throws SQLException {
        registerOutParameter(findParameterIndex(s), i);
    }

    public void registerOutParameter(String s, int i, int j) throws SQLException {
        registerOutParameter(findParameterIndex(s), i, j);
    }

    public void registerOutParameter(String s, int i, String s1) throws SQLException {
        registerOutParameter(findParameterIndex(s), i, s1);
    }

    public URL getURL(int i) throws SQLException {
        return ValueConverter.toURL(getColumnValue(i), getCurrentSql());
    }

    public void setURL(String s, URL url) throws SQLException {
        setURL(findParameterIndex(s), url);
    }

    public void setNull(String s, int i) throws SQLException {
        setNull(findParameterIndex(s), i);
    }

    public void setBoolean(String s, boolean flag) throws SQLException {
        setBoolean(findParameterIndex(s), flag);
    }

    public void setByte(String s, byte b) throws SQLException {
        setByte(findParameterIndex(s), b);
    }

    public void setShort(String s, short x) throws SQLException {
        setShort(findParameterIndex(s), x);
    }

    public void setInt(String s, int i) throws SQLException {
        setInt(findParameterIndex(s), i);
    }

    public void setLong(String s, long l) throws SQLException {
        setLong(findParameterIndex(s), l);
    }

    public void setFloat(String s, float f) throws SQLException {
        setFloat(findParameterIndex(s), f);
    }

    public void setDouble(String s, double d) throws SQLException {
        setDouble(findParameterIndex(s), d);
    }

    public void setBigDecimal(String s, BigDecimal bigdecimal) throws SQLException {
        setBigDecimal(findParameterIndex(s), bigdecimal);
    }

    public void setString(String s, String s1) throws SQLException {
        setString(findParameterIndex(s), s1);
    }

    public void setBytes(String s, byte bytes[]) throws SQLException {
        setBytes(findParameterIndex(s), bytes);
    }

    public void setDate(String s, Date date) throws SQLException {
        setDate(s, date, getCalendar());
    }

    public void setTime(String s, Time time) throws SQLException {
        setTime(s, time, getCalendar());
    }

    public void setTimestamp(String s, Timestamp timestamp) throws SQLException {
        setTimestamp(s, timestamp, getCalendar());
    }

    public void setAsciiStream(String s, InputStream inputstream, int i) throws SQLException {
        setAsciiStream(findParameterIndex(s), inputstream, i);
    }

    public void setBinaryStream(String s, InputStream inputstream, int i) throws SQLException {
        setBinaryStream(findParameterIndex(s), inputstream, i);
    }

    public void setObject(String s, Object obj, int i, int j) throws SQLException {
        setObject(findParameterIndex(s), obj, i, j);
    }

    public void setObject(String s, Object obj, int i) throws SQLException {
        setObject(findParameterIndex(s), obj, i);
    }

    public void setObject(String s, Object obj) throws SQLException {
        setObject(findParameterIndex(s), obj);
    }

    public void setCharacterStream(String s, Reader reader, int i) throws SQLException {
        setCharacterStream(findParameterIndex(s), reader, i);
    }

    public void setDate(String s, Date date, Calendar calendar) throws SQLException {
        setDate(findParameterIndex(s), date, calendar);
    }

    public void setTime(String s, Time time, Calendar calendar) throws SQLException {
        setTime(findParameterIndex(s), time, calendar);
    }

    public void setTimestamp(String s, Timestamp timestamp, Calendar calendar) throws SQLException {
        setTimestamp(findParameterIndex(s), timestamp, calendar);
    }

    public void setNull(String s, int i, String s1) throws SQLException {
        setNull(findParameterIndex(s), i, s1);
    }

    public String getString(String s) throws SQLException {
        return getString(findParameterIndex(s));
    }

    public boolean getBoolean(String s) throws SQLException {
        return getBoolean(findParameterIndex(s));
    }

    public byte getByte(String s) throws SQLException {
        return getByte(findParameterIndex(s));
    }

    public short getShort(String s) throws SQLException {
        return getShort(findParameterIndex(s));
    }

    public int getInt(String s) throws SQLException {
        return getInt(findParameterIndex(s));
    }

    public long getLong(String s) throws SQLException {
        return getLong(findParameterIndex(s));
    }

    public float getFloat(String s) throws SQLException {
        return getFloat(findParameterIndex(s));
    }

    public double getDouble(String s) throws SQLException {
        return getDouble(findParameterIndex(s));
    }

    public byte[] getBytes(String s) throws SQLException {
        return getBytes(findParameterIndex(s));
    }

    public Date getDate(String s) throws SQLException {
        return getDate(findParameterIndex(s));
    }

    public Time getTime(String s) throws SQLException {
        return getTime(findParameterIndex(s));
    }

    public Timestamp getTimestamp(String s) throws SQLException {
        return getTimestamp(findParameterIndex(s));
    }

    public Object getObject(String s) throws SQLException {
        return getObject(findParameterIndex(s));
    }

    public BigDecimal getBigDecimal(String s) throws SQLException {
        return getBigDecimal(findParameterIndex(s));
    }

    public Object getObject(String s, Map<String, Class<?>> map) throws SQLException {
        return getObject(findParameterIndex(s), map);
    }

    public Ref getRef(String s) throws SQLException {
        return getRef(findParameterIndex(s));
    }

    public Blob getBlob(String s) throws SQLException {
        return getBlob(findParameterIndex(s));
    }

    public Clob getClob(String s) throws SQLException {
        return getClob(findParameterIndex(s));
    }

    public java.sql.Array getArray(String s) throws SQLException {
        return getArray(findParameterIndex(s));
    }

    public Date getDate(String s, Calendar calendar) throws SQLException {
        return getDate(findParameterIndex(s), calendar);
    }

    public Time getTime(String s, Calendar calendar) throws SQLException {
        return getTime(findParameterIndex(s), calendar);
    }

    public Timestamp getTimestamp(String s, Calendar calendar) throws SQLException {
        return getTimestamp(findParameterIndex(s), calendar);
    }

    public URL getURL(String s) throws SQLException {
        return getURL(findParameterIndex(s));
    }

    // The methods JDBC 4 added to CallableStatement. A parameter's value reads as a character
    // stream or as the object of a class it already is; the types this driver holds no values of
    // (RowId, NClob, SQLXML) are not supported. Named forms go through findParameterIndex.

    public Reader getCharacterStream(int i) throws SQLException {
        return com.valsalia.sql.common.ValueConverter.toCharacterStream(getColumnValue(i), getCurrentSql());
    }

    public Reader getNCharacterStream(int i) throws SQLException {
        return getCharacterStream(i);
    }

    public String getNString(int i) throws SQLException {
        return getString(i);
    }

    public <T> T getObject(int i, Class<T> type) throws SQLException {
        Object obj = getObject(i);
        if (obj == null || type.isInstance(obj))
            return type.cast(obj);
        throw ErrorFactory.newSQLException("Can't get parameter " + i + " as " + type.getName(), 0x22000);
    }

    public java.sql.RowId getRowId(int i) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("RowId is not supported");
    }

    public java.sql.NClob getNClob(int i) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("NClob is not supported");
    }

    public java.sql.SQLXML getSQLXML(int i) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("SQLXML is not supported");
    }

    public Reader getCharacterStream(String s) throws SQLException {
        return getCharacterStream(findParameterIndex(s));
    }

    public Reader getNCharacterStream(String s) throws SQLException {
        return getNCharacterStream(findParameterIndex(s));
    }

    public String getNString(String s) throws SQLException {
        return getNString(findParameterIndex(s));
    }

    public <T> T getObject(String s, Class<T> type) throws SQLException {
        return getObject(findParameterIndex(s), type);
    }

    public java.sql.RowId getRowId(String s) throws SQLException {
        return getRowId(findParameterIndex(s));
    }

    public java.sql.NClob getNClob(String s) throws SQLException {
        return getNClob(findParameterIndex(s));
    }

    public java.sql.SQLXML getSQLXML(String s) throws SQLException {
        return getSQLXML(findParameterIndex(s));
    }

    public void setAsciiStream(String s, InputStream inputstream) throws SQLException {
        setAsciiStream(findParameterIndex(s), inputstream);
    }

    public void setAsciiStream(String s, InputStream inputstream, long l) throws SQLException {
        setAsciiStream(findParameterIndex(s), inputstream, l);
    }

    public void setBinaryStream(String s, InputStream inputstream) throws SQLException {
        setBinaryStream(findParameterIndex(s), inputstream);
    }

    public void setBinaryStream(String s, InputStream inputstream, long l) throws SQLException {
        setBinaryStream(findParameterIndex(s), inputstream, l);
    }

    public void setCharacterStream(String s, Reader reader) throws SQLException {
        setCharacterStream(findParameterIndex(s), reader);
    }

    public void setCharacterStream(String s, Reader reader, long l) throws SQLException {
        setCharacterStream(findParameterIndex(s), reader, l);
    }

    public void setNCharacterStream(String s, Reader reader) throws SQLException {
        setNCharacterStream(findParameterIndex(s), reader);
    }

    public void setNCharacterStream(String s, Reader reader, long l) throws SQLException {
        setNCharacterStream(findParameterIndex(s), reader, l);
    }

    public void setBlob(String s, Blob blob) throws SQLException {
        setBlob(findParameterIndex(s), blob);
    }

    public void setBlob(String s, InputStream inputstream) throws SQLException {
        setBlob(findParameterIndex(s), inputstream);
    }

    public void setBlob(String s, InputStream inputstream, long l) throws SQLException {
        setBlob(findParameterIndex(s), inputstream, l);
    }

    public void setClob(String s, Clob clob) throws SQLException {
        setClob(findParameterIndex(s), clob);
    }

    public void setClob(String s, Reader reader) throws SQLException {
        setClob(findParameterIndex(s), reader);
    }

    public void setClob(String s, Reader reader, long l) throws SQLException {
        setClob(findParameterIndex(s), reader, l);
    }

    public void setNClob(String s, java.sql.NClob nclob) throws SQLException {
        setNClob(findParameterIndex(s), nclob);
    }

    public void setNClob(String s, Reader reader) throws SQLException {
        setNClob(findParameterIndex(s), reader);
    }

    public void setNClob(String s, Reader reader, long l) throws SQLException {
        setNClob(findParameterIndex(s), reader, l);
    }

    public void setNString(String s, String s1) throws SQLException {
        setNString(findParameterIndex(s), s1);
    }

    public void setRowId(String s, java.sql.RowId rowid) throws SQLException {
        setRowId(findParameterIndex(s), rowid);
    }

    public void setSQLXML(String s, java.sql.SQLXML sqlxml) throws SQLException {
        setSQLXML(findParameterIndex(s), sqlxml);
    }
}
