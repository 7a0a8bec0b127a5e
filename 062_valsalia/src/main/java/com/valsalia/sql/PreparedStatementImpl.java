package com.valsalia.sql;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.KeyEquality;
import com.valsalia.global.ObjectHashtable;
import com.valsalia.sql.common.ResultSetMetaDataImpl;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.CallableStatement;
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
import java.util.Arrays;
import java.util.Calendar;

/**
 * The prepared statement BaseConnection.prepareStatementInternal makes (missing from the first
 * commit, written from it, CallableStatementImpl, which extends it, and RequestDispatcher, which
 * hands one out with its id and type): its parameters live in the rows of its statement context's
 * ParamBuffer, one row a batch entry, a flag byte a parameter (1 in, 2 out, 4 set) beside its
 * value; every setter writes into the row being set.
 */
public class PreparedStatementImpl extends JdbcStatement implements PreparedStatement {
    protected StatementContext state;
    /** The generated keys asked for when the statement was prepared, handed to every run. */
    private Object handle;
    private boolean paramsDirty;
    private int paramCount;
    private byte[] paramFlags;
    private Object[] paramValues;

    public PreparedStatementImpl(BaseConnection connection, String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability, Object handle) throws SQLException {
        super(connection, resultSetType, resultSetConcurrency, resultSetHoldability);
        state = connection.getCachedResult(sql, false);
        if (state.buffer == null) {
            state.scrollable = true;
            state.buffer = new ParamBuffer();
            if (this instanceof CallableStatement) {
                if (state.parameterMap == null)
                    state.parameterMap = new ObjectHashtable(32, true);
                // every statement is compiled, so that its OUT parameters are known
                for (int i = 0; i < state.resultSets.length; i++)
                    state.getResultSet(i, this);
            }
        } else {
            state.buffer.currentRow = 0;
        }
        paramCount = state.resultInfo.type;
        ensureRows(0);
        loadRow(0);
        this.handle = handle;
    }

    /** The kind of its statement, as RequestDispatcher sends it with the statement's id. */
    public int getStatementType() {
        return state == null || state.statements == null || state.statements.length == 0 ? 0
                : state.statements[0].commandType;
    }

    /** The values of the parameter row being set or run. */
    protected Object[] getCurrentRow() {
        return paramValues;
    }

    private void loadRow(int row) {
        if (paramCount > 0) {
            paramsDirty = true;
            paramFlags = state.buffer.data[row];
            paramValues = state.buffer.extra[row];
        }
    }

    /** Grows the rows so that row is one, with 100 rows to spare; rows kept keep their values. */
    private void ensureRows(int row) {
        if (paramCount > 0) {
            int size = state.buffer.extra == null ? 0 : state.buffer.extra.length;
            if (size < row + 1) {
                int capacity = row + 100;
                byte[][] flags = new byte[capacity][];
                Object[][] values = new Object[capacity][];
                if (size > 0) {
                    System.arraycopy(state.buffer.data, 0, flags, 0, size);
                    System.arraycopy(state.buffer.extra, 0, values, 0, size);
                }
                for (int i = size; i < capacity; i++) {
                    flags[i] = new byte[paramCount];
                    values[i] = new Object[paramCount];
                }
                state.buffer.data = flags;
                state.buffer.extra = values;
            }
        }
    }

    private SQLException noSuchParameter(int parameterIndex) {
        if (paramValues == null)
            return ErrorFactory.create("Your statment hasn't any parameter!", 139299);
        return ErrorFactory.create("ParameterIndex is from 1 to " + paramValues.length + ", but you have used "
                + parameterIndex, 139299);
    }

    /** Marks a parameter as an OUT one, as CallableStatementImpl registers it. */
    protected void markOutParameter(int parameterIndex) throws SQLException {
        if (paramFlags == null || parameterIndex < 1 || parameterIndex > paramFlags.length)
            throw noSuchParameter(parameterIndex);
        paramFlags[parameterIndex - 1] |= 2;
    }

    private void setValue(int parameterIndex, Object x) throws SQLException {
        if (paramFlags == null || parameterIndex < 1 || parameterIndex > paramFlags.length)
            throw noSuchParameter(parameterIndex);
        paramFlags[parameterIndex - 1] |= 5;
        paramValues[parameterIndex - 1] = x;
    }

    /** Refuses to run while a parameter is neither set nor registered. */
    private void checkParamsSet() throws SQLException {
        if (paramsDirty) {
            for (int i = 0; i < paramFlags.length; i++)
                if (paramFlags[i] == 0)
                    throw ErrorFactory.create("Please set value for parameter " + (i + 1) + ".", 139299);
            paramsDirty = false;
        }
    }

    public ResultSet executeQuery() throws SQLException {
        checkOpen();
        checkParamsSet();
        return (ResultSet) executeWith(62, state, handle);
    }

    public int executeUpdate() throws SQLException {
        checkOpen();
        checkParamsSet();
        Object result = executeWith(64, state, handle);
        return result == null ? 0 : ((Number) result).intValue();
    }

