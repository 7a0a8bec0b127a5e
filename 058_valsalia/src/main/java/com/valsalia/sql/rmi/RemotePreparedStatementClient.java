/*
 * Adapts a RemotePreparedStatement reached over RMI to java.sql.PreparedStatement, so JDBC callers
 * can bind parameters and execute without handling RMI. Each JDBC call is forwarded to the remote
 * object, and a RemoteException from it is rethrown as a SQLException; query results and metadata
 * are wrapped in local adapters. Stream parameters cannot travel as streams, so they are first
 * read into byte or char arrays here and sent with their lengths. The supported JDBC 4 setters
 * hold no state and route through the older setters. Statement-level methods such as
 * executeQuery(String) are inherited and reach the same remote object through the superclass.
 */
package com.valsalia.sql.rmi;

import com.valsalia.util.ByteUtils;
import com.valsalia.util.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.rmi.RemoteException;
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
 *
 * <p>Title: RemotePreparedStatementClient</p>
 *
 * <p>Description: Proxy object of database pre-compiled statement</p>
 */

public class RemotePreparedStatementClient
    extends RemoteStatementClient
    implements PreparedStatement {

    /**
     * Typed as RemotePreparedStatement so the parameter setters and the no-argument execute
     * methods can be called on it; the superclass holds the same object under its own private
     * field.
     */
    private RemotePreparedStatement remotePreparedStatement = null;


    /**
     * The same object is handed to the superclass, which compiles only because
     * RemotePreparedStatement is a RemoteStatement; inherited and overridden methods therefore
     * talk to one remote statement.
     */
    public RemotePreparedStatementClient(RemotePreparedStatement remotePreparedStatement) {
        super(remotePreparedStatement);
        this.remotePreparedStatement = remotePreparedStatement;
    }


    //* override super interface

    public void addBatch() throws SQLException {
        try {
            remotePreparedStatement.addBatch();
        }
        catch (RemoteException ex) {
            // Every RMI failure in this class is converted the same way: the RemoteException's
            // toString as message, "Remote database access" as SQLState and the fixed vendor code
            // 655616. A SQLException thrown by the remote call is not caught here and propagates
            // as received.
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void clearParameters() throws SQLException {
        try {
            remotePreparedStatement.clearParameters();
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void close() throws SQLException {
        try {
            remotePreparedStatement.close();
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    /**
     * Returns the remote flag unchanged: true means a result set is available through the
     * inherited getResultSet, false means an update count or no result.
     */
    public boolean execute() throws SQLException {
        try {
            return remotePreparedStatement.execute();
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public ResultSet executeQuery() throws SQLException {
        try {
            // The remote result set is wrapped in a new SerializableResultSet on each call;
            // callers read rows from that wrapper, not from this statement.
            return new SerializableResultSet(remotePreparedStatement.executeQuery());
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public int executeUpdate() throws SQLException {
        try {
            return remotePreparedStatement.executeUpdate();
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            // Metadata arrives as a remote object and is adapted to ResultSetMetaData by a fresh
            // ResultSetMetaDataWrapper.
            return new ResultSetMetaDataWrapper(remotePreparedStatement.getMetaData());
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setArray(int parameterIndex, Array x) throws SQLException {
        try {
            // Array, Blob, Clob and Ref values are passed through as RMI arguments without being
            // read locally, unlike the stream setters below.
            remotePreparedStatement.setArray(parameterIndex, x);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setAsciiStream(int parameterIndex, InputStream stream, int length) throws SQLException {
        // The remote call takes a byte array, so the stream is drained into a buffer of exactly
        // length bytes. A negative length fails here with NegativeArraySizeException before the
        // stream is touched.
        byte[] x = new byte[length];
        try {
            // readNBytes blocks until length bytes are read or the stream ends. For length 5 over
            // a stream holding "abc", x becomes a, b, c, 0, 0, and length 5 is still sent.
            stream.readNBytes(x, 0, length);
        }
        catch (IOException ex) {
            // Local read failures get their own SQLState, "System errors", and vendor code 393216,
            // so they can be told apart from remote failures. No remote call is made in that case.
            throw new SQLException(ex.toString(), "System errors",
								   393216);
        }
        try {
            remotePreparedStatement.setAsciiStream(parameterIndex, x, length);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        try {
            remotePreparedStatement.setBigDecimal(parameterIndex, x);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setBinaryStream(int parameterIndex, InputStream stream, int length) throws SQLException {
        // Same drain-then-send sequence as setAsciiStream, ending in the remote binary setter.
        byte[] x = new byte[length];
        try {
            stream.readNBytes(x, 0, length);
        }
        catch (IOException ex) {
            throw new SQLException(ex.toString(), "System errors",
								   393216);
        }
        try {
            remotePreparedStatement.setBinaryStream(parameterIndex, x, length);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        try {
            remotePreparedStatement.setBlob(parameterIndex, x);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        try {
            remotePreparedStatement.setBoolean(parameterIndex, x);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setByte(int parameterIndex, byte x) throws SQLException {
        try {
            remotePreparedStatement.setByte(parameterIndex, x);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        try {
            remotePreparedStatement.setBytes(parameterIndex, x);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        // Reader.read may deliver fewer chars than asked, so the loop keeps filling the remaining
        // slots until length chars are in or read returns -1. A length of 0 skips the loop and
        // sends an empty array.
        char[] x = new char[length];
        try {
            int n = 0, r;
            // With length 10 and a reader that returns 4 and then 6 chars, n goes 0, 4, 10 and the
            // loop stops. If the reader ends after 4, read returns -1, n stays 4, and slots 4 to 9
            // keep the char value 0.
            while (n < length && (r = reader.read(x, n, length - n)) >= 0)
                n += r;
        }
        catch (IOException ex) {
            throw new SQLException(ex.toString(), "System errors",
								   393216);
        }
        try {
            remotePreparedStatement.setCharacterStream(parameterIndex, x, length);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        try {
            remotePreparedStatement.setClob(parameterIndex, x);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setDate(int parameterIndex, Date x) throws SQLException {
        try {
            remotePreparedStatement.setDate(parameterIndex, x);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        try {
            remotePreparedStatement.setDate(parameterIndex, x, cal);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setDouble(int parameterIndex, double x) throws SQLException {
        try {
            remotePreparedStatement.setDouble(parameterIndex, x);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setFloat(int parameterIndex, float x) throws SQLException {
        try {
            remotePreparedStatement.setFloat(parameterIndex, x);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setInt(int parameterIndex, int x) throws SQLException {
        try {
            remotePreparedStatement.setInt(parameterIndex, x);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setLong(int parameterIndex, long x) throws SQLException {
        try {
            remotePreparedStatement.setLong(parameterIndex, x);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        try {
            remotePreparedStatement.setNull(parameterIndex, sqlType);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        try {
            remotePreparedStatement.setNull(parameterIndex, sqlType, typeName);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setObject(int parameterIndex, Object x) throws SQLException {
        try {
            remotePreparedStatement.setObject(parameterIndex, x);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        try {
            remotePreparedStatement.setObject(parameterIndex, x, targetSqlType);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
        try {
            remotePreparedStatement.setObject(parameterIndex, x, targetSqlType, scale);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        try {
            remotePreparedStatement.setRef(parameterIndex, x);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setShort(int parameterIndex, short x) throws SQLException {
        try {
            remotePreparedStatement.setShort(parameterIndex, x);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setString(int parameterIndex, String x) throws SQLException {
        try {
            remotePreparedStatement.setString(parameterIndex, x);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setTime(int parameterIndex, Time x) throws SQLException {
        try {
            remotePreparedStatement.setTime(parameterIndex, x);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        try {
            remotePreparedStatement.setTime(parameterIndex, x, cal);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        try {
            remotePreparedStatement.setTimestamp(parameterIndex, x);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        try {
            remotePreparedStatement.setTimestamp(parameterIndex, x, cal);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setUnicodeStream(int parameterIndex, InputStream stream, int length) throws SQLException {
        // Always throws, before reading the stream or contacting the remote statement; the
        // SQLState and vendor code match the local read failures above.
        throw new SQLException("Refuse to support setUnicodeStream (a deprecated API)", "System errors", 393216);
			}

    // ---- JDBC 4 members, handed to the setters above ----




    public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
        // A URL travels as its external-form string through setString; a null URL becomes a null
        // string rather than an exception.
        setString(parameterIndex, x == null ? null : x.toExternalForm());
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        // The whole stream is read into memory by ByteUtils.readAll, then re-wrapped in a
        // ByteArrayInputStream sized b.length, so the int-length overload reads back exactly those
        // bytes.
        byte[] b = ByteUtils.readAll(x);
        setAsciiStream(parameterIndex, new java.io.ByteArrayInputStream(b), b.length);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        // The long length is narrowed by ByteUtils.toLength, and the int overload does the reading
        // and the remote call.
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
        // TextUtil.readAll gathers the text as a String. text.length() counts UTF-16 chars, the
        // same unit the char-array overload buffers, so the StringReader is read back in full.
        String text = TextUtil.readAll(reader);
        setCharacterStream(parameterIndex, new java.io.StringReader(text), text.length());
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        setCharacterStream(parameterIndex, reader, ByteUtils.toLength(length));
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        // A Blob given as a stream goes to the server as binary stream data, not through the
        // remote setBlob used by setBlob(int, Blob).
        setBinaryStream(parameterIndex, inputStream);
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        setBinaryStream(parameterIndex, inputStream, length);
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        // Likewise, a Clob given as a Reader is sent as character-stream data.
        setCharacterStream(parameterIndex, reader);
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        setCharacterStream(parameterIndex, reader, length);
    }

    public void setNString(int parameterIndex, String value) throws SQLException {
        // National-character variants get no separate handling: setNString, setNCharacterStream
        // and the Reader forms of setNClob reuse the plain string and character-stream paths.
        setString(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        setCharacterStream(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        setCharacterStream(parameterIndex, value, length);
    }

    public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
        // NClob is a subtype of Clob, so this resolves to setClob(int, Clob) and reaches the
        // remote setClob with the object as given.
        setClob(parameterIndex, value);
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        setCharacterStream(parameterIndex, reader);
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        setCharacterStream(parameterIndex, reader, length);
    }

    public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
        // SQLFeatureNotSupportedException extends SQLException, so callers catching SQLException
        // also handle these three unsupported members. None of them contacts the remote side.
        throw new java.sql.SQLFeatureNotSupportedException("getParameterMetaData is not supported");
    }

    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("ROWID is not supported");
    }

    public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("SQLXML is not supported");
    }
}
