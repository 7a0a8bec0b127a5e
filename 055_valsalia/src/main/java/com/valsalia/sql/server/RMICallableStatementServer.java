package com.valsalia.sql.server;

import com.valsalia.global.BucketTable;
import com.valsalia.sql.remote.RemoteCallableStatementHandle;

import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;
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
 * RMI server side of a callable statement. Each call is forwarded to the wrapped
 * CallableStatement, and parameter ids that come from findParameter are mapped back to names.
 */
public class RMICallableStatementServer extends RMIPreparedStatementServer
        implements RemoteCallableStatementHandle, Unreferenced {
    CallableStatement callable;

    /**
     * This counter is static, so it advances across all instances, while each instance's paramIds
     * holds only its own names.
     */
    private static final int FIRST_PARAM_ID = 80298029;
    private static int nextParamId = FIRST_PARAM_ID;

    private BucketTable paramIds = new BucketTable(30, true);

    public RMICallableStatementServer(CallableStatement cable)
            throws RemoteException {
        super(cable);
        callable = cable;
    }

    public void unreferenced() {
        // The RMI runtime calls this once no remote client holds a reference: the statement is
        // closed as a prepared statement's is.
        super.unreferenced();
    }

    public void registerOutParameter(int parameterId, int sqlType)
            throws RemoteException, SQLException {
        // Ids from findParameter (FIRST_PARAM_ID and up) are looked up in paramIds under their
        // "_paremeterID_" key. Lower ids go to the positional overload.
        if (parameterId >= FIRST_PARAM_ID) {
            callable.registerOutParameter((String) paramIds
                    .get(parameterId + "_paremeterID_"), sqlType);
        } else {
            callable.registerOutParameter(parameterId, sqlType);
        }
    }

    public void registerOutParameter(int parameterId, int sqlType, int scaletr)
            throws RemoteException, SQLException {
        if (parameterId >= FIRST_PARAM_ID) {
            callable.registerOutParameter((String) paramIds
                    .get(parameterId + "_paremeterID_"), sqlType, scaletr);
        } else {
            callable.registerOutParameter(parameterId, sqlType, scaletr);
        }
    }

    public boolean wasNull() throws RemoteException, SQLException {
        // This reports on the last value read from the wrapped statement, whichever overload read
        // it.
        return callable.wasNull();
    }

    public String getString(int parameterId) throws RemoteException,
            SQLException {
        if (parameterId >= FIRST_PARAM_ID) {
            return callable.getString((String) paramIds.get(parameterId + "_paremeterID_"));
        } else {
            return callable.getString(parameterId);
        }
    }

    public boolean getBoolean(int parameterId) throws RemoteException,
            SQLException {
        if (parameterId >= FIRST_PARAM_ID) {
            return callable
                    .getBoolean((String) paramIds.get(parameterId + "_paremeterID_"));
        } else {
            return callable.getBoolean(parameterId);
        }
    }

    public byte getByte(int parameterId) throws RemoteException, SQLException {
        if (parameterId >= FIRST_PARAM_ID) {
            return callable.getByte((String) paramIds.get(parameterId + "_paremeterID_"));
        } else {
            return callable.getByte(parameterId);
        }
    }

    public short getShort(int parameterId) throws RemoteException, SQLException {
        if (parameterId >= FIRST_PARAM_ID) {
            return callable.getShort((String) paramIds.get(parameterId + "_paremeterID_"));
        } else {
            return callable.getShort(parameterId);
        }
    }

    public int getInt(int parameterId) throws RemoteException, SQLException {
        if (parameterId >= FIRST_PARAM_ID) {
            return callable.getInt((String) paramIds.get(parameterId + "_paremeterID_"));
        } else {
            return callable.getInt(parameterId);
        }
    }

    public long getLong(int parameterId) throws RemoteException, SQLException {
        if (parameterId >= FIRST_PARAM_ID) {
            return callable.getLong((String) paramIds.get(parameterId + "_paremeterID_"));
        } else {
            return callable.getLong(parameterId);
        }
    }

    public float getFloat(int parameterId) throws RemoteException, SQLException {
        if (parameterId >= FIRST_PARAM_ID) {
            return callable.getFloat((String) paramIds.get(parameterId + "_paremeterID_"));
        } else {
            return callable.getFloat(parameterId);
        }
    }

    public double getDouble(int parameterId) throws RemoteException,
            SQLException {
        if (parameterId >= FIRST_PARAM_ID) {
            return callable.getDouble((String) paramIds.get(parameterId + "_paremeterID_"));
        } else {
            return callable.getDouble(parameterId);
        }
    }

    public BigDecimal getBigDecimal(int parameterId, int scale)
            throws RemoteException, SQLException {
        if (parameterId >= FIRST_PARAM_ID) {
            // The name branch calls getBigDecimal(String), which has no scale argument.
            return callable.getBigDecimal((String) paramIds
                    .get(parameterId + "_paremeterID_"));
        } else {
            return callable.getBigDecimal(parameterId, scale);
        }

    }

    public byte[] getBytes(int parameterId) throws RemoteException,
            SQLException {
        if (parameterId >= FIRST_PARAM_ID) {
            return callable.getBytes((String) paramIds.get(parameterId + "_paremeterID_"));
        } else {
            return callable.getBytes(parameterId);
        }
    }

    public Date getDate(int parameterId) throws RemoteException, SQLException {
        if (parameterId >= FIRST_PARAM_ID) {
            return callable.getDate((String) paramIds.get(parameterId + "_paremeterID_"));
        } else {
            return callable.getDate(parameterId);
        }
    }

    public Time getTime(int parameterId) throws RemoteException, SQLException {
        if (parameterId >= FIRST_PARAM_ID) {
            return callable.getTime((String) paramIds.get(parameterId + "_paremeterID_"));
        } else {
            return callable.getTime(parameterId);
        }
    }

    public Timestamp getTimestamp(int parameterId) throws RemoteException,
            SQLException {
        if (parameterId >= FIRST_PARAM_ID) {
            return callable
                    .getTimestamp((String) paramIds.get(parameterId + "_paremeterID_"));
        } else {
            return callable.getTimestamp(parameterId);
        }
    }

    public Object getObject(int parameterId) throws RemoteException,
            SQLException {
        if (parameterId >= FIRST_PARAM_ID) {
            return callable.getObject((String) paramIds.get(parameterId + "_paremeterID_"));
        } else {
            return callable.getObject(parameterId);
        }
    }

    // Assigns an id to a named parameter and records the mapping in both directions.
    public int findParameter(String parameterName) throws RemoteException,
            SQLException {
        Object id = paramIds.get(parameterName);
        int pId;
        if (id == null) {
            // Each new name takes the next counter value, for example 80298029 for the first name
            // and 80298030 for the next. A name seen before gets its stored id back.
            pId = nextParamId++;
            paramIds.put(parameterName, new Integer(pId));
            // The reverse entry uses the "_paremeterID_" suffix, so it cannot collide with a
            // parameter name that is itself a number.
            paramIds.put(pId + "_paremeterID_", parameterName);
        } else {
            pId = ((Number) id).intValue();
        }
        return pId;
    }

    public Timestamp getTimestamp(int parameterId, Calendar cal)
            throws RemoteException, SQLException {
        if (parameterId >= FIRST_PARAM_ID) {
            return callable.getTimestamp((String) paramIds
                            .get(parameterId
                                    + "_paremeterID_"), cal);
        }
        return callable.getTimestamp(parameterId, cal);
    }

    public Date getDate(int parameterId, Calendar cal) throws RemoteException,
            SQLException {
        if (parameterId >= FIRST_PARAM_ID) {
            return callable
                    .getDate((String) paramIds.get(parameterId + "_paremeterID_"), cal);
        }
        return callable.getDate(parameterId, cal);
    }

    public Time getTime(int parameterId, Calendar cal) throws RemoteException,
            SQLException {
        if (parameterId >= FIRST_PARAM_ID) {
            return callable
                    .getTime((String) paramIds.get(parameterId + "_paremeterID_"), cal);
        }
        return callable.getTime(parameterId, cal);
    }

    public BigDecimal getBigDecimal(int parameterId) throws RemoteException,
            SQLException {
        if (parameterId >= FIRST_PARAM_ID) {
            return callable.getBigDecimal((String) paramIds.get(parameterId
                    + "_paremeterID_"));
        }
        return callable.getBigDecimal(parameterId);
    }

    public Array getArray(int i) throws RemoteException, SQLException {
        if (i >= FIRST_PARAM_ID) {
            return callable.getArray((String) paramIds.get(i + "_paremeterID_"));
        }
        return callable.getArray(i);
    }

    public Clob getClob(int i) throws RemoteException, SQLException {
        if (i >= FIRST_PARAM_ID) {
            return callable.getClob((String) paramIds.get(i + "_paremeterID_"));
        }
        return callable.getClob(i);
    }

    public Blob getBlob(int i) throws RemoteException, SQLException {
        if (i >= FIRST_PARAM_ID) {
            return callable.getBlob((String) paramIds.get(i + "_paremeterID_"));
        }
        return callable.getBlob(i);
    }

    public Ref getRef(int i) throws RemoteException, SQLException {
        if (i >= FIRST_PARAM_ID) {
            return callable.getRef((String) paramIds.get(i + "_paremeterID_"));
        }
        return callable.getRef(i);
    }

    public Object getObject(int i, Map map) throws RemoteException,
            SQLException {
        if (i >= FIRST_PARAM_ID) {
            return callable.getObject((String) paramIds.get(i + "_paremeterID_"), map);
        }
        return callable.getObject(i, map);
    }

    public void registerOutParameter(int parameterIndex, int sqlType,
            String typeName) throws RemoteException, SQLException {
        if (parameterIndex >= FIRST_PARAM_ID) {
            callable.registerOutParameter((String) paramIds.get(parameterIndex
                    + "_paremeterID_"), sqlType, typeName);
        } else {
            callable.registerOutParameter(parameterIndex, sqlType, typeName);
        }
    }

    public URL getURL(int parameterIndex) throws RemoteException, SQLException {
        if (parameterIndex >= FIRST_PARAM_ID) {
            return callable.getURL((String) paramIds.get(parameterIndex + "_paremeterID_"));

        } else {
            return callable.getURL(parameterIndex);
        }
    }
}