    public boolean execute() throws SQLException {
        checkOpen();
        checkParamsSet();
        return executeWith(-80298029, state, handle) instanceof ResultSet;
    }

    /** Consecutive rows added share one range {first, last}; a SQL text added between starts another. */
    public void addBatch() throws SQLException {
        checkParamsSet();
        int row = state.buffer.currentRow;
        Object last = batch.size() > 0 ? batch.getElement(batch.size() - 1) : null;
        if (last instanceof int[])
            ((int[]) last)[1] = row;
        else
            batch.add(new int[] { row, row });
        state.buffer.currentRow = ++row;
        ensureRows(row);
        loadRow(row);
    }

    public void clearBatch() throws SQLException {
        super.clearBatch();
        if (paramCount > 0 && state.buffer.data != null) {
            for (int row = 1; row < state.buffer.data.length; row++) {
                Arrays.fill(state.buffer.data[row], (byte) 0);
                Arrays.fill(state.buffer.extra[row], null);
            }
        }
        state.buffer.currentRow = 0;
        loadRow(0);
    }

    /** Runs each range of rows and each SQL text in turn; the counts come in batch order. */
    public int[] executeBatch() throws SQLException {
        checkOpen();
        IntArrayList counts = new IntArrayList();
        try {
            for (int i = 0; i < batch.size(); i++) {
                Object entry = batch.getElement(i);
                if (entry instanceof int[]) {
                    BindParams params = new BindParams(handle);
                    params.range = (int[]) entry;
                    state.buffer.currentRow = params.range[0];
                    try {
                        executeStatement(64, state, params);
                    } finally {
                        if (params.updateCounts != null)
                            for (int j = 0; j < params.updateCounts.length; j++)
                                counts.add(params.updateCounts[j]);
                    }
                } else {
                    counts.add(executeUpdateInternal((String) entry, handle));
                }
            }
            return counts.toArray();
        } catch (SQLException e) {
            BatchUpdateException failure = new BatchUpdateException(e.toString(), e.getSQLState(), e.getErrorCode(),
                    counts.toArray());
            failure.setNextException(e);
            throw failure;
        } finally {
            clearBatch();
        }
    }

    /** Only the set mark goes; an IN or OUT mark stays, so the parameter runs as null. */
    public void clearParameters() throws SQLException {
        if (paramValues != null) {
            for (int i = 0; i < paramValues.length; i++) {
                paramValues[i] = null;
                paramFlags[i] &= ~4;
            }
            paramsDirty = true;
        }
    }

    public void close() throws SQLException {
        super.close();
        if (state != null) {
            connection.applyTimeoutToContext(state, hasKeepGeneratedKeys());
            state = null;
            paramFlags = null;
            paramValues = null;
        }
    }

