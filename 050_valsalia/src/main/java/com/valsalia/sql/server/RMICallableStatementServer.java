/*
 * Wraps a JDBC CallableStatement on the server side of an RMI link and forwards each remote call
 * to it, building on the prepared-statement server it extends. Remote calls carry int indexes, so
 * findParameter gives each parameter name a synthetic index at or above nextNamedIndex and records
 * the mapping both ways in parameterMap. Most accessors compare the incoming index with
 * nextNamedIndex. Indexes at or above it are turned back into the stored name and sent to the
 * name-based JDBC method, while lower ones go to the positional method unchanged. A client has to
 * call findParameter for a name before it uses that name's index in those accessors.
 */
package com.valsalia.sql.server;

import com.valsalia.global.IndexResolver;
import com.valsalia.sql.remote.RemoteCallableStatement;

import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Server endpoint for a remote CallableStatement. It holds a reference to
 * the real CallableStatement and forwards the remote calls to it.
 */
public class RMICallableStatementServer extends RMIPreparedStatementServer implements RemoteCallableStatement, Unreferenced {

    /**
     * Same object that is passed to the superclass, kept with its CallableStatement type so the
     * out-parameter getters and registerOutParameter can be called without a cast.
     */
    CallableStatement statement;

    /**
     * Gives ps to the superclass for the inherited PreparedStatement calls and also stores it
     * here, so both refer to one statement.
     */
    public RMICallableStatementServer(CallableStatement ps) throws RemoteException {
        super(ps);
        statement = ps;
    }


    /**
     * Called by the RMI runtime once no remote client holds a reference to this object; it only
     * asks the JVM to run garbage collection and does not close the statement.
     */
    public void unreferenced() {
        System.gc();
    }

    public void registerOutParameter(int idx, int type) throws RemoteException, SQLException {
        // An index at or above nextNamedIndex came from findParameter, so the reverse key idx +
        // "_paremeterID_" yields the name and the name-based overload is used. For example, idx
        // 80298029 looks up "80298029_paremeterID_" and gets back the first name registered.
        if (idx >= nextNamedIndex) statement.registerOutParameter((String) parameterMap.lookup(idx + "_paremeterID_"), type);
        else statement.registerOutParameter(idx, type);
    }

