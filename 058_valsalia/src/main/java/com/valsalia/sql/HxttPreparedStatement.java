package com.valsalia.sql;

import com.valsalia.util.ByteUtils;
import com.valsalia.util.IntObjectMap;
import com.valsalia.util.ObjectList;
import com.valsalia.util.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;


/**
 * HxttPreparedStatement, same functionality as a statement except that a sql statement is provided at
 * creation time.
 * 
 */
public class HxttPreparedStatement extends HxttStatement implements PreparedStatement {

    /** The parsed sql of this statement. */
    private StatementInfo statementInfo = null;

    /**
     * True while a parameter list exists and its values must be verified before the next run.
     * checkParametersSet clears it, and clearParameters and prepare set it.
     */
    private boolean parametersPending = false;

    /**
     * Parallel to parameters with the same length, one flag per placeholder. Both are null when
     * the SQL has no placeholders.
     */
    private boolean parameterSet[] = null;

    private Object parameters[] = null;

    /**
     * The most recent ResultSet from execute or executeQuery, read by getMetaData and closed by
     * close.
     */
    private ResultSet resultSet = null;

    /**
     * <CODE>HxttPreparedStatement</CODE> Constructor.
     * 
     * @param connection parent connection.
     * @param sql SQL.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public HxttPreparedStatement(HxttConnection connection, String sql, int resultSetType, int resultSetConcurrency,
             int resultSetHoldability) throws SQLException {
        super(connection, resultSetType, resultSetConcurrency, resultSetHoldability);
        prepare(sql);
    }

    /**
     * Adds a set of parameters to the batch.
     * 
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void addBatch() throws SQLException {

        // Parameters are verified before a clone of the parsed statement is queued in batchList.
        checkParametersSet();
        batch.append(statementInfo.clone());
    }

    /**
     * Clear parameters.
     * 
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void clearParameters() throws SQLException {

        // A statement without parameters ignores this call.
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                parameters[i] = null;
                parameterSet[i] = false;
            }
            // Forces the next execution to re-verify that every parameter has been set again.
            parametersPending = true;
        }
    }

    /**
     * Close this prepared statement.
     * 
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void close() throws SQLException {

        // statementInfo is nulled after release, so a second close skips the release. The
        // superclass closes before this statement's own result set.
        if (statementInfo != null) {
            statementInfo.releaseParsed();
            statementInfo = null;
            parameterSet = null;
            parameters = null;
            parametersPending = false;
        }
        super.close();
        if (resultSet != null) {
            resultSet.close();
            resultSet = null;
        }
    }

    /**
     * Executes the SQL statement in this <code>PreparedStatement</code> object, which may be any kind
     * of SQL statement.
     * 
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public boolean execute() throws SQLException {

        // Parameters are verified before the closed check. close clears the pending flag, so a
        // closed statement reports that it is closed.
        checkParametersSet();
        if (connection == null) {
            throw new SQLException("Illegal access a closed statement",
                    "Statement has been closed",
                    270339);
        }
        // -19720829 matches neither 1 nor 3, so executeStatements accepts both queries and updates
        // here. Every result, including the one returned, is added to results.
        Object nos[] = connection.executeStatements(statementInfo, -19720829, this);
        resultSet = null;
        if (nos != null) {
            for (int i = 0; i < nos.length; i++) {
                synchronized (results) {
                    results.append(nos[i]);
                }
            }
            // nos is never an empty array because an empty parse yields null, so nos[0] exists.
            // Only the first result decides the return value.
            if (nos[0] instanceof ResultSet) {
                resultSet = (ResultSet) nos[0];
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Execute query.
     * 
     * @return Return the result set.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public ResultSet executeQuery() throws SQLException {
        checkParametersSet();
        if (connection == null) {
            throw new SQLException("Illegal access a closed statement",
                    "Statement has been closed",
                    270339);
        }
        // Type 1 makes executeStatements reject anything but a select. The first ResultSet is
        // returned and every other result is added to results.
        Object nos[] = connection.executeStatements(statementInfo, 1,
                this);
        resultSet = null;
        if (nos != null) {
            for (int i = 0; i < nos.length; i++) {
                if (resultSet == null && nos[i] instanceof ResultSet) {
                    resultSet = (ResultSet) nos[i];
                } else {
                    synchronized (results) {
                        results.append(nos[i]);
                    }
                }
            }
        }
        // Thrown when no result was a ResultSet, for example when the statement produced only
        // plain values of another kind.
        if (resultSet == null) {
            throw new SQLException("Can't get a ResultSet after executed the preparedStatement '"
                    + statementInfo.getSql() + "'.",
                    "No data",
                    8192);
        }
        return resultSet;
    }

    /**
     * Execute update and return the update count.
     * 
     * @return Return the update count.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public int executeUpdate() throws SQLException {
        checkParametersSet();
        if (connection == null) {
            throw new SQLException("Illegal access a closed statement",
                    "Statement has been closed",
                    270339);
        }
        // The first Integer becomes the count and every other result goes to results. A first
        // count of -1 does not stop the search, so results [-1, 5] return 5. No Integer at all
        // returns 0.
        Object nos[] = connection.executeStatements(statementInfo, 3,
                this);
        int updateCount = -1;
        if (nos != null) {
            for (int i = 0; i < nos.length; i++) {
                if (updateCount == -1 && nos[i] instanceof Integer) {
                    updateCount = ((Integer) nos[i]).intValue();
                } else {
                    synchronized (results) {
                        results.append(nos[i]);
                    }
                }
            }
        }
        return updateCount == -1 ? 0 : updateCount;
    }

    /**
     * Get metadata.
     * 
     * @return Return the result set meta data.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        // Null until an execution has produced a ResultSet.
        return resultSet == null ? null : resultSet.getMetaData();
    }

    /**
     * Get parameters.
     * 
     * @return Return array.
     */
    protected Object[] getParameters() {

        return parameters;
    }

