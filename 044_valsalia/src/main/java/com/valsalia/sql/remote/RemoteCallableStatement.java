/*
 * Implements the JDBC CallableStatement contract on the client side of a Java RMI link. Each
 * index-based getter and each registerOutParameter overload casts the inherited handle to
 * RemoteStatementInterface and forwards the call unchanged. Any RemoteException from that call
 * becomes an SQLException built by SQLState.SQLException with one fixed code. Name-based overloads
 * first turn the name into an index through findParameterIndex, a remote call of its own, then
 * call the index-based overload. Getters and setters by name therefore cost two round trips, and
 * the index-based setters they reach are inherited from RemoteStatement.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.SQLState;

import java.math.BigDecimal;
import java.rmi.RemoteException;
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

/**
 * No fields are declared here, so all per-statement state, including registered OUT parameters and
 * the last-read value checked by wasNull, is held behind the handle rather than in this object.
 */
public class RemoteCallableStatement extends RemoteStatement implements CallableStatement {
    /**
     * The stub is handed to the superclass only; later methods cast handle back to
     * RemoteStatementInterface, a cast that holds because this constructor accepts only that type.
     */
    public RemoteCallableStatement(RemoteConnection parent, RemoteStatementInterface rci) {
        super(parent, rci);
    }

    /**
     * Under JDBC an OUT parameter must be registered before the statement runs, so this call must
     * come before execution for the matching getter to return anything; sqlType is a
     * java.sql.Types constant passed through as is.
     */
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        try {
            ((RemoteStatementInterface) handle).registerOutParameter(parameterIndex, sqlType);
        } catch (RemoteException ex) {
            // Only the message text and the fixed code 655616 reach SQLState.SQLException; the
            // same pair is used in every catch block of this class, so callers cannot tell one
            // failed remote operation from another by code.
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    /**
     * The scale travels to the remote side with the type; JDBC uses it for DECIMAL and NUMERIC to
     * fix the digits after the point, e.g. scale 2 for a value like 12.34.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        try {
            ((RemoteStatementInterface) handle).registerOutParameter(parameterIndex, sqlType, scale);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    /**
     * JDBC defines this as whether the most recently read OUT parameter was SQL NULL, so it must
     * be called after the getter it refers to; since this class stores nothing, the answer comes
     * entirely from the remote object.
     */
    public boolean wasNull() throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).wasNull();
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    /**
     * A null result is passed straight back, which under JDBC is how a SQL NULL string arrives.
     */
    public String getString(int parameterIndex) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getString(parameterIndex);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    /**
     * For the primitive getters here and below, JDBC maps SQL NULL to false or zero, so a returned
     * 0 is ambiguous until wasNull is checked.
     */
    public boolean getBoolean(int parameterIndex) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getBoolean(parameterIndex);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    /**
     * Same forwarding as getString; the byte is returned exactly as the stub delivers it, with no
     * range check or conversion here.
     */
    public byte getByte(int parameterIndex) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getByte(parameterIndex);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    public short getShort(int parameterIndex) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getShort(parameterIndex);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    public int getInt(int parameterIndex) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getInt(parameterIndex);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    public long getLong(int parameterIndex) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getLong(parameterIndex);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    /**
     * Float and double values come back as primitives across RMI, so a NULL again shows up as 0.0
     * and needs wasNull.
     */
    public float getFloat(int parameterIndex) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getFloat(parameterIndex);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    public double getDouble(int parameterIndex) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getDouble(parameterIndex);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    /**
     * The caller's scale is forwarded with the index; the scale-free getBigDecimal further down is
     * the other form and goes to a different remote method.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getBigDecimal(parameterIndex, scale);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    /**
     * The array is whatever the remote call deserialises, so it is a fresh copy on this side and
     * changing it does not reach the server.
     */
    public byte[] getBytes(int parameterIndex) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getBytes(parameterIndex);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    /**
     * The plain date, time and timestamp getters pass no calendar, so time-zone handling is left
     * to the remote side's default.
     */
    public Date getDate(int parameterIndex) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getDate(parameterIndex);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    public Time getTime(int parameterIndex) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getTime(parameterIndex);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getTimestamp(parameterIndex);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    /**
     * The object returned is whatever RMI deserialises, so its class must be available to this
     * client's class loader.
     */
    public Object getObject(int parameterIndex) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getObject(parameterIndex);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    /**
     * The typeName form is for user-defined and REF parameters in JDBC; the name is sent as given,
     * with no null or empty check here.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        try {
            ((RemoteStatementInterface) handle).registerOutParameter(parameterIndex, sqlType, typeName);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    /**
     * RMI passes the Calendar by serialisation, so the remote side works on a copy and any change
     * it makes to the calendar is not seen by the caller's instance.
     */
    public Timestamp getTimestamp(int parameterIndex, Calendar gmtc) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getTimestamp(parameterIndex, gmtc);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    public Date getDate(int parameterIndex, Calendar gmtc) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getDate(parameterIndex, gmtc);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    /**
     * Like the other calendar forms, only the index and the serialised calendar cross the link;
     * the result is the remote side's Time instance as deserialised here.
     */
    public Time getTime(int parameterIndex, Calendar gmtc) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getTime(parameterIndex, gmtc);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    /**
     * Array, Clob, Blob and Ref results are returned exactly as the stub yields them; this class
     * adds no wrapping around them.
     */
    public Array getArray(int parameterIndex) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getArray(parameterIndex);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    /**
     * Identical in effect to the other catch blocks; the SQLException is thrown directly instead
     * of through a local variable.
     */
    public Clob getClob(int parameterindex) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getClob(parameterindex);
        } catch (RemoteException ex) {
            throw SQLState.SQLException(ex.getMessage(), 655616);
        }
    }

    public Blob getBlob(int parameterindex) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getBlob(parameterindex);
        } catch (RemoteException ex) {
            throw SQLState.SQLException(ex.getMessage(), 655616);
        }
    }

    public Ref getRef(int parameterindex) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getRef(parameterindex);
        } catch (RemoteException ex) {
            throw SQLState.SQLException(ex.getMessage(), 655616);
        }
    }

    /**
     * The type map is serialised along with the index, so the classes it names must also be
     * resolvable on the remote side.
     */
    public Object getObject(int parameterindex, Map map) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getObject(parameterindex, map);
        } catch (RemoteException ex) {
            throw SQLState.SQLException(ex.getMessage(), 655616);
        }
    }

    /**
     * This scale-free overload lets the remote side choose the scale, unlike the two-argument form
     * above.
     */
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getBigDecimal(parameterIndex);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    /**
     * The name is resolved first; if that lookup throws, no registration is attempted, and
     * otherwise the call finishes in the index-based overload with its own remote call.
     */
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        registerOutParameter(findParameterIndex(parameterName), sqlType);
    }

    /**
     * Every by-name method in this class goes through here; whatever int the remote findParameter
     * returns is used unchanged as the index, with no check that it is positive or in range.
     */
    private int findParameterIndex(String paramName) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).findParameter(paramName);
        } catch (RemoteException ex) {
            throw SQLState.SQLException(ex.getMessage(), 655616);
        }
    }

    /**
     * Same two-step path as the name form above, carrying the scale along for DECIMAL or NUMERIC
     * types.
     */
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        registerOutParameter(findParameterIndex(parameterName), sqlType, scale);
    }

    /**
     * Resolves the name, then registers with the user-defined type name exactly as the index form
     * does.
     */
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        registerOutParameter(findParameterIndex(parameterName), sqlType, typeName);
    }

    /**
     * A URL result is deserialised on this side; RemoteException is mapped in the same way as for
     * the other getters.
     */
    public java.net.URL getURL(int parameterIndex) throws SQLException {
        try {
            return ((RemoteStatementInterface) handle).getURL(parameterIndex);
        } catch (RemoteException ex) {
            SQLException ex1 = SQLState.SQLException(ex.getMessage(), 655616);
            throw ex1;
        }
    }

    /**
     * The index-based setters called by these by-name forms are not declared in this class, so
     * they are the inherited RemoteStatement versions, and their error handling is whatever those
     * define.
     */
    public void setURL(String parameterName, java.net.URL x) throws java.sql.SQLException {
        setURL(findParameterIndex(parameterName), x);
    }

    /**
     * The SQL type is still required so the driver can send a typed NULL, exactly as in the index
     * form.
     */
    public void setNull(String parameterName, int sqlType) throws java.sql.SQLException {
        setNull(findParameterIndex(parameterName), sqlType);
    }

    public void setBoolean(String parameterName, boolean x) throws java.sql.SQLException {
        setBoolean(findParameterIndex(parameterName), x);
    }

    public void setByte(String parameterName, byte x) throws java.sql.SQLException {
        setByte(findParameterIndex(parameterName), x);
    }

    public void setShort(String parameterName, short x) throws java.sql.SQLException {
        setShort(findParameterIndex(parameterName), x);
    }

    public void setInt(String parameterName, int x) throws java.sql.SQLException {
        setInt(findParameterIndex(parameterName), x);
    }

    public void setLong(String parameterName, long x) throws java.sql.SQLException {
        setLong(findParameterIndex(parameterName), x);
    }

    public void setFloat(String parameterName, float x) throws java.sql.SQLException {
        setFloat(findParameterIndex(parameterName), x);
    }

    public void setDouble(String parameterName, double x) throws java.sql.SQLException {
        setDouble(findParameterIndex(parameterName), x);
    }

    public void setBigDecimal(String parameterName, java.math.BigDecimal x) throws java.sql.SQLException {
        setBigDecimal(findParameterIndex(parameterName), x);
    }

    /**
     * The string, including null, goes on to the index-based setter without any check here.
     */
    public void setString(String parameterName, String x) throws java.sql.SQLException {
        setString(findParameterIndex(parameterName), x);
    }

    public void setBytes(String parameterName, byte[] x) throws java.sql.SQLException {
        setBytes(findParameterIndex(parameterName), x);
    }

    public void setDate(String parameterName, java.sql.Date x) throws java.sql.SQLException {
        setDate(findParameterIndex(parameterName), x);
    }

    public void setTime(String parameterName, java.sql.Time x) throws java.sql.SQLException {
        setTime(findParameterIndex(parameterName), x);
    }

    public void setTimestamp(String parameterName, java.sql.Timestamp x) throws java.sql.SQLException {
        setTimestamp(findParameterIndex(parameterName), x);
    }

    /**
     * Length is passed straight through; under JDBC it counts the bytes to read from the stream,
     * and the name lookup happens before the stream is read.
     */
    public void setAsciiStream(String parameterName, java.io.InputStream x, int length) throws java.sql.SQLException {
        setAsciiStream(findParameterIndex(parameterName), x, length);
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x, int length)
            throws java.sql.SQLException {
        setBinaryStream(findParameterIndex(parameterName), x, length);
    }

    /**
     * Of the three setObject forms, this one carries both a target type and a scale, for example
     * Types.DECIMAL with scale 2, to the index-based setter.
     */
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws java.sql.SQLException {
        setObject(findParameterIndex(parameterName), x, targetSqlType, scale);
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws java.sql.SQLException {
        setObject(findParameterIndex(parameterName), x, targetSqlType);
    }

    public void setObject(String parameterName, Object x) throws java.sql.SQLException {
        setObject(findParameterIndex(parameterName), x);
    }

    /**
     * For the character stream the length counts chars rather than bytes, and it is forwarded
     * unchanged after the name is resolved.
     */
    public void setCharacterStream(String parameterName, java.io.Reader reader, int length)
            throws java.sql.SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader, length);
    }

    /**
     * The calendar goes on with the value; each of these calendar setters resolves the name before
     * any value is sent.
     */
    public void setDate(String parameterName, java.sql.Date x, java.util.Calendar cal) throws java.sql.SQLException {
        setDate(findParameterIndex(parameterName), x, cal);
    }

    public void setTime(String parameterName, java.sql.Time x, java.util.Calendar cal) throws java.sql.SQLException {
        setTime(findParameterIndex(parameterName), x, cal);
    }

    public void setTimestamp(String parameterName, java.sql.Timestamp x, java.util.Calendar cal)
            throws java.sql.SQLException {
        setTimestamp(findParameterIndex(parameterName), x, cal);
    }

    /**
     * The typeName form of setNull is kept for user-defined and REF types and follows the same
     * resolve-then-delegate path.
     */
    public void setNull(String parameterName, int sqlType, String typeName) throws java.sql.SQLException {
        setNull(findParameterIndex(parameterName), sqlType, typeName);
    }

    /**
     * Each by-name getter makes two separate remote calls, one to resolve the name and one to read
     * the value, so a failure in either surfaces as the same SQLException code.
     */
    public String getString(String parameterName) throws java.sql.SQLException {
        return getString(findParameterIndex(parameterName));
    }

    public boolean getBoolean(String parameterName) throws java.sql.SQLException {
        return getBoolean(findParameterIndex(parameterName));
    }

    public byte getByte(String parameterName) throws java.sql.SQLException {
        return getByte(findParameterIndex(parameterName));
    }

    public short getShort(String parameterName) throws java.sql.SQLException {
        return getShort(findParameterIndex(parameterName));
    }

    public int getInt(String parameterName) throws java.sql.SQLException {
        return getInt(findParameterIndex(parameterName));
    }

    public long getLong(String parameterName) throws java.sql.SQLException {
        return getLong(findParameterIndex(parameterName));
    }

    public float getFloat(String parameterName) throws java.sql.SQLException {
        return getFloat(findParameterIndex(parameterName));
    }

    public double getDouble(String parameterName) throws java.sql.SQLException {
        return getDouble(findParameterIndex(parameterName));
    }

    public byte[] getBytes(String parameterName) throws java.sql.SQLException {
        return getBytes(findParameterIndex(parameterName));
    }

    public java.sql.Date getDate(String parameterName) throws java.sql.SQLException {
        return getDate(findParameterIndex(parameterName));
    }

    public java.sql.Time getTime(String parameterName) throws java.sql.SQLException {
        return getTime(findParameterIndex(parameterName));
    }

    public java.sql.Timestamp getTimestamp(String parameterName) throws java.sql.SQLException {
        return getTimestamp(findParameterIndex(parameterName));
    }

    /**
     * The result is the same deserialised object the index form returns, so the same
     * class-availability rule applies.
     */
    public Object getObject(String parameterName) throws java.sql.SQLException {
        return getObject(findParameterIndex(parameterName));
    }

    public java.math.BigDecimal getBigDecimal(String parameterName) throws java.sql.SQLException {
        return getBigDecimal(findParameterIndex(parameterName));
    }

    /**
     * The map is used only in the second call; the name lookup does not send it.
     */
    public Object getObject(String parameterName, java.util.Map map) throws java.sql.SQLException {
        return getObject(findParameterIndex(parameterName), map);
    }

    public Ref getRef(String parameterName) throws java.sql.SQLException {
        return getRef(findParameterIndex(parameterName));
    }

    public java.sql.Blob getBlob(String parameterName) throws java.sql.SQLException {
        return getBlob(findParameterIndex(parameterName));
    }

    public java.sql.Clob getClob(String parameterName) throws java.sql.SQLException {
        return getClob(findParameterIndex(parameterName));
    }

    public java.sql.Array getArray(String parameterName) throws java.sql.SQLException {
        return getArray(findParameterIndex(parameterName));
    }

    /**
     * The calendar is used only in the index-based call, again as a serialised copy.
     */
    public java.sql.Date getDate(String parameterName, java.util.Calendar cal) throws java.sql.SQLException {
        return getDate(findParameterIndex(parameterName), cal);
    }

    public java.sql.Time getTime(String parameterName, java.util.Calendar cal) throws java.sql.SQLException {
        return getTime(findParameterIndex(parameterName), cal);
    }

    public java.sql.Timestamp getTimestamp(String parameterName, java.util.Calendar cal) throws java.sql.SQLException {
        return getTimestamp(findParameterIndex(parameterName), cal);
    }

    /**
     * Resolves the name and then reads the URL by index, the last of the two-call by-name forms.
     */
    public java.net.URL getURL(String parameterName) throws java.sql.SQLException {
        return getURL(findParameterIndex(parameterName));
    }
}
