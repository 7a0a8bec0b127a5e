package com.valsalia.sql;

import com.valsalia.expression.ParamSet;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * A prepared statement: its SQL parsed once (parsedStatement, whose slot's position counts the
 * parameter markers) and run through StatementContext.dispatch with the values set for its
 * markers (paramData: row 0, or one row per batch entry), and the generated-key request it was
 * prepared with. Written from its callers: BaseConnection.prepareStatement, RemoteCallableStatement
 * (its base: parsedStatement, paramData, getEncoding, getCurrentRow, markOutParameter) and
 * CallInterface (executeWithParams).
 */
public class RemoteParamStatement extends StatementContext implements PreparedStatement {
    protected PreparedQuery parsedStatement;
    protected ParamSet paramData = new ParamSet();
    private final Object returnGK;
    private ObjectList batchRows;

    public RemoteParamStatement(BaseConnection conn, String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability, Object returnGK) throws SQLException {
        super(conn, resultSetType, resultSetConcurrency, resultSetHoldability);
        this.returnGK = returnGK;
        parsedStatement = prepareQuery(conn.txManager.isolationLevel, sql);
        clearParameters();
    }

    /** The character set the statement's text values are read in. */
    protected String getEncoding() {
        return connection.getFileOptions().encoding;
    }

    /** The parameter values of the row being run. */
    protected Object[] getCurrentRow() {
        return paramData.values[paramData.row];
    }

    /** An OUT parameter (1-based) counts as set, to NULL, until the call writes it. */
    protected void markOutParameter(int parameterIndex) throws SQLException {
        setNull(parameterIndex, Types.NULL);
    }

    private void set(int parameterIndex, Object value, int sqlType) throws SQLException {
        checkNotClosed();
        if (parameterIndex < 1)
            throw SQLState.SQLException("Invalid parameter index: " + parameterIndex, 139299);
        Object[] values = paramData.values[paramData.row];
        if (parameterIndex > values.length) {
            // named parameters take indexes past the markers the parser counted
            paramData.values[paramData.row] = values = java.util.Arrays.copyOf(values, parameterIndex);
            paramData.types[paramData.row] = java.util.Arrays.copyOf(paramData.types[paramData.row], parameterIndex);
        }
        values[parameterIndex - 1] = value;
        paramData.types[paramData.row][parameterIndex - 1] = sqlType;
    }

    public void clearParameters() throws SQLException {
        int count = parsedStatement.parsed.position;
        paramData.values = new Object[][] {new Object[count]};
        paramData.types = new int[][] {new int[count]};
        paramData.row = 0;
    }

    public ResultSet executeQuery() throws SQLException {
        checkNotClosed();
        return (ResultSet) dispatch(70, parsedStatement, paramData, null);
    }

    public int executeUpdate() throws SQLException {
        checkNotClosed();
        Object res = dispatch(71, parsedStatement, paramData, returnGK);
        return res == null ? 0 : ((Number) res).intValue();
    }

    public boolean execute() throws SQLException {
        checkNotClosed();
        return dispatch(-80298029, parsedStatement, paramData, returnGK) instanceof ResultSet;
    }

    /** Runs the statement as the given kind with these parameter values; the values it returned. */
    public Object[] executeWithParams(int statement, Object[] values) throws SQLException {
        checkNotClosed();
        for (int i = 0; i < values.length; i++)
            setObject(i + 1, values[i]);
        dispatch(statement, parsedStatement, paramData, returnGK);
        return lastValues;
    }

    public void addBatch() throws SQLException {
        checkNotClosed();
        if (batchRows == null)
            batchRows = new ObjectList(10);
        batchRows.add(new Object[] {getCurrentRow().clone(), paramData.types[paramData.row].clone()});
    }

    public void clearBatch() throws SQLException {
        super.clearBatch();
        batchRows = null;
    }

    /** Runs the statement once per batch row, in the order added; the batch is cleared either way. */
    public int[] executeBatch() throws SQLException {
        checkNotClosed();
        if (batchRows == null)
            return super.executeBatch();
        int[] counts = new int[batchRows.size()];
        Object[][] values = paramData.values;
        int[][] types = paramData.types;
        try {
            for (int i = 0; i < counts.length; i++) {
                Object[] row = (Object[]) batchRows.get(i);
                paramData.values = new Object[][] {(Object[]) row[0]};
                paramData.types = new int[][] {(int[]) row[1]};
                try {
                    counts[i] = executeUpdate();
                } catch (SQLException e) {
                    BatchUpdateException e2 = new BatchUpdateException(e.toString(), e.getSQLState(), e.getErrorCode(),
                            java.util.Arrays.copyOf(counts, i));
                    e2.setNextException(e);
                    throw e2;
                }
            }
            return counts;
        } finally {
            paramData.values = values;
            paramData.types = types;
            batchRows = null;
        }
    }

    /** The columns of the last result; null before the statement has given one. */
    public ResultSetMetaData getMetaData() throws SQLException {
        ResultSet rs = getResultSet();
        return rs == null ? null : rs.getMetaData();
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        return ParameterMetaDataFactory.createParameterMetaData(parsedStatement.handles, parsedStatement.handles.length);
    }