    /** The columns of its first statement where that is a query; null otherwise. */
    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        SqlNode node = state.getResultSet(0, this);
        if (node instanceof QueryPlan && node.info instanceof ProcedureInfo) {
            Object[] columns = ((ProcedureInfo) node.info).columns;
            return new ResultSetMetaDataImpl(true, ResultColumn.fromValues(columns, getCurrentSql()));
        }
        return null;
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        for (int i = 0; i < state.resultSets.length; i++)
            state.getResultSet(i, this);
        return new HxttParameterMetaData(state.resultSets, paramCount);
    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        setValue(parameterIndex, null);
    }

    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        setValue(parameterIndex, null);
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        setValue(parameterIndex, Boolean.valueOf(x));
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        setValue(parameterIndex, Byte.valueOf(x));
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        setValue(parameterIndex, Short.valueOf(x));
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        setValue(parameterIndex, Integer.valueOf(x));
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        setValue(parameterIndex, Long.valueOf(x));
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        setValue(parameterIndex, Float.valueOf(x));
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        setValue(parameterIndex, Double.valueOf(x));
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        setValue(parameterIndex, x);
    }

    public void setString(int parameterIndex, String x) throws SQLException {
        setValue(parameterIndex, x);
    }

    public void setNString(int parameterIndex, String x) throws SQLException {
        setValue(parameterIndex, x);
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        setValue(parameterIndex, x);
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        setValue(parameterIndex, x);
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        setValue(parameterIndex, x);
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        setValue(parameterIndex, x);
    }

    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        setValue(parameterIndex, x == null ? null : KeyEquality.toDate(x, cal, getCurrentSql(), null, false));
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        setValue(parameterIndex, x == null ? null : KeyEquality.toTime(x, cal, getCurrentSql(), null, false));
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        setValue(parameterIndex, x == null ? null : KeyEquality.toTimestamp(x, cal, getCurrentSql(), null, false));
    }

    public void setURL(int parameterIndex, URL x) throws SQLException {
        setValue(parameterIndex, x);
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
        setValue(parameterIndex, x);
    }

    public void setArray(int parameterIndex, Array x) throws SQLException {
        setValue(parameterIndex, x);
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        setValue(parameterIndex, x == null ? null : x.getBytes());
    }

    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
        setValue(parameterIndex, x == null ? null : x.getString());
    }

    /** A BLOB's bytes are copied, so the value no longer refers to it. */
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        setValue(parameterIndex, x == null ? null : x.getBytes(1, (int) x.length()));
    }

    /** A CLOB's text is copied, so the value no longer refers to it. */
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        setValue(parameterIndex, x == null ? null : x.getSubString(1, (int) x.length()));
    }

    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        setClob(parameterIndex, x);
    }

    /** length bytes of the stream, or all of it where length is negative. */
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        if (x == null) {
            setValue(parameterIndex, null);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(length >= 0 ? length : 4096);
        byte[] chunk = new byte[1024];
        try {
            int total = 0;
            while (length < 0 || total < length) {
                int n = x.read(chunk, 0, length < 0 ? chunk.length : Math.min(chunk.length, length - total));
                if (n < 0)
                    break;
                out.write(chunk, 0, n);
                total += n;
            }
        } catch (IOException e) {
            throw ErrorFactory.wrap(e, 393216);
        }
        setValue(parameterIndex, out.toByteArray());
    }

    /** length characters of the reader, or all of it where length is negative. */
    public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException {
        if (x == null) {
            setValue(parameterIndex, null);
            return;
        }
        CharArrayWriter out = new CharArrayWriter(length >= 0 ? length : 1024);
        char[] chunk = new char[512];
        try {
            int total = 0;
            while (length < 0 || total < length) {
                int n = x.read(chunk, 0, length < 0 ? chunk.length : Math.min(chunk.length, length - total));
                if (n < 0)
                    break;
                out.write(chunk, 0, n);
                total += n;
            }
        } catch (IOException e) {
            throw ErrorFactory.wrap(e, 393216);
        }
        setValue(parameterIndex, out.toCharArray());
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        setBinaryStream(parameterIndex, x, length);
    }

    /** @deprecated as PreparedStatement has it */
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        setBinaryStream(parameterIndex, x, length);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        setBinaryStream(parameterIndex, x, (int) length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        setBinaryStream(parameterIndex, x, (int) length);
    }

    public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        setCharacterStream(parameterIndex, x, (int) length);
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        setBinaryStream(parameterIndex, x, -1);
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        setBinaryStream(parameterIndex, x, -1);
    }

    public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
        setCharacterStream(parameterIndex, x, -1);
    }

    public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        setCharacterStream(parameterIndex, x, (int) length);
    }

    public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
        setCharacterStream(parameterIndex, x, -1);
    }

    public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
        setCharacterStream(parameterIndex, x, (int) length);
    }

    public void setClob(int parameterIndex, Reader x) throws SQLException {
        setCharacterStream(parameterIndex, x, -1);
    }

    public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
        setCharacterStream(parameterIndex, x, (int) length);
    }

    public void setNClob(int parameterIndex, Reader x) throws SQLException {
        setCharacterStream(parameterIndex, x, -1);
    }

    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
        setBinaryStream(parameterIndex, x, (int) length);
    }

    public void setBlob(int parameterIndex, InputStream x) throws SQLException {
        setBinaryStream(parameterIndex, x, -1);
    }

    public void setObject(int parameterIndex, Object x) throws SQLException {
        setValue(parameterIndex, x);
    }

    /** DECIMAL and NUMERIC keep scale 0; a stream of another type is read to its end. */
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        setObject(parameterIndex, x, targetSqlType,
                targetSqlType == Types.DECIMAL || targetSqlType == Types.NUMERIC ? 0 : -1);
    }

    /** The value turned into the Java type of targetSqlType; scale is a stream's length. */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
        if (x instanceof InputStream) {
            setBinaryStream(parameterIndex, (InputStream) x, scale);
            return;
        }
        if (x instanceof Reader) {
            setCharacterStream(parameterIndex, (Reader) x, scale);
            return;
        }
        if (x != null) {
            String name = getCurrentSql();
            switch (targetSqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                x = Boolean.valueOf(KeyEquality.toBoolean(x, name));
                break;
            case Types.TINYINT:
                x = Byte.valueOf(KeyEquality.toByte(x, name));
                break;
            case Types.SMALLINT:
                x = Short.valueOf(KeyEquality.toShort(x, name));
                break;
            case Types.INTEGER:
                x = Integer.valueOf(KeyEquality.toInt(x, name));
                break;
            case Types.BIGINT:
                x = Long.valueOf(KeyEquality.toLong(x, name));
                break;
            case Types.REAL:
                x = Float.valueOf(KeyEquality.toFloat(x, name));
                break;
            case Types.FLOAT:
            case Types.DOUBLE:
                x = Double.valueOf(KeyEquality.toDouble(x, name, null));
                break;
            case Types.DECIMAL:
            case Types.NUMERIC:
                x = KeyEquality.toScaledBigDecimal(x, scale, name);
                break;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                x = KeyEquality.toText(x, name);
                break;
            case Types.DATE:
                x = KeyEquality.toDate(x, null, name, null, true);
                break;
            case Types.TIME:
                x = KeyEquality.toTime(x, null, name, null, true);
                break;
            case Types.TIMESTAMP:
                x = KeyEquality.toTimestamp(x, null, name, null, true);
                break;
            }
        }
        setValue(parameterIndex, x);
    }
}