    /**
     * Prepare a sql.
     * 
     * @param sql SQL.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    private void prepare(String sql) throws SQLException {
        // Re-preparing releases the previous parse first. Escape processing unescapes the
        // characters before parsing, using the flag as the superclass constructor left it.
        if (statementInfo != null) {
			statementInfo.releaseParsed();
        }
        if (escapeProcessing) {
            sql = new String(ByteUtils.unescapeChars(sql.toCharArray()));
        }
        statementInfo = connection.createStatementInfo(sql);
        // Only the first parsed statement's list under key 109 sizes the parameters. When it is
        // absent, parameters stays null and every setter throws.
        ObjectList parameters = (ObjectList) ((IntObjectMap) statementInfo
                .parsedStatement.get(0)).lookup(109);
        if (parameters != null) {
            parametersPending = true;
            parameterSet = new boolean[parameters.size()];
            this.parameters = new Object[parameterSet.length];
        }
    }

    /**
     * Set Array.
     * 
     * @param parameterIndex Parameter index.
     * @param x
     *            Array <code>array</code> object for the parameter.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setArray(int parameterIndex, Array x) throws SQLException {

        setParameter(parameterIndex, x);
    }

    /**
     * Set ascii stream.
     * 
     * @param parameterIndex Parameter index.
     * @param x
     *            Input stream.
     * @param length Length.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {

        // ASCII streams are stored as raw bytes, the same as binary streams.
        setBinaryStream(parameterIndex, x, length);
    }

    /**
     * Set big decimal.
     * 
     * @param parameterIndex Parameter index.
     * @param x Big decimal.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {

        setParameter(parameterIndex, x);
    }

    /**
     * Set binary stream.
     * 
     * @param parameterIndex Parameter index.
     * @param x
     *            Input stream.
     * @param length Length.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {

        // A negative length throws NegativeArraySizeException. The stored value is a byte[] of
        // exactly length bytes, read until it is full or the stream ends.
        byte buf[] = new byte[length];
        try {
            x.readNBytes(buf, 0, length);
        } catch (IOException e) {
            throw new SQLException(e.toString(), "System errors", 393216);
        }
        setParameter(parameterIndex, buf);
    }

    /**
     * Set BLOB.
     * 
     * @param parameterIndex Parameter index.
     * @param x
     *            The SQL <code>BLOB</code> value to which the parameter is to be set.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setBlob(int parameterIndex, Blob x) throws SQLException {

        setParameter(parameterIndex, x);
    }

    /**
     * Set boolean.
     * 
     * @param parameterIndex Parameter index.
     * @param x "true" or "false".
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {

        // Primitives are boxed, so the executor sees wrapper objects.
        setParameter(parameterIndex, new Boolean(x));
    }

    /**
     * Set byte value.
     * 
     * @param parameterIndex Parameter index.
     * @param x Byte.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setByte(int parameterIndex, byte x) throws SQLException {
        setParameter(parameterIndex, new Byte(x));
    }

    /**
     * Set byte array.
     * 
     * @param parameterIndex Parameter index.
     * @param x Byte array.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Set character stream.
     * 
     * @param parameterIndex Parameter index.
     * @param reader Reader.
     * @param length Length.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {

        // The characters are stored as a char[] of exactly length, not as a String.
        char buf[] = new char[length];
        try {
            int n = 0, r;
            while (n < length && (r = reader.read(buf, n, length - n)) >= 0)
                n += r;
        } catch (IOException e) {
            throw new SQLException(e.toString(), "System errors", 393216);
        }
        setParameter(parameterIndex, buf);
    }

    /**
     * Set the <code>Clob</code>.
     * 
     * @param parameterIndex Parameter index.
     * @param x
     *            The <code>Clob</code> object to be set.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Set date.
     * 
     * @param parameterIndex Parameter index.
     * @param x Date.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setDate(int parameterIndex, Date x) throws SQLException {

        setParameter(parameterIndex, x);
    }

    /**
     * Set date.
     * 
     * @param parameterIndex Parameter index.
     * @param x
     *            Date.
     * @param cal Time zone.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        // The calendar is ignored and the date is stored as given.
        setParameter(parameterIndex, x);
    }

    /**
     * Set double.
     * 
     * @param parameterIndex Parameter index.
     * @param x Double.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setDouble(int parameterIndex, double x) throws SQLException {

        setParameter(parameterIndex, new Double(x));
    }

    /**
     * Set float.
     * 
     * @param parameterIndex Parameter index.
     * @param x Float.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setFloat(int parameterIndex, float x) throws SQLException {

        setParameter(parameterIndex, new Float(x));
    }

    /**
     * Set int.
     * 
     * @param parameterIndex Parameter index.
     * @param x int.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setInt(int parameterIndex, int x) throws SQLException {

        setParameter(parameterIndex, new Integer(x));
    }

    /**
     * Set long.
     * 
     * @param parameterIndex Parameter index.
     * @param x Long.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setLong(int parameterIndex, long x) throws SQLException {
        setParameter(parameterIndex, new Long(x));
    }

    /**
     * Set null value.
     * 
     * @param parameterIndex Parameter index.
     * @param sqlType “SQL type” of the parameter to be set, defined in java.sql.Types
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {

        // The SQL type is ignored, and a stored null still counts as set.
        setParameter(parameterIndex, null);
    }

    /**
     * Set null value.
     * 
     * @param parameterIndex Parameter index.
     * @param sqlType “SQL type” of the parameter to be set, defined in java.sql.Types
     * @param typeName default SQL type name of the parameter, or, if it is a user-named type, the fully-qualified SQL type name
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {

        setParameter(parameterIndex, null);
    }

    /**
     * Set object.
     * 
     * @param parameterIndex Parameter index.
     * @param x Object.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setObject(int parameterIndex, Object x) throws SQLException {

        setParameter(parameterIndex, x);
    }

    /**
     * Set object.
     * 
     * @param parameterIndex Parameter index.
     * @param x Object.
     * @param targetSqlType The SQL type to be sent to the database.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {

        // The target SQL type is ignored and the value is stored unconverted.
        setParameter(parameterIndex, x);
    }

    /**
     * Set object.
     * 
     * @param parameterIndex Parameter index.
     * @param x Object.
     * @param targetSqlType
     *            the SQL type to be send to the database
     * @param scaleOrLength
     *            ignored.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength)
             throws SQLException {

        setParameter(parameterIndex, x);
    }

    /**
     * Set parameter.
     * 
     * @param parameterIndex Parameter index.
     * @param obj Object value.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    private void setParameter(int parameterIndex, Object obj) throws SQLException {

        if (parameters == null) {
            throw new SQLException("Your statment hasn't any parameter!",
                    "Invalid parameter value",
                    139299);
        } else if (parameterIndex < 1 || parameterIndex > parameters.length) {
            // With three parameters, index 4 reports "ParameterIndex is from 1 to 3, but you have
            // used 4".
            throw new SQLException("ParameterIndex is from 1 to " + parameters.length
                    + ", but you have used " + parameterIndex,
                    "Invalid parameter value",
                    139299);
        }

        // Converts the 1-based JDBC index to an array slot, so index 1 fills slot 0. Setting an
        // index again overwrites the old value.
        parameters[--parameterIndex] = obj;
        parameterSet[parameterIndex] = true;

    }

    /**
     * Set ref.
     * 
     * @param parameterIndex Parameter index.
     * @param x
     *            An SQL <code>REF</code> value.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Set short.
     * 
     * @param parameterIndex Parameter index.
     * @param x Short.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setShort(int parameterIndex, short x) throws SQLException {
        setParameter(parameterIndex, new Short(x));
    }

    /**
     * Set string.
     * 
     * @param parameterIndex Parameter index.
     * @param x String.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setString(int parameterIndex, String x) throws SQLException {
        // Treated as a JDBC date escape when the text is longer than 13 characters, is wrapped in
        // braces, and its second character is 't' or 'd'. A 16-character "{d '2001-01-01'}"
        // qualifies, and "{ts ...}" matches on its 't'.
        if (x != null && x.length() > 13 && x.charAt(0) == '{' && x.charAt(x.length() - 1) == '}'
                && (x.charAt(1) == 't' || x.charAt(1) == 'd')) {
            try {
                // JDBC escape such as {ts '1978-08-08 23:59:59'} is stored as a date value
                Object o = Parser.getExpression(x.toCharArray(), connection.getCharSet());
                // A parse error or a result that is not a date falls through and stores the raw
                // string.
                if (o instanceof java.util.Date) {
                    setParameter(parameterIndex, o);
                    return;
                }
            } catch (SQLException e) {
            }
        }
        setParameter(parameterIndex, x);
    }

    /**
     * Set time.
     * 
     * @param parameterIndex Parameter index.
     * @param x Time.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setTime(int parameterIndex, Time x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Set time.
     * 
     * @param parameterIndex Parameter index.
     * @param x
     *            Time.
     * @param cal Time zone.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Set timestamp.
     * 
     * @param parameterIndex Parameter index.
     * @param x Timestamp.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Set timestamp.
     * 
     * @param parameterIndex Parameter index.
     * @param x Timestamp.
     * @param utCal Time zone.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar utCal) throws SQLException {

        setParameter(parameterIndex, x);
    }

    /**
     * Set unicode stream.
     * 
     * @param parameterIndex Parameter index.
     * @param x
     *            A Unicode stream.
     * @param length Length.
     * @exception SQLException Thrown if an I/O error occurred.
     */
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        // Unicode streams are also stored as raw bytes.
        setBinaryStream(parameterIndex, x, length);
    }

    /**
     * Check if parameter was set.
     * 
     * @exception SQLException Thrown if an I/O error occurred.
     */
    private void checkParametersSet() throws SQLException {

        // Checks only while values are pending. After one passing check, later executions skip it
        // until clearParameters or prepare sets the flag again. Calling clearParameters and then
        // execute without setters fails on parameter 1.
        if (parametersPending) {
            for (int i = 0; i < parameters.length; i++) {
                if (!parameterSet[i]) {
                    throw new SQLException("Please set value for parameter " + (i + 1) + ".",
                            "Invalid parameter value",
                            139299);
                }
            }
            parametersPending = false;
        }
    }


    // ---- JDBC 4 members, handed to the setters above ----




    public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
        setString(parameterIndex, x == null ? null : x.toExternalForm());
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        byte[] b = ByteUtils.readAll(x);
        setAsciiStream(parameterIndex, new java.io.ByteArrayInputStream(b), b.length);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        setAsciiStream(parameterIndex, x, ByteUtils.toLength(length));
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        byte[] b = ByteUtils.readAll(x);
        setBinaryStream(parameterIndex, new java.io.ByteArrayInputStream(b), b.length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        setBinaryStream(parameterIndex, x, ByteUtils.toLength(length));
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        String text = TextUtil.readAll(reader);
        setCharacterStream(parameterIndex, new java.io.StringReader(text), text.length());
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        setCharacterStream(parameterIndex, reader, ByteUtils.toLength(length));
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        setBinaryStream(parameterIndex, inputStream);
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        setBinaryStream(parameterIndex, inputStream, length);
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        setCharacterStream(parameterIndex, reader);
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        setCharacterStream(parameterIndex, reader, length);
    }

    public void setNString(int parameterIndex, String value) throws SQLException {
        setString(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        setCharacterStream(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        setCharacterStream(parameterIndex, value, length);
    }

    public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
        setClob(parameterIndex, value);
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        setCharacterStream(parameterIndex, reader);
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        setCharacterStream(parameterIndex, reader, length);
    }

    public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getParameterMetaData is not supported");
    }

    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("ROWID is not supported");
    }

    public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("SQLXML is not supported");
    }
}