    public void setNull(int i, int sqlType) throws SQLException { set(i, null, sqlType); }
    public void setNull(int i, int sqlType, String typeName) throws SQLException { set(i, null, sqlType); }
    public void setBoolean(int i, boolean x) throws SQLException { set(i, Boolean.valueOf(x), Types.BOOLEAN); }
    public void setByte(int i, byte x) throws SQLException { set(i, Byte.valueOf(x), Types.TINYINT); }
    public void setShort(int i, short x) throws SQLException { set(i, Short.valueOf(x), Types.SMALLINT); }
    public void setInt(int i, int x) throws SQLException { set(i, Integer.valueOf(x), Types.INTEGER); }
    public void setLong(int i, long x) throws SQLException { set(i, Long.valueOf(x), Types.BIGINT); }
    public void setFloat(int i, float x) throws SQLException { set(i, Float.valueOf(x), Types.REAL); }
    public void setDouble(int i, double x) throws SQLException { set(i, Double.valueOf(x), Types.DOUBLE); }
    public void setBigDecimal(int i, BigDecimal x) throws SQLException { set(i, x, Types.DECIMAL); }
    public void setString(int i, String x) throws SQLException { set(i, x, Types.VARCHAR); }
    public void setNString(int i, String x) throws SQLException { set(i, x, Types.NVARCHAR); }
    public void setBytes(int i, byte[] x) throws SQLException { set(i, x, Types.VARBINARY); }
    public void setDate(int i, Date x) throws SQLException { set(i, x, Types.DATE); }
    public void setTime(int i, Time x) throws SQLException { set(i, x, Types.TIME); }
    public void setTimestamp(int i, Timestamp x) throws SQLException { set(i, x, Types.TIMESTAMP); }

    /** The date as the calendar's wall-clock time read in the default time zone. */
    public void setDate(int i, Date x, Calendar cal) throws SQLException {
        setDate(i, x == null || cal == null ? x : new Date(shift(x.getTime(), cal)));
    }

    public void setTime(int i, Time x, Calendar cal) throws SQLException {
        setTime(i, x == null || cal == null ? x : new Time(shift(x.getTime(), cal)));
    }

    public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException {
        if (x != null && cal != null) {
            int nanos = x.getNanos();
            x = new Timestamp(shift(x.getTime(), cal));
            x.setNanos(nanos);
        }
        setTimestamp(i, x);
    }

    private static long shift(long millis, Calendar cal) {
        return millis + cal.getTimeZone().getOffset(millis) - java.util.TimeZone.getDefault().getOffset(millis);
    }

    public void setAsciiStream(int i, InputStream x, int length) throws SQLException { set(i, x, Types.LONGVARCHAR); }
    public void setAsciiStream(int i, InputStream x, long length) throws SQLException { set(i, x, Types.LONGVARCHAR); }
    public void setAsciiStream(int i, InputStream x) throws SQLException { set(i, x, Types.LONGVARCHAR); }
    public void setUnicodeStream(int i, InputStream x, int length) throws SQLException { set(i, x, Types.LONGVARCHAR); }
    public void setBinaryStream(int i, InputStream x, int length) throws SQLException { set(i, x, Types.LONGVARBINARY); }
    public void setBinaryStream(int i, InputStream x, long length) throws SQLException { set(i, x, Types.LONGVARBINARY); }
    public void setBinaryStream(int i, InputStream x) throws SQLException { set(i, x, Types.LONGVARBINARY); }
    public void setCharacterStream(int i, Reader x, int length) throws SQLException { set(i, x, Types.LONGVARCHAR); }
    public void setCharacterStream(int i, Reader x, long length) throws SQLException { set(i, x, Types.LONGVARCHAR); }
    public void setCharacterStream(int i, Reader x) throws SQLException { set(i, x, Types.LONGVARCHAR); }
    public void setNCharacterStream(int i, Reader x, long length) throws SQLException { set(i, x, Types.LONGNVARCHAR); }
    public void setNCharacterStream(int i, Reader x) throws SQLException { set(i, x, Types.LONGNVARCHAR); }
    public void setBlob(int i, Blob x) throws SQLException { set(i, x, Types.BLOB); }
    public void setBlob(int i, InputStream x, long length) throws SQLException { set(i, x, Types.BLOB); }
    public void setBlob(int i, InputStream x) throws SQLException { set(i, x, Types.BLOB); }
    public void setClob(int i, Clob x) throws SQLException { set(i, x, Types.CLOB); }
    public void setClob(int i, Reader x, long length) throws SQLException { set(i, x, Types.CLOB); }
    public void setClob(int i, Reader x) throws SQLException { set(i, x, Types.CLOB); }
    public void setNClob(int i, NClob x) throws SQLException { set(i, x, Types.NCLOB); }
    public void setNClob(int i, Reader x, long length) throws SQLException { set(i, x, Types.NCLOB); }
    public void setNClob(int i, Reader x) throws SQLException { set(i, x, Types.NCLOB); }
    public void setObject(int i, Object x) throws SQLException { set(i, x, com.valsalia.sql.common.HashUtil.sqlTypeOf(x)); }
    public void setObject(int i, Object x, int sqlType) throws SQLException { set(i, x, sqlType); }
    public void setObject(int i, Object x, int sqlType, int scale) throws SQLException {
        set(i, x instanceof BigDecimal ? ((BigDecimal) x).setScale(scale, java.math.RoundingMode.HALF_UP) : x, sqlType);
    }
    public void setURL(int i, URL x) throws SQLException { set(i, x == null ? null : x.toString(), Types.VARCHAR); }

    public void setRef(int i, Ref x) throws SQLException { throw unsupported("Ref"); }
    public void setArray(int i, Array x) throws SQLException { throw unsupported("Array"); }
    public void setRowId(int i, RowId x) throws SQLException { throw unsupported("RowId"); }
    public void setSQLXML(int i, SQLXML x) throws SQLException { throw unsupported("SQLXML"); }

    private static SQLException unsupported(String type) {
        return new java.sql.SQLFeatureNotSupportedException(type + " parameters are not supported by this driver.");
    }
}