    public void registerOutParameter(int idx, int type, int scale) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex)
            statement.registerOutParameter((String) parameterMap.lookup(idx + "_paremeterID_"), type, scale);
        else statement.registerOutParameter(idx, type, scale);
    }

    public boolean wasNull() throws RemoteException, SQLException {
        // Follows JDBC semantics: it reports on the value read by the most recent getter, so it
        // only means something right after that getter call.
        return statement.wasNull();
    }

    public String getString(int idx) throws RemoteException, SQLException {
        // Uses the same named-or-positional routing as registerOutParameter and returns the
        // driver's value as is.
        if (idx >= nextNamedIndex) return statement.getString((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getString(idx);
    }

    public boolean getBoolean(int idx) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getBoolean((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getBoolean(idx);
    }

    public byte getByte(int idx) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getByte((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getByte(idx);
    }

    public short getShort(int idx) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getShort((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getShort(idx);
    }

    public int getInt(int idx) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getInt((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getInt(idx);
    }

    public long getLong(int idx) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getLong((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getLong(idx);
    }

    public float getFloat(int idx) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getFloat((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getFloat(idx);
    }

    public double getDouble(int idx) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getDouble((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getDouble(idx);
    }

    public BigDecimal getBigDecimal(int idx, int scale) throws RemoteException, SQLException {
        // The named path calls the one-argument getBigDecimal, so scale reaches the driver only
        // for positional indexes.
        if (idx >= nextNamedIndex) return statement.getBigDecimal((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getBigDecimal(idx, scale);
    }

    public byte[] getBytes(int idx) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getBytes((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getBytes(idx);
    }

    public Date getDate(int idx) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getDate((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getDate(idx);
    }

    public Time getTime(int idx) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getTime((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getTime(idx);
    }

    public Timestamp getTimestamp(int idx) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getTimestamp((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getTimestamp(idx);
    }

    public Object getObject(int idx) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getObject((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getObject(idx);
    }

    // Named parameters are mapped to synthetic indexes counted up from this value.
    private static int nextNamedIndex = 80298029;
    /**
     * Static, so indexes from every instance come from one shared sequence. nextNamedIndex stays
     * fixed as the threshold, and only this counter advances.
     */
    private static int namedIndexCounter = nextNamedIndex;
    /**
     * Per-instance map that holds both directions: each name maps to its Integer index, and index
     * + "_paremeterID_" maps back to the name.
     */
    private com.valsalia.global.IndexResolver parameterMap = new com.valsalia.global.IndexResolver(30, true);

    public int findParameter(String s) throws RemoteException, SQLException {
        // A non-null result means the name was registered before, so repeated calls for one name
        // return the same index.
        Object o = parameterMap.lookup(s);
        if (o == null) {
            // Worked example: with no earlier names, the first call for "total" returns 80298029
            // and stores "total" mapped to 80298029 and "80298029_paremeterID_" mapped to "total";
            // the next new name gets 80298030.
            int ii = namedIndexCounter++;
            parameterMap.store(s, new Integer(ii));
            parameterMap.store(ii + "_paremeterID_", s);
            return ii;
        } else {
            // The index was stored as an Integer and is read back through Number.
            return ((Number) o).intValue();
        }
    }


    public Timestamp getTimestamp(int idx, Calendar cal) throws RemoteException, SQLException {
        // The Calendar is passed on both paths, so the driver builds the timestamp with it whether
        // the parameter is named or positional.
        if (idx >= nextNamedIndex)
            return statement.getTimestamp((String) parameterMap.lookup(idx + "_paremeterID_"), cal);
        else return statement.getTimestamp(idx, cal);
    }

    public Date getDate(int idx, Calendar cal) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getDate((String) parameterMap.lookup(idx + "_paremeterID_"), cal);
        else return statement.getDate(idx, cal);
    }


    public Time getTime(int idx, Calendar cal) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getTime((String) parameterMap.lookup(idx + "_paremeterID_"), cal);
        else return statement.getTime(idx, cal);
    }


    public BigDecimal getBigDecimal(int idx) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getBigDecimal((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getBigDecimal(idx);
    }

    public Array getArray(int idx) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getArray((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getArray(idx);
    }


    public Clob getClob(int idx) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getClob((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getClob(idx);
    }


    public Blob getBlob(int idx) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getBlob((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getBlob(idx);
    }

    public Ref getRef(int idx) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getRef((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getRef(idx);
    }

    public Object getObject(int idx, Map map) throws RemoteException, SQLException {
        // The type map goes to the driver unchanged on both paths.
        if (idx >= nextNamedIndex) return statement.getObject((String) parameterMap.lookup(idx + "_paremeterID_"), map);
        else return statement.getObject(idx, map);
    }


    /**
     * Routing matches the other registerOutParameter overloads; sqlType and typeName are passed to
     * the driver as given.
     */
    public void registerOutParameter(int idx, int sqlType, String typeName) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex)
            statement.registerOutParameter((String) parameterMap.lookup(idx + "_paremeterID_"), sqlType, typeName);
        else statement.registerOutParameter(idx, sqlType, typeName);
    }

    public URL getURL(int idx) throws RemoteException, SQLException {
        if (idx >= nextNamedIndex) return statement.getURL((String) parameterMap.lookup(idx + "_paremeterID_"));
        else return statement.getURL(idx);
    }

    /**
     * Passes idx directly to the positional getter; unlike the accessors above, there is no
     * translation of synthetic named indexes here or in the next three methods.
     */
    public RowId getRowId(int idx) throws RemoteException, SQLException {
        return statement.getRowId(idx);
    }

    public NClob getNClob(int idx) throws RemoteException, SQLException {
        return statement.getNClob(idx);
    }

    public String getNString(int idx) throws RemoteException, SQLException {
        return statement.getNString(idx);
    }

    public Reader getNCharacterStream(int idx) throws RemoteException, SQLException {
        return statement.getNCharacterStream(idx);
    }

    /**
     * Also positional only; the driver's Reader is returned to the caller as is.
     */
    public Reader getCharacterStream(int idx) throws RemoteException, SQLException {
        return statement.getCharacterStream(idx);
    }
}
