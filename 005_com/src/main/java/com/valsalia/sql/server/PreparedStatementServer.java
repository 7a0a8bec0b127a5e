package com.valsalia.sql.server;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import com.valsalia.sql.remote.RemoteMetaData;
import com.valsalia.sql.remote.RemoteResultSetStub;
import com.valsalia.sql.remote.RemoteStatementStub;

/**
 * Server object of a RemotePreparedStatement2. The client sends its parameters with each execution:
 * for each slot a type (2 when set), the code of the setter it called and the value; they are set
 * here with the same setter.
 */
public class PreparedStatementServer extends StatementServer implements RemoteStatementStub {
    protected final PreparedStatement prepared;

    protected PreparedStatementServer(PreparedStatement target) throws RemoteException {
        super(target);
        this.prepared = target;
    }

    /** The exported server object for the given JDBC object, or null for null. */
    static PreparedStatementServer wrap(PreparedStatement target) throws RemoteException {
        return target == null ? null : new PreparedStatementServer(target);
    }

    public void setParameters(byte[] types, byte[] setters, Object[] values) throws RemoteException, SQLException {
        for (int i = 0; i < types.length; i++) {
            if (types[i] == 2) {
                setParameter(i + 1, setters[i], values[i]);
            }
        }
    }

    private void setParameter(int index, byte setter, Object value) throws SQLException {
        Object[] args = value instanceof Object[] ? (Object[]) value : null;
        switch (setter) {
        case 0:
            if (args != null) {
                prepared.setNull(index, ((Integer) args[0]).intValue(), (String) args[1]);
            } else {
                prepared.setNull(index, ((Integer) value).intValue());
            }
            break;
        case 1:
            prepared.setBoolean(index, ((Boolean) value).booleanValue());
            break;
        case 2:
            prepared.setByte(index, ((Byte) value).byteValue());
            break;
        case 3:
            prepared.setShort(index, ((Short) value).shortValue());
            break;
        case 4:
            prepared.setInt(index, ((Integer) value).intValue());
            break;
        case 5:
            prepared.setFloat(index, ((Float) value).floatValue());
            break;
        case 6:
            prepared.setLong(index, ((Long) value).longValue());
            break;
        case 7:
            prepared.setDouble(index, ((Double) value).doubleValue());
            break;
        case 8:
            prepared.setBigDecimal(index, (BigDecimal) value);
            break;
        case 9:
            prepared.setString(index, (String) value);
            break;
        case 10:
            prepared.setBytes(index, (byte[]) value);
            break;
        case 11:
            if (args != null) {
                prepared.setDate(index, (Date) args[0], (Calendar) args[1]);
            } else {
                prepared.setDate(index, (Date) value);
            }
            break;
        case 12:
            if (args != null) {
                prepared.setTime(index, (Time) args[0], (Calendar) args[1]);
            } else {
                prepared.setTime(index, (Time) value);
            }
            break;
        case 13:
            prepared.setAsciiStream(index, new ByteArrayInputStream((byte[]) value), ((byte[]) value).length);
            break;
        case 14:
            if (args != null) {
                prepared.setTimestamp(index, (Timestamp) args[0], (Calendar) args[1]);
            } else {
                prepared.setTimestamp(index, (Timestamp) value);
            }
            break;
        case 15:
            prepared.setBinaryStream(index, new ByteArrayInputStream((byte[]) value), ((byte[]) value).length);
            break;
        case 16:
            if (args.length == 3) {
                prepared.setObject(index, args[0], ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue());
            } else if (args.length == 2) {
                prepared.setObject(index, args[0], ((Integer) args[1]).intValue());
            } else {
                prepared.setObject(index, args[0]);
            }
            break;
        case 19:
            prepared.setArray(index, (Array) value);
            break;
        case 20:
            prepared.setString(index, (String) value);
            break;
        case 21:
            prepared.setBytes(index, (byte[]) value);
            break;
        case 22:
            prepared.setRef(index, (Ref) value);
            break;
        case 27:
            prepared.setCharacterStream(index, new CharArrayReader((char[]) value), ((char[]) value).length);
            break;
        case 28:
            prepared.setURL(index, (URL) value);
            break;
        default:
            prepared.setObject(index, value);
        }
    }

    public RemoteResultSetStub executeQuery(byte[] types, byte[] setters, Object[] values) throws RemoteException, SQLException {
        setParameters(types, setters, values);
        return ResultSetServer.wrap(prepared.executeQuery());
    }

    public int executeUpdate(byte[] types, byte[] setters, Object[] values) throws RemoteException, SQLException {
        setParameters(types, setters, values);
        return prepared.executeUpdate();
    }

    public boolean execute(byte[] types, byte[] setters, Object[] values) throws RemoteException, SQLException {
        setParameters(types, setters, values);
        return prepared.execute();
    }

    public void clearParameters() throws RemoteException, SQLException {
        prepared.clearParameters();
    }

    public RemoteMetaData getMetaData() throws RemoteException, SQLException {
        return ResultSetMetaDataServer.wrap(prepared.getMetaData());
    }

    public void addBatch() throws RemoteException, SQLException {
        prepared.addBatch();
    }

    public ParameterMetaData getParameterMetaData() throws RemoteException, SQLException {
        return prepared.getParameterMetaData();
    }
}
