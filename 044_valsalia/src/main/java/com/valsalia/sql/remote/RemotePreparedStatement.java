/*
 * Client-side PreparedStatement that collects parameter values locally and ships the whole array
 * to the server in one remote call per execution. Each setter converts its argument to a value
 * object and stores it through setParam, which marks the slot as set. Streams and readers are read
 * fully into byte or char arrays first. checkParams refuses to execute while any slot is unset.
 * execute, executeQuery and executeUpdate pass the array to session.invokeWith with different
 * method codes. addBatch moves the current array into the batch list and allocates a fresh one,
 * and executeBatch replays each entry in order.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.CharBuilder;
import com.valsalia.global.DateUtil;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Calendar;

public class RemotePreparedStatement
        extends RemoteStatement2
        implements PreparedStatement {

    /**
     * Slot count given by the constructor. Zero leaves the parameter arrays null.
     */
    private int paramCount = 0;

    /**
     * True while the slots must still be verified before the next execution.
     */
    private boolean needsInit = false;

    /**
     * Per-slot state: 0 means not yet set and 2 means stored by setParam.
     */
    private byte[] paramState;

    private Object[] params;

    /**
     * The stream's bytes are stored raw, with no character decoding.
     */
    public void setUnicodeStream(int parameterIndex, InputStream x,
                                 int length) throws SQLException {
        if (x == null)
            setParam(parameterIndex, null);
        else
            setBinaryStream(parameterIndex, x, length);
    }

    public RemotePreparedStatement(RemoteCommands driver,
                                   RemoteConnection2 conn, int type,
                                   int concurrency, int holdability,
                                   int paramCount) throws SQLException {
        super(driver, conn, type, concurrency, holdability);
        this.paramCount = paramCount;
        allocateParams();
    }

    /**
     * With paramCount 0 the arrays stay null and needsInit stays false. checkParams then passes,
     * and any setter fails with the no-parameter error.
     */
    private void allocateParams() {
        if (this.paramCount > 0) {
            this.needsInit = true;
            this.paramState = new byte[this.paramCount];
            this.params = new Object[this.paramCount];
        }

    }

    private void setParam(int index, Object value) throws SQLException {
        try {
            // The predecrement turns the 1-based JDBC index into an array slot, so index 1 becomes
            // slot 0. Null arrays raise NullPointerException and bad indexes raise
            // ArrayIndexOutOfBoundsException, and both become SQLExceptions. ++index restores the
            // caller's index for the message: index 5 with 3 slots reports "from 1 to 3, but you
            // have used 5".
            this.params[--index] = value;
            this.paramState[index] = 2;
        } catch (NullPointerException e) {
            throw SQLState.SQLException("Your statment hasn\'t any parameter!", 139299);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw SQLState.SQLException("ParameterIndex is from 1 to " + this.params.length +
                    ", but you have used " + ++index, 139299);
        }
    }

    private void checkParams() throws SQLException {
        // The slots are scanned once after allocation or clearParameters, and later executions
        // skip the scan. Values stay in place between executions.
        if (this.needsInit) {
            for (int i = 0; i < this.params.length; ++i) {
                if (this.paramState[i] == 0) {
                    throw SQLState.SQLException("Please set value for parameter " + (i + 1) + ".", 139299);
                }
            }
            this.needsInit = false;
        }
    }

    //*********************
    //*******execute*******
    //*********************

    private int executeUpdateWith(Object[] ps) throws SQLException {
        // A null reply counts as 0 updates; any other reply is read as a Number.
        Object r = session.invokeWith(63, ps);
        return (r == null) ? 0 : ((Number) r).intValue();
    }

    public ResultSet executeQuery() throws SQLException {
        checkOpen();
        checkParams();
        return (ResultSet) session.invokeWith(62, this.params);
    }

    public int executeUpdate() throws SQLException {
        checkOpen();
        checkParams();
        return executeUpdateWith(this.params);
    }

    //*********************
    //*******setX**********
    //*********************
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        setParam(parameterIndex, null);
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        setParam(parameterIndex, (x) ? Boolean.TRUE : Boolean.FALSE);
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        setParam(parameterIndex, new Byte(x));
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        setParam(parameterIndex, new Short(x));
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        setParam(parameterIndex, DateUtil.boxInt(x));
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        setParam(parameterIndex, DateUtil.boxLong(x));
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        setParam(parameterIndex, new Float(x));
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        setParam(parameterIndex, DateUtil.boxDouble(x));
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setString(int parameterIndex, String x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setTime(int parameterIndex, java.sql.Time x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setAsciiStream(int parameterIndex, InputStream x,
                               int length) throws SQLException {
        if (x == null)
            setParam(parameterIndex, null);
        else
            setBinaryStream(parameterIndex, x, length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x,
                                int length) throws SQLException {
        // The array always has exactly length bytes. readNBytes stops at end of stream, so if the
        // stream ends early the remaining bytes stay zero.
        if (x == null)
            setParam(parameterIndex, null);
        else {
            byte[] data = new byte[length];
            try {
                x.readNBytes(data, 0, length);
            } catch (java.io.IOException e) {
                throw SQLState.SQLException(e.toString(), 393216);
            }
            setParam(parameterIndex, data);
        }

    }

    //*********************
    //*******other**********
    //*********************

    public void clearParameters() throws SQLException {
        // A statement without parameters has nothing to clear.
        if (this.params != null) {
            for (int i = 0; i < this.params.length; ++i) {
                this.params[i] = null;
                // Only slots in state 2 go back to unset; any other state value is left alone.
                if (this.paramState[i] == 2)
                    this.paramState[i] = 0;
            }
            // Forces a full slot check before the next execution.
            this.needsInit = true;
        }
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale)
            throws SQLException {
        // A null x passes through unchanged whatever the target type. Codes match java.sql.Types
        // constants, for example 4 INTEGER, 12 VARCHAR and 93 TIMESTAMP. Most branches convert
        // only when x is not already the target class. Unmatched codes keep x as given.
        if (x != null)
            switch (targetSqlType) {
                case -7:
                    if (!(x instanceof Boolean))
                        x = new Boolean(DateUtil.toBoolean(x));
                    break;

                case -6:
                    if (!(x instanceof Byte))
                        x = new Byte(DateUtil.toByte(x, getUrl()));
                    break;

                case 5:
                case 1116:
                    if (!(x instanceof Short))
                        x = new Short(DateUtil.toShort(x, getUrl()));
                    break;

                case 4:
                    // INTEGER and BIGINT always go through the converter, even when x already has
                    // a matching class.
                    x = DateUtil.toInteger(x, getUrl());
                    break;

                case -5:
                    x = DateUtil.toLong(x, getUrl());
                    break;

                case 7:
                    if (!(x instanceof Float))
                        x = DateUtil.toFloat(x, getUrl());
                    break;

                case 6:
                case 8:
                    if (!(x instanceof Double))
                        x = DateUtil.toDouble(x, getUrl());
                    break;

                case 2:
                case 3:
                    // scale is used only by this NUMERIC/DECIMAL branch.
                    if (!(x instanceof BigDecimal))
                        x = DateUtil.toBigDecimal(x, scale, getUrl());
                    break;

                case 1:
                case 12:
                case -1:
                    if (!(x instanceof String))
                        x = DateUtil.toStringValue(x, getUrl());
                    break;

                case 91:
                    if (!(x instanceof java.sql.Date))
                        x = DateUtil.toDate(x);
                    break;

                case 92:
                    if (!(x instanceof java.sql.Time))
                        x = DateUtil.toTime(x);
                    break;

                case 93:
                    if (!(x instanceof java.sql.Timestamp))
                        x = DateUtil.toTimestamp(x);
                    break;

                case 2004:
                    // For BLOB, byte arrays and Blob objects are kept as they are; for CLOB, char
                    // arrays and Clob objects are kept.
                    if ((x instanceof byte[]) || (x instanceof java.sql.Blob))
                        break;
                    x = DateUtil.toBlob(x, getUrl());
                    break;

                case 2005:
                    if ((x instanceof char[]) || (x instanceof java.sql.Clob))
                        break;
                    x = DateUtil.toClob(x, getUrl());
                    break;

                case -4:
                case -3:
                case -2:
                case 1113:
                case 1114:
                case 1117:
                    if (!(x instanceof byte[]))
                        x = DateUtil.toBytes(x, getUrl());
                    break;

                case 1115:
                    if (!(x instanceof Character))
                        x = DateUtil.toCharacter(x);
                    break;

                case 2000:
                    // For JAVA_OBJECT, only byte arrays are passed to DateUtil.toJavaObject; any
                    // other object is stored unchanged.
                    if (x instanceof byte[])
                        x = DateUtil.toJavaObject((byte[]) x);
                    break;

                default:
                    break;
            }
        setParam(parameterIndex, x);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType)
            throws SQLException {
        // With no scale given, 0 is passed, which only the decimal branch reads.
        setObject(parameterIndex, x, targetSqlType, 0);
    }

    public void setObject(int parameterIndex, Object x)
            throws SQLException {
        // Stored without any type conversion.
        setParam(parameterIndex, x);
    }

    public boolean execute() throws SQLException {
        checkOpen();
        checkParams();
        Object os = session.invokeWith(-19720829, this.params);

        // True only when the reply is a ResultSet; an update count or any other reply gives false.
        return os instanceof ResultSet;
    }


    public void close() throws SQLException {
        // After close the arrays are dropped, so later setters fail with the no-parameter error.
        if (this.params != null) {
            this.paramState = null;
            this.params = null;
        }
        super.close();
    }

    void onBatchStart() throws SQLException {
    }

    //*********************
    //*******JDBC 2.0******
    //*********************
    public void setArray(int parameterIndex, Array x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        setParam(parameterIndex, x);
    }


    public void setRef(int parameterIndex, Ref x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
        setParam(paramIndex, null);
    }

    public void setTimestamp(int parameterIndex, java.sql.Timestamp x, Calendar cal) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setTime(int parameterIndex, java.sql.Time x, Calendar cal) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setDate(int parameterIndex, java.sql.Date x, Calendar cal) throws SQLException {
        setParam(parameterIndex, x);
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        return session.getRemoteResultSetMetaData();
    }

    public void setCharacterStream(int parameterIndex,
                                   Reader reader,
                                   int length) throws SQLException {
        if (reader == null)
            setParam(parameterIndex, null);
        else {
            char[] data = null;
            try {
                // With a known length, reading stops at length chars or end of input. A short
                // reader truncates the array: length 10 with 6 chars available yields a 6-element
                // array.
                if (length > 0) {
                    data = new char[length];
                    int d = readFully(reader, data, length);
                    if (d < length)
                        data = ArrayUtil.truncate(data, d);
                } else {
                    // A length of 0 or less reads the whole reader in 1024-char chunks into a
                    // builder.
                    data = new char[1024];
                    CharBuilder sb = new CharBuilder(1024);
                    for (int b = -1;
                         (b = reader.read(data)) != -1; sb.appendRange(data, 0, b)) {
                    }
                    data = sb.toCharArray();
                }

            } catch (java.io.IOException e) {
                throw SQLState.SQLException(e.toString(), 393216);
            }
            setParam(parameterIndex, data);
        }
    }

    /**
     * Loops because one read may return fewer chars than asked. The total falls short of length
     * only when the reader reaches its end.
     */
    private static int readFully(Reader reader, char[] data,
                                 int length) throws IOException {
        int total = 0;
        int r = 0;
        while (total < length && (r = reader.read(data, total, length - total)) >= 0) {
            total += r;
        }
        return total;
    }

    //**********************************************************
    // Batch SQL
    //**********************************************************

    public void clearBatch() throws SQLException {
        super.clearBatch();
    }

    public void addBatch() throws SQLException {
        // The current row is validated before queuing. The filled array itself goes into the
        // batch, and a fresh array is allocated so later setters cannot change the queued row.
        checkParams();
        this.batchSql.add((Object) this.params);
        allocateParams();
        // needsInit is true only when the statement has parameters.
        this.needsInit = this.params != null;
    }

    public int[] executeBatch() throws SQLException {
        checkOpen();
        int[] updateCounts;
        try {
            updateCounts = new int[this.batchSql.size()];
            for (int i = 0; i < this.batchSql.size(); ++i) {
                try {
                    // String entries run as plain SQL through updateInternal, and arrays run as
                    // parameter rows.
                    updateCounts[i] = (this.batchSql.get(i) instanceof String) ?
                            updateInternal((String) this.batchSql.get(i)) :
                            executeUpdateWith((Object[]) this.batchSql.get(i));
                } catch (SQLException e) {
                    // On the first failure, only the counts of earlier entries are kept: a failure
                    // at i = 2 yields a 2-element count array. The original exception is chained
                    // as the next exception.
                    int[] newUpdateCounts = new int[i];
                    System.arraycopy(updateCounts, 0, newUpdateCounts, 0, i);
                    BatchUpdateException bue = new BatchUpdateException(e.toString(),
                            e.getSQLState(),
                            e.getErrorCode(),
                            newUpdateCounts);
                    bue.setNextException(e);
                    throw bue;
                }
            }
        } finally {
            // The batch is cleared whether every entry succeeded or one failed.
            clearBatch();
        }
        return updateCounts;
    }

    //*********************
    //*******JDBC 3.0******
    //*********************

    public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public ParameterMetaData getParameterMetaData()
            throws SQLException {
        return null;
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
      setBinaryStream(parameterIndex, x, length);
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
      setBinaryStream(parameterIndex, x);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
      // The long length is narrowed to int, which keeps only its low 32 bits.
      setBinaryStream(parameterIndex, x, (int) length);
    }

    /**
     * Without a length the whole stream is read.
     */
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
      if (x == null) {
        setParam(parameterIndex, null);
        return;
      }
      try {
        // readAllBytes reads until end of stream, so the stored array holds every remaining byte.
        setParam(parameterIndex, x.readAllBytes());
      }
      catch (IOException ex) {
        throw SQLState.SQLException(ex.toString(), 393216);
      }
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
      setCharacterStream(parameterIndex, reader, (int) length);
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
      // Length 0 selects the branch that reads the reader until its end.
      setCharacterStream(parameterIndex, reader, 0);
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
      setCharacterStream(parameterIndex, value, length);
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
      setCharacterStream(parameterIndex, value);
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
      setBinaryStream(parameterIndex, inputStream, length);
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
      setBinaryStream(parameterIndex, inputStream);
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
      setCharacterStream(parameterIndex, reader, length);
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException {
      setCharacterStream(parameterIndex, reader);
    }

    public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
      // An NClob is a Clob, so it is stored through setClob as the object itself.
      setClob(parameterIndex, value);
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
      setCharacterStream(parameterIndex, reader, length);
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
      setCharacterStream(parameterIndex, reader);
    }

    public void setNString(int parameterIndex, String value) throws SQLException {
      setString(parameterIndex, value);
    }

    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
      // The RowId is stored as its byte form.
      setParam(parameterIndex, x == null ? null : x.getBytes());
    }

    public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
      // The SQLXML content is stored as a String.
      setString(parameterIndex, xmlObject == null ? null : xmlObject.getString());
    }
}
